/*
 * A modal chat dialog with a picture label on top, a read-only transcript in the middle and an
 * input field below. Typing Enter in the field sends its text to askEliza, which appends it to the
 * transcript and empties the field. display shows the dialog and clears the field once the user
 * closes it.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ElizaDialog extends JDialog implements KeyListener {
	
  JLabel peter;
  JTextArea eliza;
  JScrollPane elizaPane;
  JTextField question;
	
  public ElizaDialog() {
	  
	// Allow closing the dialog using the Escape key.
	Utils.setEscapeKeyListener(this); 

    setLayout(new BorderLayout());
    setBounds(0, 0, 600, 400);
    Utils.centerScreen(this);
    
    setTitle("Talk to Dr. Rivers");
    setModal(true);
    
    Icon icon = new ImageIcon("DrRivers.jpg");
    peter = new JLabel(icon);
    add(peter, BorderLayout.NORTH);

    eliza = new JTextArea(60, 20);
    eliza.setEditable(false);
    eliza.setFocusable(false);
    elizaPane = new JScrollPane(eliza);
    elizaPane.setSize(new Dimension(500, 200));
    elizaPane = new JScrollPane(eliza);
    add(elizaPane, BorderLayout.CENTER);
    
    // Construct and initialize the JTextField with a prompt
    question = new JTextField(60);
    question.setSize(new Dimension(500, 40));
    question.setText("Enter your comments here.");
    question.addKeyListener(this);
    add(question, BorderLayout.SOUTH);
    question.setCaretPosition(0);
    // Selecting from position 0 to one before the end highlights the prompt, so the first
    // keystroke replaces it. With the 25-character prompt, the selection spans the first 24
    // characters and leaves the final period.
    question.moveCaretPosition(question.getText().length()-1);
    question.getCaret().setVisible(true);
    question.getCaret().setSelectionVisible(true);

    eliza.addKeyListener(this);
    
  }
  
  // Focus on the question field, show the dialog and clear the field afterwards.
  public void display() { 
	question.setFocusable(true);
	question.requestFocusInWindow();
	// The dialog is modal, so setVisible blocks here until the dialog is hidden; the field is
	// cleared only after the user closes it.
	setVisible(true);
	question.setText("");
  }	
  
  // ==================================================================
  // Implement KeyListener interface
  // ==================================================================

  @Override
  public void keyTyped(KeyEvent e) {
    if (e.getKeyChar() == KeyEvent.VK_ENTER) {
      e.consume();
      askEliza(question.getText());
    }
  }

  @Override
  public void keyPressed(KeyEvent e) {
  }

  @Override
  public void keyReleased(KeyEvent e) {
  }

    /**
     * Echoes the input as a ">> " line followed by a blank line, so "hi" appends ">> hi\n\n".
     * Clearing the field readies it for the next entry.
     */
    public void askEliza(String input) {
	eliza.append(String.format(">> %s\n", input));
	eliza.append("\n");
  	question.setText("");
    }
  
}
