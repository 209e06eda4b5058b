package sita;

/**
 * A named row of the digital text, listed by BookmarkDialog.
 */
public class BookmarkInfo {
  public String name;
  public int row;

  public BookmarkInfo(String name, int row) {
    this.name = name;
    this.row = row;
  }

  /**
   * The name, as the dialog's list shows it.
   */
  @Override
  public String toString() {
    return name;
  }
}
