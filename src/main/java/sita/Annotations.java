package sita;

import java.awt.Point;
import java.io.BufferedWriter;
import java.io.File;
import java.util.ArrayList;

import org.sanskritlibrary.IOAssistance;
import org.sanskritlibrary.SAXParser;
import org.sanskritlibrary.SAXParserHandler;
import org.xml.sax.Attributes;

/**
 * The annotations of one page and the manuscript and page they belong to. They are kept in
 * <manuscripts>/<manuscript>/annotations/<page>.xml, whose points are in pixels of the image's
 * actual width.
 */
public class Annotations {
	ApplicationState appstate;
	public String manuscript;
	public String page;
	public ArrayList<AnnotationInfo> list = new ArrayList<AnnotationInfo>();
	/**
	 * True from a load until ApplicationState.denormalizeAnnotations scales the points to the
	 * resolved width.
	 */
	boolean inFilePixels = false;

	public Annotations(ApplicationState appstate) {
		this.appstate = appstate;
	}

	File getFile(String manuscript, String page) {
		return new File(String.format("%s/%s/annotations/%s.xml",
				appstate.getManuscriptRootDirectory(), manuscript, page));
	}

	/**
	 * Reads the page's file; without one the list is empty.
	 */
	public void loadAnnotations(String manuscript, String page) throws Exception {
		list = read(getFile(manuscript, page));
		this.manuscript = manuscript;
		this.page = page;
		inFilePixels = true;
	}

	/**
	 * Writes the file of this page with the points scaled from displayWidth to actualWidth. The
	 * list is left as it is. A page without annotations and without a file gets none.
	 */
	void save(int displayWidth, int actualWidth) throws Exception {
		File f = getFile(manuscript, page);
		if (list.isEmpty() && !f.exists()) {
			return;
		}
		ArrayList<AnnotationInfo> scaled = new ArrayList<AnnotationInfo>();
		for (AnnotationInfo ai : list) {
			AnnotationInfo copy = new AnnotationInfo(ai);
			copy.scale(inFilePixels ? actualWidth : displayWidth, actualWidth);
			scaled.add(copy);
		}
		f.getParentFile().mkdirs();
		write(f, scaled);
	}

	/**
	 * Reads an annotation file; a missing file gives an empty list.
	 */
	public static ArrayList<AnnotationInfo> read(File f) throws Exception {
		final ArrayList<AnnotationInfo> list = new ArrayList<AnnotationInfo>();
		if (!f.exists()) {
			return list;
		}
		new SAXParser(new SAXParserHandler() {
			AnnotationInfo ai;
			StringBuilder comment;

			public void startElement(String uri, String localName, String qName, Attributes atts) {
				if (qName.equals("annotation")) {
					ai = new AnnotationInfo();
					ai.tabNumber = Integer.parseInt(atts.getValue("tab"));
					ai.encoding = atts.getValue("encoding");
					ai.left = Boolean.parseBoolean(atts.getValue("left"));
					ai.right = Boolean.parseBoolean(atts.getValue("right"));
					ai.box = Boolean.parseBoolean(atts.getValue("box"));
					ai.p1.x = Double.parseDouble(atts.getValue("x1"));
					ai.p1.y = Double.parseDouble(atts.getValue("y1"));
					ai.p2.x = Double.parseDouble(atts.getValue("x2"));
					ai.p2.y = Double.parseDouble(atts.getValue("y2"));
					list.add(ai);
				} else if (qName.equals("comment")) {
					comment = new StringBuilder();
				} else if (qName.equals("text")) {
					ai.textMarkers.add(new TextBlock(atts.getValue("file"),
							Integer.parseInt(atts.getValue("startRow")), Integer.parseInt(atts.getValue("startCol")),
							Integer.parseInt(atts.getValue("endRow")), Integer.parseInt(atts.getValue("endCol"))));
				}
			}

			public void characters(char[] ch, int start, int length) {
				// The parser may deliver the comment in several pieces.
				if (comment != null) {
					comment.append(ch, start, length);
				}
			}

			public void endElement(String uri, String localName, String qName) {
				if (qName.equals("comment")) {
					ai.comment = comment.toString();
					comment = null;
				}
			}
		}).parse(f.getPath());
		return list;
	}

	/**
	 * Writes the annotations to the file, their points as they are in the objects given.
	 */
	public static void write(File f, ArrayList<AnnotationInfo> list) throws Exception {
		BufferedWriter bw = IOAssistance.openWriter(f.getPath());
		bw.write("<annotations>\n");
		for (AnnotationInfo ai : list) {
			Point p1 = ai.getPoint1();
			Point p2 = ai.getPoint2();
			bw.write(String.format("\t<annotation tab='%d' encoding='%s' left='%b' right='%b' box='%b' x1='%d' y1='%d' x2='%d' y2='%d'>\n",
					ai.tabNumber, MachineGeneratedParser.escape(ai.encoding), ai.left, ai.right, ai.box,
					p1.x, p1.y, p2.x, p2.y));
			bw.write(String.format("\t\t<comment>%s</comment>\n", MachineGeneratedParser.escape(ai.comment)));
			for (TextBlock tb : ai.textMarkers) {
				bw.write(String.format("\t\t<text file='%s' startRow='%d' startCol='%d' endRow='%d' endCol='%d'/>\n",
						MachineGeneratedParser.escape(tb.filename + "." + tb.encoding),
						tb.startRow, tb.startCol, tb.endRow, tb.endCol));
			}
			bw.write("\t</annotation>\n");
		}
		bw.write("</annotations>\n");
		bw.close();
	}
}
