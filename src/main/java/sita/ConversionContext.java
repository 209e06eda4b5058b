/*
 * Holds the state of one encoding conversion: old and new text, their lines, the encoding names
 * and three TransformMap fields.
 */
package sita;

import org.sanskritlibrary.webservice.TransformMap;

public class ConversionContext {
	String oldEncoding;
	String newEncoding;
	public String oldText;
	public String newText;
	public String[] oldLines;
	public String[] newLines;
	public TransformMap tmOldNew;
	public TransformMap tmNewSLP1;
	public TransformMap tmSLP1Old;	
}
