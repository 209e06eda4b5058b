package sita;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;

/**
 * An abstract class to handle the bounding rectangle that in
 * SITA is used to enclose a manuscript.  In order to allow a bounding
 * "C" or "[" it is necessary to have an abstract class that deals with
 * the idea without any of the implementation details.  Then this class
 * can be extended to the various different annotation styles.
 */
public abstract class RubberBand {

    protected ApplicationState appstate;
    /**
     * Added to component coordinates by addOffset to get manuscript coordinates, and subtracted
     * again when drawing.
     */
    protected int xOffset;     // manuscript translation in the pane
    protected int yOffset;     // manuscript translation in the pane
    protected Point lastPt = new Point (0, 0);       // previous stretch position
    protected Point endPt = new Point (0, 0);
    protected Point potentialAnchorPt = new Point (0, 0);
    /**
     * Time of the last accepted press. Drags within 128 ms of it are ignored.
     */
    protected long mouseClickTime = 0;
    /**
     * The next click is swallowed once and the flag is then cleared.
     */
    protected boolean ignoreMouseClicked = false;
    protected boolean ignoreMouseReleased = false;
    /**
     * Static, so every RubberBand shares the same bracket bounds and temporary marks. They hold
     * component coordinates, already offset-corrected by the setters.
     */
    protected static Rectangle lbBounds = new Rectangle (); // bounds of the drawn left bracket
    protected static Rectangle rbBounds = new Rectangle (); // bounds of the drawn right bracket

    /**
     * Manuscript coordinates. Each mark is 20x20 and centred on the shift-click point.
     */
    protected static ArrayList<Rectangle> tempMarks = new ArrayList<Rectangle>();

    public abstract void drawLast (Graphics g);
    public abstract void drawNext (Graphics g);
    public abstract void eraseBracket (Rectangle r);
    public abstract void drawLeftBracket(Graphics g, Point p);
    public abstract void drawRightBracket(Graphics g, Point p);
    public abstract void setRightBounds(Point p);
    public abstract void setLeftBounds(Point p);
    public abstract void redraw(Graphics g);
    public abstract void drawTemporaryMarks(Graphics g);
    public abstract void clearTemporaryMarks();

    public abstract void adjustTemporaryMarks(int actualWidth, int oldWidth, int newWidth);

    private Component component;
    private boolean firstStretch = true;

    /**
     * the constructor
     *
     * @param appstate the ApplicationState instance
     */
    public RubberBand(ApplicationState appstate) {
        this.appstate = appstate;
    }

    /**
     * the constructor
     *
     * @param appstate the ApplicationState instance
     * @param c the component drawn into
     */
    public RubberBand(ApplicationState appstate, Component c) {
        this.appstate = appstate;
        this.setComponent (c);
    }

    /**
     * Clear out all the marker information
     */
    public void clearMarkerData() {
        lbBounds.height = rbBounds.height = 0;
        lbBounds.width = rbBounds.width = 0;
        lbBounds.y = rbBounds.y = 0;
        lbBounds.x = rbBounds.x = 0;
    }

    /**
     * set the page x offset
     *
     * @param xOffset the number of pixels to translate in the x direction
     */
    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    /**
     * set the page y offset
     *
     * @param yOffset the number of pixels to translate in the y direction
     */
    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * set the color used to draw
     *
     * @param c the color to draw the rubber band with
     */
    public void setPointColor(Color c) {
        appstate.setPointColor(c);
    }

    /**
     * get the color used to draw
     * @return the color to draw the rubber band with
     */
    public Color getPointColor() {
        return appstate.getPointColor();
    }

    /**
     * return the width of the point_size
     *
     * @return the width
     */
    public int getPointSize() {
        return appstate.getPointSize();
    }

    /**
     * set the component to draw into
     *
     * @param c the component to draw into
     */
    public void setComponent (Component c) {
        component = c;
        component.addMouseListener (
            new MouseAdapter() { 
                public void mousePressed(MouseEvent event) {
                    // In review-only mode the press does nothing but warn. The matching release,
                    // and on macOS the click, are swallowed too.
                    if (appstate.getReviewOnly()) {
                        Utils.displayReviewOnlyWarning();
                        // Added on the macintosh, since its event model
                        // seems to be different from Windows/Unix.
                        if (appstate.isMacOSX()) {
                            ignoreMouseClicked = true;
                        }
                        ignoreMouseReleased = true;
                        return;  // stop editing now
                    }
                    // The first press while modification is not allowed only asks the annotater to
                    // allow it. No anchor is set.
                    if (!appstate.getAllowModification()) {
                        appstate.getAnnotater().allowModification();
                        // Added on the macintosh, since its event model
                        // seems to be different from Windows/Unix.
                        if (appstate.isMacOSX()) {
                            ignoreMouseClicked = true;
                        }
                        ignoreMouseReleased = true;
                        return;
                    }
                    mouseClickTime = event.getWhen();
                    // The release of a refused press may have gone to its warning; this press's
                    // drag and release count.
                    ignoreMouseReleased = false;
                    // A press on an existing box removes it. The click that follows must not also
                    // place a bracket.
                    if (appstate.getBoxExists()) {
                        removeBox();
                        // After a box has been created, the next mouseClick
                        // should be ignored, since it causes the box to
                        // disappear.
                        ignoreMouseClicked = true;
                    }
                    anchor(addOffset(event.getPoint()));
                }

                public void mouseClicked(MouseEvent event) {
                    if (ignoreMouseClicked) {
                        ignoreMouseClicked = false;
                        return;
                    }

                    // Shift-click toggles a temporary mark and leaves the brackets alone.
                    if (event.isShiftDown()) {
                        prepareTemporaryMark(addOffset(event.getPoint()));
                        return;
                    }
                    
                    // The raw event point is used because lbBounds is already in component
                    // coordinates. Clicking the left bracket removes both brackets.
                    if (lbBounds.contains(event.getPoint())) {
                        removeBrackets();
                    }
                    else {
                        Point mp = addOffset(event.getPoint());
                        // The first click places the left bracket at point1. Later clicks place or
                        // replace the right bracket at point2.
                        if (!appstate.getLeftBracketExists()) {
                            leftBracket(mp);
                            drawBracket (appstate.getPoint1(), true);
                            appstate.setLeftBracketExists(true);
                        }
                        else {
                            if (appstate.getRightBracketExists()) {
                                appstate.setRightBracketExists(false);
                                // The old right bracket is erased by the refresh before the new
                                // one is drawn.
                                appstate.annotater.refreshManuscript(false);
                            }
                            appstate.setRightBracketExists(true);
                            rightBracket(mp);
                            drawBracket (appstate.getPoint2(), false);
                        }
                    }
                    appstate.getAnnotater().updateTitle();
                }

                public void mouseReleased (MouseEvent event) {
                    if (ignoreMouseReleased) {
                        ignoreMouseReleased = false;
                        return;
                    }
                    // For the box case.
                    if (appstate.getBoxExists()) {
                        appstate.getAnnotater().updateTitle();
                    }
                    appstate.annotater.refreshManuscript(false);
                }
            }
        );
        component.addMouseMotionListener (
            new MouseMotionAdapter() {
                public void mouseDragged(MouseEvent event) {
                    // Drag events under 128 ms after the press are dropped, so a click with a
                    // small movement does not start a box. After a refused press (its release is
                    // ignored) the drag changes nothing either.
                    if (ignoreMouseReleased || event.getWhen() - mouseClickTime < 128) {
                        return;
                    }
                    // Dragging from a bracket replaces the bracket with a box. The brackets must
                    // be removed first, because anchor only sets point1 when no left bracket
                    // exists.
                    if (appstate.getLeftBracketExists()) {  // Remove the previous bracket
                        removeBrackets();
                        anchor(potentialAnchorPt);
                    }
                    stretch(addOffset(event.getPoint()));
                    appstate.setBoxExists(true);
                }
            }
        );
    }

    /**
     * get the starting point for the selection_spec.
     *
     * @return the starting point for the selection_spec
     */
    public Point getAnchor() {
        return appstate.getPoint1();
    }

    /**
     * get the stretched ending point for the selection_spec.
     *
     * @return the stretched ending point for the selection_spec
     */
    public Point getStretched() {
        return appstate.getPoint2();
    }

    /**
     * get the previous stretch point for the selection_spec
     *
     * @return the previous stretch point for the selection_spec
     */
    public Point getLast() {
        return lastPt;
    }

    /**
     * get the ending point for the selection_spec
     *
     * @return the ending point for the selection_spec
     */
    public Point getEnd() {
        return endPt;
    }

    /**
     * Return the leftmost point (the anchor)
     *
     * @return the anchor point
     */
    public Point getStart() {
        return appstate.getPoint1();
    }

    /**
     * Return the rightmost point (the one last stretched)
     *
     * @return the stretch point
     */
    public Point getFinish() {
        return appstate.getPoint2();
    }

    /**
     * Alter a point's coordinates by the page offset.
     *
     * @param pt the point to alter
     *
     * @return the altered point
     */
    public Point addOffset(Point pt) {
        // Returns a new Point; pt is not modified.
        return new Point (pt.x + xOffset, pt.y + yOffset);
    }

    public void removeBrackets() {
        eraseBracket (true);
        appstate.setLeftBracketExists(false);
        if (appstate.getRightBracketExists()) {
            eraseBracket (false);
            appstate.setRightBracketExists(false);
        }
    }

    /**
     * Initialize the anchor point to start stretching the bounding box.  
     * This initializes the bounding box.
     *
     * @param p the point where the mouse button was pressed
     */
    public void anchor(final Point p) {
        // While a left bracket exists, the point is only stashed. point1 is kept for the bracket,
        // and a following drag anchors here.
        if (appstate.getLeftBracketExists()) {
            // Need to save point as the anchor in case the user
            // now drags a box starting at the same spot.
            potentialAnchorPt.x = p.x;
            potentialAnchorPt.y = p.y;
        }
        else {
            // Nothing has been drawn yet, so the first stretch has no previous outline to erase.
            firstStretch = true;
            appstate.setPoint1(p);
            appstate.setPoint2(p);
            lastPt.x = p.x;
            lastPt.y = p.y;
        }
    }

    /**
     * spread out the bounding box from the anchor to the current mouse point x
     *
     * @param p the point to stretch the bounding box to
     */
    public void stretch (final Point p) {
        // No box is stretched while brackets are shown.
        if (appstate.getLeftBracketExists()) {
            return;
        }
        // The previous point2 is copied into lastPt before being replaced, so drawLast can find
        // the outline to erase.
        Point p2 = appstate.getPoint2();
        lastPt.x = p2.x;
        lastPt.y = p2.y;
        appstate.setPoint2(p);
        Graphics g = component.getGraphics();
        if (g != null) {
            try {
                // In XOR mode, drawing the same outline twice restores the pixels. drawLast
                // therefore erases the previous rectangle before drawNext draws the new one.
                g.setXORMode (component.getBackground()); // quick erase and redraw
                if (firstStretch) {
                    firstStretch = false;
                }
                else {
                    // remove previous state
                    drawLast (g);
                }
                drawNext (g);
            }
            finally {
                // getGraphics returns a fresh context each call, so each is disposed here.
                g.dispose();
            }
        }
    }

    public void leftBracket(final Point p) {
        appstate.setPoint1(p);
    }

    public void rightBracket(final Point p) {
        appstate.setPoint2(p);
    }

    public boolean getLeftBracketExists() {
        return appstate.getLeftBracketExists();
    }

    public boolean getRightBracketExists() {
        return appstate.getRightBracketExists();
    }

    public boolean getBoxExists() {
        return appstate.getBoxExists();
    }

    /**
     * Erase the brackets by refreshing the manuscript.
     *
     * @param l Whether to erase the left or the right bracket.
     */
    public void eraseBracket(boolean l) {
        if (l) {
            eraseBracket (lbBounds);
        }
        else {
            eraseBracket (rbBounds);
        }
    }

    /**
     * Draw a bracket.
     */
    public void drawBracket(final Point p, boolean l) {
        Graphics g = component.getGraphics();

        if (g != null) {
            try {
                g.setColor(appstate.getPointColor());
                if (l) {
                    drawLeftBracket (g, p);
                }
                else {
                    drawRightBracket (g, p);
                }
            }
            finally {
                g.dispose();
            }
        }
    }

    /**
     * Removes the rubber band so it is no longer visible.
     */
    public void removeBox() {
        Graphics g = component.getGraphics();
        if (g != null) {
            try {
                appstate.setBoxExists(false);
                appstate.getAnnotater().refreshManuscript();
            }
            finally {
                g.dispose();
            }
        }
    }

    /**
     * Makes the rubber band not exist, and not be visible.
     */
    public void remove() {
        appstate.setLeftBracketExists(false);
        appstate.setRightBracketExists(false);
        appstate.setBoxExists(false);
        // (-1, -1) marks both points as unset.
        appstate.setPoint1(-1, -1);
        appstate.setPoint2(-1, -1);
        appstate.setComment("");
    }

    /**
     * return true if the rubber band exists, false otherwise
     *
     * @return true if the rubber band exists, false otherwise
     */
    public boolean exists() {
        return appstate.getLeftBracketExists() || appstate.getBoxExists();
    }

    /**
     * return a Rectangle object for the bounds of this rubber band
     *
     * @return a rectangle containing the rubber band
     */
    public Rectangle getBounds() {
        // Make drawing a box possible from any corner;
        // x and y are used as the upper left corner of the view
        // and negative heights and widths are not allowed.
        final Point p1 = appstate.getPoint1();
        final Point p2 = appstate.getPoint2();


        // The box may be dragged toward any corner. For example, p1 (50,80) and p2 (20,30) give
        // (20,30,30,50). With only a left bracket, y stays p1.y and width and height are 0.
        int x = p1.x;
        if (x > p2.x) {
            x = p2.x;
        }
        int y = p1.y;
        if ((!appstate.getLeftBracketExists() || appstate.getRightBracketExists()) && y > p2.y) {
            y = p2.y;
        }
        int width = 0;
        if (!appstate.getLeftBracketExists() || appstate.getRightBracketExists()) {
            width = Math.abs (p2.x - p1.x);
        }
        int height = 0;
        if (!appstate.getLeftBracketExists() || appstate.getRightBracketExists()) {
            height = Math.abs (p2.y - p1.y);
        }
        return new Rectangle (x, y, width, height);
    }

    /**
     * return a Rectangle object for the bounds of the previous rubber band
     *
     * @return a rectangle spanning the anchor and the previous stretch point
     */
    public Rectangle lastBounds() {
        Point anchorPt = appstate.getPoint1();
        // For example, anchor (10,10) and lastPt (4,30) give (4,10,6,20).
        return new Rectangle ((lastPt.x < anchorPt.x) ? lastPt.x : anchorPt.x,
                              (lastPt.y < anchorPt.y) ? lastPt.y : anchorPt.y,
                              Math.abs(lastPt.x - anchorPt.x),
                              Math.abs(lastPt.y - anchorPt.y));
    }

    private void prepareTemporaryMark(Point p) {
        boolean removal = false;
        // Removes only the first mark containing p. If none contains it, a mark is added: p
        // (100,60) gives (90,50,20,20).
        for (int i = 0; i < tempMarks.size(); i++) {
            Rectangle r = tempMarks.get(i);
            if (r.contains(p)) {
                // found an existing temporary mark - remove it
                tempMarks.remove(i);
                removal = true;
                break;
            }
        }
        if (!removal) {
            // no previous temporary mark - add one
            tempMarks.add(new Rectangle(p.x-10, p.y-10, 20, 20));
        }
        appstate.annotater.refreshManuscript();
    }

}
