/*
 * A plain holder of default settings. The constructor fills six fields, while the two encodings
 * are set later through their setters and stay null until then.
 */
package sita;

import java.awt.Color;

public class DefaultInfo {
	public String dirname; 
	public double divider; 
	public Color pointColor; 
	public int resolvedWidth; 
	public char orientation; 
	public int fontsize;
	public String oldEncoding;
	public String newEncoding;
	
	public DefaultInfo(String dirname, double divider, Color pointColor, int resolvedWidth, char orientation, int fontsize) {
		this.dirname = dirname;
		this.divider = divider;
		this.pointColor = pointColor;
		this.resolvedWidth = resolvedWidth;
		this.orientation = orientation;
		this.fontsize = fontsize;
	}
	public void setOldEncoding(String encoding) {
		this.oldEncoding = encoding;
	}
	public void setNewEncoding(String encoding) {
		this.newEncoding = encoding;
		
	}
}
