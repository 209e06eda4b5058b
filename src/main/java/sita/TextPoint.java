package sita;

/**
 * A row and column in a text. Row -1 means there is no point, e.g. no selection.
 */
public class TextPoint {
  public int row;
  public int col;

  public TextPoint(int row, int col) {
    this.row = row;
    this.col = col;
  }

  public boolean exists() {
    return row != -1;
  }
}
