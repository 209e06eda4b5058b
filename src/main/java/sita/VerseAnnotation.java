/*
 * Plain record that links one annotation number to its file and manuscript directory;
 * highlightWidth is not set by the constructor and starts at 0.
 */
package sita;

public class VerseAnnotation {
	public String manuscriptDirectory;
	public String filename;
	public int annotationNumber;
	public int highlightWidth;
	
	public VerseAnnotation(String manuscriptDirectory, String filename, int annotationNumber) {
		this.manuscriptDirectory = manuscriptDirectory;
		this.filename = filename;
		this.annotationNumber = annotationNumber;
	}
}
