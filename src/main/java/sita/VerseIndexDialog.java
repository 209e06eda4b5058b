/*
 * Non-modal, always-on-top navigator: the user picks a chapter, then a verse, then one of that
 * verse's annotated pages, which opens in the annotator. Each selection clears and refills the
 * list that follows it, using appstate.verseIndex to map a key built from chapter and verse to a
 * list of VerseAnnotation. A shared ignoreValueChanged flag mutes the selection events that these
 * programmatic refills fire. Picking a result saves the annotator's state, sets the page and the
 * annotation to move to, and displays the image.
 */
package sita;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.sanskritlibrary.Regex;
import org.sanskritlibrary.TextFormatter;

public class VerseIndexDialog extends JDialog implements ListSelectionListener {
	/**
	 * Set to true while lists are rebuilt, so events from clear, add and clearSelection are not
	 * taken as user picks.
	 */
	boolean ignoreValueChanged = false;
	ArrayList<VerseAnnotation> currentImages;
	/**
	 * Verse count for each chapter index from 1 to 18; the verse loops in valueChanged and
	 * hasOmittedVerses run up to this count.
	 */
	Hashtable<Integer, Integer> verses = new Hashtable<Integer, Integer>();
	JLabel label06;
    JList chapterList;
    DefaultListModel chapterListModel;
    JScrollPane chapterListScrollPane;
    JList verseList;
    DefaultListModel verseListModel;
    JScrollPane verseListScrollPane;
    JList resultsList;
    DefaultListModel resultsListModel;
    JScrollPane resultsListScrollPane;
    ApplicationState appstate;
    /**
     * The last opened chapter, verse and result indices, so selecting the same row again does not
     * reload the page.
     */
    int lastChapterSelected = -1;
    int lastVerseSelected = -1;
    int lastResultSelected = -1;
    /**
     * When true, result rows show only the page name; otherwise they show directory/page.
     */
    boolean useCurrentManuscript;
    
    public VerseIndexDialog(ApplicationState appstate) {
    	this.appstate = appstate;
    	
		verses.put(1, 47);
		verses.put(2, 72);
		verses.put(3, 43);
		verses.put(4, 42);
		verses.put(5, 29);
		verses.put(6, 47);
		verses.put(7, 30);
		verses.put(8, 28);
		verses.put(9, 34);
		verses.put(10, 42);
		verses.put(11, 55);
		verses.put(12, 20);
		verses.put(13, 34);
		verses.put(14, 27);
		verses.put(15, 20);
		verses.put(16, 24);
		verses.put(17, 28);
		verses.put(18, 78);
    	
        // A null layout means every component is placed by its own setBounds.
        setLayout(null);
        label06 = new JLabel("6.");
        label06.setBounds(10, 10, 40, 20);
        add(label06);

        chapterListModel = new DefaultListModel();
        chapterList = new JList(chapterListModel);
        chapterList.addListSelectionListener(this);
        chapterList.setVisibleRowCount(10);
        chapterList.setBounds(20, 10, 40, 100);
        chapterListScrollPane = new JScrollPane(chapterList);
        chapterListScrollPane.setBounds(20, 10, 40, 100);
        add(chapterListScrollPane);

        verseListModel = new DefaultListModel();
        verseList = new JList(verseListModel);
        verseList.addListSelectionListener(this);
        verseList.setVisibleRowCount(10);
        verseList.setBounds(65, 10, 40, 100);
	    verseListScrollPane = new JScrollPane(verseList);
	    verseListScrollPane.setBounds(65, 10, 40, 100);
        add(verseListScrollPane);

        resultsListModel = new DefaultListModel();
        resultsList = new JList(resultsListModel);
        resultsList.addListSelectionListener(this);
        resultsList.setVisibleRowCount(10);
	    resultsListScrollPane = new JScrollPane(resultsList);
	    resultsListScrollPane.setBounds(10, 140, 300, 100);
	    resultsListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        add(resultsListScrollPane);
        
        setBounds(0, 0, 320, 280);
		Utils.upperRightScreen(this);
        setModal(false);
        setAlwaysOnTop(true);
    }
    
    // Called when the dialog is displayed
    public void display(boolean useCurrentManuscript) {
    	ignoreValueChanged = true;
    	this.useCurrentManuscript = useCurrentManuscript;
    	// Resetting this to -1 makes sure the next result picked always opens, even when it
    	// matches the previous one.
    	lastResultSelected = -1;
	    chapterListModel.clear();
	    for(int chap = 1; chap <= 18; chap++) {
	    	if(hasOmittedVerses(chap)) {
	    		// The displayed chapter number is the index plus 22, e.g. index 1 shows "23"; a
	    		// trailing "?" marks a chapter where at least one verse has no verseIndex entry.
	    		String cs = String.format("%d?", chap + 22);
	    		chapterListModel.add(chap - 1, cs);
	    	}
	    	else
	    		chapterListModel.add(chap - 1, chap + 22);
	    }
	    chapterList.clearSelection();
	    chapterListScrollPane.getVerticalScrollBar().setValue(0);
	    verseListModel.clear();
	    verseList.clearSelection();
	    resultsListModel.clear();
	    resultsList.clearSelection();
	    ignoreValueChanged = false;
        setVisible(true);
    }
    
    public void valueChanged(ListSelectionEvent e) {
	    if(ignoreValueChanged) return;
    	JList src = (JList)e.getSource();
    	if(src == chapterList) {
    		ignoreValueChanged = true;
    		int n = chapterList.getSelectedIndex() + 1;
    		int numVerses = verses.get(n);
    		verseListModel.clear();
    		// The rows of the last verse belong to the old chapter.
    		resultsListModel.clear();
    		for(int i = 1; i <= numVerses; i++) {
				// The key joins "060", the displayed chapter number and
				// TextFormatter.intToString(i, 3); hasOmittedVerses and displaySelectedImage build
				// it the same way and must stay identical.
				String key = String.format("060%d%s", n + 22, TextFormatter.intToString(i, 3));
			    ArrayList<VerseAnnotation> a = appstate.verseIndex.get(key);
			    // Row suffixes: "?" means no annotations, "*" means more than one, and a bare
			    // number means exactly one.
			    if(a == null)
			    	verseListModel.add(i - 1, String.format("%d?", i));
			    else if(a.size() > 1)
			    	verseListModel.add(i - 1, String.format("%d*", i));
			    else if(a.size() == 1)
			    	verseListModel.add(i - 1, Integer.toString(i));
    		}
			verseList.clearSelection();
			verseListScrollPane.getVerticalScrollBar().setValue(0);
    		ignoreValueChanged = false;
    	}
    	else if(src == verseList) {
    		ignoreValueChanged = true;
    		int chap = chapterList.getSelectedIndex() + 1;
    		int verse = verseList.getSelectedIndex() + 1;
			String key = String.format("060%d%s", chap + 22, TextFormatter.intToString(verse, 3));
		    // Kept for displaySelectedImage, where result row n corresponds to currentImages
		    // element n.
		    currentImages = appstate.verseIndex.get(key);
		    resultsListModel.clear();
		    if(currentImages == null)
		    	resultsListModel.add(0, "No annotations for this verse");
		    else {
		    	int n = 0;
		    	for(VerseAnnotation va : currentImages) {
		    		// A filename that ends in digits followed by ".xml" is shown as those digits
		    		// plus ".jpg", e.g. "12.xml" becomes "12.jpg"; any other name is shown
		    		// unchanged.
		    		Regex re = new Regex(va.filename, "(\\p{Nd}+)\\.xml$");
		    		String name = va.filename;
		    		if(re.find())
		    			name = re.getGroup(1) + ".jpg";
		    		if(useCurrentManuscript)
		    			resultsListModel.add(n, String.format("%s\n", name));
		    		else
		    			resultsListModel.add(n, String.format("%s/%s\n", va.manuscriptDirectory, name));
		    		n++;
		    	}
		    }
    		ignoreValueChanged = false;
    	}
    	// Without annotations for the verse the only row is the placeholder, which opens nothing.
    	else if(src == resultsList && currentImages != null)
    		displaySelectedImage();
    }
	
	/**
	 * Returns true at the first verse of chapter n that has no verseIndex entry, and stops
	 * checking there.
	 */
	private boolean hasOmittedVerses(int n) {
		int numVerses = verses.get(n);
		for(int i = 1; i <= numVerses; i++) {
			String key = String.format("060%d%s", n + 22, TextFormatter.intToString(i, 3));
		    ArrayList<VerseAnnotation> a = appstate.verseIndex.get(key);
		    if(a == null)
		    	return true;
		}
		return false;
	}
	
	private void displaySelectedImage() {
		// If we're already showing the selected image, do nothing
		int chapter = chapterList.getSelectedIndex();
		int verse = verseList.getSelectedIndex();
		int n = resultsList.getSelectedIndex();
		if(chapter == lastChapterSelected &&
				verse == lastVerseSelected && n == lastResultSelected)
			return;
		lastChapterSelected = chapter;
		lastVerseSelected = verse;
		lastResultSelected = n;
		
		Utils.displayWaitCursor(this);
		ignoreValueChanged = true;
		// The annotator's state is saved before the page changes, so work on the current page is
		// stored first.
		appstate.getAnnotater().saveState();
		try {
			String rootDirectory = appstate.getManuscriptRootDirectory();
			
			// Get the name of the file the index is pointing to
			String manuscriptDirectory = currentImages.get(n).manuscriptDirectory;
		    String lastPage = (String)resultsList.getSelectedValue();
		    // Takes the last path segment ending in ".jpg" from the row text, whether the row is
		    // "name" or "dir/name"; "dirA/12.jpg\n" gives "12.jpg".
		    Regex re = new Regex(lastPage, "([^\\\\/]+\\.jpg)");
		    re.find();
		    String abbrev = re.getGroup(1);
		    String pageName = appstate.getImageFilename(manuscriptDirectory, abbrev);
			// The page name comes from appstate.getImageFilename and is joined under the
			// manuscript root and directory.
			String imagefile = String.format("%s/%s/%s", rootDirectory, manuscriptDirectory, pageName);
			
			// Create currentImages, a list of annotations for this verse.
			int chapIdx = chapterList.getSelectedIndex() + 1;
			int verseIdx = verseList.getSelectedIndex() + 1;
			String key = String.format("060%d%s", chapIdx + 22, TextFormatter.intToString(verseIdx, 3));
		    // The list is read again with the same key, and n indexes it just as it indexed the
		    // rows.
		    currentImages = appstate.verseIndex.get(key);
		    
			// Find the corresponding annotation
		    re = new Regex(abbrev, "^(.*)\\.[^.]+$");
		    re.find();
		    appstate.getAnnotater().setCurrentPage(manuscriptDirectory, re.getGroup(1));
		    // The annotation number to move to is set before displayManuscript is called.
		    appstate.setMoveToAnnotationNumber(currentImages.get(n).annotationNumber);
		    appstate.getAnnotater().displayManuscript(imagefile);
		    appstate.getAnnotater().bringToFront();
		}
		catch(Exception ex) {
			Utils.displayError(ex);
		}
		// These lines follow the catch, so the flag and the cursor are restored whether or not
		// opening the page failed.
		ignoreValueChanged = false;
		Utils.displayDefaultCursor(this);
	}
}
