/*
 * A panel holding one RubberBand that, after normal mouse handling, turns each mouse release into
 * a callback: rubberBandEnded when a box exists, otherwise bracketsEnded when a left bracket
 * exists.
 */
package sita;

import java.awt.event.MouseEvent;

import javax.swing.JPanel;

abstract public class RubberBandPanel extends JPanel {

    private RubberBand rubberband;

    public void setRubberBand(RubberBand rb) {
        rubberband = rb;
    }

    public RubberBand getRubberBand() {
        return rubberband;
    }

    abstract public void rubberBandEnded(RubberBand rb);

    abstract public void bracketsEnded(RubberBand rb);

    public void processMouseEvent(MouseEvent event) {
        // Registered mouse listeners get the event first, so the box and bracket flags are read
        // after they react.
        super.processMouseEvent(event);
        if ((rubberband != null) && (event.getID() == MouseEvent.MOUSE_RELEASED)) {
            if (rubberband.getBoxExists()) {
                rubberBandEnded (rubberband);
            }
            else if (rubberband.getLeftBracketExists()) {
                bracketsEnded (rubberband);
            }
        }
    }
}
