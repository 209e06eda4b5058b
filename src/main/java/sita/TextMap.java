/*
 * Mutable record of a text type, a file name and two start/end row ranges, one named for tabs and
 * one for text; the empty constructor leaves defaults.
 */
package sita;

import org.sanskritlibrary.Text;

public class TextMap {
	public Text.Type type;
	public String filename;
	public int tabStartrow;
	public int tabEndrow;
	public int textStartrow;
	public int textEndrow;
	
	public TextMap(){}
	
	public TextMap(Text.Type type, String filename,
					int tabStartrow, int tabEndrow,
					int textStartrow, int textEndrow) {
		this.type = type;
		this.filename = filename;
		this.tabStartrow = tabStartrow;
		this.tabEndrow = tabEndrow;
		this.textStartrow = textStartrow;
		this.textEndrow = textEndrow;
	}	
}
