/*
 * Puts an ImagePanel in the center of a BorderLayout with a horizontal bar below it and a vertical
 * bar to its right, and links them both ways. The constructor registers itself with the panel
 * through setScroller; bar movements are forwarded to the panel's adjust methods, and the panel
 * sets ranges and extents through the setters here. Each bar starts with both range and extent
 * equal to the panel's display size, so nothing scrolls until the panel raises a maximum.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JComponent;
import javax.swing.JScrollBar;

public class ImageScrollPane extends JComponent implements AdjustmentListener {
  ImagePanel imagePanel;
  JScrollBar horizontalScrollBar;
  JScrollBar verticalScrollBar;

  public ImageScrollPane(ImagePanel imagePanel) {
    imagePanel.setScroller(this);
    this.imagePanel = imagePanel;
    setLayout(new BorderLayout());
    add(imagePanel, BorderLayout.CENTER);
    horizontalScrollBar = new JScrollBar(
      JScrollBar.HORIZONTAL, 0, imagePanel.getDisplayWidth(), 0,
      imagePanel.getDisplayWidth());
    // Each arrow click moves the view by 10 pixels.
    horizontalScrollBar.setUnitIncrement(10);
    horizontalScrollBar.addAdjustmentListener(this);
    add(horizontalScrollBar, BorderLayout.SOUTH);
    verticalScrollBar = new JScrollBar(
      JScrollBar.VERTICAL, 0, imagePanel.getDisplayHeight(), 0,
      imagePanel.getDisplayHeight());
    verticalScrollBar.setUnitIncrement(10);
    verticalScrollBar.addAdjustmentListener(this);
    add(verticalScrollBar, BorderLayout.EAST);
    // The bars are not laid out yet, so their preferred sizes give their thickness.
    int width = imagePanel.getWidth() + verticalScrollBar.getPreferredSize().width;
    int height = imagePanel.getHeight() + horizontalScrollBar.getPreferredSize().height;
    setSize(new Dimension(width, height));
    setPreferredSize(new Dimension(width, height));
  }

  public int getHorizontalScrollBarHeight() {
    return horizontalScrollBar.getHeight();
  }

  public int getHorizontalValue() {
    return horizontalScrollBar.getValue();
  }

  public void setHorizontalValue(int n) {
    horizontalScrollBar.setValue(n);
  }

  public int getVerticalValue() {
    return verticalScrollBar.getValue();
  }

  public void setVerticalValue(int n) {
    verticalScrollBar.setValue(n);
  }

  public void setMinimumHorizontal(int n) {
    horizontalScrollBar.setMinimum(n);
  }

  /**
   * The extent is capped at the display width; maximum 800 with display 700 gives extent 700 and
   * values 0 to 100, while maximum 500 gives extent 500 and no scrolling.
   */
  public void setMaximumHorizontal(int n) {
    horizontalScrollBar.setMaximum(n);
    int displayWidth = imagePanel.getDisplayWidth();
    if (n >= displayWidth) {
      horizontalScrollBar.setVisibleAmount(displayWidth);
    } else {
      horizontalScrollBar.setVisibleAmount(n);
    }
  }

  public void setMinimumVertical(int n) {
    verticalScrollBar.setMinimum(n);
  }

  public void setMaximumVertical(int n) {
    verticalScrollBar.setMaximum(n);
    int displayHeight = imagePanel.getDisplayHeight();
    if (n >= displayHeight) {
      verticalScrollBar.setVisibleAmount(displayHeight);
    } else {
      verticalScrollBar.setVisibleAmount(n);
    }
  }

  /**
   * Called from ImagePanel.setDisplayWidth with the new display width.
   */
  public void setExtentHorizontal(int n) {
    horizontalScrollBar.setVisibleAmount(n);
  }

  public void setExtentVertical(int n) {
    verticalScrollBar.setVisibleAmount(n);
  }

  /**
   * The source is matched by identity against the two bars; the panel negates the forwarded value
   * to get its draw offset.
   */
  public void adjustmentValueChanged(AdjustmentEvent e) {
    if (e.getSource() == horizontalScrollBar) {
      int n = e.getValue();
      imagePanel.adjustHorizontal(n);
    } else if (e.getSource() == verticalScrollBar) {
      int n = e.getValue();
      imagePanel.adjustVertical(n);
    }
  }

  @Override
  public String toString() {
    // Reports value, minimum, maximum and extent for each bar, one bar per line.
    return String.format(
      "H: value=%d, min=%d, max=%d, extent=%d\nV: value=%d, min=%d, max=%d, extent=%d",
      horizontalScrollBar.getValue(),
      horizontalScrollBar.getMinimum(),
      horizontalScrollBar.getMaximum(),
      horizontalScrollBar.getVisibleAmount(),
      verticalScrollBar.getValue(),
      verticalScrollBar.getMinimum(),
      verticalScrollBar.getMaximum(),
      verticalScrollBar.getVisibleAmount());
  }
}
