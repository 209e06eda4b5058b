/*
 * Non-modal dialog that browses appstate.annotationsSummary, a list of tables aligned by index
 * with TextAnalyzer.types, each mapping a page name to a line of summary text. One radio button
 * per type is enabled only when its table has entries, and choosing one lists that table's page
 * names in sorted order. Selecting a page saves the annotater's state, opens the page's image in
 * the last manuscript, shows its summary text below the list and moves to the annotation number
 * found in that text. ignoreValueChanged stops list changes made by code from opening pages.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.sanskritlibrary.Regex;

public class SummaryDialog extends JDialog implements ListSelectionListener, ActionListener {
	boolean ignoreValueChanged = false;
	JList resultsList;
	DefaultListModel resultsListModel;
	JScrollPane resultsListScrollPane;
	JLabel messageLabel;
	ArrayList<JRadioButton> buttons = new ArrayList<JRadioButton>();
	/**
	 * Index into TextAnalyzer.types and annotationsSummary of the chosen button; -1 before any
	 * choice.
	 */
	int currentDisplayType = -1;
	boolean currentManuscriptOnly;
	ButtonGroup bg;
	
	ApplicationState appstate;

	public SummaryDialog(ApplicationState appstate) {
		this.appstate = appstate;
		setLayout(new BorderLayout());
		JPanel topPanel = new JPanel(new BorderLayout());
		
		bg = new ButtonGroup();
        JRadioButton rb = null;
        
        JPanel radioPanel = new JPanel(new GridLayout(0, 1));
        int n = 0;
        // Button n is tied to summary table n, so the two lists must keep the same order.
        for (String s: TextAnalyzer.types) { 
        	rb = new JRadioButton(s);
            buttons.add(rb);
	        rb.setActionCommand(s);
	        rb.setSelected(false);
			rb.addActionListener(this);
			rb.setEnabled(appstate.annotationsSummary.get(n).size() > 0);
			bg.add(rb);
			
			radioPanel.add(rb);
			++n;
        }
        
		resultsListModel = new DefaultListModel<>();

		resultsList = new JList<>(resultsListModel);
		resultsList.addListSelectionListener(this);
		resultsList.setVisibleRowCount(10);

		resultsListScrollPane = new JScrollPane(resultsList);
		resultsListScrollPane.setPreferredSize(new Dimension(140, 200));
		resultsListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		topPanel.add(resultsListScrollPane, BorderLayout.CENTER);
		topPanel.add(radioPanel, BorderLayout.EAST);
		
		add(topPanel, BorderLayout.CENTER);
		
		messageLabel = new JLabel();
		messageLabel.setPreferredSize(new Dimension(300, 40));
		messageLabel.setText("");
		
		add(messageLabel, BorderLayout.SOUTH);
		
		setBounds(0, 0, 350, 250);
		Utils.upperRightScreen(this);
		setModal(false); 
		setAlwaysOnTop(true);	
	}
	
	public void display(boolean currentManuscriptOnly) {
		// Buttons are re-enabled from the current tables, which may have changed since the dialog
		// was built; the flag keeps the clearing of the list from opening a page.
		ignoreValueChanged = true;

		this.currentManuscriptOnly = currentManuscriptOnly;
		
		bg.clearSelection();
		
		for (int i = 0;i < TextAnalyzer.types.length; ++i) {
			JRadioButton rb = buttons.get(i);
			rb.setEnabled(appstate.annotationsSummary.get(i).size() > 0);
		}
		resultsListModel.clear();
		resultsList.clearSelection();
		
		messageLabel.setText("");
		setVisible(true);
		ignoreValueChanged = false;
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (ignoreValueChanged) return;

		JList src = (JList) e.getSource();
		if (src == resultsList) {
			displaySelectedImage();
		}
	}
	
	private void displaySelectedImage() {
		Utils.displayWaitCursor(this);
		
		ignoreValueChanged = true;

		appstate.getAnnotater().saveState();
		try {
			String rootDirectory = appstate.getManuscriptRootDirectory();
			String manuscriptDirectory = appstate.getLastManuscript();
			
			String lastPage = (String) resultsList.getSelectedValue();
			String extension = "";
			// A name listed without a .jpg ending gets one for the image lookup, while the page
			// itself is set under the listed name.
			if (!lastPage.toLowerCase().endsWith(".jpg"))
				extension = ".jpg";

			String pageName = appstate.getImageFilename(manuscriptDirectory, lastPage + extension);

			String imagefile = String.format("%s/%s/%s", rootDirectory, manuscriptDirectory, pageName);

			appstate.getAnnotater().setCurrentPage(manuscriptDirectory, lastPage);

			Hashtable<String, String> h = appstate.annotationsSummary.get(currentDisplayType);			
			String info = h.get(lastPage);
			
			int n = 0;
			// The first run of digits in the summary text counts annotations from 1: text holding
			// 3 moves to annotation 2, and text with no digits gives -1.
			Regex re = new Regex(info, "(\\d+)");
			if (re.find())
				n = Integer.parseInt(re.getGroup(1));
			
			messageLabel.setText(info);
			
			appstate.setMoveToAnnotationNumber(n-1);
			appstate.getAnnotater().displayManuscript(imagefile);
			appstate.getAnnotater().bringToFront();
		} catch(Exception ex) {
			Utils.displayError(ex);
		}
		ignoreValueChanged = false;
		Utils.displayDefaultCursor(this);
	}


	@Override
	public void actionPerformed(ActionEvent e) {
		ignoreValueChanged = true;

		String action = e.getActionCommand();
		
		// Finds the index of the chosen command: for types a, b, c and action b the loop stops at
		// 1, and a command matching none leaves the last index.
		currentDisplayType = -1;
		for (String s: TextAnalyzer.types) {
			++currentDisplayType;
			if (s.equals(action)) break;
		}
		
		Hashtable<String, String> h = appstate.annotationsSummary.get(currentDisplayType);
		ArrayList<String> keys = new ArrayList<String>();
		
		// Hashtable keys come in no set order, so they are copied out and sorted before listing.
		Enumeration<String> en = h.keys();
		while (en.hasMoreElements())
			keys.add(en.nextElement());
		
		Collections.sort(keys);
		
		resultsListModel.clear();
		int i = 0;
		for (String key: keys) {
			resultsListModel.add(i, key);
			++i;
		}		
		messageLabel.setText("");
		ignoreValueChanged = false;
   	}
}
