/*
 * Shows an image scaled to the resolved width kept in the application state, inside a fixed
 * display area that is scrolled through a paired ImageScrollPane. loadImage reads the file and
 * waits until it is fully loaded. display then derives the scaled height from the image's aspect
 * ratio, sets the scroll bar ranges, may scroll so the rbRect bounds come into view, and repaints.
 * Scroll bar moves come back through adjustHorizontal and adjustVertical as the draw offsets x and
 * y that paint uses. setScroller must run before display or the display-size setters, since they
 * all call scroller.
 */
package sita;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;

public class ImagePanel extends DrawingPanel {
  String error;
  Image im;
  MediaTracker imageTracker = new MediaTracker(this);
  int displayWidth;
  int displayHeight;
  /**
   * Set only by display and used by paint as the drawn height, so display has to run before the
   * first paint shows the image at its scaled size.
   */
  private int resolvedImageHeight = -1;
  ImageScrollPane scroller;
  /**
   * Top-left draw position of the image, the negated scroll bar value; a horizontal value of 120
   * draws the image at x = -120.
   */
  int x = 0;
  int y = 0;

  public ImagePanel(ApplicationState appstate, int displayWidth, int displayHeight) {
    super(appstate);
    this.displayWidth = displayWidth;
    this.displayHeight = displayHeight;
    setSize(new Dimension(displayWidth, displayHeight));
    setPreferredSize(new Dimension(displayWidth, displayHeight));
  }

  public int getActualWidth() {
    // Reads im directly, so loadImage must have run first.
    return im.getWidth(this);
  }

  public int getActualHeight() {
    return im.getHeight(this);
  }

  public String getError() {
    return error;
  }

  public void setScroller(ImageScrollPane scroller) {
    this.scroller = scroller;
  }

  public void adjustHorizontal(int n) {
    x = -n;
    repaint();
  }

  public void adjustVertical(int n) {
    y = -n;
    repaint();
  }

  public int getDisplayWidth() {
    return displayWidth;
  }

  public void setDisplayWidth(int displayWidth) {
    this.displayWidth = displayWidth;
    scroller.setExtentHorizontal(displayWidth);
  }

  public int getDisplayHeight() {
    return displayHeight;
  }

  public void setDisplayHeight(int displayHeight) {
    this.displayHeight = displayHeight;
    scroller.setExtentVertical(displayHeight);
  }

  public int getResolvedImageWidth() {
    return appstate.getResolvedWidth();
  }

  public int getResolvedImageWidth(boolean b) {
    return appstate.getResolvedWidth(b);
  }

  public void clearTemporaryMarks() {
    rbRect.clearTemporaryMarks();
  }

  public void setResolvedImageWidth(int width) {
    int old = appstate.getResolvedWidth();
    appstate.setResolvedWidth(width);
    // No rescaling happens when the old width is -1 or unchanged; otherwise annotations and
    // temporary marks are converted from the old width to the new one, and any existing bracket is
    // reset to the state's point1 or point2.
    if (old != -1 && old != width) {
      appstate.adjustAnnotations(getActualWidth(), old, width);
      rbRect.adjustTemporaryMarks(getActualWidth(), old, width);
      if (appstate.getCurrentAnnotation().getLeftBracketExists()) {
        rbRect.setLeftBounds(appstate.getPoint1());
      }
      if (appstate.getCurrentAnnotation().getRightBracketExists()) {
        rbRect.setRightBounds(appstate.getPoint2());
      }
    }
  }

  public void loadImage(String filename) throws Exception {
    // Checked before the old image is flushed or the filename is recorded, so a missing file
    // leaves the current image and state as they were.
    if (!(new File(filename).exists())) {
      throw new Exception(String.format("File cannot be opened. Most probable reason is that the external drive is not turned on. If it is, open the configuration menu and check the root manuscript directory.<br/><br/>File name=%s", filename));
    }
    if (im != null) {
      im.flush();
    }
    appstate.setImageFilename(filename);
    im = Toolkit.getDefaultToolkit().getImage(filename);
    // getImage loads asynchronously; waiting on tracker ID 0 blocks until loading ends, so the
    // actual width and height are known afterwards, and removing the image keeps the tracker empty
    // for the next load.
    imageTracker.addImage(im, 0);
    try {
      imageTracker.waitForID(0);
      imageTracker.removeImage(im);
    } catch (InterruptedException ex) {
      Logger.writeLog(ex);
      // An interruption is logged and its message kept for getError rather than rethrown.
      error = ex.getMessage();
    }
  }

  public void clearMarkerData() {
    rbRect.clearMarkerData();
  }

  public void clearAnnotation() {
    rbRect.remove();
    display();
  }

  public void setPointColor(Color c) {
    rbRect.setPointColor(c);
    repaint();
  }

  public Color getPointColor() {
    return rbRect.getPointColor();
  }

  public void swapBrackets() {
    if (appstate.swapBrackets()) {
      display();
    }
  }

  public void display() {
    display(true);
  }

  public void display(boolean adjustScrolling) {
    boolean explicitRepaint = true;
    int actualWidth = getActualWidth();
    int actualHeight = getActualHeight();
    int resolvedImageWidth = appstate.getResolvedWidth();
    // Keeps the aspect ratio: a 2000 by 3000 image at resolved width 800 gives 800 * 1.5 = 1200.
    resolvedImageHeight = (int) (resolvedImageWidth * ((double) actualHeight / actualWidth));
    // When the scaled width fits, scrolling resets to 0 and the range equals the display width, so
    // the bar cannot move; otherwise the maximum becomes the scaled width, e.g. 800 in a 700
    // display allows values 0 to 100.
    if (resolvedImageWidth <= displayWidth) {
      scroller.setHorizontalValue(0);
      scroller.setMinimumHorizontal(0);
      scroller.setMaximumHorizontal(displayWidth);
      x = 0;
      explicitRepaint = true;
    } else {
      scroller.setMaximumHorizontal(resolvedImageWidth);
    }
    if (resolvedImageHeight <= displayHeight) {
      scroller.setVerticalValue(0);
      scroller.setMinimumVertical(0);
      scroller.setMaximumVertical(displayHeight);
      y = 0;
      explicitRepaint = true;
    } else {
      scroller.setMaximumVertical(resolvedImageHeight);
    }
    // If the rbRect bounds are not fully visible, their top-left is scrolled to 30 pixels inside
    // the view, clamped at 0; bounds at (500, 20) give values 470 and 0.
    if (adjustScrolling && rbRect.exists()) {
      Rectangle imageVisible = new Rectangle(
        scroller.getHorizontalValue(),
        scroller.getVerticalValue(),
        displayWidth, displayHeight);
      Rectangle r = rbRect.getBounds();
      if (r.width > 0 && r.height > 0 && !imageVisible.contains(r)) {
        int n = (int) r.getX() - 30;
        if (n < 0) {
          n = 0;
        }
        scroller.setHorizontalValue(n);
        n = (int) r.getY() - 30;
        if (n < 0) {
          n = 0;
        }
        scroller.setVerticalValue(n);
      }
    }
    if (explicitRepaint) {
      repaint();
    }
  }

  @Override
  public void paint(Graphics g) {
    // Clearing and clipping to the display area keeps the scaled image from painting past it.
    g.clearRect(0, 0, displayWidth, displayHeight);
    g.clipRect(0, 0, displayWidth, displayHeight);
    g.drawImage(im, x, y, appstate.getResolvedWidth(), resolvedImageHeight, this);
    // The marks get the same scroll values that produced x and y.
    rbRect.setXOffset(scroller.getHorizontalValue());
    rbRect.setYOffset(scroller.getVerticalValue());
    rbRect.redraw(g);
  }
}
