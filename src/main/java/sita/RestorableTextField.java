/*
 * A text field that registers itself as its own focus listener and, once a MarkedPanel is set,
 * colours that panel red while it has focus and white after it loses focus.
 */
package sita;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

public class RestorableTextField extends JTextField implements FocusListener {

    public RestorableTextField() {
        this.addFocusListener (this);
    }

    protected MarkedPanel markedPanel;

    public void setMarkedPanel(MarkedPanel markedPanel) {
        this.markedPanel = markedPanel;
    }

    /**
     * Does nothing until setMarkedPanel has been called.
     */
    public void focusGained (FocusEvent fe) {
        if (markedPanel != null) {
            markedPanel.setColor(Color.red);
        }
    }

    public void focusLost (FocusEvent fe) {
        if (markedPanel != null) {
            markedPanel.setColor(Color.white);
        }
    }
}
