/*
 * Holds a point in double coordinates; setPoint writes the rounded values into the given Point, so
 * 3.5 becomes 4.
 */
package sita;

import java.awt.Point;

public class PrecisePoint {
  public double x;
  public double y;

  public PrecisePoint(Point p) {
    x = p.x;
    y = p.y;
  }

  public PrecisePoint(PrecisePoint p) {
    x = p.x;
    y = p.y;
  }

  public void setPoint(Point p) {
    p.x = (int) Math.round(x);
    p.y = (int) Math.round(y);
  }
}
