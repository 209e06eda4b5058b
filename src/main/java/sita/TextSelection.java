package sita;

/**
 * A span of one line, from column start to column end inclusive, e.g. a search hit.
 */
public class TextSelection {
  public int start;
  public int end;
  public int lineNumber;

  public TextSelection(int start, int end, int lineNumber) {
    this.start = start;
    this.end = end;
    this.lineNumber = lineNumber;
  }
}
