/*
 * Holds a single file name, set at construction.
 */
package sita;

public class TextInfo {
	String filename;
	
	public TextInfo(String filename) {
		this.filename = filename;
	}
}
