package sita;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.NumberFormat;
import java.text.ParsePosition;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Document-modal dialog asking for a line number. After display() returns, the caller checks
 * getJumpToLine() and, if it is true, reads getLine().
 */
public class GoToDialog extends JDialog implements ActionListener {

    private static final String TEXT_SUBMIT = "text-submit";
    private static final String TEXT_ESCAPE = "text-escape";
    
    JFormattedTextField numberField;
    JButton OK;
    
    /**
     * Keeps the last submitted text, so reopening the dialog shows the previous entry.
     */
    String oldLine = "";
    boolean jumpToLine = false;
    
    public GoToDialog(JFrame parent){
        super(parent);
        setLayout(null);       // Using null layout means we're going to specify the exact location of our components

        // Block input to the parent window while this dialog is open.
        setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
        
        // Create and style a label to tell the user what type of information is expected in the field.
        JLabel label = new JLabel("Enter text line number to go to.");
        label.setBounds(10,10,200,30);
        label.setOpaque(true);
        add(label);  // Do not forget to add the label to the 'dialog' window
        
        numberField = new JFormattedTextField(NumberFormat.getInstance());
        numberField.setBounds(10,45,200,30);
        add(numberField);  // Add the text field for entering line numbers

        numberField.addAncestorListener( new RequestFocusListener() );
        
        // Add keyboard listeners for the Enter and Escape keys.
	InputMap input = numberField.getInputMap();

	KeyStroke enter = KeyStroke.getKeyStroke("ENTER");
	input.put(enter, TEXT_SUBMIT);

	KeyStroke escape = KeyStroke.getKeyStroke("ESCAPE");
	input.put(escape, TEXT_ESCAPE);

	ActionMap actions = numberField.getActionMap();

	// Enter in the field arrives here with the field as source and "\n" as the action command,
	// which submit() accepts.
	actions.put(TEXT_SUBMIT,
		new AbstractAction() {
		    @Override
		    public void actionPerformed(ActionEvent e) {
			// Submit user text number to index the text.
			submit(e);
		    }
		});

	OK = new JButton("OK");                 // Create the button
	OK.setBounds(10, 75, 50, 30);           // Put button in a certain position on the dialog window
	OK.addActionListener(this);             // Add event listener to the button
	add(OK);                                // Add button to the dialog                                           

	// Close the dialog when the Escape key is pressed.
	KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	// Escape anywhere in the window reaches actionPerformed with the root pane as source.
	getRootPane().registerKeyboardAction( this, esc, JComponent.WHEN_IN_FOCUSED_WINDOW);

	setBounds(0, 0, 225, 150);
        Utils.centerScreen(this);

    } // end constructor
    
    public void display() {
	this.numberField.setText(oldLine);
	// Only a submit in this showing jumps; Escape or closing the window leaves this false.
	jumpToLine = false;
	// Blocks until submit or Escape hides the dialog, because the dialog is document-modal.
	this.setVisible(true);      
    }
    
    private void submit(ActionEvent e) {
	// The OK button is recognised by its source and Enter by its "\n" command. Anything else
	// restores the field and cancels the jump.
	if (e.getSource() == OK || e.getActionCommand().equals("\n")) {
	    // The user hit the OK button or pressed the Enter key.
	    oldLine = this.numberField.getText();
	    // Empty text means no jump.
	    jumpToLine = (oldLine.length() > 0) ? true : false;
	}
	else {
	    // Any other source: reset the text field.
	    numberField.setText(oldLine);
	    jumpToLine = false;
	}
	
	this.setVisible(false); //you can't see me!
    }
    
    // Respond to button clicks 
    @Override 
    public void actionPerformed(ActionEvent e) { 
     
      // An exact class match on the root pane identifies the Escape binding. The field is restored
      // to the last submitted text.
      if (e.getSource().getClass() == JRootPane.class) {
	// The user hit the Escape key so
	// reset the textbox and close the dialog.
	this.numberField.setText(oldLine);
	this.setVisible(false); 
      }
      else {
	// The user hit the OK button or pressed the Enter key.
	submit(e);
      }
     
    } 
    
    /**
     * Returns 0 when nothing was submitted or the text is no number. The text is read with the
     * field's format, which groups digits when the field is left ("1,234").
     */
    public int getLine() {
	int n = 0;
	Number number = NumberFormat.getInstance().parse(oldLine, new ParsePosition(0));
	if (number != null)
	    n = number.intValue();

	return n;
    }
    
    public boolean getJumpToLine() {
	return jumpToLine;
    }

} // end class GoToDialog
