/*
 * Shows a CommentArea inside a scroll pane and moves its text to and from the application state:
 * display loads the comment held in appstate, and saveSelection writes the edited text back. The
 * focus handlers switch the border between red and black so the pane that holds focus stands out.
 */
package sita;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

public class CommentScrollPage extends JScrollPane implements FocusListener
{

	ApplicationState appstate;
	CommentArea comment;	
    MarkedPanel markedPanel;
        
	public CommentScrollPage(ApplicationState appstate, int numRows, int numCols, Dimension size)
	{		
		this.appstate = appstate;
		
		comment = new CommentArea(appstate,  numRows, numCols, false, size);
		
		setViewportView(comment);
		setSize(size);
	}
	
	public void insertCannedComment()
	{
		comment.insertCannedComment();
	}
	
	public void setMarkedPanel(MarkedPanel markedPanel)
	{
		comment.setMarkedPanel(markedPanel);
	}
	
	/**
	 * This stores the whole current text of the area. Calling display before this replaces any
	 * unsaved edits with the stored comment.
	 */
	public void saveSelection()
	{
		appstate.setComment(comment.getText());
	}

	public String getText()
	{
		return comment.getText();		
	}
	
	public void display()
	{
		comment.setText(appstate.getComment());		
	}

	public void debug(String s)
	{
		comment.setText(s);		
	}
	
	/**
	 * The full text is rebuilt and set again on each call, so the area always holds the old text
	 * followed by s.
	 */
	public void debugAppend(String s)
	{
		comment.setText(comment.getText() + s);		
	}
	
	public void setFocus()
	{
		comment.grabFocus();
	}
	
	///START FOCUS LISTENER
	public void focusGained(FocusEvent e)
	{
		//highlight the selected comment
		setBorder(BorderFactory.createLineBorder(Color.red));	
	}

	public void focusLost(FocusEvent e)
	{
		setBorder(BorderFactory.createLineBorder(Color.black));	
	}
	///END FOCUS LISTENER

}
