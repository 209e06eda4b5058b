/*
 * Holds a list of annotation numbers for one file in one manuscript directory; the constructor
 * seeds the list with the given number, and the public list can be extended afterwards.
 */
package sita;

import java.util.ArrayList;

public class VerseAnnotationEx {
	public String manuscriptDirectory;
	public String filename;
	public ArrayList<Integer> annotationNumbers;
	
	public VerseAnnotationEx(String manuscriptDirectory, String filename, int annotationNumber) {
		annotationNumbers = new ArrayList<Integer>();
		this.manuscriptDirectory = manuscriptDirectory;
		this.filename = filename;
		annotationNumbers.add(annotationNumber);
	}
}
