/*
 * Groups a description with its filekey and annotation number; the constructor fills all three
 * public fields.
 */
package sita;

public class RawComment {
  public String description;
  public String filekey;
  public int annotationNumber;
  public RawComment(String description, String filekey, int annotationNumber) {
    this.description = description;
    this.filekey = filekey;
    this.annotationNumber = annotationNumber;
  }
}
