package sita;

import java.awt.Color;
import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.TreeSet;

import javax.swing.JSplitPane;

import org.sanskritlibrary.FSM;
import org.sanskritlibrary.IOAssistance;
import org.sanskritlibrary.Regex;
import org.sanskritlibrary.ResourceInputStreamImpPath;
import org.sanskritlibrary.SAXParser;
import org.sanskritlibrary.SAXParserHandler;
import org.sanskritlibrary.TabInfo;
import org.sanskritlibrary.Text;
import org.sanskritlibrary.webservice.TransformMap;
import org.sanskritlibrary.webservice.WebServices;
import org.xml.sax.Attributes;

/**
 * The state every part of the program shares: the directories of machineGenerated.xml, the
 * current manuscript and page with its display defaults, tabs and encoding, the page's
 * annotations and the current annotation. state.txt keeps the page and the review-only flag
 * between runs.
 */
public class ApplicationState {
	public Annotated annotater;
	public Annotations annotations;
	MachineGeneratedParser mgp;
	/**
	 * The current manuscript's catalog tabs and virtual files.
	 */
	ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
	Hashtable<String, ArrayList<SegmentInfo>> virtualFiles = new Hashtable<String, ArrayList<SegmentInfo>>();
	/**
	 * Set so that the next updateLocalVersionsOfDefaults returns true and the tabs reload.
	 */
	boolean virtualFilesChanged = false;

	private String lastManuscript;
	private String lastPage;
	private String imageFilename;
	private boolean reviewOnly = false;

	/**
	 * The manuscript and encoding the tabs were last loaded for.
	 */
	private String loadedManuscript;
	private String loadedEncoding;
	private String encoding;

	/**
	 * Current display values, taken from the manuscript's DefaultInfo when the manuscript
	 * changes. The divider is a fraction of the window extent.
	 */
	private double divider;
	private Color pointColor;
	private int defaultWidth;
	private int resolvedWidth = -1;
	private int orientation;
	private int fontsize;
	private boolean useDefaultWidth = true;
	/**
	 * The height of a bracket in pixels.
	 */
	private int pointSize = 12;

	private boolean allowModification = true;
	private boolean displaySuccessful = false;
	private int moveToAnnotationNumber = -1;
	private int nextAnnotationNumber = 0;

	private int currentTabNumber = 0;
	private Hashtable<Integer, ArrayList<TextMap>> textMaps = new Hashtable<Integer, ArrayList<TextMap>>();
	private Hashtable<Integer, ArrayList<String>> textLines = new Hashtable<Integer, ArrayList<String>>();

	/**
	 * Either one of annotations.list or a new one not yet in it.
	 */
	private AnnotationInfo currentAnnotation = new AnnotationInfo();
	private boolean forceReload = false;

	/**
	 * Reads machineGenerated.xml, writing one with unset ("?") directories when it is missing, and
	 * state.txt.
	 */
	public ApplicationState(Annotated annotater) throws Exception {
		this.annotater = annotater;
		this.annotations = new Annotations(this);
		String filename = "machineGenerated.xml";
		if (!new File(filename).exists()) {
			BufferedWriter bw = IOAssistance.openWriter(filename);
			bw.write("<machineGenerated>\n");
			for (String type : new String[] {"manuscripts", "catalog", "texts", "backup"}) {
				bw.write(String.format("\t<directory type='%s'>?</directory>\n", type));
			}
			bw.write("\t<virtualFiles>\n\t</virtualFiles>\n\t<defaults>\n\t</defaults>\n</machineGenerated>\n");
			bw.close();
		}
		mgp = new MachineGeneratedParser(filename);

		if (new File("state.txt").exists()) {
			for (String line : IOAssistance.readEntireFile("state.txt", new String[0]).split("\n")) {
				int idx = line.indexOf('=');
				if (idx == -1) {
					continue;
				}
				String key = line.substring(0, idx);
				String value = line.substring(idx + 1).trim();
				if (key.equals("manuscript")) {
					lastManuscript = value;
				} else if (key.equals("page")) {
					lastPage = value;
				} else if (key.equals("reviewOnly")) {
					reviewOnly = Boolean.parseBoolean(value);
				}
			}
		}
	}

	public Annotated getAnnotater() {
		return annotater;
	}

	//
	// Directories
	//
	public String getManuscriptRootDirectory() {
		return mgp.getManuscriptRootDirectory();
	}

	public void setManuscriptRootDirectory(String directory) {
		mgp.setManuscriptRootDirectory(directory);
	}

	public String getCatalogDirectory() {
		return mgp.getCatalogDirectory();
	}

	public void setCatalogDirectory(String directory) {
		mgp.setCatalogDirectory(directory);
	}

	public String getTextDirectory() {
		return mgp.getTextDirectory();
	}

	public void setTextDirectory(String directory) throws Exception {
		mgp.setTextDirectory(directory);
	}

	public String getAnnotationsBackupDirectory() {
		return mgp.getAnnotationsBackupDirectory();
	}

	public void setAnnotationsBackupDirectory(String directory) {
		mgp.setAnnotationsBackupDirectory(directory);
	}

	public String getBackupManuscriptRootDirectory() {
		return getAnnotationsBackupDirectory();
	}

	public void setBackupManuscriptRootDirectory(String directory) {
		setAnnotationsBackupDirectory(directory);
	}

	/**
	 * Writes machineGenerated.xml.
	 */
	public void update() throws Exception {
		mgp.toXML();
	}

	//
	// Current page
	//
	/**
	 * The ChooseTextDialog tells the state the current page (its name without extension).
	 */
	public void setCurrentPage(String manuscript, String page) {
		lastManuscript = manuscript;
		lastPage = page;
	}

	public String getLastManuscript() {
		return lastManuscript;
	}

	public String getLastPage() {
		return lastPage;
	}

	public String getAnnotationsCurrentDirectory() {
		return String.format("%s/%s/annotations", getManuscriptRootDirectory(), lastManuscript);
	}

	public String getImageFilename() {
		return imageFilename;
	}

	public void setImageFilename(String imageFilename) {
		this.imageFilename = imageFilename;
	}

	/**
	 * The name of the file in the manuscript folder that equals name ignoring case, else of the
	 * page image with that name and another extension (the reports ask for "<page>.jpg"), else name.
	 */
	public String getImageFilename(String manuscript, String name) {
		String[] names = new File(getManuscriptRootDirectory(), manuscript).list();
		if (names != null) {
			for (String n : names) {
				if (n.equalsIgnoreCase(name)) {
					return n;
				}
			}
			String page = name.replaceFirst("\\.[^.]*$", "");
			for (String n : names) {
				if (n.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif)") && n.replaceFirst("\\.[^.]*$", "").equalsIgnoreCase(page)) {
					return n;
				}
			}
		}
		return name;
	}

	//
	// Per-manuscript defaults
	//
	/**
	 * The current manuscript's DefaultInfo, added with the parser's default values when missing.
	 */
	private DefaultInfo getDefaultInfo() {
		DefaultInfo di = mgp.getDefaults().get(lastManuscript);
		if (di == null) {
			di = new DefaultInfo(lastManuscript, 0.5, Color.red, 500, '|', 12);
			mgp.getDefaults().put(lastManuscript, di);
		}
		return di;
	}

	/**
	 * Runs at every display. A new manuscript brings its defaults, catalog entry and encoding;
	 * while the default width is used, the resolved width is reset to it.
	 *
	 * @return true when the tabs must be (re)loaded: the manuscript, the encoding or the virtual
	 *         files changed since the last load
	 */
	public boolean updateLocalVersionsOfDefaults() throws Exception {
		boolean reload = virtualFilesChanged;
		virtualFilesChanged = false;
		if (!lastManuscript.equals(loadedManuscript)) {
			reload = true;
			loadedManuscript = lastManuscript;
			DefaultInfo di = getDefaultInfo();
			divider = di.divider;
			pointColor = di.pointColor;
			defaultWidth = di.resolvedWidth;
			orientation = (di.orientation == '-') ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT;
			fontsize = di.fontsize;
			useDefaultWidth = true;
			currentTabNumber = 0;
			loadCatalogEntry();
			encoding = di.newEncoding;
			if (encoding == null) {
				TreeSet<String> encodings = getEncodings();
				encoding = (encodings.isEmpty() || encodings.contains("deva")) ? "deva" : encodings.first();
			}
		}
		if (useDefaultWidth) {
			resolvedWidth = defaultWidth;
		}
		if (!encoding.equals(loadedEncoding)) {
			reload = true;
			loadedEncoding = encoding;
		}
		return reload;
	}

	public void setUseDefaultWidth(boolean useDefaultWidth) {
		this.useDefaultWidth = useDefaultWidth;
	}

	/**
	 * Stores the display values as the manuscript's defaults and writes machineGenerated.xml.
	 */
	public void saveDefaults(int divider, int extent, int width, Color color, int orientation) throws Exception {
		DefaultInfo di = getDefaultInfo();
		di.divider = (double) divider / extent;
		di.resolvedWidth = width;
		di.pointColor = color;
		di.orientation = (orientation == JSplitPane.VERTICAL_SPLIT) ? '-' : '|';
		di.fontsize = fontsize;
		di.setNewEncoding(encoding);
		mgp.toXML();
	}

	public double getDefaultDivider() {
		return divider;
	}

	public void setSplitDivider(int divider, int extent) {
		this.divider = (double) divider / extent;
	}

	public int getDefaultOrientation() {
		return orientation;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public int getResolvedWidth() {
		return resolvedWidth;
	}

	public int getResolvedWidth(boolean b) {
		return resolvedWidth;
	}

	public void setResolvedWidth(int resolvedWidth) {
		this.resolvedWidth = resolvedWidth;
	}

	public int getDefaultFontsize() {
		return fontsize;
	}

	public void setFontSize(int fontsize) {
		this.fontsize = fontsize;
	}

	public Color getPointColor() {
		return pointColor;
	}

	public void setPointColor(Color pointColor) {
		this.pointColor = pointColor;
	}

	public int getPointSize() {
		return pointSize;
	}

	//
	// Tabs
	//
	/**
	 * Reads <catalog>/<manuscript>.xml into the tabs and virtual files. Without it there is one
	 * tab, named after the manuscript, with no texts.
	 */
	private void loadCatalogEntry() throws Exception {
		tabs = new ArrayList<TabInfo>();
		virtualFiles = new Hashtable<String, ArrayList<SegmentInfo>>();
		File f = new File(String.format("%s/%s.xml", getCatalogDirectory(), lastManuscript));
		if (!f.exists()) {
			tabs.add(new TabInfo(lastManuscript));
			return;
		}
		new SAXParser(new SAXParserHandler() {
			StringBuilder content;
			ArrayList<SegmentInfo> segments;

			public void startElement(String uri, String localName, String qName, Attributes atts) {
				if (qName.equals("tab")) {
					tabs.add(new TabInfo(atts.getValue("name")));
				} else if (qName.equals("bookmark") || qName.equals("comment")) {
					content = new StringBuilder();
				} else if (qName.equals("text")) {
					tabs.get(tabs.size() - 1).texts.add(new Text(Text.Type.TextRef, atts.getValue("ref"),
							"true".equals(atts.getValue("virtual"))));
				} else if (qName.equals("virtualFile")) {
					segments = new ArrayList<SegmentInfo>();
					virtualFiles.put(atts.getValue("name"), segments);
				} else if (qName.equals("segment")) {
					segments.add(new SegmentInfo(atts.getValue("type"), atts.getValue("content"),
							atts.getValue("source"), atts.getValue("matcher"), atts.getValue("start"),
							atts.getValue("end"), new Hashtable<String, Boolean>()));
				}
			}

			public void characters(char[] ch, int start, int length) {
				if (content != null) {
					content.append(ch, start, length);
				}
			}

			public void endElement(String uri, String localName, String qName) {
				if (qName.equals("bookmark") || qName.equals("comment")) {
					Text.Type type = qName.equals("bookmark") ? Text.Type.Bookmark : Text.Type.Comment;
					tabs.get(tabs.size() - 1).texts.add(new Text(type, content.toString(), false));
					content = null;
				}
			}
		}).parse(f.getPath());
	}

	public int getNumTabs() {
		return tabs.size();
	}

	public String getTabName(int i) {
		return tabs.get(i).name;
	}

	public TabInfo getCurrentTabInfo() {
		return tabs.get(currentTabNumber);
	}

	public int getCurrentTabNumber() {
		return currentTabNumber;
	}

	public void setCurrentTabNumber(int currentTabNumber) {
		this.currentTabNumber = currentTabNumber;
	}

	public ArrayList<TextMap> getTextMap() {
		return textMaps.get(currentTabNumber);
	}

	public void setTextMap(ArrayList<TextMap> textmap) {
		textMaps.put(currentTabNumber, textmap);
	}

	public ArrayList<String> getTextLines() {
		return textLines.get(currentTabNumber);
	}

	public void setTextLines(ArrayList<String> lines) {
		textLines.put(currentTabNumber, lines);
	}

	public ArrayList<SegmentInfo> getVirtualFile(String name) {
		return virtualFiles.get(name);
	}

	/**
	 * Null before the virtual files are built.
	 */
	public ArrayList<OffsetInfo> getOffsets(String name) {
		return mgp.getVirtualFileOffsets().get(name);
	}

	/**
	 * Adds a bookmark for each text map entry of type Bookmark, named by its first line.
	 */
	public void getBookmarks(ArrayList<BookmarkInfo> list, ArrayList<TextMap> textmap, ArrayList<String> lines) {
		for (TextMap tm : textmap) {
			if (tm.type == Text.Type.Bookmark) {
				list.add(new BookmarkInfo(lines.get(tm.tabStartrow), tm.tabStartrow));
			}
		}
	}

	//
	// Encodings
	//
	public String getEncoding() {
		return encoding;
	}

	/**
	 * Also records the encoding in the manuscript's defaults and writes machineGenerated.xml.
	 */
	public void setEncoding(String encoding) throws Exception {
		DefaultInfo di = getDefaultInfo();
		di.setOldEncoding(this.encoding);
		di.setNewEncoding(encoding);
		this.encoding = encoding;
		mgp.toXML();
	}

	/**
	 * The extensions of the files <texts>/<ref>.<ext> of the current tabs' texts.
	 */
	private TreeSet<String> getEncodings() {
		TreeSet<String> encodings = new TreeSet<String>();
		String[] names = new File(getTextDirectory()).list();
		if (names != null) {
			for (TabInfo ti : tabs) {
				for (Text text : ti.texts) {
					if (text.type == Text.Type.TextRef && !text.isVirtual) {
						for (String name : names) {
							if (name.startsWith(text.ref + ".")) {
								encodings.add(name.substring(text.ref.length() + 1));
							}
						}
					}
				}
			}
		}
		return encodings;
	}

	/**
	 * Whether a text of the current tabs exists in an encoding whose name starts with name.
	 */
	public boolean getEncodingExists(String name) {
		for (String e : getEncodings()) {
			if (e.startsWith(name)) {
				return true;
			}
		}
		return false;
	}

	public int getNumberOfEncodings() {
		return getEncodings().size();
	}

	/**
	 * Queries are typed in SLP1.
	 */
	public boolean getSearchWithSLP1() {
		return true;
	}

	//
	// Flags
	//
	public boolean getAllowModification() {
		return allowModification;
	}

	public void setAllowModification(boolean allowModification) {
		this.allowModification = allowModification;
	}

	public boolean getReviewOnly() {
		return reviewOnly;
	}

	public void setReviewOnly(boolean reviewOnly) {
		this.reviewOnly = reviewOnly;
	}

	public boolean getShowReviewOnly() {
		return true;
	}

	/**
	 * The Mac OS X window has no close handler, so the Close application item is shown there.
	 */
	public boolean getCanCloseWindow() {
		return !isMacOSX();
	}

	public boolean isMacOSX() {
		return System.getProperty("os.name").equals("Mac OS X");
	}

	public boolean isDisplaySuccessful() {
		return displaySuccessful;
	}

	public void setDisplaySuccessful(boolean displaySuccessful) {
		this.displaySuccessful = displaySuccessful;
	}

	/**
	 * -1 is none.
	 */
	public int getMoveToAnnotationNumber() {
		return moveToAnnotationNumber;
	}

	public void setMoveToAnnotationNumber(int moveToAnnotationNumber) {
		this.moveToAnnotationNumber = moveToAnnotationNumber;
	}

	public int getNextAnnotationNumber() {
		return nextAnnotationNumber;
	}

	public void setNextAnnotationNumber(int nextAnnotationNumber) {
		this.nextAnnotationNumber = nextAnnotationNumber;
	}

	//
	// Annotations
	//
	/**
	 * Loads the current page's annotations when the page changed or a reload was forced, and
	 * starts a new empty current annotation.
	 */
	public ArrayList<AnnotationInfo> getAnnotations() throws Exception {
		resetCurrentAnnotation();
		if (forceReload || !lastManuscript.equals(annotations.manuscript) || !lastPage.equals(annotations.page)) {
			forceReload = false;
			annotations.loadAnnotations(lastManuscript, lastPage);
			nextAnnotationNumber = 0;
		}
		return annotations.list;
	}

	public void forceReloadOfAnnotations() {
		forceReload = true;
	}

	public int getNumAnnotations() {
		return annotations.list.size();
	}

	/**
	 * Null when i is out of range.
	 */
	public AnnotationInfo getAnnotation(int i) {
		return (i >= 0 && i < annotations.list.size()) ? annotations.list.get(i) : null;
	}

	public AnnotationInfo getCurrentAnnotation() {
		return currentAnnotation;
	}

	/**
	 * Makes ai current. A new, non-empty current annotation is first stored at the end of the list,
	 * in the current tab when it has none yet.
	 */
	public void setCurrentAnnotationInfo(AnnotationInfo ai) {
		if (!currentAnnotation.isEmpty() && !annotations.list.contains(currentAnnotation)) {
			if (currentAnnotation.tabNumber == -1) {
				currentAnnotation.setTabNumber(currentTabNumber);
			}
			annotations.list.add(currentAnnotation);
		}
		currentAnnotation = ai;
	}

	/**
	 * A new annotation in the current encoding. Its tab is -1 until it is stamped (Main and
	 * SearchArea do), so SearchArea.selectTab leaves the tab the user switched to alone.
	 */
	private AnnotationInfo newAnnotation() {
		AnnotationInfo ai = new AnnotationInfo();
		ai.setTabNumber(-1);
		ai.setEncoding(encoding);
		return ai;
	}

	public void resetCurrentAnnotation() {
		setCurrentAnnotationInfo(newAnnotation());
	}

	/**
	 * Drops the current annotation from the list and makes a new empty one current.
	 */
	public void removeCurrentAnnotation() {
		annotations.list.remove(currentAnnotation);
		currentAnnotation = newAnnotation();
	}

	public boolean isCurrentAnnotationEmpty() {
		return currentAnnotation.isEmpty();
	}

	public int getCurrentAnnotationTabNumber() {
		return currentAnnotation.tabNumber;
	}

	public void clearAnnotations() {
		annotations.list.clear();
		currentAnnotation = newAnnotation();
	}

	/**
	 * Stores a new non-empty current annotation, then writes the page's file with the points
	 * scaled from displayWidth to actualWidth, leaving memory as it is.
	 */
	public void saveAnnotations(int displayWidth, int actualWidth) throws Exception {
		setCurrentAnnotationInfo(currentAnnotation);
		annotations.save(displayWidth, actualWidth);
	}

	/**
	 * Scales freshly loaded annotations from actualWidth to the resolved width, once per load.
	 */
	public void denormalizeAnnotations(int actualWidth) {
		if (annotations.inFilePixels) {
			annotations.inFilePixels = false;
			for (AnnotationInfo ai : annotations.list) {
				ai.scale(actualWidth, resolvedWidth);
			}
		}
	}

	/**
	 * Rescales all annotations, the current one included, from oldWidth to newWidth.
	 */
	public void adjustAnnotations(int actualWidth, int oldWidth, int newWidth) {
		ArrayList<AnnotationInfo> all = new ArrayList<AnnotationInfo>(annotations.list);
		if (!all.contains(currentAnnotation)) {
			all.add(currentAnnotation);
		}
		for (AnnotationInfo ai : all) {
			ai.scale(oldWidth, actualWidth);
			ai.scale(actualWidth, newWidth);
		}
	}

	//
	// Image marks of the current annotation; (-1, -1) is an unset point.
	//
	public Point getPoint1() {
		return currentAnnotation.getPoint1();
	}

	public void setPoint1(Point p) {
		currentAnnotation.p1 = new PrecisePoint(p);
	}

	public void setPoint1(int x, int y) {
		setPoint1(new Point(x, y));
	}

	public Point getPoint2() {
		return currentAnnotation.getPoint2();
	}

	public void setPoint2(Point p) {
		currentAnnotation.p2 = new PrecisePoint(p);
	}

	public void setPoint2(int x, int y) {
		setPoint2(new Point(x, y));
	}

	public boolean getLeftBracketExists() {
		return currentAnnotation.left;
	}

	public void setLeftBracketExists(boolean b) {
		currentAnnotation.left = b;
	}

	public boolean getRightBracketExists() {
		return currentAnnotation.right;
	}

	public void setRightBracketExists(boolean b) {
		currentAnnotation.right = b;
	}

	public boolean getBoxExists() {
		return currentAnnotation.box;
	}

	public void setBoxExists(boolean b) {
		currentAnnotation.box = b;
	}

	public String getComment() {
		return currentAnnotation.comment;
	}

	public void setComment(String comment) {
		currentAnnotation.comment = comment;
	}

	/**
	 * Exchanges the two bracket points when both brackets exist.
	 *
	 * @return whether it did
	 */
	public boolean swapBrackets() {
		if (!currentAnnotation.left || !currentAnnotation.right) {
			return false;
		}
		PrecisePoint p = currentAnnotation.p1;
		currentAnnotation.p1 = currentAnnotation.p2;
		currentAnnotation.p2 = p;
		return true;
	}

	//
	// Text markers of the current annotation
	//
	public void clearTextMarkers() {
		currentAnnotation.textMarkers.clear();
	}

	public void addTextMarker(String file, TextPoint start, TextPoint end) {
		currentAnnotation.textMarkers.add(new TextBlock(file + "." + encoding, start.row, start.col, end.row, end.col));
	}

	public TextPoint getTextStart(ArrayList<TextMap> textmap) {
		return currentAnnotation.getTextStart(textmap);
	}

	public TextPoint getTextEnd(ArrayList<TextMap> textmap) {
		return currentAnnotation.getTextEnd(textmap);
	}

	/**
	 * Whether an annotation file of the current manuscript has a text marker.
	 */
	public boolean haveSelectedText() throws Exception {
		for (File f : getAnnotationFiles(getAnnotationsCurrentDirectory())) {
			for (AnnotationInfo ai : Annotations.read(f)) {
				if (ai.hasSelectedText()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Writes state.txt.
	 */
	public void saveState() throws Exception {
		BufferedWriter bw = IOAssistance.openWriter("state.txt");
		bw.write(String.format("manuscript=%s\npage=%s\nreviewOnly=%b\n",
				lastManuscript == null ? "" : lastManuscript, lastPage == null ? "" : lastPage, reviewOnly));
		bw.close();
	}

	/**
	 * Lists the current annotation's text markers.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (TextBlock tb : currentAnnotation.textMarkers) {
			sb.append(tb).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Entry t maps each page name to the annotations of kind TextAnalyzer.types[t] on it, e.g.
	 * "see annotations 1, 4".
	 */
	public ArrayList<Hashtable<String, String>> annotationsSummary = new ArrayList<Hashtable<String, String>>();
	/**
	 * Entry i maps each page name to the annotations whose comment holds the description of
	 * comment tag i.
	 */
	public ArrayList<Hashtable<String, String>> commentsSummary = new ArrayList<Hashtable<String, String>>();
	/**
	 * Every non-empty comment of the manuscript, lower-cased, with its page and annotation number.
	 */
	public ArrayList<RawComment> commentsList = new ArrayList<RawComment>();
	/**
	 * The pages that differ from the backup; null when the manuscript has no backup.
	 */
	public ArrayList<VerseAnnotationCollection> differencesSummary = null;
	public Hashtable<String, ArrayList<VerseAnnotation>> verseIndex = new Hashtable<String, ArrayList<VerseAnnotation>>();

	/**
	 * The annotation files (*.xml) of the directory in name order; none when it does not exist.
	 */
	private static File[] getAnnotationFiles(String directory) {
		File[] files = new File(directory).listFiles((dir, name) -> name.endsWith(".xml"));
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	private static String getPageName(File f) {
		return f.getName().substring(0, f.getName().length() - ".xml".length());
	}

	/**
	 * Adds annotation number n (from 1) to the page's entry: "see annotation 3", then
	 * "see annotations 3, 5".
	 */
	private static void addAnnotationNumber(Hashtable<String, String> h, String page, int n) {
		String s = h.get(page);
		if (s == null)
			h.put(page, "see annotation " + n);
		else
			h.put(page, s.replaceFirst("^see annotation ", "see annotations ") + ", " + n);
	}

	/**
	 * Fills annotationsSummary from the annotation files of the current manuscript.
	 */
	public void generateAnnotationsSummary(boolean currentManuscriptOnly) throws Exception {
		annotationsSummary = new ArrayList<Hashtable<String, String>>();
		for (int t = 0; t < TextAnalyzer.types.length; ++t)
			annotationsSummary.add(new Hashtable<String, String>());
		for (File f : getAnnotationFiles(getAnnotationsCurrentDirectory())) {
			ArrayList<AnnotationInfo> list = Annotations.read(f);
			for (int i = 0; i < list.size(); ++i)
				for (int t = 0; t < TextAnalyzer.types.length; ++t)
					if (TextAnalyzer.isOfType(list.get(i), TextAnalyzer.types[t]))
						addAnnotationNumber(annotationsSummary.get(t), getPageName(f), i + 1);
		}
	}

	/**
	 * The named comments of <catalog>/commentTags.txt, one "tag<TAB>description" a line, in file
	 * order; none when there is no such file.
	 */
	public ArrayList<CommentInfo> getCommentTags() {
		ArrayList<CommentInfo> tags = new ArrayList<CommentInfo>();
		String filename = getCatalogDirectory() + "/commentTags.txt";
		if (!new File(filename).exists())
			return tags;
		try {
			String[] lines = IOAssistance.readEntireFile(filename, new String[0]).split("\n");
			for (int i = 0; i < lines.length; ++i) {
				String[] parts = lines[i].split("\t", 2);
				if (parts.length < 2)
					continue;
				CommentInfo ci = new CommentInfo(parts[0]);
				ci.description = parts[1];
				ci.sequenceNumber = i;
				tags.add(ci);
			}
		} catch (Exception ex) {
			Utils.displayError(ex);
		}
		return tags;
	}

	/**
	 * Fills commentsList and commentsSummary from the annotation files of the current
	 * manuscript. Tags are tried longest description first, and a matched description is taken
	 * out of the comment, so a shorter description inside it does not match too.
	 */
	public void generateCommentsSummary(boolean currentManuscriptOnly) throws Exception {
		ArrayList<CommentInfo> tags = getCommentTags();
		ArrayList<CommentInfo> longestFirst = new ArrayList<CommentInfo>(tags);
		Collections.sort(longestFirst);
		commentsList = new ArrayList<RawComment>();
		commentsSummary = new ArrayList<Hashtable<String, String>>();
		for (int i = 0; i < tags.size(); ++i)
			commentsSummary.add(new Hashtable<String, String>());
		for (File f : getAnnotationFiles(getAnnotationsCurrentDirectory())) {
			ArrayList<AnnotationInfo> list = Annotations.read(f);
			for (int i = 0; i < list.size(); ++i) {
				String comment = list.get(i).comment;
				if (comment.length() == 0)
					continue;
				commentsList.add(new RawComment(comment.toLowerCase(), getPageName(f), i));
				for (CommentInfo ci : longestFirst) {
					if (comment.contains(ci.description)) {
						addAnnotationNumber(commentsSummary.get(tags.indexOf(ci)), getPageName(f), i + 1);
						comment = comment.replace(ci.description, "");
					}
				}
			}
		}
	}

	/**
	 * Whether two annotations differ in their marks, flags, comment or text markers.
	 */
	private static boolean annotationChanged(AnnotationInfo a, AnnotationInfo b) {
		if (!a.getPoint1().equals(b.getPoint1()) || !a.getPoint2().equals(b.getPoint2())
				|| a.left != b.left || a.right != b.right || a.box != b.box
				|| !a.comment.equals(b.comment) || a.textMarkers.size() != b.textMarkers.size())
			return true;
		for (int i = 0; i < a.textMarkers.size(); ++i)
			if (!a.textMarkers.get(i).isEqualTo(b.textMarkers.get(i)))
				return true;
		return false;
	}

	/**
	 * Compares the current manuscript's annotation files with those in
	 * <backup>/<manuscript>. Each differing page gets the numbers (from 0) of its changed or
	 * added annotations, led by minus the number of annotations it lost; differencesSummary is
	 * null when the backup folder does not exist.
	 */
	public void generateDifferencesSummary(boolean currentManuscriptOnly) throws Exception {
		File backup = new File(getBackupManuscriptRootDirectory(), getLastManuscript());
		if (!backup.exists()) {
			differencesSummary = null;
			return;
		}
		String current = getAnnotationsCurrentDirectory();
		TreeSet<String> pages = new TreeSet<String>();
		for (File f : getAnnotationFiles(current))
			pages.add(getPageName(f));
		for (File f : getAnnotationFiles(backup.getPath()))
			pages.add(getPageName(f));

		differencesSummary = new ArrayList<VerseAnnotationCollection>();
		for (String page : pages) {
			ArrayList<AnnotationInfo> now = Annotations.read(new File(current, page + ".xml"));
			ArrayList<AnnotationInfo> old = Annotations.read(new File(backup, page + ".xml"));
			ArrayList<Integer> numbers = new ArrayList<Integer>();
			if (old.size() > now.size())
				numbers.add(now.size() - old.size());
			for (int i = 0; i < now.size(); ++i)
				if (i >= old.size() || annotationChanged(now.get(i), old.get(i)))
					numbers.add(i);
			if (numbers.size() > 0) {
				VerseAnnotationCollection vac = new VerseAnnotationCollection(page, numbers.remove(0));
				vac.annotationNumbers.addAll(numbers);
				differencesSummary.add(vac);
			}
		}
	}

	/**
	 * The digital text a text marker selects (columns inclusive), rows ending in a newline.
	 */
	private String getMarkedText(TextBlock tb) throws Exception {
		String filename = String.format("%s/%s.%s", getTextDirectory(), tb.filename, tb.encoding);
		String[] lines = IOAssistance.readEntireFile(filename, new String[0]).split("\n");
		StringBuilder sb = new StringBuilder();
		for (int row = tb.startRow; row <= tb.endRow && row < lines.length; ++row) {
			String line = lines[row];
			int end = (row == tb.endRow) ? Math.min(tb.endCol + 1, line.length()) : line.length();
			int start = (row == tb.startRow) ? Math.min(tb.startCol, end) : 0;
			sb.append(line, start, end).append('\n');
		}
		return sb.toString();
	}

	/**
	 * Clears foundImages and adds one entry per annotation file of the current manuscript whose
	 * annotations' selected digital text contains text, with those annotation numbers (from 0).
	 */
	public void searchForText(boolean currentManuscriptOnly, String text, ArrayList<VerseAnnotationEx> foundImages) throws Exception {
		foundImages.clear();
		for (File f : getAnnotationFiles(getAnnotationsCurrentDirectory())) {
			ArrayList<AnnotationInfo> list = Annotations.read(f);
			VerseAnnotationEx found = null;
			for (int i = 0; i < list.size(); ++i) {
				StringBuilder sb = new StringBuilder();
				for (TextBlock tb : list.get(i).textMarkers)
					sb.append(getMarkedText(tb));
				if (!sb.toString().contains(text))
					continue;
				if (found == null) {
					found = new VerseAnnotationEx(getLastManuscript(), f.getPath(), i);
					foundImages.add(found);
				} else
					found.annotationNumbers.add(i);
			}
		}
	}


	/**
	 * Moves the text markers of every annotation file of the current manuscript from the texts in
	 * oldEnc to the same texts in newEnc and renames them to newEnc. A column becomes the length of
	 * the old line's text before it, transliterated to newEnc; when the new line does not start with
	 * that text, the column up to which the two agree is taken and a line saying so is added to
	 * result. Returns false, writing nothing, when a text file that a marker needs is missing.
	 */
	public boolean reformat(String oldEnc, String newEnc, StringBuilder result) throws Exception {
		TransformMap tm = new TransformMap(String.format("*:%s->%s", oldEnc, newEnc),
				new ResourceInputStreamImpPath("transcoders"), new Hashtable<String, FSM[]>());
		File[] files = getAnnotationFiles(getAnnotationsCurrentDirectory());
		ArrayList<ArrayList<AnnotationInfo>> lists = new ArrayList<ArrayList<AnnotationInfo>>();
		Hashtable<String, ConversionContext> texts = new Hashtable<String, ConversionContext>();
		// Every file is read and every text checked before anything is changed.
		for (File f : files) {
			lists.add(Annotations.read(f));
			for (AnnotationInfo ai : lists.get(lists.size() - 1)) {
				for (TextBlock tb : ai.textMarkers) {
					if (texts.containsKey(tb.filename))
						continue;
					String oldFile = String.format("%s/%s.%s", getTextDirectory(), tb.filename, oldEnc);
					String newFile = String.format("%s/%s.%s", getTextDirectory(), tb.filename, newEnc);
					for (String name : new String[] {oldFile, newFile}) {
						if (!new File(name).exists())
							return false;
					}
					ConversionContext cc = new ConversionContext();
					cc.oldText = IOAssistance.readEntireFile(oldFile, new String[0]);
					cc.newText = IOAssistance.readEntireFile(newFile, new String[0]);
					// Rows are split as DigitalTextPage splits them.
					cc.oldLines = cc.oldText.split("\n");
					cc.newLines = cc.newText.split("\n");
					cc.tmOldNew = tm;
					texts.put(tb.filename, cc);
				}
			}
		}
		for (int i = 0; i < files.length; i++) {
			ArrayList<AnnotationInfo> list = lists.get(i);
			for (int n = 0; n < list.size(); n++) {
				for (TextBlock tb : list.get(n).textMarkers) {
					ConversionContext cc = texts.get(tb.filename);
					String where = String.format("%s, annotation %d, %s", files[i].getName(), n + 1, tb.filename);
					tb.startCol = moveColumn(cc, tb.startRow, tb.startCol, 0, where, result);
					tb.endCol = moveColumn(cc, tb.endRow, tb.endCol, 1, where, result);
					tb.encoding = newEnc;
					list.get(n).encoding = newEnc;
				}
			}
		}
		for (int i = 0; i < files.length; i++)
			Annotations.write(files[i], lists.get(i));
		return true;
	}

	/**
	 * The column of the new line that matches column col of the old line: with end 0 col is a
	 * start column, with end 1 an end column (inclusive), so the marker covers the same characters.
	 */
	private int moveColumn(ConversionContext cc, int row, int col, int end, String where,
			StringBuilder result) throws Exception {
		String oldLine = cc.oldLines[row];
		String newLine = cc.newLines[row];
		// Characters the transliterator does not cover come out as [c].
		String text = Utils.removeBraces(WebServices.transformString(
				oldLine.substring(0, Math.min(col + end, oldLine.length())), cc.tmOldNew), '[');
		int newCol = text.length();
		if (!newLine.startsWith(text)) {
			newCol = 0;
			while (newCol < text.length() && newCol < newLine.length() && text.charAt(newCol) == newLine.charAt(newCol))
				newCol++;
			result.append(String.format("%s, row %d: column %d taken as column %d (the line does not start with \"%s\")\n",
					where, row, col, newCol - end, text));
		}
		return newCol - end;
	}

	/**
	 * Writes <texts>/virtual/<name>.<encoding> for each virtual file of the catalog entry and each
	 * encoding in which all its text sources exist. Bookmark and comment segments give their
	 * content lines, a text segment the source's lines from the first whose reference is start to
	 * the last whose reference is end (none when start is not found). Each segment's OffsetInfo,
	 * which DigitalTextPage.loadDigitalText reads back, holds its first line in the virtual file
	 * and, for text, the source and its first and last line (from 0). The offsets go to
	 * machineGenerated.xml, and the current page is shown again with its tabs reloaded.
	 */
	public void updateVirtualFiles() throws Exception {
		Hashtable<String, ArrayList<OffsetInfo>> allOffsets =
				new Hashtable<String, ArrayList<OffsetInfo>>(mgp.getVirtualFileOffsets());
		new File(getTextDirectory(), "virtual").mkdir();
		for (String name : virtualFiles.keySet()) {
			nextEncoding:
			for (String enc : new String[] {"deva", "roman", "telugu", "slp1"}) {
				ArrayList<OffsetInfo> offsets = new ArrayList<OffsetInfo>();
				StringBuilder sb = new StringBuilder();
				int offset = 0;
				for (SegmentInfo si : virtualFiles.get(name)) {
					OffsetInfo oi = new OffsetInfo(offset);
					offsets.add(oi);
					String[] lines = new String[0];
					if (si.isBookmark() || si.isComment()) {
						lines = si.content.split("\n");
					} else if (si.isText()) {
						String filename = String.format("%s/%s.%s", getTextDirectory(), si.source, enc);
						if (!new File(filename).exists())
							continue nextEncoding;
						String[] source = IOAssistance.readEntireFile(filename, new String[0]).split("\n");
						Regex re = new Regex("", si.matcher == null ? "^(\\S+)" : si.matcher);
						int first = -1;
						int last = -1;
						for (int i = 0; i < source.length; i++) {
							re.reset(source[i]);
							if (re.find()) {
								if (first == -1 && re.getGroup(1).equals(si.start))
									first = i;
								if (re.getGroup(1).equals(si.end))
									last = i;
							}
						}
						if (first == -1) {
							first = 0;
							last = -1;
						}
						oi.sourceFile = si.source;
						oi.startLineInSourceFile = first;
						oi.endLineInSourceFile = last;
						lines = new String[Math.max(last - first + 1, 0)];
						System.arraycopy(source, first, lines, 0, lines.length);
					}
					for (String line : lines)
						sb.append(line).append("\n");
					offset += lines.length;
				}
				BufferedWriter bw = IOAssistance.openWriter(String.format("%s/virtual/%s.%s", getTextDirectory(), name, enc));
				bw.write(sb.toString());
				bw.close();
				allOffsets.put(name, offsets);
			}
		}
		mgp.setVirtualFileOffsets(allOffsets);
		update();
		virtualFilesChanged = true;
		// The current annotation and text selection are saved before the tabs are rebuilt.
		annotater.saveState();
		annotater.displayManuscript(getImageFilename());
	}
}
