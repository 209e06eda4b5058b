/*
 * Groups annotation numbers under one filename, and the constructor starts the list with the
 * single given number.
 */
package sita;

import java.util.ArrayList;

public class VerseAnnotationCollection {
	public String filename;
	ArrayList<Integer> annotationNumbers;
	
	public VerseAnnotationCollection(String filename, int annotationNumber) {
		this.filename = filename;
		annotationNumbers = new ArrayList<Integer>();
		annotationNumbers.add(annotationNumber);
	}
}
