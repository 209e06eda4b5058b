/*
 * One segment of a virtual file: its start offset and, optionally, a source file with start and
 * end lines.
 */
package sita;

public class OffsetInfo {
  public String sourceFile;
  public int offsetInVirtualFile;
  public int startLineInSourceFile;
  public int endLineInSourceFile;
  public OffsetInfo(int offset) {
    offsetInVirtualFile = offset;
  }
}
