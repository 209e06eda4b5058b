/*
 * A modal two-button question. The caller calls setMessage, which sets the text and button labels
 * and resets the result to false. It then shows the dialog, which blocks until a button hides it,
 * and reads getResult. The first button gives true and the second false. Closing the dialog
 * without a button keeps the false that setMessage set.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ConfirmationDialog extends JDialog implements ActionListener
{
	JLabel message;
	JButton button1;
	JButton button2;
	boolean result;
	ApplicationState appstate;
	
	public ConfirmationDialog(ApplicationState appstate)
	{
		this.appstate = appstate;
		
		//handle the ESCAPE key
		Utils.setEscapeKeyListener(this);
		
		setLayout(new BorderLayout());

		message = new JLabel();
		message.setPreferredSize(new Dimension(400, 200));
		setModal(true);
		add(message, BorderLayout.CENTER);				
		
		JPanel buttonPanel = new JPanel();
		button1 = new JButton("");
		button1.setActionCommand("true");
		button1.setPreferredSize(new Dimension(50, 20));
		button1.addActionListener(this);
		buttonPanel.add(button1);
		
		button2 = new JButton("");		
		button2.setActionCommand("false");
		button2.setPreferredSize(new Dimension(50, 20));
		button2.addActionListener(this);
		buttonPanel.add(button2);
		
		add(buttonPanel, BorderLayout.SOUTH);		
		// Sized before centring, which uses the dialog's size.
		pack();
		Utils.centerScreen(this);
	}
	
	public void setMessage(String text, String trueButton, String falseButton)
	{
		result = false;
		message.setText(text);
		button1.setText(trueButton);
		button2.setText(falseButton);
	}
	
	public boolean getResult()
	{
		return result;
	}
	
	///START ACTIONLISTENER
	public void actionPerformed(ActionEvent e) 
	{
		// The result comes from the action command, not the button text, so the labels can be any
		// words.
		result = e.getActionCommand().equals("true");	    
		setVisible(false);
	}
	///END ACTIONLISTENER	
	

}
