/*
 * Non-modal, always-on-top dialog that searches annotation text and opens the page of a chosen
 * hit. Enter in the query area runs appstate.searchForText, which fills foundImages, and each
 * found entry becomes one list row named by the digits of its XML file plus .jpg, so row n and
 * foundImages entry n match. Picking a row saves the annotater's state, builds the image path from
 * the root and manuscript directories, and has the annotater show it at the hit's first
 * annotation. ignoreValueChanged keeps list changes made by code from opening pages.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.sanskritlibrary.Regex;

public class SearchTextDialog extends JDialog implements ListSelectionListener {
	ArrayList<VerseAnnotationEx> foundImages;

	ApplicationState appstate;	
	boolean useCurrentManuscript;
	boolean ignoreValueChanged;
	JList resultsList;
	DefaultListModel resultsListModel;
	JScrollPane resultsListScrollPane;
	JTextArea query;
	Component dialog;
	/**
	 * Row opened last, so the second of the two events a JList fires for one click opens nothing.
	 */
	int lastResultSelected = -1;
	
	public SearchTextDialog(ApplicationState appstate) {
		this.appstate = appstate;
		foundImages = new ArrayList<>();		
		setLayout(new BorderLayout());

		query = new JTextArea();
		// Set the size explicitly using setPreferredSize().
		query.setPreferredSize(new Dimension(180, 20));

		InputMap im = query.getInputMap();
		ActionMap am = query.getActionMap();
		im.put(KeyStroke.getKeyStroke("ENTER"), "search");
		am.put("search", new SearchAction());
		
		// The annotater's bindings share these maps; one of its own for Enter would replace the
		// search binding.
		appstate.getAnnotater().setupInputActions(im, am);
		
		add(query, BorderLayout.NORTH);
		resultsListModel = new DefaultListModel<>();
		resultsList = new JList<>(resultsListModel);
		resultsList.addListSelectionListener(this);
		resultsList.setVisibleRowCount(10);

		resultsListScrollPane = new JScrollPane(resultsList);
		resultsListScrollPane.setPreferredSize(new Dimension(180, 100));
		resultsListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

		add(resultsListScrollPane, BorderLayout.CENTER);
		
		dialog = this;
			
		setBounds(0, 0, 250, 280);
		Utils.upperRightScreen(this);
		setModal(false); 
		setAlwaysOnTop(true);
	}
	
	public void display(boolean useCurrentManuscript) {
		// Always restricted to the current manuscript
		useCurrentManuscript = true;
		
		this.useCurrentManuscript = useCurrentManuscript;
		
		setVisible(true);
	}
	
	/**
	 * 
	 * Action performed when searching
	 * 
	 */
	private class SearchAction extends AbstractAction {
	    public void actionPerformed(ActionEvent ev) {
	    	// Set first, so clearing and refilling the list fires no page loads.
	    	ignoreValueChanged = true;
	    	String text = query.getText();
	    	
	    	try{
				// A failed search logs the query text and shows the error; whatever foundImages
				// then holds is still listed.
				appstate.searchForText(useCurrentManuscript, text, foundImages);
			} catch(Exception ex) {
				Logger.writeLog(text);
				Utils.displayError(ex);
			}
	    	
	    	if (foundImages.size() > 0) {
	    		int n = 0;
	    		resultsListModel.clear();
	    		// New rows: the first pick, whatever its row, is no repeat.
	    		lastResultSelected = -1;
	    		for (VerseAnnotationEx va: foundImages) {
	    			// Takes the digits just before .xml: a file ending 0123.xml is listed as
	    			// 0123.jpg.
	    			Regex re = new Regex(va.filename, "(\\p{Nd}+)\\.xml$");
					re.find();
	    			String name = re.getGroup(1) + ".jpg";

	    			if (useCurrentManuscript)
	    				resultsListModel.add(n, name);
	    			else
	    				resultsListModel.add(n, String.format("%s/%s\n", va.manuscriptDirectory, name));
	    			
	    			++n;
	    		}
	    	} else {
	    		JOptionPane.showMessageDialog(dialog, "Not found");	    		
	    	}
	    	
	    	ignoreValueChanged = false;
	    }
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (ignoreValueChanged) return;
		
		// n = what was selected
		int n = resultsList.getSelectedIndex();
		if (n == lastResultSelected)
			return;
		
		lastResultSelected = n;
		
		Utils.displayWaitCursor(this);
		
		// Held until the page is shown, so selection events fired meanwhile are dropped.
		ignoreValueChanged = true;

		// The annotater's state is saved before it moves to another page.
		appstate.getAnnotater().saveState();
		try {
			String rootDirectory = appstate.getManuscriptRootDirectory();
			String manuscriptDirectory = foundImages.get(n).manuscriptDirectory;
			String lastPage = (String) resultsList.getSelectedValue();
			
			// Keeps the last path part ending in .jpg, so both 0123.jpg and dir/0123.jpg give
			// 0123.jpg.
			Regex re = new Regex(lastPage, "([^\\\\/]+\\.jpg)");
	      	re.find();
	    		
	    	String pageName = re.getGroup(1);
	    	String abbrev = pageName;

			// The listed name is mapped to the image file name used in that manuscript directory.
			pageName = appstate.getImageFilename(manuscriptDirectory, pageName);
			String imagefile = String.format("%s/%s/%s", rootDirectory, manuscriptDirectory, pageName);

			// Strips the last extension, so 0123.jpg becomes 0123, the page name passed to the
			// annotater.
			re = new Regex(abbrev, "^(.*)\\.[^.]+$");
			re.find();
			appstate.getAnnotater().setCurrentPage(manuscriptDirectory, re.getGroup(1));

			// Jumps to the first annotation number recorded for this hit.
			appstate.setMoveToAnnotationNumber(foundImages.get(n).annotationNumbers.get(0));
			appstate.getAnnotater().displayManuscript(imagefile);
			appstate.getAnnotater().bringToFront();
		} catch(Exception ex) {
			Utils.displayError(ex);
		}
		ignoreValueChanged = false;
		Utils.displayDefaultCursor(this);
	}
}
