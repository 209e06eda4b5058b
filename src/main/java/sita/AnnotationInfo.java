package sita;

import java.awt.Point;
import java.util.ArrayList;

import org.sanskritlibrary.Text;

/**
 * One annotation of a page: an image mark (two brackets or a box between p1 and p2), a comment
 * and the text markers of the digital text it matches.
 */
public class AnnotationInfo {
	/**
	 * Kept as PrecisePoint so repeated rescaling does not drift. (-1, -1) is unset.
	 */
	public PrecisePoint p1 = new PrecisePoint(new Point(-1, -1));
	public PrecisePoint p2 = new PrecisePoint(new Point(-1, -1));
	public boolean left;
	public boolean right;
	public boolean box;
	/**
	 * Never null; "" is no comment.
	 */
	public String comment = "";
	public int tabNumber;
	public String encoding;
	public ArrayList<TextBlock> textMarkers = new ArrayList<TextBlock>();

	public AnnotationInfo() {
	}

	/**
	 * A deep copy.
	 */
	public AnnotationInfo(AnnotationInfo ai) {
		p1 = new PrecisePoint(ai.p1);
		p2 = new PrecisePoint(ai.p2);
		left = ai.left;
		right = ai.right;
		box = ai.box;
		comment = ai.comment;
		tabNumber = ai.tabNumber;
		encoding = ai.encoding;
		for (TextBlock tb : ai.textMarkers) {
			textMarkers.add(new TextBlock(tb));
		}
	}

	public Point getPoint1() {
		Point p = new Point();
		p1.setPoint(p);
		return p;
	}

	public Point getPoint2() {
		Point p = new Point();
		p2.setPoint(p);
		return p;
	}

	public void setTabNumber(int tabNumber) {
		this.tabNumber = tabNumber;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public boolean getLeftBracketExists() {
		return left;
	}

	public boolean getRightBracketExists() {
		return right;
	}

	public boolean hasSelectedText() {
		return textMarkers.size() > 0;
	}

	/**
	 * No bracket, no box, no text marker and no comment.
	 */
	public boolean isEmpty() {
		return !left && !right && !box && !hasSelectedText() && comment.length() == 0;
	}

	public String getComment() {
		return comment;
	}

	/**
	 * Scales both points by after/before; an unset point stays (-1, -1).
	 */
	void scale(int before, int after) {
		for (PrecisePoint p : new PrecisePoint[] {p1, p2}) {
			if (p.x != -1 || p.y != -1) {
				Utils.adjustPoint(p, before, after);
			}
		}
	}

	/**
	 * The first marker's start as a position in the tab whose text map is given, or (-1, -1).
	 */
	public TextPoint getTextStart(ArrayList<TextMap> textmap) {
		if (!hasSelectedText()) {
			return new TextPoint(-1, -1);
		}
		TextBlock tb = textMarkers.get(0);
		return toTabPosition(textmap, tb.filename, tb.startRow, tb.startCol);
	}

	/**
	 * The last marker's end as a position in the tab whose text map is given, or (-1, -1).
	 */
	public TextPoint getTextEnd(ArrayList<TextMap> textmap) {
		if (!hasSelectedText()) {
			return new TextPoint(-1, -1);
		}
		TextBlock tb = textMarkers.get(textMarkers.size() - 1);
		return toTabPosition(textmap, tb.filename, tb.endRow, tb.endCol);
	}

	/**
	 * Finds the text map entry of the file whose rows, from its text start row on, hold row within
	 * its tab rows, and turns row into a tab row.
	 */
	private static TextPoint toTabPosition(ArrayList<TextMap> textmap, String filename, int row, int col) {
		for (TextMap tm : textmap) {
			if (tm.type == Text.Type.TextRef && filename.equals(tm.filename)
					&& row >= tm.textStartrow && tm.tabStartrow + row - tm.textStartrow <= tm.tabEndrow) {
				return new TextPoint(tm.tabStartrow + row - tm.textStartrow, col);
			}
		}
		return new TextPoint(-1, -1);
	}
}
