/*
 * Holds a reference's content, source, matcher, start and end strings and a table of flags, with
 * its kind parsed from a type name.
 */
package sita;

import java.util.Hashtable;

import org.sanskritlibrary.Text;

/**
 * SegmentInfo defines what references exist
 *
 */
public class SegmentInfo {	
	/**
	 * Set only in the constructor; the is methods and getType read it.
	 */
	private Text.Type type;
	
	public String content;
	public String source;
	public String matcher;
	public String start;
	public String end;
	public Hashtable<String, Boolean> mapspecs;
	
	public SegmentInfo(String stype, String content, String source, String matcher, 
			           String start, String end, Hashtable<String, Boolean> mapspecs) {
		// Matched without regard to case: Bookmark and COMMENT are recognised, text maps to
		// TextRef, and any other name to Unknown.
		stype = stype.toLowerCase();
		
		if (stype.equals("bookmark"))
			this.type = Text.Type.Bookmark;
		else if (stype.equals("comment"))
			this.type = Text.Type.Comment;
		else if (stype.equals("text"))
			this.type = Text.Type.TextRef;
		else this.type = Text.Type.Unknown;
		
		this.content = content;
		this.source = source;
		this.matcher = matcher;
		this.start = start;
		this.end = end;
		this.mapspecs = mapspecs;
	}
	
	boolean isBookmark() {
		return type == Text.Type.Bookmark;
	}

	boolean isComment() {
		return type == Text.Type.Comment;
	}

	boolean isText() {
		return type == Text.Type.TextRef;
	}	
	
	Text.Type getType() {
		return type;
	}

}
