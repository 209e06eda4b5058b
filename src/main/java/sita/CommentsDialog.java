/*
 * A non-modal, always-on-top dialog that finds comments in two ways. The right list shows tags
 * that have comments; picking one fills the result list with the sorted page keys from that tag's
 * summary table. Pressing Enter in the query field instead lists every comment whose description
 * contains the text. Choosing a result opens that page in the annotater and moves it to the
 * matching annotation. currentTagNumber records which of the two modes filled the result list.
 * ignoreValueChanged mutes the selection listener while the code changes the lists itself.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListModel;
import javax.swing.InputMap;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.sanskritlibrary.Regex;

public class CommentsDialog extends JDialog implements ListSelectionListener
{
	/**
	 * This is set while the lists are cleared or refilled, so the selection events those changes
	 * fire do not load pages.
	 */
	boolean ignoreValueChanged = false;
	boolean useCurrentManuscript = true;
	Component _this;
	ArrayList<RawComment> foundComments = new ArrayList<RawComment>();
	JList resultsList;
	DefaultListModel resultsListModel;
	JScrollPane resultsListScrollPane;
	JList tagsList;
	DefaultListModel tagsListModel;
	JScrollPane tagsListScrollPane;
	JLabel messageLabel;
	JTextField query;
	
	ApplicationState appstate;				
	ArrayList<CommentInfo> commentTags;
	/**
	 * Maps each position in tagsList to an index in commentTags and commentsSummary. For example,
	 * if only tags 0 and 3 have comments, this holds [0, 3].
	 */
	ArrayList<Integer> mapTags = new ArrayList<Integer>();
	/**
	 * A value of -1 means the results came from a text search, and foundComments lines up with
	 * resultsList index for index. Otherwise it is the commentTags index whose summary filled the
	 * list.
	 */
	int currentTagNumber = -1;
	
	public CommentsDialog(ApplicationState appstate)
	{
		this.appstate = appstate;
		

		setLayout(new BorderLayout());

		JPanel topPanel = new JPanel(new BorderLayout()); 
		
		//list of tags that have comments
		tagsListModel = new DefaultListModel();
		tagsList = new JList(tagsListModel);
		tagsList.addListSelectionListener(this);
		tagsList.setVisibleRowCount(10);
		       		        				
		tagsListScrollPane = new JScrollPane(tagsList);		
		tagsListScrollPane.setPreferredSize(new Dimension(140, 200));
		tagsListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);		
        
        commentTags = appstate.getCommentTags();
        int len = commentTags.size();
		int j = 0;
        for (int i = 0; i < len; i++)
		{
			// commentsSummary is read with the same index as commentTags, so it needs at least as
			// many entries. Tags whose tables are empty are left out of the list and out of
			// mapTags.
			if (appstate.commentsSummary.get(i).size() > 0)
			{
				mapTags.add(i);
				tagsListModel.add(j++, commentTags.get(i).tag);
			}
		}
        
		resultsListModel = new DefaultListModel();
		resultsList = new JList(resultsListModel);
		resultsList.addListSelectionListener(this);
		resultsList.setVisibleRowCount(10);
		       		        				
		resultsListScrollPane = new JScrollPane(resultsList);		
		resultsListScrollPane.setPreferredSize(new Dimension(140, 200));
		resultsListScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);		
                 
        topPanel.add(resultsListScrollPane, BorderLayout.CENTER);         
        topPanel.add(tagsListScrollPane, BorderLayout.EAST);         

		add(topPanel, BorderLayout.CENTER);


		JPanel bottomPanel = new JPanel(new BorderLayout()); 
		
		//add the text entry for the search query
		query = new JTextField();
		query.setPreferredSize(new Dimension(300, 30));

		InputMap im = query.getInputMap();
		ActionMap am = query.getActionMap();
		im.put(KeyStroke.getKeyStroke("ENTER"), "search");
		am.put("search", new SearchAction());				
		// Lets the annotater register its own input actions on the query field's maps, beside the
		// Enter binding.
		appstate.getAnnotater().setupInputActions(im, am);
		
		bottomPanel.add(query, BorderLayout.CENTER);

		
		messageLabel = new JLabel(); 
		messageLabel.setPreferredSize(new Dimension(300, 40));
		bottomPanel.add(messageLabel, BorderLayout.SOUTH);         
        
		add(bottomPanel, BorderLayout.SOUTH);
		
		//put this window on the upper right
		setBounds(0, 0, 350, 250);
		Utils.upperRightScreen(this);
		setModal(false);
		setAlwaysOnTop(true);
		_this = this;
	}
			
	
	public void display(boolean useCurrentManuscript)
	{
		// Clearing the selections below fires selection events, and this flag keeps them from
		// reloading anything.
		ignoreValueChanged = true;
		this.useCurrentManuscript = useCurrentManuscript;
		setVisible(true);
					
		tagsList.clearSelection();
		resultsListModel.clear();
		resultsList.clearSelection();
		query.setText("");		
		messageLabel.setText("");				

		ignoreValueChanged = false;
	}
	
	///START LISTSELECTIONLISTENER
	public void valueChanged(ListSelectionEvent e) 
	{
		if (ignoreValueChanged)
			return;
		
		JList src = (JList)e.getSource();
		// A ctrl-click on the selected row leaves no row selected: there is nothing to show.
		if (src.getSelectedIndex() == -1)
			return;
		
		if (src == resultsList)
		{
			displaySelectedImage();
		}				
		else if (src == tagsList)
		{
			updatePages(tagsList.getSelectedIndex());			
		}					
	}
	
	private void displaySelectedImage()
	{
		Utils.displayWaitCursor(this);
		
		ignoreValueChanged = true;
		// The annotater's current work is saved before the page is switched.
		appstate.getAnnotater().saveState();
		
		try{
			String rootDirectory = appstate.getManuscriptRootDirectory();
			String manuscriptDirectory = appstate.getLastManuscript();
			//get the selected item in the list and construct the filename
			String pageName;		
			{	
				String lastPage = (String)resultsList.getSelectedValue();									
				// Pages are always looked up in the last opened manuscript, whichever list they
				// came from.
				pageName = appstate.getImageFilename(manuscriptDirectory, lastPage + ".jpg");
				String imagefile = String.format("%s/%s/%s", rootDirectory, manuscriptDirectory, pageName);

		        appstate.getAnnotater().setCurrentPage(manuscriptDirectory, lastPage);
				
				
				int n = 0;
				// In tag mode the number is taken from the digits matched by (\d+) in the page's
				// summary text; for example, "12 ..." gives n = 12. If no digits are found, n
				// stays 0 and the move target becomes -1.
				if (currentTagNumber != -1)
				{
					Hashtable<String, String> h = appstate.commentsSummary.get(currentTagNumber);
					String info = h.get(lastPage);
					messageLabel.setText(info);
					Regex re = new Regex(info, "(\\d+)");
					if (re.find())
						n = Integer.parseInt(re.getGroup(1));				
				}
				else
				{
					// A search result stores its annotation number zero-based, so adding 1 gives
					// the same one-based n that the tag path produces.
					n = foundComments.get(resultsList.getSelectedIndex()).annotationNumber + 1;
				}
				
				//annotation numbers are stored zero-based
				appstate.setMoveToAnnotationNumber(n - 1);
				appstate.getAnnotater().displayManuscript(imagefile);
					        
		        appstate.getAnnotater().bringToFront();		        
			}
		}
		catch(Exception ex)
		{
			Utils.displayError(ex);				
		}
		
		// This runs after the try/catch, so even after an error the listener is re-enabled and the
		// normal cursor comes back.
		ignoreValueChanged = false;		
		Utils.displayDefaultCursor(this);
	}			


	private void updatePages(int n)
	{
		ignoreValueChanged = true;		
		
		// n is a position in tagsList, and mapTags turns it into the commentTags index.
		currentTagNumber = mapTags.get(n);				
		
		Hashtable<String, String> h = appstate.commentsSummary.get(currentTagNumber);
		ArrayList<String> keys = new ArrayList<String>();
		Enumeration<String> en = h.keys();
		while (en.hasMoreElements())
			keys.add(en.nextElement());
		
		// Hashtable keys come back in no fixed order. Sorting lists pages in string order, so
		// "p10" comes before "p2".
		Collections.sort(keys);
		
		resultsListModel.clear();
		int i = 0;
		for(String key : keys)
			resultsListModel.add(i++, key);   
							
		messageLabel.setText("");				
		
		ignoreValueChanged = false;
	}
	
	private class SearchAction extends AbstractAction
	{
		public void actionPerformed(ActionEvent ev)
		{
			ignoreValueChanged = true;
			
			// Only the query is lower-cased; each description is tested with contains exactly as
			// it is stored.
			String text = query.getText().toLowerCase();
        	// An empty query returns early and leaves the current results, and the tag they belong
        	// to, in place.
        	if (text.length() == 0)
        	{
        		ignoreValueChanged = false;
        		return;
        	}
			// Switches to search mode, so displaySelectedImage takes annotation numbers from
			// foundComments instead of from a tag summary.
			currentTagNumber = -1;
			foundComments.clear();
			resultsListModel.clear();
			int n = 0;
			for (RawComment rc : appstate.commentsList)
			{
				if (rc.description.contains(text))
				{										
					// The file key is shown in the list, and the RawComment is kept at the same
					// index in foundComments.
					resultsListModel.add(n, rc.filekey);
					foundComments.add(rc);
					n++;
				}
			}
			// When nothing matches, the list stays empty and the query is kept so it can be
			// edited. On a match, the query is cleared and the tag selection removed, because the
			// results no longer belong to a tag.
			if (n == 0)
			{
				JOptionPane.showMessageDialog(_this, "Not found");
			}
			else
			{
				query.setText("");				
				messageLabel.setText("");
				tagsList.clearSelection();
			}
			
			ignoreValueChanged = false;						        
		}				
	}		
}
