/*
 * Builds the application's menu bar of Texts, View, Annotations, Analysis and Help menus, and
 * later enables or hides its entries from the shared ApplicationState. Each item carries a short
 * action command string that the single ActionListener passed in receives. Most commands also take
 * their keyboard accelerator from the Annotated object by the same string, so a click and a
 * shortcut deliver the same command. A few entries exist only when ApplicationState flags allow
 * them at construction time. enableCommands re-reads the state after the display state changes,
 * and currentManuscriptOnly and reviewOnly let the caller poll the two option items.
 */
package sita;

import java.awt.event.ActionListener;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class FeaturesMenuBar extends JMenuBar {

   /**
    * Every item is kept as a field so that enableCommands and the query methods can reach it after
    * construction.
    */
   private JMenu textsMenu;
   private JMenuItem chooseText;
   private JMenuItem nextText;
   private JMenuItem prevText;
   private JMenuItem setDefault;
   private JMenuItem configurationDialog;
   private JMenuItem updateVirtualFiles;
   /**
    * Stays null when the window itself can be closed, because the item is then never built;
    * enableCommands does not touch it.
    */
   private JMenuItem closeApplication;
   private JMenu analysisMenu;
   private JMenu analysisOptions;
   /**
    * The two options share a ButtonGroup, so exactly one is selected; currentManuscript starts
    * selected.
    */
   private JRadioButtonMenuItem currentManuscript;
   private JRadioButtonMenuItem allManuscripts;
   private JMenuItem verseLookup;
   private JMenuItem annotationsReport;
   private JMenuItem commentsReport;
   private JMenuItem differenceReport;
   private JMenuItem searchText;
   private JMenu viewMenu;
   private JMenuItem reorient;
   private JMenuItem zoomIn;
   private JMenuItem zoomOut;
   private JMenu changeTextEncoding;
   private JMenuItem devanagariEncoding;
   private JMenuItem romanEncoding;
   private JMenuItem teluguEncoding;
   private JMenuItem slp1Encoding;
   private JMenuItem increaseFontSize;
   private JMenuItem decreaseFontSize;
   private JMenuItem showBookmarks;
   private JMenuItem appearance;
   private JMenuItem refresh;
   private JMenuItem fileInformation;
   private JMenuItem gotoLine;
   private JMenuItem eliza;
   private JMenu annotationsMenu;
   private JMenuItem newAnnotation;
   private JMenuItem searchAreaAnnotation;
   private JMenuItem textAreaAnnotation;
   private JMenuItem commentsAreaAnnotation;
   private JMenuItem nextAnnotation;
   private JMenuItem nextAnnotationNamed;
   private JMenuItem removeAnnotation;
   private JMenuItem swapBracketsAnnotation;
   private JMenuItem cannedCommentAnnotation;
   /**
    * Null unless getShowReviewOnly was true during construction, so reviewOnly() must only be
    * called in that case.
    */
   private JCheckBoxMenuItem reviewOnly;
   private JMenu helpMenu;
   private JMenuItem documentation;
   private JMenuItem about;
   
   // The 'enableCommands()' method needs access to some of
   // the boolean data from the application.
   ApplicationState appstate;
   
    // ==================================================================================================
    
    public FeaturesMenuBar(ApplicationState appstate, ActionListener actionListener, ItemListener itemListener) {
      
      // Kept because enableCommands and setEncodingEnabled read it again on each call, so they
      // reflect the state at that moment rather than at construction.
      this.appstate = appstate;     // Save the application state
      // Maps a command string to the KeyStroke used as that item's accelerator. The same string is
      // set as the action command, so pressing the shortcut for "N" and choosing Next page both
      // fire "N".
      Annotated annotated = appstate.getAnnotater();

      // Texts Menu -----------------------------------------------------------------------------------------------
      
      textsMenu = new JMenu("Texts");
      // The ItemListener is told when a menu's selection state changes, such as when the menu is
      // opened; the items themselves report through the ActionListener instead.
      textsMenu.addItemListener(itemListener);
      add(textsMenu);

      chooseText = new JMenuItem("Choose Manuscript");
      // Single-character commands like "T" are what the ActionListener dispatches on, so each must
      // stay unique across the whole menu bar, including punctuation ones such as "+", ">" and
      // "/".
      chooseText.setActionCommand("T");
      chooseText.setAccelerator(annotated.getAccelerator("T"));
      chooseText.addActionListener(actionListener);
      textsMenu.add(chooseText);

      nextText = new JMenuItem("Next page");
      nextText.setActionCommand("N");
      nextText.setAccelerator(annotated.getAccelerator("N"));
      nextText.addActionListener(actionListener);
      textsMenu.add(nextText);

      prevText = new JMenuItem("Previous page");
      prevText.setActionCommand("P");
      prevText.setAccelerator(annotated.getAccelerator("P"));
      prevText.addActionListener(actionListener);
      textsMenu.add(prevText);

      // The configure and updateVirtual commands get no accelerator and are reachable only from
      // the menu.
      configurationDialog = new JMenuItem("Configuration");
      configurationDialog.setActionCommand("configure");
      configurationDialog.addActionListener(actionListener);
      textsMenu.add(configurationDialog);
      
      updateVirtualFiles = new JMenuItem("Update virtual files");
      updateVirtualFiles.setActionCommand("updateVirtual");
      updateVirtualFiles.addActionListener(actionListener);
      textsMenu.add(updateVirtualFiles);

      setDefault = new JMenuItem("Save defaults");
      setDefault.setActionCommand("S");
      setDefault.setAccelerator(annotated.getAccelerator("S"));
      setDefault.addActionListener(actionListener);
      textsMenu.add(setDefault);
      
      // Only offered when the window itself cannot be closed.
      if (!appstate.getCanCloseWindow()) {
        closeApplication = new JMenuItem("Close application");
        closeApplication.setActionCommand("closeapp");
        closeApplication.addActionListener(actionListener);
        textsMenu.add(closeApplication);
      }

      // View MENU ----------------------------------------------------------------------------------------------------------------
      
      viewMenu = new JMenu("View");
      viewMenu.addItemListener(itemListener);
      add(viewMenu);

      // Only the View entries with single-character commands ("D", "+", "-", "B", "R", "I", "G")
      // take accelerators; the encoding, font-size and marker-color entries do not.
      reorient = new JMenuItem("Rotate display");
      reorient.setActionCommand("D");
      reorient.setAccelerator(annotated.getAccelerator("D"));
      reorient.addActionListener(actionListener);
      viewMenu.add(reorient);
      
      zoomIn = new JMenuItem("Zoom in");
      zoomIn.setActionCommand("+");
      zoomIn.addActionListener(actionListener);
      zoomIn.setAccelerator(annotated.getAccelerator("+"));
      viewMenu.add(zoomIn);
      
      zoomOut = new JMenuItem("Zoom out");
      zoomOut.setActionCommand("-");
      zoomOut.addActionListener(actionListener);
      zoomOut.setAccelerator(annotated.getAccelerator("-"));
      viewMenu.add(zoomOut);

      // Change text encoding options
      changeTextEncoding = new JMenu("Change text encoding");
      // The four encoding entries below all start visible. enableCommands later hides the current
      // encoding and any that the state reports missing, or disables this whole submenu.
      viewMenu.add(changeTextEncoding);
      
        // The names checked by enableCommands are "deva", "roman", "telugu" and "slp", not the
        // suffixes of these action commands, so renaming one does not rename the other.
        devanagariEncoding = new JMenuItem("Devanagari");
        devanagariEncoding.setActionCommand("encodingdeva");
        devanagariEncoding.addActionListener(actionListener);
        changeTextEncoding.add(devanagariEncoding);
        
        romanEncoding = new JMenuItem("Roman");
        romanEncoding.setActionCommand("encodingroman");
        romanEncoding.addActionListener(actionListener);
        changeTextEncoding.add(romanEncoding);  
        
        teluguEncoding = new JMenuItem("Telugu");
        teluguEncoding.setActionCommand("encodingtelugu");
        teluguEncoding.addActionListener(actionListener);
        changeTextEncoding.add(teluguEncoding);
        
        slp1Encoding = new JMenuItem("SLP1");
        slp1Encoding.setActionCommand("encodingslp1");
        slp1Encoding.addActionListener(actionListener);
        changeTextEncoding.add(slp1Encoding);
       
      // The font-size entries, like the rest of the View menu apart from the encoding submenu, are
      // governed only by the View menu's own enabled state.
      increaseFontSize = new JMenuItem("Increase font size");
      increaseFontSize.setActionCommand("increaseFontSize");
      increaseFontSize.addActionListener(actionListener);
      viewMenu.add(increaseFontSize);
      
      decreaseFontSize = new JMenuItem("Decrease font size");
      decreaseFontSize.setActionCommand("decreaseFontSize");
      decreaseFontSize.addActionListener(actionListener);
      viewMenu.add(decreaseFontSize);
      
      showBookmarks = new JMenuItem("Show bookmarks");
      showBookmarks.setActionCommand("B");
      showBookmarks.addActionListener(actionListener);
      showBookmarks.setAccelerator(annotated.getAccelerator("B"));
      viewMenu.add(showBookmarks);
      
      appearance = new JMenuItem("Change marker color");
      appearance.setActionCommand("appearance");
      appearance.addActionListener(actionListener);
      viewMenu.add(appearance);

      refresh = new JMenuItem("Refresh screen");
      refresh.setActionCommand("R");
      refresh.setAccelerator(annotated.getAccelerator("R"));
      refresh.addActionListener(actionListener);
      viewMenu.add(refresh);

      fileInformation = new JMenuItem("Show file information");
      fileInformation.setActionCommand("I");
      fileInformation.setAccelerator(annotated.getAccelerator("I"));
      fileInformation.addActionListener(actionListener);
      viewMenu.add(fileInformation);

      gotoLine = new JMenuItem("Go to line ...");
      gotoLine.setActionCommand("G");
      gotoLine.setAccelerator(annotated.getAccelerator("G"));
      gotoLine.addActionListener(actionListener);
      viewMenu.add(gotoLine);
      
      // Created but not added to any menu.
      eliza = new JMenuItem("Talk to Dr. Rivers");
      eliza.setActionCommand("eliza");
      eliza.addActionListener(actionListener);

      // Annotations Menu ------------------------------------------------------------------------

      annotationsMenu = new JMenu("Annotations");
      annotationsMenu.addItemListener(itemListener);
      add(annotationsMenu); // Add menu to the menu bar

      // All Annotations entries are disabled together with their menu until a display succeeds; of
      // these, only Next, Remove and Swap brackets are toggled individually.
      newAnnotation = new JMenuItem("New annotation");
      newAnnotation.setActionCommand("A");
      newAnnotation.setAccelerator(annotated.getAccelerator("A"));
      newAnnotation.addActionListener(actionListener);
      annotationsMenu.add(newAnnotation);

      searchAreaAnnotation = new JMenuItem("Search area");
      // The area commands are the digits "1", "2" and "3", and their accelerators are looked up
      // the same way as those of the letter commands.
      searchAreaAnnotation.setActionCommand("1");
      searchAreaAnnotation.setAccelerator(annotated.getAccelerator("1"));
      searchAreaAnnotation.addActionListener(actionListener);
      annotationsMenu.add(searchAreaAnnotation);

      textAreaAnnotation = new JMenuItem("Text area");
      textAreaAnnotation.setActionCommand("2");
      textAreaAnnotation.setAccelerator(annotated.getAccelerator("2"));
      textAreaAnnotation.addActionListener(actionListener);
      annotationsMenu.add(textAreaAnnotation);

      commentsAreaAnnotation = new JMenuItem("Comments area");
      commentsAreaAnnotation.setActionCommand("3");
      commentsAreaAnnotation.setAccelerator(annotated.getAccelerator("3"));
      commentsAreaAnnotation.addActionListener(actionListener);
      annotationsMenu.add(commentsAreaAnnotation);

      nextAnnotation = new JMenuItem("Next annotation");
      // ">" and "'" work as commands just like letters; the accelerator lookup and the listener
      // both use the literal character.
      nextAnnotation.setActionCommand(">");
      nextAnnotation.setAccelerator(annotated.getAccelerator(">"));
      nextAnnotation.addActionListener(actionListener);
      annotationsMenu.add(nextAnnotation);

      nextAnnotationNamed = new JMenuItem("Choose annotation...");
      nextAnnotationNamed.setActionCommand("'");
      nextAnnotationNamed.setAccelerator(annotated.getAccelerator("'"));
      nextAnnotationNamed.addActionListener(actionListener);
      annotationsMenu.add(nextAnnotationNamed);

      removeAnnotation = new JMenuItem("Remove annotation");
      removeAnnotation.setActionCommand("X");
      removeAnnotation.setAccelerator(annotated.getAccelerator("X"));
      removeAnnotation.addActionListener(actionListener);
      annotationsMenu.add(removeAnnotation);
      
      swapBracketsAnnotation = new JMenuItem("Swap brackets");
      swapBracketsAnnotation.setActionCommand("[");
      swapBracketsAnnotation.setAccelerator(annotated.getAccelerator("["));
      swapBracketsAnnotation.addActionListener(actionListener);
      annotationsMenu.add(swapBracketsAnnotation);
      
      cannedCommentAnnotation = new JMenuItem("Insert named comment");
      cannedCommentAnnotation.setActionCommand("/");
      cannedCommentAnnotation.setAccelerator(annotated.getAccelerator("/"));
      cannedCommentAnnotation.addActionListener(actionListener);
      annotationsMenu.add(cannedCommentAnnotation);
      
      // The review checkbox appears only when getShowReviewOnly is true. Its initial tick mirrors
      // getReviewOnly, and toggling it fires "reviewOnly" through the ActionListener.
      if (appstate.getShowReviewOnly()) {
        reviewOnly = new JCheckBoxMenuItem("Review only");
        reviewOnly.setActionCommand("reviewOnly");
        reviewOnly.setSelected(appstate.getReviewOnly());
        reviewOnly.addActionListener(actionListener);
        annotationsMenu.add(reviewOnly);
      }

      // Analysis Menu ---------------------------------------------------------------------------
      analysisMenu = new JMenu("Analysis");
      analysisMenu.addItemListener(itemListener);
      add(analysisMenu);

      // Analysis option selection
      analysisOptions = new JMenu("Analysis options");
      // The option radio items get no action command or listener; their choice is only read back
      // through currentManuscriptOnly when the caller asks.
      analysisMenu.add(analysisOptions);
      
      currentManuscript = new JRadioButtonMenuItem("Current manuscript only", true);
      analysisOptions.add(currentManuscript);
      
      allManuscripts = new JRadioButtonMenuItem("All manuscripts", false);
      analysisOptions.add(allManuscripts);
  
      // Without the ButtonGroup, both radio items could be ticked at once and
      // currentManuscriptOnly would not reflect an exclusive choice.
      ButtonGroup buttonGroup = new ButtonGroup();
      buttonGroup.add(currentManuscript);
      buttonGroup.add(allManuscripts);
      
      // Analysis functions
        
      verseLookup = new JMenuItem("Lookup verse");
      // The report and search commands have no accelerators, and the whole Analysis menu is
      // disabled until a display succeeds.
      verseLookup.setActionCommand("lookup");
      verseLookup.addActionListener(actionListener);
      analysisMenu.add(verseLookup);
      
      annotationsReport = new JMenuItem("Annotations report");
      annotationsReport.setActionCommand("annotationsreport");
      annotationsReport.addActionListener(actionListener);
      analysisMenu.add(annotationsReport);
      
      commentsReport = new JMenuItem("Comments report");
      commentsReport.setActionCommand("commentsreport");
      commentsReport.addActionListener(actionListener);
      analysisMenu.add(commentsReport);
      
      differenceReport = new JMenuItem("Difference report");
      differenceReport.setActionCommand("differencesreport");
      differenceReport.addActionListener(actionListener);
      analysisMenu.add(differenceReport);
      
      searchText = new JMenuItem("Search for text");
      searchText.setActionCommand("searchtext");
      searchText.addActionListener(actionListener);
      analysisMenu.add(searchText);

      // Help Menu ---------------------------------------------------------------------------------------------
      helpMenu = new JMenu("Help");
      // Help is never disabled by enableCommands, so it stays usable even when no text could be
      // displayed.
      helpMenu.addItemListener(itemListener);
      add(helpMenu);
      
      documentation = new JMenuItem("Help contents");
      documentation.setActionCommand("help");
      documentation.addActionListener(actionListener);
      helpMenu.add(documentation);
      
      about = new JMenuItem("About");
      about.setActionCommand("about");
      about.addActionListener(actionListener);
      helpMenu.add(about);

   }

    // Enable or disable menu commands on an as needed basis.
    public void enableCommands() {

      // This flag indicates if the SITA window and the first text
      // in the file were opened and displayed on the screen.
      // If this flag is false, then disable (gray-out)
      // all but the Texts menu commands.
      boolean isDisplaySuccessful = appstate.isDisplaySuccessful();

      // The following commands are only enabled if a file was opened & displayed.
      
      // ---- Texts menu ----
      nextText.setEnabled(isDisplaySuccessful);
      // Choose Manuscript, Configuration, Update virtual files and Close application are never
      // disabled here, so the user can still open another text after a failed display.
      prevText.setEnabled(isDisplaySuccessful);
      setDefault.setEnabled(isDisplaySuccessful);

      // ---- View menu ------
      viewMenu.setEnabled(isDisplaySuccessful);
      
      // ---- Analysis menu ----
      analysisMenu.setEnabled(isDisplaySuccessful);
      
      // ----- Annotations menu ----
      annotationsMenu.setEnabled(isDisplaySuccessful);
      
      // When the display failed, the per-item states below are left as they were; the surrounding
      // menus are already disabled.
      if (isDisplaySuccessful) {
          // With 0 annotations, Next and Remove are disabled; with 1 or more, both are enabled.
          // Choose annotation is not toggled by this count.
          int numAnnotations = appstate.getNumAnnotations();

          // ---------------------------------
          // These commands are only enabled if an annotation exists.
          boolean haveAnnotations = (numAnnotations > 0) ? true : false;
          
          // ---- Annotation menu ----
          nextAnnotation.setEnabled(haveAnnotations);
          removeAnnotation.setEnabled(haveAnnotations);
          
          // Swap brackets enabled if both brackets exist.
          swapBracketsAnnotation.setEnabled(appstate.getLeftBracketExists() && appstate.getRightBracketExists());

          // View Menu - exchange text encodings
          if (appstate.getNumberOfEncodings() > 1) {
            // Switching needs two or more encodings. For example, with deva and roman loaded and
            // roman current, Devanagari shows and Roman is hidden, while Telugu and SLP1 show only
            // if the state reports them as existing.
            changeTextEncoding.setEnabled(true);
            setEncodingEnabled(devanagariEncoding, "deva");
            setEncodingEnabled(romanEncoding, "roman");
            setEncodingEnabled(teluguEncoding, "telugu");
            setEncodingEnabled(slp1Encoding, "slp");
          }
          else {
            // With a single encoding, the submenu is disabled and the items keep whatever
            // visibility they had.
            changeTextEncoding.setEnabled(false);
          }
    
      }
   } // end enableCommands
    
    /**
     * Sets the item's visibility rather than its enabled state. The current encoding is hidden,
     * other encodings show only if getEncodingExists reports them, and all are hidden when no
     * current encoding is set.
     */
    private void setEncodingEnabled(JMenuItem item, String encoding) {
      // Read on every call, so the hide-or-show choice follows the encoding that is current when
      // enableCommands runs.
      String currentEncoding = appstate.getEncoding();
      if (currentEncoding != null) {
        if (currentEncoding.equals(encoding))
          item.setVisible(false);   // Don't show the currently selected encoding.
        else
          item.setVisible(appstate.getEncodingExists(encoding));
      }
      else {
        item.setVisible(false);  // No current encoding
      }
    } 
    
    /**
     * True while "Current manuscript only" is chosen, which is the default; false once "All
     * manuscripts" is picked.
     */
    public boolean currentManuscriptOnly() {
       return currentManuscript.isSelected();
    }
    
    public boolean reviewOnly() {
       return reviewOnly.isSelected();
    }
   
} // end class FeaturesMenuBar
