/*
 * Shows a modal list of the application's annotations, each numbered from one with its comment,
 * and records which one the user clicks. Because the dialog is modal, display() refills the list
 * and then blocks until valueChanged hides the dialog on the first selection. getAnnotation()
 * afterwards gives the zero-based index, or -1 if nothing was picked.
 */
package sita;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AnnotationChooserDialog extends JDialog implements ListSelectionListener {
	ApplicationState appstate;
	JList annotations;
	DefaultListModel annotationsModel = new DefaultListModel();
	JLabel instructions = null;
	JScrollPane annotationsScroller;
	int selectedAnnotation = -1;
	
	public AnnotationChooserDialog(ApplicationState appstate) {
		this.appstate = appstate;
		// With no layout manager, every child needs an explicit size and location.
		setLayout(null);
		setSize(400,400);
		setModal(true);
		Utils.centerScreen(this);
		instructions = new JLabel("Click on the annotation that you want to view");
		instructions.setOpaque(true);
		instructions.setSize(300,20);
		instructions.setLocation(0,0);
		add(instructions);
		
		annotations = new JList(annotationsModel);
		annotations.addListSelectionListener(this);
		annotationsScroller = new JScrollPane(annotations);
		annotationsScroller.setSize(380,340);
		// With the 400-pixel dialog and 380-pixel scroller this is (400-380-6)/2 = 7 pixels from
		// the left.
		annotationsScroller.setLocation((getSize().width-annotationsScroller.getSize().width-6)/2,20);
		add(annotationsScroller);
	}
	
	public void display() {
		int i,n;
		String s;
		
		annotationsModel.clear();
		n = appstate.getNumAnnotations();
		for (i=0;i<n;i++) {
			s = String.format("%d. %s",i+1,appstate.getAnnotation(i).getComment());
			annotationsModel.add(i, s);
		}
		// Reset so that closing the dialog without a click reports -1.
		selectedAnnotation = -1;
		setVisible(true);
	}

	public void valueChanged(ListSelectionEvent e) {
		selectedAnnotation = annotations.getSelectedIndex();
		setVisible(false);
	}
	
	public int getAnnotation() {
		return selectedAnnotation;
	}

}
