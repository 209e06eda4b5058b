package sita;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * RubberBand utilities for drawing and selecting a rectangular
 * region for SITA.
 */
public class RubberBandRectangle extends RubberBand {

    /**
     * Stays null when built without a component. The superclass keeps its own private reference.
     */
    private Component component;  // what space the rectangle is being drawn in

    private Rectangle lastEndBracketMarker = null;


    //
    // Variable to increase the bar width for the brackets.
    //
    private static int barWidth = 2;  // the line width for drawing brackets


    /**
     * the constructor
     *
     * @param appstate the ApplicationState instance
     */
    public RubberBandRectangle(ApplicationState appstate) {
        super(appstate);
    }


    /**
     * the other constructor
     * 
     * @param appstate the ApplicationState instance
     * @param c the component drawn into
     */
    public RubberBandRectangle(ApplicationState appstate, Component c) {
        super(appstate, c);
        this.component = c;
    }

    /**
     * Redraw the area needing it.
     *
     * @param g the graphics that needs to be drawn
     */
    public void redraw(Graphics g) {
        if (g != null) {
            // Temporary marks are drawn first, so brackets drawn afterwards cover them.
            if (tempMarks.size() != 0) {
                g.setColor(Color.yellow);
                drawTemporaryMarks(g);
            }
            if (appstate.getLeftBracketExists()) {
                g.setColor(appstate.getPointColor());
                drawLeftBracket(g, appstate.getPoint1());
                if (appstate.getRightBracketExists()) {
                    // Replaced on every redraw, so only one end marker is ever in tempMarks. It is
                    // a 10x10 area at point2 and is drawn on later redraws.
                    if (lastEndBracketMarker != null) {
                        // Get rid of end bracket marker
                        tempMarks.remove(lastEndBracketMarker);
                    }
                    // Set end bracket marker to be an area near the
                    // right bracket
                    lastEndBracketMarker = new Rectangle (appstate.getPoint2().x, appstate.getPoint2().y,
                                                          10, 10);

                    tempMarks.add(lastEndBracketMarker);
                    drawRightBracket(g, appstate.getPoint2());
                }
            }
            else if (appstate.getBoxExists()) {
                g.setColor(appstate.getPointColor());
                drawNext(g);
            }
        }
    }

    /**
     * paint the last rubber band
     *
     * @param g the Graphics object
     */
    public void drawLast (Graphics g) {
        Rectangle rect = lastBounds();
        // Subtracting the offsets converts manuscript coordinates back to component coordinates.
        g.drawRect (rect.x - xOffset, rect.y - yOffset, rect.width, rect.height);
    }

    /**
     * paint the next rubber band
     *
     * @param graphics the Graphics object
     */
    public void drawNext (Graphics graphics) {
        Rectangle rect = getBounds();

        // Zero-size bounds are not drawn, as happens with only a left bracket or before any
        // movement.
        if (rect.getHeight() > 0 && rect.getWidth() > 0) {
            graphics.drawRect (rect.x - xOffset, rect.y - yOffset, rect.width, rect.height);
        }
    }
    /**
     * Draw the left bracket for an annotation on the Graphics.  Store its
     * bounds.
     *
     * @param g The graphics on which to draw the bracket.
     * @param p The end point of the bracket.
     */
    public void drawLeftBracket(Graphics g, Point p) {
        setLeftBounds(p);

        // Draw straight left bracket.
        g.fillRect(lbBounds.x, lbBounds.y, barWidth, lbBounds.height);
        // Draw top.
        g.fillRect(lbBounds.x + barWidth, lbBounds.y, barWidth + 1, barWidth);
    }

    /**
     * Set the bounds for a left bracket whose endpoint is p.
     * @param p the end point
     */
    public void setLeftBounds(Point p) {
        int pointSize = appstate.getPointSize();
        // The bracket sits just left of p. For example, p (100,40), zero offsets and point size 12
        // give (95,40,5,12).
        lbBounds.x = p.x - (2*barWidth + 1) - xOffset;
        lbBounds.y = p.y - yOffset;
        lbBounds.width = 2*barWidth + 1;
        lbBounds.height = pointSize;
    }


    /**
     * Draw the right bracket for an annotation on the Graphics.  Store its
     * bounds.
     * 
     * @param g The graphics on which to draw the annotation.
     * @param p The end point of the bracket.
     */
    public void drawRightBracket(Graphics g, Point p) {
        setRightBounds(p);

        // Draw straight right bracket.
        g.fillRect(rbBounds.x + barWidth + 1, rbBounds.y, barWidth, rbBounds.height);
        // Draw bottom.
        int pointSize = appstate.getPointSize();
        g.fillRect(rbBounds.x, rbBounds.y + pointSize -  barWidth, 2* barWidth + 1, barWidth);
    }

    /**
     * Set the bounds for a right bracket whose endpoint is p.
     * @param p the end point
     */
    public void setRightBounds(Point p) {
        int pointSize = appstate.getPointSize();
        rbBounds.x = p.x - xOffset;
        // The bracket rises from p. For example, p (200,52), zero offsets and point size 12 give
        // (200,40,5,12). Its bar is at x+3 and its foot at y+10.
        rbBounds.y = p.y - pointSize - yOffset;
        rbBounds.width = 2*barWidth + 1;
        rbBounds.height = pointSize;
    }

    /**
     * Remove (erase) the brackets by refreshing the manuscript.
     *
     * @param r1 The area surrounding the bracket to be erased.
     */
    public void eraseBracket(Rectangle r1) {
        // Zeroes the shared static bounds in place. The pixels are erased by repainting the
        // manuscript, not by drawing over them.
        r1.height = r1.width = 0;
        r1.x = r1.y = 0;
        appstate.getAnnotater().refreshManuscript(false);
    }


    /**
     * adjust all the temporary mark points when the point size changes
     *
     * @param actualWidth the target width
     * @param oldWidth the old width
     * @param newWidth the new width
     */
    public void adjustTemporaryMarks(int actualWidth, int oldWidth, int newWidth) {
        for (int i = 0; i < tempMarks.size(); i++) {
            final Rectangle r = tempMarks.get(i);
            // Each coordinate passes through adjustValue twice: first from oldWidth to
            // actualWidth, then from actualWidth to newWidth. Width and height are not changed.
            r.x = Utils.adjustValue(r.x, oldWidth, actualWidth);
            r.x = Utils.adjustValue(r.x, actualWidth, newWidth);
            r.y = Utils.adjustValue(r.y, oldWidth, actualWidth);
            r.y = Utils.adjustValue(r.y, actualWidth, newWidth);
        }
    }

    /**
     * draw the temporary segmentation marks
     *
     * @param g the Graphics object to draw with
     */
    public void drawTemporaryMarks(Graphics g) {
        for (int i = 0; i < tempMarks.size(); i++) {
            final Rectangle r = tempMarks.get(i);
            // Marks are stored in manuscript coordinates, so the offsets are subtracted for
            // drawing.
            g.fillOval(r.x - xOffset, r.y - yOffset, r.width, r.height);
        }
    }

    /**
     * clear all the temporary segmentation marks
     */
    public void clearTemporaryMarks() {
        tempMarks.clear();
    }

}
