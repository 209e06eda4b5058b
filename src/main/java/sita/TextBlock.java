/*
 * Records a text file name with its encoding and a start and end row and column, and prints or
 * compares them.
 */
package sita;

/**
 * A block of text
 */
public class TextBlock {
	public String filename;
	public String encoding;
	public int startRow;
	public int startCol;
	public int endRow;
	public int endCol;
	
	/**
	 * The name is split at its last dot: verses.utf8 gives verses and encoding utf8, a.b.c gives
	 * a.b and c; with no dot the encoding stays null, and a null name leaves both null.
	 */
	public TextBlock(String filename, int startRow, int startCol, int endRow, int endCol) {
		if (filename != null) {
			int idx = filename.lastIndexOf(".");
			if (idx != -1) {
				this.filename = filename.substring(0, idx);
				this.encoding = filename.substring(idx+1);
			} else {
				this.filename = filename;
			}
		}
		
		this.startRow = startRow;
		this.startCol = startCol;
		this.endRow = endRow;
		this.endCol = endCol;
	}
	
	public TextBlock(TextBlock tb) {
		this.filename = tb.filename;
		this.encoding = tb.encoding;
		this.startRow = tb.startRow;
		this.startCol = tb.startCol;
		this.endRow = tb.endRow;
		this.endCol = tb.endCol;
	}
	
	@Override
	public String toString() {
		return String.format("%s: (%d, %d) - (%d, %d)", 
								filename, startRow, startCol, endRow, endCol);
	}
	
	/**
	 * Compares only the four coordinates; file name and encoding play no part.
	 */
	public boolean isEqualTo(TextBlock tb) {
		return (tb.startRow == startRow &&
				tb.startCol == startCol &&
				tb.endRow == endRow &&
				tb.endCol == endCol);
				
	}
}
