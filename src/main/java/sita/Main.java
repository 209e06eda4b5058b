/*
 * Builds the application's main window: a split pane with the scrollable manuscript image on one
 * side and, on the other, a panel holding the search area above the comment area. Keystroke
 * accelerators live in a table that maps key strings to inner action classes. actionPerformed
 * sends a menu command to one of those actions when its string is a table key, and otherwise to
 * the string dispatch in handleCommand. Shared state lives in the ApplicationState created first
 * in the constructor. Most navigation saves the current annotation before displayManuscript loads
 * another image. That method creates the panels and split pane lazily on the first successful
 * load, and many methods dereference them afterwards.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.sanskritlibrary.IOAssistance;
import org.sanskritlibrary.Text;

/**
 * Main is the main JFrame of the application. It connects the menubar with all
 * of the associated functionality of the main JFrame.
 *
 */
public class Main extends JFrame implements ActionListener, ItemListener, PropertyChangeListener, Annotated {
    /**
     * Incremented on every actionPerformed call and never reset here; being static, it counts
     * across all frames in the process.
     */
    public static int actionDebug = 0;

    /**
     * The menubar
     */
    private FeaturesMenuBar menubar;

    /**
     * Set once, at the end of the first displayManuscript call, so the writability checks on
     * log.txt and state.txt run only once per session.
     */
    private boolean filesTested = false;

    /**
     * The current image being displayed
     */
    private ImagePanel img;

    /**
     * Scrollable image
     */
    private ImageScrollPane isp;

    /**
     * Created on the first successful displayManuscript, so methods that use it (saveSelection,
     * loadTabs, setScroller and so on) assume a manuscript has already been shown.
     */
    private SearchArea sa;

    /**
     * Its text is copied into appstate through getComment before every change of annotation, so
     * anything typed here is carried into the annotation being left.
     */
    private CommentScrollPage comment;

    /**
     * Wrapper placed at the south of rightPanel. The comment area is also given a reference back
     * to it after construction.
     */
    private MarkedPanel commentPanel;

    /**
     * Holds the search area in the centre and the comment panel to the south, and forms the second
     * component of the split pane.
     */
    private JPanel rightPanel;

    /**
     * The JSplitPane used to separate the image and searching areas
     */
    private JSplitPane splitPane;

    /**
     * Most dialogs are created on first use and reused afterwards. summaryd, commentsd and
     * differencesd are instead rebuilt on every report request, so each one shows freshly
     * generated data.
     */
    private GoToDialog gtd;
    private ChooseTextDialog ctd;
    private ConfigurationDialog cd;
    private AppearanceDialog appeard;
    private InformationDialog infod;
    private ElizaDialog elizad;
    private AnnotationChooserDialog annotationChooserd;
    private VerifyModificationDialog verifyd;
    private VerseIndexDialog versed;
    private SummaryDialog summaryd;
    private CommentsDialog commentsd;
    private DifferencesDialog differencesd;
    private SearchTextDialog searchd;
    /**
     * Created before anything else in the constructor and handed to the menu bar, the dialogs and
     * the panels, so this one object holds the state they all share.
     */
    private ApplicationState appstate;

    /**
     * Current initial width/height used to override dynamically set minimum
     * component sizes
     */
    private Dimension setupDimensions;

    /**
     * Each key string is used three ways: as the lookup key here, as the action command matched in
     * actionPerformed, and as the ActionMap key in setupInputActions.
     */
    private Hashtable<String, AcceleratorMap> accelerators;

    /**
     * Main app
     *
     * @param args
     */
    public static void main(final String args[]) {
        // Only on Mac OS X is the system look and feel installed. Any failure is swallowed, so the
        // default look and feel stays in place.
        try {
            if (System.getProperty("os.name").equals("Mac OS X")) {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        } catch (Exception ex) {
        }

        // The frame is built on the event dispatch thread. Any exception from the constructor is
        // shown to the user instead of escaping the Runnable.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Turns off bold fonts in the Metal look and feel before any component is created.
                UIManager.put("swing.boldMetal", Boolean.FALSE);
                try {
                    new Main(args).setVisible(true);
                } catch (Exception ex) {
                    Utils.displayError(ex);
                }
            }
        });
    }

    /**
     * Main constructor
     *
     * @param args Command-line arguments
     */
    public Main(String[] args) throws Exception {
        // appstate must exist first, because initComponents passes it to the menu bar and to the
        // text chooser.
        this.appstate = new ApplicationState(this);

        // The accelerator table is filled before initComponents, so it is ready before any code in
        // there can call getAccelerator or setupInputActions.
        this.setupAccelerators();
        this.initComponents();

        // A manuscript root of "?" marks an unconfigured setup. In that case initComponents
        // skipped the text chooser, and the configuration dialog opens instead.
        if (this.appstate.getManuscriptRootDirectory().equals("?")) {
            this.configure();
        }
        
        this.requestFocus();
    }

    private void setupAccelerators() {
        this.accelerators = new Hashtable<String, AcceleratorMap>();

        // Each entry pairs a virtual key code with an action instance. The string key need not
        // match the key: "+" uses the equals key, "A" uses the 6 key, and "X" uses backspace.
        this.accelerators.put("T", new AcceleratorMap(KeyEvent.VK_T, new ChooseTextAction()));
        this.accelerators.put("N", new AcceleratorMap(KeyEvent.VK_N, new NextPageAction()));
        this.accelerators.put("P", new AcceleratorMap(KeyEvent.VK_P, new PrevPageAction()));
        this.accelerators.put("S", new AcceleratorMap(KeyEvent.VK_S, new SaveDefaultsAction()));
        this.accelerators.put("D", new AcceleratorMap(KeyEvent.VK_D, new RotateDisplayAction()));
        this.accelerators.put("+", new AcceleratorMap(KeyEvent.VK_EQUALS, new ZoomInAction()));
        this.accelerators.put("-", new AcceleratorMap(KeyEvent.VK_MINUS, new ZoomOutAction()));
        this.accelerators.put("R", new AcceleratorMap(KeyEvent.VK_R, new RefreshScreenAction()));
        this.accelerators.put("I", new AcceleratorMap(KeyEvent.VK_I, new FileInformationAction()));
        this.accelerators.put("B", new AcceleratorMap(KeyEvent.VK_B, new ShowBookmarksAction()));
        this.accelerators.put("G", new AcceleratorMap(KeyEvent.VK_G, new GoToLineAction()));
        this.accelerators.put("A", new AcceleratorMap(KeyEvent.VK_6, new NewAnnotationAction()));
        this.accelerators.put("1", new AcceleratorMap(KeyEvent.VK_1, new SearchAreaAction()));
        this.accelerators.put("2", new AcceleratorMap(KeyEvent.VK_2, new TextAreaAction()));
        this.accelerators.put("3", new AcceleratorMap(KeyEvent.VK_3, new CommentsAreaAction()));
        this.accelerators.put(">", new AcceleratorMap(KeyEvent.VK_PERIOD, new NextAnnotationAction()));
        this.accelerators.put("'", new AcceleratorMap(KeyEvent.VK_QUOTE, new ChooseAnnotationAction()));
        this.accelerators.put("X", new AcceleratorMap(KeyEvent.VK_BACK_SPACE, new RemoveAnnotationAction()));
        this.accelerators.put("[", new AcceleratorMap(KeyEvent.VK_OPEN_BRACKET, new SwapBracketsAction()));
        this.accelerators.put("/", new AcceleratorMap(KeyEvent.VK_SLASH, new CannedCommentAction()));
    }

    /**
     * Instead of using an Action variable for each function, the action
     * command is simply passed to this method. Complex actions may be broken
     * into separate methods as needed for readability.
     *
     * @param actionCommand Action to be performed
     */
    public void handleCommand(String actionCommand) {
        // Any exception from a command is shown and the cursor reset, because a failing command
        // may leave the wait cursor that displayManuscript sets. A command that matches no branch
        // does nothing.
        try {
            if (actionCommand.equals("configure")) {
                this.configure();
            } else if (actionCommand.equals("updateVirtual")) {
                this.appstate.updateVirtualFiles();
            } else if (actionCommand.equals("closeapp")) {
                // State is saved before the process exits, so the current annotation and settings
                // persist.
                this.saveState();
                System.exit(0);
            } else if (actionCommand.startsWith("encoding")) {
                this.changeEncoding(actionCommand);
            } else if (actionCommand.equals("increaseFontSize")) {
                this.sa.increaseFontSize();
            } else if (actionCommand.equals("decreaseFontSize")) {
                this.sa.decreaseFontSize();
            } else if (actionCommand.equals("appearance")) {
                this.adjustAppearance();
            } else if (actionCommand.equals("eliza")) {
                this.displayEliza();
            } else if (actionCommand.equals("lookup")) {
                this._lookupVerse();
            } else if (actionCommand.equals("annotationsreport")) {
                this._generateAnnotationsSummary();
            } else if (actionCommand.equals("commentsreport")) {
                this._generateCommentsSummary();
            } else if (actionCommand.equals("differencesreport")) {
                this._generateDifferencesSummary();
            } else if (actionCommand.equals("searchtext")) {
                this._doSearchText();
            } else if (actionCommand.equals("help")) {
                this.information("help");
            } else if (actionCommand.equals("about")) {
                this.information("about");
            } else if (actionCommand.equals("reviewOnly")) {
                // Copies the review-only toggle from the menu bar into shared state.
                this.appstate.setReviewOnly(this.menubar.reviewOnly());
            }
        } catch (Exception ex) {
            Utils.displayError(ex);
            displayDefaultCursor();
        }
    }

    private void chooseText() throws Exception {
        // The outgoing page's annotation is saved before the chooser opens. A null choice leaves
        // the current manuscript displayed.
        this.saveAnnotations();
        this.ctd.display();
        this.toFront();

        String filename = this.ctd.getChosenText();
        if (filename != null) {
            this.displayManuscript(filename);
        }
    }

    private void _lookupVerse() {
        // The work is deferred to a later turn of the event dispatch thread. The Runnable catches
        // its own exceptions, since handleCommand's catch cannot see anything thrown after the
        // deferral.
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    lookupVerse();
                } catch (Exception ex) {
                    Utils.displayError(ex);
                }
            }
        });
    }

    /**
     * Verse lookup (not yet available)
     *
     * @throws Exception In case of problems
     */
    private void lookupVerse() throws Exception {
        Utils.displayWarning("Under construction");
    }

    private void _generateAnnotationsSummary() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    generateAnnotationsSummary();
                } catch (Exception ex) {
                    Utils.displayError(ex);
                }
            }
        });
    }

    /**
     * Regenerates annotation summary
     *
     * @throws Exception In case of problems
     */
    private void generateAnnotationsSummary() throws Exception {
        // The menu's choice is read, but the next line always overrides it to true.
        boolean currentManuscriptOnly = this.menubar.currentManuscriptOnly();
        // Only the current manuscript is supported for now
        currentManuscriptOnly = true;

        // Saving first makes the summary include edits to the annotation currently in progress.
        this.saveAnnotations();

        this.appstate.generateAnnotationsSummary(currentManuscriptOnly);
        // A new dialog is built each time over the freshly generated summary in appstate.
        this.summaryd = new SummaryDialog(this.appstate);
        this.summaryd.display(currentManuscriptOnly);
    }

    private void _generateCommentsSummary() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    generateCommentsSummary();
                } catch (Exception ex) {
                    Utils.displayError(ex);
                }
            }
        });
    }

    /**
     * Regenerates comments summary
     *
     * @throws Exception In case of problems
     */
    private void generateCommentsSummary() throws Exception {
        boolean currentManuscriptOnly = this.menubar.currentManuscriptOnly();
        // Forced to true as in the annotations summary, and annotations are saved first so
        // in-progress edits are included.
        currentManuscriptOnly = true;
        this.saveAnnotations();

        this.appstate.generateCommentsSummary(currentManuscriptOnly);
        this.commentsd = new CommentsDialog(this.appstate);
        this.commentsd.display(currentManuscriptOnly);
    }

    private void _generateDifferencesSummary() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    generateDifferencesSummary();
                } catch (Exception ex) {
                    Utils.displayError(ex);
                }
            }
        });
    }

    /**
     * Calculates annotation differences
     *
     * @throws Exception In case of problems
     */
    private void generateDifferencesSummary() throws Exception {
        boolean currentManuscriptOnly = this.menubar.currentManuscriptOnly();
        currentManuscriptOnly = true;
        this.saveAnnotations();

        // Unlike the other two reports, nothing is generated in appstate first; the dialog
        // receives appstate and the scope flag directly.
        this.differencesd = new DifferencesDialog(this.appstate);
        this.differencesd.display(currentManuscriptOnly);
    }

    private void _doSearchText() {
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                try {
                    doSearchText();
                } catch (Exception ex) {
                    Utils.displayError(ex);
                }
            }
        });
    }

    /**
     * Text search (not yet available)
     *
     * @throws Exception In case of problems
     */
    private void doSearchText() throws Exception {
        Utils.displayWarning("Needs to be convered to work with tabs");
    }

    private void configure() {
        // The configuration dialog is built once and reused on later requests.
        if (this.cd == null) {
            this.cd = new ConfigurationDialog(this.appstate);
        }
        this.cd.setVisible(true);
    }

    private void changeEncoding(String actionCommand) throws Exception {
        // Saves state first, so annotations are persisted in the old encoding before any reformat
        // reads them.
        this.saveState();
        String newEncoding = actionCommand.substring(8);

        if (this.appstate.getEncoding().equals(newEncoding)) {
            Utils.displayWarning(String.format("Digital text is already encoded as %s", newEncoding));
        } else if (this.appstate.haveSelectedText()) {
            String msg = String.format("You have requested that the digital text encoding be changed from %s to %s.\n\nAny existing text annotations will be adjusted for the new encoding.\n\nPlease backup your %s directory before proceeding.\n\nReady?",
                    appstate.getEncoding(), newEncoding, appstate.getAnnotationsCurrentDirectory());
            int response = JOptionPane.showConfirmDialog(this, msg, "Change Encoding", JOptionPane.YES_NO_OPTION);
            if (response == JOptionPane.YES_OPTION) {
                StringBuilder result = new StringBuilder();
                // reformat appends any adjustment notes to result. The encoding is switched only
                // if reformat reports success, but annotations are reloaded and the page
                // redisplayed in either case.
                boolean reformatSuccessful = this.appstate.reformat(this.appstate.getEncoding(), newEncoding, result);

                if (reformatSuccessful) {
                    this.appstate.setEncoding(newEncoding);
                }
                this.appstate.forceReloadOfAnnotations();
                displayManuscript(this.ctd.getChosenText());

                if (reformatSuccessful) {
                    String message = null;
                    if (result.length() == 0) {
                        message = "Annotation files reformatted";
                    } else {
                        // The adjustments file is named after the last manuscript, with slashes
                        // and backslashes turned into underscores. For example, "ms/p1" gives
                        // "ms_p1.adjustments.txt", resolved against the working directory.
                        String filename = String.format("%s.adjustments.txt", this.appstate.getLastManuscript().replaceAll("[\\\\/]", "_"));
                        try (BufferedWriter bw = IOAssistance.openWriter(filename)) {
                            bw.write(result.toString());
                            File f = new File(filename);
                            message = String.format("Annotation files reformatted with adjustments<br/> For details, see %s", f.getAbsolutePath());
                        } catch (Exception ex) {
                            // If writing the file fails, the adjustments are shown inline with
                            // line breaks converted to <br/>. message stays null, so no second
                            // warning follows.
                            String s = result.toString().replaceAll("\n", "<br/>");
                            Utils.displayWarning("Annotation files reformatted with adjustments<br/>" + s);
                        }
                    }
                    if (message != null) {
                        Utils.displayWarning(message);
                    }
                }

            }
        } else {
            // With no text selected there is nothing to reformat, so only the encoding changes and
            // the search area tabs reload.
            this.appstate.setEncoding(newEncoding);
            this.sa.loadTabs();
        }
    }

    public void adjustAppearance() {
        if (this.appeard == null) {
            this.appeard = new AppearanceDialog(this.appstate, this);
        }
        // The appearance dialog is reused, but initialize runs on every opening so it starts from
        // the current settings.
        this.appeard.initialize();
        this.appeard.setVisible(true);
    }

    public void displayEliza() {
        if (this.elizad == null) {
            this.elizad = new ElizaDialog();
        }
        this.elizad.display();
    }

    /**
     * Initialise the components of the JFrame
     *
     * @throws Exception In case of problems
     */
    private void initComponents() throws Exception {
        JFrame.setDefaultLookAndFeelDecorated(false);
        // Closing the window does nothing by default, so every exit path goes through saveState
        // before System.exit.
        this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        if (System.getProperty("os.name").equals("Mac OS X")) {
            // The quit handler is looked up by name through reflection. Renaming or changing the
            // signature of quit makes getDeclaredMethod throw during startup.
            OSXAdapter.setQuitHandler(this, getClass().getDeclaredMethod("quit", (Class[]) null));
        } else {
            this.addWindowListener(new java.awt.event.WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    Main.this.saveState();
                    System.exit(0);
                }
            });
        }

        // The frame is passed twice, once for each listener role the menu bar accepts, so menu
        // events come back to this class.
        this.menubar = new FeaturesMenuBar(this.appstate, this, this);
        this.menubar.enableCommands();

        Toolkit tk = Toolkit.getDefaultToolkit();
        Dimension d = tk.getScreenSize();
        // The frame is sized 50 pixels smaller than the screen in each direction; a 1920x1080
        // screen gives 1870x1030. setupDimensions keeps this size so displayManuscript can restore
        // it after pack.
        int defaultWidth = (int) (d.getWidth() - 50);

        this.setupDimensions = new Dimension(defaultWidth, (int) (d.getHeight() - 50));

        this.setJMenuBar(this.menubar);
        this.setSize((int) this.setupDimensions.getWidth(), (int) this.setupDimensions.getHeight());

        this.setTitle("Manuscript Correlation");
        this.setLayout(new BorderLayout());

        // When a manuscript root is configured, the chooser opens immediately and the chosen page,
        // if any, is displayed before the constructor finishes.
        this.ctd = new ChooseTextDialog(this.appstate);

        // For now, force the user to specify a manuscript root ...
        if (!this.appstate.getManuscriptRootDirectory().equals("?")) {
            this.ctd.display();
            String filename = this.ctd.getChosenText();
            if (filename != null) {
                displayManuscript(filename);
            }
        }
    }

    private class ChooseTextAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            // The cursor is reset as well as the error shown, because a failure inside
            // displayManuscript may leave the wait cursor on.
            try {
                chooseText();
            } catch (Exception ex) {
                Utils.displayError(ex);
                displayDefaultCursor();
            }
        }
    }

    private void nextText() {
        try {
            // The annotation is saved before paging. A null result from the chooser means there is
            // no next page, and the current one stays shown.
            this.saveAnnotations();
            String filename = this.ctd.getNextText();
            if (filename != null) {
                displayManuscript(filename);
            } else {
                Utils.displayWarning("At last page");
            }
        } catch (Exception ex) {
            Utils.displayError(ex);
        }
    }

    private class NextPageAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            nextText();
        }
    }

    private void prevText() {
        try {
            this.saveAnnotations();
            // Mirrors nextText: a null result means the first page is already shown.
            String filename = this.ctd.getPrevText();
            if (filename != null) {
                displayManuscript(filename);
            } else {
                Utils.displayWarning("At first page");
            }
        } catch (Exception ex) {
            Utils.displayError(ex);
        }
    }

    private class PrevPageAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            prevText();
        }
    }

    public void saveDefaults() {
        try {
            // maxdiv is the frame's extent along the split axis: its width for a horizontal split
            // and its height for a vertical one. It is passed along with the divider location,
            // image width, point colour and orientation.
            int maxdiv = this.getWidth();
            if (this.splitPane.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
                maxdiv = this.getHeight();
            }
            this.appstate.saveDefaults(
                    this.splitPane.getDividerLocation(), maxdiv, this.img.getResolvedImageWidth(),
                    this.appstate.getPointColor(), this.splitPane.getOrientation());
        } catch (Exception ex) {
            Utils.displayError(ex);
        }
    }

    private class SaveDefaultsAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            saveDefaults();
        }
    }

    private void rotateDisplay() {
        // Toggles the orientation and puts the divider at half of the new axis. In a 1200x800
        // frame, switching to vertical gives divider 400 with the image sized 1150x400. Switching
        // back gives divider 600 with the image 600x750.
        int dividerOffset = 0;
        if (this.splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            this.splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
            dividerOffset = this.getHeight() / 2;
            this.img.setDisplayWidth(this.getWidth() - 50);
            this.img.setDisplayHeight(this.getHeight() / 2);
        } else {
            this.splitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
            dividerOffset = this.getWidth() / 2;
            this.img.setDisplayWidth(this.getWidth() / 2);
            this.img.setDisplayHeight(this.getHeight() - 50);
        }

        this.splitPane.setDividerLocation(dividerOffset);
        // The new orientation is recorded in state, and the image is redrawn at its new display
        // size.
        this.appstate.setOrientation(this.splitPane.getOrientation());
        this.refreshManuscript();
    }

    private class RotateDisplayAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            rotateDisplay();
        }
    }

    private void zoomIn() {
        // Any explicit zoom stops the default width from being applied. Each step adds 100 pixels
        // to the resolved image width.
        this.appstate.setUseDefaultWidth(false);
        int width = this.img.getResolvedImageWidth();
        this.img.setResolvedImageWidth(width + 100);
        this.refreshManuscript();
    }

    private class ZoomInAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            zoomIn();
        }
    }

    private void zoomOut() {
        this.appstate.setUseDefaultWidth(false);
        int width = this.img.getResolvedImageWidth();
        // Zooming out only proceeds above 200 pixels, so 250 becomes 150 and then stops, and no
        // zoom-out step goes below 101.
        if (width > 200) {
            this.img.setResolvedImageWidth(width - 100);
            this.refreshManuscript();
        }
    }

    private class ZoomOutAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            zoomOut();
        }
    }

    private class RefreshScreenAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            refreshManuscript();
        }
    }

    public void information(String type) {
        // One dialog serves the "help", "about" and "file" views; showInfo selects the content
        // before it is shown.
        if (this.infod == null) {
            this.infod = new InformationDialog(this.appstate);
        }

        this.infod.showInfo(type);
        this.infod.setVisible(true);
    }

    private class FileInformationAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            information("file");
        }
    }

    private class ShowBookmarksAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            // The list starts with up to two entries for the annotation boundaries around the
            // current position. Each is added only when the search area finds that point, and
            // appstate then appends further bookmarks from the text map and lines.
            ArrayList<BookmarkInfo> bookmarks = new ArrayList<BookmarkInfo>();

            ArrayList<TextMap> textmap = Main.this.appstate.getTextMap();
            ArrayList<String> lines = Main.this.appstate.getTextLines();

            TextPoint tp = Main.this.sa.getEndOfPreviousAnnotation();
            if (tp != null) {
                bookmarks.add(new BookmarkInfo("End of previous annotation", tp.row));
            }
            tp = Main.this.sa.getStartOfCurrentAnnotation();
            if (tp != null) {
                bookmarks.add(new BookmarkInfo("Start of current annotation", tp.row));
            }

            Main.this.appstate.getBookmarks(bookmarks, textmap, lines);
            BookmarkDialog bd = new BookmarkDialog(Main.this, bookmarks);
            bd.setVisible(true);
            int row = bd.getBookmarkOffset();
            // The search area scrolls to whatever row the bookmark dialog reports after it closes.
            Main.this.sa.setScroller(row);
        }
    }

    private class GoToLineAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            if (Main.this.gtd == null) {
                Main.this.gtd = new GoToDialog(Main.this);
            }
            Main.this.gtd.display();
            // The search area scrolls only when the dialog reports that a jump was requested.
            if (Main.this.gtd.getJumpToLine()) {
                int row = Main.this.gtd.getLine();
                Main.this.sa.setScroller(row);
            }
        }
    }

    public void newAnnotation(boolean onlyIfTextIsSelected) {
        boolean createNewAnnotation = true;

        // When called with true and no text is selected, nothing happens and the current
        // annotation is left as it is.
        if (onlyIfTextIsSelected) {
            createNewAnnotation = this.sa.selectionExists();
        }

        if (createNewAnnotation) {
            try {
                // The outgoing annotation is stamped with its tab, encoding, comment and selection
                // before resetCurrentAnnotation starts a fresh one. Reversing the order would lose
                // that data.
                this.appstate.getCurrentAnnotation().setTabNumber(this.appstate.getCurrentTabNumber());
                this.appstate.getCurrentAnnotation().setEncoding(this.appstate.getEncoding());
                // Don't lock this yet, as this could still be the finalize of the current annotation
                this.appstate.setAllowModification(true);
                this.appstate.setComment(this.getComment());

                this.sa.saveSelection();

                this.appstate.resetCurrentAnnotation();
                this._displayAnnotation();
                // The title is refreshed with the chooser's progress text after the new annotation
                // is displayed.
                this.setTitle(this.ctd.getProgress());
            } catch (Exception ex) {
                Utils.displayError(ex);
            }
        }
    }

    private class NewAnnotationAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            newAnnotation(false);
        }
    }

    public void moveToSearchArea() {
        this.sa.setSearchAreaFocus();
    }

    private class SearchAreaAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            moveToSearchArea();
        }
    }

    public void moveToTextArea() {
        // Short-circuit evaluation means the verification dialog appears only when modification is
        // not already allowed. Focus moves only if modification ends up permitted.
        if (this.appstate.getAllowModification() || this.allowModification()) {
            this.sa.setTextFocus();
        }
    }

    private class TextAreaAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            moveToTextArea();
        }
    }

    public void moveToCommentsArea() {
        // The comments area is guarded by the same allow-or-verify check as the text area.
        if (this.appstate.getAllowModification() || this.allowModification()) {
            this.comment.setFocus();
        }
    }

    private class CommentsAreaAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            moveToCommentsArea();
        }
    }

    public void jumpToAnnotationNumber() {
        // The requested number is cleared to -1 immediately, so a pending jump is used once. The
        // outgoing annotation's comment and selection are stored before anything else is
        // displayed.
        int n = this.appstate.getMoveToAnnotationNumber();
        this.appstate.setMoveToAnnotationNumber(-1);
        this.appstate.setComment(this.getComment());
        this.sa.saveSelection();

        int numAnnotations = this.appstate.getNumAnnotations();
        // The loop displays annotation n only when it is not empty; otherwise nothing is shown and
        // the modification flag is left unchanged. A negative n passes the guard but matches no
        // index.
        if (numAnnotations > 0 && n < numAnnotations) {
            for (int i = 0; i < numAnnotations; i++) {
                if (!this.appstate.getAnnotation(i).isEmpty()) {
                    if (i == n) {
                        this.appstate.setAllowModification(false);
                        AnnotationInfo ai = this.appstate.getAnnotation(n);
                        this.displayAnnotation(ai);

                        // The next-annotation pointer wraps around. With 5 annotations and n equal
                        // to 4, the next number becomes 0.
                        if (++n == numAnnotations) {
                            n = 0;
                        }
                        this.appstate.setNextAnnotationNumber(n);
                        break;
                    }
                }
            }
        } else {
            // Nothing to display, so allow for a new one
            this.appstate.setAllowModification(true);
        }

        this.updateTitle();
    }

    public void nextAnnotation() {
        // The annotation being left is stored first, and displayed annotations are locked against
        // modification.
        this.appstate.setComment(this.getComment());
        this.sa.saveSelection();

        int numAnnotations = this.appstate.getNumAnnotations();
        if (numAnnotations > 0) {
            this.appstate.setAllowModification(false);
            // Loop around as needed ...
            int n = this.appstate.getNextAnnotationNumber();
            // A stale pointer is clamped to the last index; with 3 annotations and a stored value
            // of 7, annotation 2 is shown.
            if (n >= numAnnotations) {
                n = numAnnotations - 1;
            }

            AnnotationInfo ai = this.appstate.getAnnotation(n);
            this.displayAnnotation(ai);

            // Beep and wrap around after the last annotation
            if (++n == numAnnotations) {
                Toolkit.getDefaultToolkit().beep();
                n = 0;
            }
            this.appstate.setNextAnnotationNumber(n);
        } else {
            this.appstate.setAllowModification(true);
        }

        this.updateTitle();
    }

    private class NextAnnotationAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            nextAnnotation();
        }
    }

    private class ChooseAnnotationAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            // Stores the current comment and selection before the chooser can change the current
            // annotation.
            Main.this.appstate.setComment(Main.this.getComment());
            Main.this.sa.saveSelection();

            if (Main.this.annotationChooserd == null) {
                Main.this.annotationChooserd = new AnnotationChooserDialog(Main.this.appstate);
            }
            Main.this.annotationChooserd.display();
            int selectedAnnotation = Main.this.annotationChooserd.getAnnotation();
            // Only a real selection locks modification; a result of -1 leaves the flag as it was.
            // displayAnnotation ignores a null annotation.
            if (selectedAnnotation != -1) {
                Main.this.appstate.setAllowModification(false);
            }
            Main.this.displayAnnotation(Main.this.appstate.getAnnotation(selectedAnnotation));
        }
    }

    public void removeAnnotation() {
        // After removal the display is refreshed and modification is unlocked, so a new annotation
        // can be entered.
        this.appstate.removeCurrentAnnotation();
        this._displayAnnotation();
        this.appstate.setAllowModification(true);
        this.updateTitle();
    }

    private class RemoveAnnotationAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            removeAnnotation();
        }
    }

    public void swapBrackets() {
        // Delegates to the image panel.
        this.img.swapBrackets();
    }

    private class SwapBracketsAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            swapBrackets();
        }
    }

    public void insertCannedComment() {
        // Delegates to the comment area.
        this.comment.insertCannedComment();
    }

    private class CannedCommentAction extends AbstractAction {
        @Override
        public void actionPerformed(ActionEvent ev) {
            insertCannedComment();
        }
    }

    public void saveState() {
        try {
            // Two separate try blocks mean a failed annotation save does not stop the application
            // state from being saved. Errors are logged rather than shown, which suits the
            // shutdown paths that call this.
            this.saveAnnotations();
        } catch (Exception ex) {
            Logger.writeLog(ex);
        }
        try {
            this.appstate.saveState();
        } catch (Exception ex) {
            Logger.writeLog(ex);
        }
    }

    /**
     * Completes termination of the app
     */
    public void quit() {
        // Reached through the reflective quit handler on Mac OS X, and shares the save-and-exit
        // sequence of the window listener.
        this.saveState();
        System.exit(0);
    }

    /**
     * Display the initial image
     *
     * @param imageFile Image to be displayed
     */
    public void displayManuscript(String imageFile) throws Exception {
        // The minimum size of 100x50 is shared by the image scroll pane and the search area, so
        // dragging the divider cannot collapse either of them to nothing.
        Dimension minimumSize = new Dimension(100, 50);

        // The returned flag decides whether the search area tabs are reloaded later. Modification
        // is unlocked for every page displayed.
        boolean newManuscript = this.appstate.updateLocalVersionsOfDefaults();
        this.appstate.setAllowModification(true);

        // Reload the image from scratch
        if (imageFile != null) {
            Utils.displayWaitCursor(this);
            // The first image panel is sized from the default divider before the split pane
            // exists. For example, a fraction of 0.5 on a 1870x1030 frame with a horizontal split
            // gives 935x980.
            if (this.img == null) {
                // We are just not setup yet, so this is the first time through here
                int displayWidth = 0;
                int displayHeight = 0;

                // With no image displayed yet, getWidth and getHeight aren't affected
                // by the default set divider location
                int dividerLocation = this.getDefaultDivider();
                if (this.appstate.getDefaultOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                    displayWidth = dividerLocation;
                    displayHeight = this.getHeight() - 50;
                } else {
                    displayWidth = this.getWidth() - 50;
                    displayHeight = dividerLocation;
                }

                // This is only the initial picture size. The width and height will get updated when the variables are available
                this.img = new ImagePanel(this.appstate, displayWidth, displayHeight);
                this.isp = new ImageScrollPane(img);
                this.isp.setMinimumSize(minimumSize);
            }

            try {
                // Annotations are fetched before the image loads. On failure img is reset to null,
                // so the next call builds a fresh panel and scroll pane, and displaySuccessful is
                // set to false.
                this.appstate.getAnnotations();
                this.img.loadImage(imageFile);
                this.img.clearMarkerData();
            } catch (Exception ex) {
                displayDefaultCursor();
                Utils.displayError(ex);
                this.appstate.setDisplaySuccessful(false);
                this.img = null;
                return;
            }

            // The first time through, we technically lied about being successful
            // in order to have the setup dimension parameters available
            if (!this.appstate.isDisplaySuccessful()) {
                this.menubar.enableCommands();
                if (this.sa == null) {
                    this.sa = new SearchArea(this.appstate, minimumSize, this);
                }
                if (comment == null) {
                    Dimension size = new Dimension(this.getWidth() / 2, 50);
                    this.comment = new CommentScrollPage(this.appstate, 4, this.sa.getTextCols(), size);
                    this.commentPanel = new MarkedPanel(this.comment);
                    this.comment.setMarkedPanel(this.commentPanel);
                }
                if (this.rightPanel == null) {
                    this.rightPanel = new JPanel();
                    this.rightPanel.setLayout(new BorderLayout());
                    this.rightPanel.add(this.sa, BorderLayout.CENTER);
                    this.rightPanel.add(this.commentPanel, BorderLayout.SOUTH);
                }

                boolean doPack = true;
                if (splitPane == null) {
                    // The split pane reports divider moves to propertyChange, which keeps the
                    // image size and the stored divider in step.
                    this.splitPane = new JSplitPane(this.appstate.getDefaultOrientation(), this.isp, this.rightPanel);
                    this.splitPane.setDividerLocation(this.getDefaultDivider());
                    this.splitPane.setOneTouchExpandable(true);
                    this.splitPane.addPropertyChangeListener("dividerLocation", this);
                    this.add(this.splitPane, BorderLayout.CENTER);
                } else {
                    if (this.appstate.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
                        this.splitPane.setLeftComponent(this.isp);
                    } else {
                        this.splitPane.setTopComponent(this.isp);
                    }
                    this.splitPane.validate();
                    // pack is skipped when only the image side was replaced, so the existing
                    // layout is kept.
                    doPack = false;
                }

                if (doPack) {
                    this.pack();
                }
                // pack sizes the frame to its preferred sizes, so the setup size is restored
                // afterwards.
                this.setSize(this.setupDimensions.width, this.setupDimensions.height);
                this.setVisible(true);
                this.appstate.setDisplaySuccessful(true);
            }
            // Temporary marks are cleared on every successful load, whether or not the components
            // were just created.
            this.img.clearTemporaryMarks();

            int ddl = this.getDefaultDivider();
            // This now happens here, as everything has been resized and
            // otherwise turned around by the time we get a chance to see the width/height
            if (this.appstate.getDefaultOrientation() != this.splitPane.getOrientation()) {
                this.splitPane.setOrientation(this.appstate.getDefaultOrientation());
                this.splitPane.setDividerLocation(ddl);
            }

            // The divider is reset whenever it differs from the computed default, even if the
            // orientation already matched.
            if (ddl != this.splitPane.getDividerLocation()) {
                // But also do this, as there may have been a canned reset setting applied
                this.splitPane.setDividerLocation(ddl);
            }

            if (newManuscript) {
                // Tabs reload only when the defaults update reported a new manuscript.
                this.sa.loadTabs();
            }

            this.menubar.enableCommands();
            this._displayAnnotation();
            // Stored annotations are scaled back to the image's actual width, the reverse of the
            // normalization done in saveAnnotations.
            this.appstate.denormalizeAnnotations(this.img.getActualWidth());

            this.setTitle(this.ctd.getProgress());
            displayDefaultCursor();

            // Now go to the requested annotation, if any
            if (this.appstate.getMoveToAnnotationNumber() != -1) {
                jumpToAnnotationNumber();
            }
        }

        if (!this.filesTested) {
            // Check and complain about any problems that have come up before this point ...
            this.filesTested = true;

            // A non-null message from the write test is shown as a warning; it does not stop the
            // application.
            String msg = Utils.testWritableFile("log.txt");
            if (msg != null) {
                Utils.displayWarning(String.format("An attempt to write to log.txt caused the following error message:<br/>%s", msg));
            }
            msg = Utils.testWritableFile("state.txt");
            if (msg != null) {
                Utils.displayWarning(String.format("An attempt to write to state.txt caused the following error message:<br/>%s", msg));
            }

        }
    }

    public void unitTest() {
        // Builds 24 numbered lines arranged as alternating comment blocks and three text blocks,
        // f1 to f3, each spanning six lines.
        String _lines[] = {
            "0 Comment",
            "1 Comment",
            "2 f1.0",
            "3 f1.1",
            "4 f1.2 xxxxx[xxx",
            "5 f1.3",
            "6 f1.4",
            "7 f1.5 ......",
            "8  Comment",
            "9  Comment",
            "10 f2.0",
            "11 f2.1",
            "12 f2.2",
            "13 f2.3",
            "14 f2.4",
            "15 f2.5 ..........",
            "16 Comment",
            "17 Comment",
            "18 f3.0",
            "19 f3.1",
            "20 f3.2 xxxxxxxxxxx]xxxx",
            "21 f3.3",
            "22 f3.4",
            "23 f3.5"
        };

        ArrayList<String> lines = new ArrayList<String>();
        for (String line : _lines) {
            lines.add(line);
        }

        ArrayList<TextMap> textmap = new ArrayList<TextMap>();
        textmap.add(new TextMap(Text.Type.Comment, null, 0, 1, 0, 0));
        textmap.add(new TextMap(Text.Type.TextRef, "f1", 2, 7, 0, 0));
        textmap.add(new TextMap(Text.Type.Comment, null, 8, 9, 0, 0));
        textmap.add(new TextMap(Text.Type.TextRef, "f2", 10, 15, 0, 0));
        textmap.add(new TextMap(Text.Type.Comment, null, 16, 17, 0, 0));
        textmap.add(new TextMap(Text.Type.TextRef, "f3", 18, 23, 0, 0));

        // The annotation runs from point (4, 10) to point (6, 5), inside block f1.
        TextPoint annotationStart = new TextPoint(4, 10);
        TextPoint annotationEnd = new TextPoint(6, 5);
        // Annotations are cleared first, so the printed state shows only the markers generated
        // here. Needs the search area and its first tab to exist.
        this.appstate.clearAnnotations();
        this.sa.dtps.get(0).generateTextMarkers(annotationStart, annotationEnd, textmap, lines);
        System.out.println(this.appstate);
    }

    /**
     * Display the given annotation
     *
     * @param ai The annotation being displayed
     */
    private void displayAnnotation(AnnotationInfo ai) {
        // A null annotation is ignored, and the current one stays displayed.
        if (ai != null) {
            this.appstate.setCurrentAnnotationInfo(ai);
            this._displayAnnotation();
        }
    }

    /**
     * Used to display any annotation that comes in
     */
    private void _displayAnnotation() {
        // Order: redraw the image, show the comment, clear the search area's previous annotation,
        // select its tab, then display.
        this.refreshManuscript();
        this.displayComment();
        this.sa.clearAnnotation();
        this.sa.selectTab();
        this.sa.display();
    }

    /**
     * Handles all of the translation conditioning needed specific to this
     * component
     *
     * @return Appropriate divider setting for the provided ratio
     */
    private int getDefaultDivider() {
        // The stored default is scaled by the frame's height or width. A default of 0.4 on a
        // 1000-pixel axis gives 400.
        if (this.appstate.getDefaultOrientation() == JSplitPane.VERTICAL_SPLIT) {
            // The image height is the only thing that contributes to the divider location
            return (int) (this.appstate.getDefaultDivider() * this.getHeight());
        }
        // The image width is the only thing that contributes to the divider location
        return (int) (this.appstate.getDefaultDivider() * this.getWidth());
    }

    /**
     * Normalize and set the annotation data based on the window size
     * during display. These settings are expected to be set before this method
     * is called.
     */
    public void saveAnnotations() {
        try {
            // Does nothing until an image has been shown. The current annotation receives its tab,
            // encoding, comment and selection, and is then saved against the resolved and actual
            // image widths.
            if (this.img != null) {
                this.appstate.getCurrentAnnotation().setTabNumber(this.appstate.getCurrentTabNumber());
                this.appstate.getCurrentAnnotation().setEncoding(this.appstate.getEncoding());
                this.appstate.setComment(this.getComment());
                this.sa.saveSelection();

                this.appstate.saveAnnotations(
                        this.img.getResolvedImageWidth(true),
                        this.img.getActualWidth());
            }
        } catch (Exception ex) {
            // Errors are shown rather than thrown, so callers such as chooseText and nextText
            // carry on to the next page.
            Utils.displayError(ex);
        }
    }

    /**
     * Display the comment.
     */
    private void displayComment() {
        this.comment.display();
    }

    public void actionPerformed(ActionEvent e) {
        // Command strings that match an accelerator key run that action with a null event, so
        // actions reached this way must not read their event. Every other command goes to
        // handleCommand.
        actionDebug++;
        AcceleratorMap map = this.accelerators.get(e.getActionCommand());
        if (map != null) {
            // The accelerator action is invoked without an event
            map.action.actionPerformed(null);
        } else {
            handleCommand(e.getActionCommand());
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // Any menu item toggle makes the menu bar re-evaluate which commands are enabled.
        this.menubar.enableCommands();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        // Registered only for "dividerLocation", so the new value is an Integer. Dragging to 700
        // in a horizontal 1870x1030 frame sizes the image 700x980 and records 700 against the
        // width of 1870.
        int newValue = (Integer) evt.getNewValue();
        if (this.splitPane.getOrientation() == JSplitPane.HORIZONTAL_SPLIT) {
            this.appstate.setSplitDivider(newValue, this.getWidth());
            this.img.setDisplayWidth(newValue);
            this.img.setDisplayHeight(this.getHeight() - 50);
        } else {
            this.appstate.setSplitDivider(newValue, this.getHeight());
            this.img.setDisplayWidth(this.getWidth() - 50);
            this.img.setDisplayHeight(newValue);
        }
    }

    public void updateTitle() {
        // The title shows the chooser's progress only after a successful display.
        if (this.appstate.isDisplaySuccessful()) {
            this.setTitle(this.ctd.getProgress());
        }
    }

    /**
     * Set the color for reuse in this manuscript
     *
     * @param c The color to be set
     */
    @Override
    public void setColor(Color c) {
        // The colour is set on both the image and state, so it persists for this manuscript.
        this.img.setPointColor(c);
        this.appstate.setPointColor(c);
    }

    /**
     * Retrieve the current color for this manuscript
     *
     * @return Color of the point
     */
    @Override
    public Color getColor() {
        // Reads the colour from the image panel rather than from state.
        return this.img.getPointColor();
    }

    /**
     * @return comment text
     */
    public String getComment() {
        // Used to copy comment text into the current annotation before every navigation and save.
        return this.comment.getText();
    }

    /**
     * Ensure that the current manuscript image is displayed again
     */
    public void refreshManuscript() {
        // Requires an image panel to have been created by displayManuscript.
        this.img.display();
    }

    /**
     * Ensure that the current manuscript image is displayed again
     */
    public void refreshManuscript(boolean adjustScrolling) {
        // Passes the adjustScrolling flag through to the image panel.
        this.img.display(adjustScrolling);
    }

    //
    // Interrogation methods
    //
    public int getDefaultDisplayWidth() {
        // Half of the frame width less 50 pixels; a 1870-pixel frame gives 910.
        return (this.getWidth() - 50) / 2;
    }

    //
    // Positioning methods
    //
    public void setCurrentPage(String manuscriptDirectory, String pageName) {
        // Delegates to the text chooser.
        this.ctd.setCurrentPage(manuscriptDirectory, pageName);
    }

    public void reloadAnnotations(String currentDirname, String currentFilename) throws Exception {
        // Reloads the annotations for the given page, then scales them to the current image width,
        // as the display path does.
        this.appstate.annotations.loadAnnotations(currentDirname, currentFilename);
        this.appstate.denormalizeAnnotations(this.img.getActualWidth());
    }

    //
    // Control methods
    //
    public void bringToFront() {
        this.toFront();
    }

    /**
     * For the benefit of other panels, expose the accelerators
     *
     * @param im K/V for contexts
     * @param am Action map to enable
     */
    public void setupInputActions(InputMap im, ActionMap am) {
        // Maps each accelerator's keystroke to its key string in the InputMap, and that string to
        // the action in the ActionMap, so other panels trigger the same actions. The enumeration
        // order does not matter because the keys are distinct.
        Enumeration<String> e = this.accelerators.keys();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            AcceleratorMap map = this.accelerators.get(key);

            im.put(map.k, key);
            am.put(key, map.action);
        }
    }

    public KeyStroke getAccelerator(String key) {
        AcceleratorMap am = this.accelerators.get(key);
        // An unknown key is reported to the user and yields null, so callers must handle a missing
        // keystroke.
        if (am == null) {
            Utils.displayError(String.format("%s is not a known accelerator", key));
            return null;
        }
        return am.k;
    }

    public boolean allowModification() {
        boolean rc = false;
        if (this.verifyd == null) {
            this.verifyd = new VerifyModificationDialog(this.appstate);
        }
        // The verification dialog is reused. If the user asks for a new annotation, one is created
        // and true is returned; otherwise the result is whatever appstate's flag holds after the
        // dialog closes.
        this.verifyd.display();
        this.toFront();
        if (this.verifyd.getCreateNewAnnotation()) {
            this.newAnnotation(false);
            rc = true;
        } else {
            rc = this.appstate.getAllowModification();
        }
        return rc;
    }

    public void displayDefaultCursor() {
        // Delegates to Utils for this frame.
        Utils.displayDefaultCursor(this);
    }


    /**
     * Debugging support
     *
     * @param s The string to be shown
     */
    public void debug(String s) {
        // Debug text is written into the comment area.
        this.comment.debug(s);
    }

    public void debugAppend(String s) {
        // Appends to the comment area, while debug passes its text through comment.debug.
        this.comment.debugAppend(s);
    }

}
