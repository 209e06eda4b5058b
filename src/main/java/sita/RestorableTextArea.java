package sita;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.Caret;

/**
 * A JTextArea which stores the current selection and restores selections
 * when focus is gained or lost.
 */
public class RestorableTextArea extends JTextArea 
                                implements FocusListener,
                                           CaretListener {
    /**
     * Fixed at construction. The caret listener is only registered when this is true, so
     * caretUpdate never runs otherwise.
     */
    private boolean preserveSelections = true;
    private int saveCaret = 0;
    private int selectionStart = 0;
    private int selectionEnd = 0;
    /**
     * False from focusLost until the next caret event. That event restores the saved selection and
     * sets this back to true.
     */
    private boolean normalCaretProcessing = true;
    /**
     * One-shot flag. focusGained consumes it by restoring the selection remembered by
     * rememberSelection or setDoRestoreSelection.
     */
    private boolean doRestoreSelection = false;
    /**
     * True only while restoreSelection moves the caret, so the caret events it fires do not
     * restore again.
     */
    private boolean ignoreCaretUpdate = false;
    protected ApplicationState appstate;

    /**
     * the constructor
     *
     * @param appstate the ApplicationState instance
     * @param numRows the number of rows
     * @param numCols the number of columns
     * @param preserveSelections true if the component should preserve
     *        selections, false otherwise
     */
    public RestorableTextArea(ApplicationState appstate, int numRows, int numCols,
                              boolean preserveSelections) {
        super(numRows, numCols);
        this.preserveSelections = preserveSelections;
        this.addFocusListener (this);
        if (preserveSelections) {
            /*
             * We only need to know the caret position if we are
             * remembering it
             */
            this.addCaretListener (this);
        }
        this.appstate = appstate;
    }

    /**
     * reset all of the caret processing information
     */
    public void resetCaretProcessing() {
        saveCaret = 0;
        selectionStart = 0;
        selectionEnd = 0;
        normalCaretProcessing = true;
        doRestoreSelection = false;
        ignoreCaretUpdate = false;
    }

    /**
     * remember this selection_spec
     *
     * @param selectionStart the selection start point
     * @param selectionEnd the selection end point
     */
    public void rememberSelection(int selectionStart, int selectionEnd) {
        // Does nothing when selections are not preserved. saveCaret is left unchanged, and it is
        // only used when start equals end.
        if (preserveSelections) {
            this.selectionStart = selectionStart;
            this.selectionEnd = selectionEnd;
            doRestoreSelection = true;
        }
    }

    /**
     * replacement for setCaretPosition, but beeps if the position is negative
     */
    public void _setCaretPosition(int caretPosition) {
        // A negative position only beeps. A valid one also clears normalCaretProcessing's pending
        // restore, so the next caret event keeps this position.
        if (caretPosition >= 0) {
            normalCaretProcessing = true;
            this.setCaretPosition(caretPosition);
        }
        else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    protected MarkedPanel markedPanel;

    public void setMarkedPanel(MarkedPanel markedPanel) {
        this.markedPanel = markedPanel;
    }

    /**
     * get called when we click on the component.  Restore the current
     * caret position and selection start/end points if we are preserving
     * selections.
     *
     * @param fe the focus event
     */
    public void focusGained (FocusEvent fe) {
        if (markedPanel != null) {
            markedPanel.setColor(Color.red);
        }
        if (doRestoreSelection) {
            restoreSelection();
            doRestoreSelection = false;
        }
        else {
            Caret c = this.getCaret();
            c.setVisible(true);
        }
    }

    /**
     * get called when we lose the focus.  Since we remember the caret
     * position, we must mark it visible so we can restore it.
     * 
     * @param fe the focus event
     */
    public void focusLost (FocusEvent fe) {
        if (markedPanel != null) {
            markedPanel.setColor(Color.white);
        }
        // Saves the selection and caret. The first caret event after focus returns (for example
        // the click itself) then puts them back.
        if (preserveSelections) {
            Caret c = this.getCaret();
            // The caret and selection stay visible while the component is unfocused, so the user
            // still sees what will be restored.
            c.setVisible (true);
            c.setSelectionVisible (true);
            selectionStart = this.getSelectionStart();
            selectionEnd = this.getSelectionEnd();
            saveCaret = this.getCaretPosition();
            normalCaretProcessing = false;
        }
    }

    /**
     * set the current restore selection flag
     *
     * @param b the new value of the flag
     */
    public void setDoRestoreSelection(boolean b) {
        doRestoreSelection = b;
    }

    /**
     * get the current doRestoreSelection flag
     *
     * @return the current value of the flag
     */
    public boolean getDoRestoreSelection() {
        return doRestoreSelection;
    }

    /**
     * get called when we process a caret event.
     *
     * @param ce the caret event
     */
    public void caretUpdate (final CaretEvent ce) {
        if (ignoreCaretUpdate) {
            // breaks "caret update/restore caret/caret update/restore caret/etc"
            return;
        }
        // Restores only once per focus loss, then caret events are handled normally.
        if (!normalCaretProcessing) {
            restoreSelection();
            normalCaretProcessing = true;
        }
    }

    /**
     * restore a selection_spec that we have saved
     */
    private void restoreSelection() {
        ignoreCaretUpdate = true;  // guard against recursive loop
        Caret c = this.getCaret();
        c.setVisible (true);
        int len = this.getText().length();
        // Saved positions beyond the current text length are skipped, because the text may have
        // shrunk since they were saved. Only the end is checked, so start is expected to be no
        // greater than end.
        if (selectionStart != selectionEnd) {
            if (selectionEnd <= len) {
                // Setting then moving leaves the mark at selectionStart and the dot at
                // selectionEnd.
                this.setCaretPosition (selectionStart);
                this.moveCaretPosition (selectionEnd);
            }
        }
        else {
            if (saveCaret <= len) {
                this.setCaretPosition (saveCaret);
            }
        }
        ignoreCaretUpdate = false;  // end guard recursive loop
    }
}
