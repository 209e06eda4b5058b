/*
 * Panel that puts a query field above the text of one or more tabs and routes search, focus, font,
 * scrolling and annotation calls to the DigitalTextPage of the tab whose number the shared
 * ApplicationState holds as current. The constructor only lays out the query field and an empty
 * text pane. loadTabs must run before any call routed to a page, because until then dtps is empty
 * and dtps.get throws. Tab switches that reach stateChanged start a new annotation, while switches
 * made by code set ignoreStateChange around them so that none starts.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SearchArea extends JPanel implements TextSearch, ChangeListener {
	/**
	 * One page per tab, in tab order, so the current tab number is also its index here.
	 */
	public ArrayList<DigitalTextPage> dtps = new ArrayList<DigitalTextPage>();
	
	ApplicationState appstate;
	Component textPane;
	Annotated annotated;
	/**
	 * True only while code changes the selected tab; stateChanged returns at once while it is set.
	 */
	boolean ignoreStateChange = false;
	
	private static final String SEARCH_ACTION = "search";
	
	RestorableTextField query;
	
	public SearchArea(ApplicationState appstate, Dimension minimumSize, Annotated annotated) throws Exception {
		this.appstate = appstate;
		this.annotated = annotated;
		
		query = new RestorableTextField();
		MarkedPanel queryMarkedPanel = new MarkedPanel(query);
		query.setMarkedPanel(queryMarkedPanel);
		
		InputMap im = query.getInputMap();
		ActionMap am = query.getActionMap();
		
		// Both sets of bindings go into the same maps, so for any keystroke both bind, the
		// annotater's binding, put later, replaces the search one.
		setupSearchActions(im, am);
		appstate.getAnnotater().setupInputActions(im, am);
		
		// A placeholder chosen by the tab count now; loadTabs swaps it through getTextComponent if
		// the count differs at load time.
		if (appstate.getNumTabs() > 1) {
			textPane = new JTabbedPane();
		} else
			textPane = new JPanel();
				
		setLayout(new BorderLayout());
		add(queryMarkedPanel, BorderLayout.NORTH);
		add(textPane, BorderLayout.CENTER);
	}
	
	/**
	 * Moves the tabbed pane to the tab of the current annotation without starting a new one; a
	 * negative tab number, or a single tab, leaves the view as it is.
	 */
	public void selectTab() {
		if (appstate.getNumTabs() > 1) {
			int tabNumber = appstate.getCurrentAnnotationTabNumber();
			
			if (tabNumber >= 0) {
				ignoreStateChange = true;
				((JTabbedPane) textPane).setSelectedIndex(tabNumber);
				ignoreStateChange = false;
				appstate.setCurrentTabNumber(tabNumber);
			}
		}
	}
	
	public void loadTabs() throws Exception {
		dtps.clear();
		
		int numtabs = appstate.getNumTabs();
		
		// getTextComponent may replace the pane, so the cast below always matches numtabs.
		textPane = getTextComponent(numtabs);
		
		if (numtabs > 1) {
			JTabbedPane tabbedPane = (JTabbedPane) textPane;

			// Rebuilding the tabs fires stateChanged, which must not start a new annotation.
			ignoreStateChange = true;
			tabbedPane.removeAll();
			// One listener, however many tabs and reloads.
			tabbedPane.removeChangeListener(this);
			tabbedPane.addChangeListener(this);
			// Saved because the loop sets the current tab to each index in turn; restoring it
			// needs a value below numtabs, or setSelectedIndex and dtps.get throw.
			int currentTabNumber = appstate.getCurrentTabNumber();
			for (int i = 0; i < numtabs; ++i) {
				appstate.setCurrentTabNumber(i);
				DigitalTextPage dtp = new DigitalTextPage(appstate, 5, 5, this);
				dtp.setMinimumSize(new Dimension(0, 0));
				dtps.add(dtp);
				tabbedPane.addTab(appstate.getTabName(i), dtp);
				appstate.setCurrentTabNumber(i);
				// Each page loads the text of its own tab, with the one encoding held in the
				// application state.
				dtp.loadDigitalText(i, appstate.getEncoding());
			}
			appstate.setCurrentTabNumber(currentTabNumber);
			tabbedPane.setSelectedIndex(currentTabNumber);
			ignoreStateChange = false;
			dtps.get(currentTabNumber).giveFocus();
		} else {
			JPanel panel = (JPanel) textPane;
			// The page of an earlier load would stay in the panel above the new one.
			panel.removeAll();
			
			DigitalTextPage dtp = new DigitalTextPage(appstate, 5, 5, this); 
			dtps.add(dtp);
			// With a single tab the current tab number is always 0.
			appstate.setCurrentTabNumber(0);
			
			// Display the first tab
			dtp.loadDigitalText(0, appstate.getEncoding());
			panel.setLayout(new BorderLayout());
			panel.add(dtp, BorderLayout.CENTER);
			// Revalidates this panel so the newly added page is laid out.
			validate();
		}
	}
	
	/**
	 * Returns the text pane for numtabs tabs, reusing the current one when its kind fits: more
	 * than one tab needs a JTabbedPane, one tab a JPanel. For example, a load with 3 tabs after
	 * one with 1 removes the JPanel and puts a new JTabbedPane in the centre.
	 */
	private Component getTextComponent(int numtabs) {
		Component c = null;
		
		for (Component cmp: getComponents()) {
			if (cmp == textPane) {
				c = cmp;
				break;
			}
		}
		
		if (numtabs > 1) {
			if (!(c instanceof JTabbedPane)) {
				remove(c);
				c = new  JTabbedPane();
				add(c, BorderLayout.CENTER);
				validate();
			} 
		} else {
			if (!(c instanceof JPanel)) {
				remove(c);
				c = new JPanel();
				add(c, BorderLayout.CENTER);
				validate();
			}
		} 
		return c;
	}

	public void setSearchAreaFocus() {
		query.grabFocus();
	}
	
	/**
	 * This and the methods below act on the page at the current tab number held in the application
	 * state.
	 */
	public void setTextFocus() { 
		dtps.get(appstate.getCurrentTabNumber()).setTextFocus();
	}
	
	public Point getSelected() { 
		return dtps.get(appstate.getCurrentTabNumber()).getSelected();
	}
	
	public void increaseFontSize() {
		dtps.get(appstate.getCurrentTabNumber()).increaseFontSize();
	}
	
	public void decreaseFontSize() {
		dtps.get(appstate.getCurrentTabNumber()).decreaseFontSize();
	}
	
	public void clearAnnotation() {
		dtps.get(appstate.getCurrentTabNumber()).clearAnnotation();
	}	
	
	public TextPoint getEndOfPreviousAnnotation() {
		return dtps.get(appstate.getCurrentTabNumber()).getEndOfPreviousAnnotation();
	}
	
	public TextPoint getStartOfCurrentAnnotation() {
		return dtps.get(appstate.getCurrentTabNumber()).getStartOfCurrentAnnotation();
	}		
	
	public void clearEndOfPreviousAnnotation() {
		dtps.get(appstate.getCurrentTabNumber()).clearEndOfPreviousAnnotation();
	}	
	
	public int getTextCols() {
		return 0;
	}
	
	public void setScroller(int row) {
		dtps.get(appstate.getCurrentTabNumber()).setScroller(row);
	}
	
	public void display() {
		dtps.get(appstate.getCurrentTabNumber()).display();
		// Once the current annotation has content and modification is not allowed, focus goes back
		// to the query field.
		if (!appstate.isCurrentAnnotationEmpty() && !appstate.getAllowModification())
			query.grabFocus();
	}
	
	public void clearHighlight() {}
	
	public void saveSelection() {
		dtps.get(appstate.getCurrentTabNumber()).saveSelection();
	}
	
	public boolean selectionExists() {
		return dtps.get(appstate.getCurrentTabNumber()).selectionExists();
	}

	/**
	 * Runs the query field's text as a search in the current tab's page; a failure is written to
	 * the log, not shown.
	 */
	private class SearchAction extends AbstractAction {
	    public void actionPerformed(ActionEvent ev) {
	    	String text = query.getText();
	    	
	    	try{
	    		// 0 by default, 1 when Control is held
	    		int searchType = 0;
	    		int modifiers = ev.getModifiers();
	    		
	    		// Control+Enter gives type 1; Enter and Shift+Enter give 0, as neither carries the
	    		// Control mask.
	    		if ((modifiers & ActionEvent.CTRL_MASK) != 0) {
	    			searchType = 1;
	    		} 
	    		
	    		dtps.get(appstate.getCurrentTabNumber()).search(text, searchType);
	    	} catch(Exception ex) {
	    		Logger.writeLog(ex);
	    	}
	    }
	}

	/**
	 * Binds Enter, Shift+Enter and Control+Enter to one shared SearchAction; the action reads the
	 * modifiers itself to pick the search type.
	 */
	@Override
	public void setupSearchActions(InputMap im, ActionMap am) {
		im.put(KeyStroke.getKeyStroke("ENTER"), SEARCH_ACTION);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK), 
	            SEARCH_ACTION);
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), 
	            SEARCH_ACTION);
		am.put(SEARCH_ACTION, new SearchAction());

	}	
	
	private void debug(String method, KeyEvent e) {
		String s = String.format("In %s %s, keyChar=%d, keyCode=%d", method,
					  e.isControlDown()? "Control key is down" : "Control key is not down",
					  (int) e.getKeyChar(), e.getKeyCode());
		Logger.writeLog(s);
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// Tab changes made by loadTabs and selectTab set the flag and are dropped here.
		if (ignoreStateChange) return;

		// The new annotation is started first, so the tab number and encoding set below land on
		// it.
		annotated.newAnnotation(true);
		
		JTabbedPane tp = (JTabbedPane) textPane;
		appstate.setCurrentTabNumber(tp.getSelectedIndex());
		
		// getSelectedIndex is -1 when no tab is selected; the annotation is then left without a
		// tab number.
		if (tp.getSelectedIndex() >= 0) {
			appstate.setCurrentTabNumber(tp.getSelectedIndex());
			
			appstate.getCurrentAnnotation().setTabNumber(appstate.getCurrentTabNumber());
			appstate.getCurrentAnnotation().setEncoding(appstate.getEncoding());
		}
	}
}
