package sita;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Modal dialog listing the manuscripts (folders of the manuscript root) and the chosen
 * manuscript's pages (image files), both in name order. It also keeps the current page, which
 * OK, setCurrentPage and the next/previous page moves change; each change is passed to appstate.
 */
public class ChooseTextDialog extends JDialog implements ListSelectionListener, ActionListener {
	ApplicationState appstate;
	DefaultListModel<String> manuscriptListModel = new DefaultListModel<>();
	JList<String> manuscriptList = new JList<>(manuscriptListModel);
	DefaultListModel<String> pageListModel = new DefaultListModel<>();
	JList<String> pageList = new JList<>(pageListModel);

	/**
	 * The current manuscript, its page file names and the current page's index in them. The
	 * index is -1 before any page is current.
	 */
	String manuscript = null;
	ArrayList<String> pages = new ArrayList<String>();
	int pageIndex = -1;

	public ChooseTextDialog(ApplicationState appstate) {
		this.appstate = appstate;
		Utils.setEscapeKeyListener(this);
		setLayout(new BorderLayout());

		manuscriptList.addListSelectionListener(this);
		JScrollPane manuscriptScroller = new JScrollPane(manuscriptList);
		manuscriptScroller.setBorder(BorderFactory.createTitledBorder("Manuscripts"));
		JScrollPane pageScroller = new JScrollPane(pageList);
		pageScroller.setBorder(BorderFactory.createTitledBorder("Pages"));
		JPanel listPanel = new JPanel(new GridLayout(1, 2));
		listPanel.add(manuscriptScroller);
		listPanel.add(pageScroller);
		add(listPanel, BorderLayout.CENTER);

		Utils.addOkayCancelButtons(this, this);

		setModal(true);
		setBounds(0, 0, 500, 400);
		setTitle("Choose Manuscript");
		Utils.centerScreen(this);
	}

	/**
	 * Opens on the current page (at start, the one in state.txt) and blocks until OK or Cancel.
	 */
	public void display() {
		manuscriptListModel.clear();
		for (String name : listFiles(new File(appstate.getManuscriptRootDirectory()), true)) {
			manuscriptListModel.addElement(name);
		}
		// Selecting the manuscript fills the page list through valueChanged.
		manuscriptList.setSelectedValue(appstate.getLastManuscript(), true);
		for (int i = 0; i < pageListModel.size(); i++) {
			if (pageName(pageListModel.get(i)).equals(appstate.getLastPage())) {
				pageList.setSelectedIndex(i);
				pageList.ensureIndexIsVisible(i);
			}
		}
		setVisible(true);
	}

	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		pageListModel.clear();
		if (manuscriptList.getSelectedValue() != null) {
			for (String name : getPages(manuscriptList.getSelectedValue())) {
				pageListModel.addElement(name);
			}
		}
	}

	public void actionPerformed(ActionEvent e) {
		// OK without a chosen page changes nothing, as Cancel does.
		if (e.getActionCommand().equals("okay") && pageList.getSelectedValue() != null) {
			setCurrentPage(manuscriptList.getSelectedValue(), pageName(pageList.getSelectedValue()));
		}
		setVisible(false);
	}

	/**
	 * The full path of the current page, or null before any page is current.
	 */
	public String getChosenText() {
		if (pageIndex < 0) return null;
		return String.format("%s/%s/%s", appstate.getManuscriptRootDirectory(), manuscript, pages.get(pageIndex));
	}

	/**
	 * Moves to the next page and returns its path; at the last page returns null and stays.
	 */
	public String getNextText() {
		if (pageIndex + 1 >= pages.size()) return null;
		pageIndex++;
		appstate.setCurrentPage(manuscript, pageName(pages.get(pageIndex)));
		return getChosenText();
	}

	/**
	 * Moves to the previous page and returns its path; at the first page returns null and stays.
	 */
	public String getPrevText() {
		if (pageIndex <= 0) return null;
		pageIndex--;
		appstate.setCurrentPage(manuscript, pageName(pages.get(pageIndex)));
		return getChosenText();
	}

	/**
	 * Makes the page (its file name without extension) of the manuscript the current page.
	 */
	public void setCurrentPage(String manuscript, String page) {
		this.manuscript = manuscript;
		pages = getPages(manuscript);
		pageIndex = -1;
		for (int i = 0; i < pages.size(); i++) {
			if (pageName(pages.get(i)).equals(page)) pageIndex = i;
		}
		appstate.setCurrentPage(manuscript, page);
	}

	/**
	 * The window title, e.g. "Manuscript Correlation - ms1/0003.jpg (page 3 of 10), 2 annotations".
	 */
	public String getProgress() {
		return String.format("Manuscript Correlation - %s/%s (page %d of %d), %d annotations", manuscript,
				pages.get(pageIndex), pageIndex + 1, pages.size(), appstate.getNumAnnotations());
	}

	private ArrayList<String> getPages(String manuscript) {
		return listFiles(new File(appstate.getManuscriptRootDirectory(), manuscript), false);
	}

	/**
	 * The names, in name order, of the folders (folders true) or the page images (false) in dir.
	 * A missing dir gives none.
	 */
	private ArrayList<String> listFiles(File dir, boolean folders) {
		ArrayList<String> names = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (folders ? f.isDirectory() : f.getName().toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)")) {
					names.add(f.getName());
				}
			}
		}
		Collections.sort(names);
		return names;
	}

	/**
	 * The page name: the file name without its extension.
	 */
	private static String pageName(String filename) {
		return filename.substring(0, filename.lastIndexOf('.'));
	}
}
