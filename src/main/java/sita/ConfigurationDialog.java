/*
 * A modal dialog for changing four directory settings. Each Change button opens a directory
 * chooser, and the chosen path goes into a pending field and the label on that row. OK copies each
 * pending value that was set into appstate, calls update, and hides the dialog. Cancel hides it
 * without applying anything. The rows are built once, from the values appstate holds when the
 * dialog is constructed.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ConfigurationDialog extends JDialog implements ListSelectionListener, ActionListener
{
	/**
	 * These hold pending choices. null means the setting was not changed, and OK then leaves it as
	 * it is.
	 */
	String manuscriptRootDirectory = null;
	String catalogDirectory = null;
	String textDirectory = null;
	String annotationsBackupDirectory = null;
	
	/**
	 * One constraints object is shared by every addButton call. Each call resets the fields it
	 * uses before adding its row.
	 */
	GridBagConstraints c = new GridBagConstraints();
	JLabel manuscriptRootDirectoryLabel;
	JLabel digitizedTextDirectoryLabel;
	JLabel catalogDirectoryLabel;
	JLabel annotationsBackupDirectoryLabel;
	ApplicationState appstate;	
	JButton okayButton;
	JButton cancelButton;
	String error;

	public ConfigurationDialog(ApplicationState appstate)
	{
		this.appstate = appstate;		
		
		//handle the ESCAPE key
		Utils.setEscapeKeyListener(this);
		
		//display everything using a border layout
		setLayout(new BorderLayout());

		// The labels show the directory values read from appstate at this moment; they are not
		// refreshed later.
		add(createButtonPanel(), BorderLayout.NORTH);
		add(createTextPanel(), BorderLayout.CENTER);				
		add(createButtonPanel02(), BorderLayout.SOUTH);

		
		setModal(true);
		
		//set the size of the window
		setBounds(0, 0, 800, 250);
		setTitle("Configuration");
		Utils.centerScreen(this);
	}
	
	//BEGIN CREATE DIALOG
	private JPanel createTextPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		return panel;
	}

	private JPanel createButtonPanel02()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());		

		GridBagConstraints cs = new GridBagConstraints();				
		
		okayButton = new JButton("OK");
		okayButton.addActionListener(this);
		okayButton.setActionCommand("okay");
		cs.gridx = 0;
		cs.gridy = 0;
		panel.add(okayButton, cs);
		
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		cancelButton.setActionCommand("cancel");
		cs.gridx = 1;
		// Enter in the dialog presses OK.
		getRootPane().setDefaultButton(okayButton);
		panel.add(cancelButton, cs);
		return panel;
	}

	private JPanel createButtonPanel()
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());		

		// Each action command must match a branch in actionPerformed, which maps it back to its
		// pending field and label. The rows are numbered 0 to 3 top to bottom.
		manuscriptRootDirectoryLabel = addButton(panel, 0, "Manuscript root directory", appstate.getManuscriptRootDirectory(), "manuscripts");
		digitizedTextDirectoryLabel = addButton(panel, 1, "Digital text directory", appstate.getTextDirectory(), "texts");
		catalogDirectoryLabel = addButton(panel, 2, "Catalog directory", appstate.getCatalogDirectory(), "catalog");
		annotationsBackupDirectoryLabel = addButton(panel, 3, "Backup directory", appstate.getAnnotationsBackupDirectory(), "backup");
		return panel;
	}

	/**
	 * Lays out one row: the type label in column 0 and the value label in column 1, both with 20
	 * px of internal padding, then the button in column 2 with none. It returns the value label so
	 * a later choice can update it.
	 */
	private JLabel addButton(JPanel panel, int row, String type, String value, String actionCommand)
	{		
		JLabel lblType = new JLabel(type);
		lblType.setHorizontalAlignment(JLabel.LEFT);
		JLabel lblValue = new JLabel(value);
		lblValue.setHorizontalAlignment(JLabel.LEFT);
		
		lblValue.setMinimumSize(new Dimension(400, 20));
		
		JButton b = new JButton("Change");
		b.setMinimumSize(new Dimension(95, 20));
		b.addActionListener(this);
		b.setActionCommand(actionCommand);
		
		c.gridy = row;
		c.gridx = 0;
		c.fill = GridBagConstraints.NONE;
		c.ipadx = 20;
		c.ipady = 20;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 0.0;
		
		panel.add(lblType, c);
		c.gridx = 1;
		panel.add(lblValue, c);
		
		c.gridx = 2;
		c.ipadx = 0;
		c.ipady = 0;

		panel.add(b, c);
		
		return lblValue;
	}
	//END CREATE DIALOG
	
	///START LISTSELECTIONLISTENER
	//do nothing for now
	public void valueChanged(ListSelectionEvent e) {
	}		
	
	///START ACTIONLISTENER
	public void actionPerformed(ActionEvent e) 
	{																		
		//update and save the values
		if (e.getActionCommand().equals("okay"))
		{
			try
			{
				// Only the settings chosen in this session are written; the others keep their
				// current values.
				if (manuscriptRootDirectory != null)
					appstate.setManuscriptRootDirectory(manuscriptRootDirectory);
				if (catalogDirectory != null)
					appstate.setCatalogDirectory(catalogDirectory);
				if (textDirectory != null)
					appstate.setTextDirectory(textDirectory);
				if (annotationsBackupDirectory != null)
					appstate.setAnnotationsBackupDirectory(annotationsBackupDirectory);
				// update runs after the setters. If any of them throws, setVisible is skipped, so
				// the dialog stays open and shows the error.
				appstate.update();
				setVisible(false);
			}
			catch(Exception ex)
			{
				Utils.displayError(ex);
			}
		}
		//cancel and don't save any values
		else if (e.getActionCommand().equals("cancel"))
		{
			setVisible(false);
		}
		//display chooser dialog to change the given directory
		else
		{
			// The chooser starts at the saved setting, not at a pending choice. Picking the same
			// directory twice starts from the saved value both times.
			String currentDirectory = null;
			if (e.getActionCommand().equals("manuscripts"))
				currentDirectory = appstate.getManuscriptRootDirectory();
			else if (e.getActionCommand().equals("texts"))
				currentDirectory = appstate.getTextDirectory();
			else if (e.getActionCommand().equals("catalog"))
				currentDirectory = appstate.getCatalogDirectory();
			else if (e.getActionCommand().equals("backup"))
				currentDirectory = appstate.getAnnotationsBackupDirectory();

			JFileChooser chooser = new JFileChooser();
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			chooser.setCurrentDirectory(new File(currentDirectory));
			int returnVal = chooser.showOpenDialog(this);				
			if (returnVal == JFileChooser.APPROVE_OPTION) 
			{
				// Only the pending field and the label change here; appstate is untouched until
				// OK.
				String filename = chooser.getSelectedFile().getAbsolutePath();				
				
				try
				{
					if (e.getActionCommand().equals("manuscripts"))
					{
						manuscriptRootDirectory = filename;							
						manuscriptRootDirectoryLabel.setText(filename);
					}
					else if (e.getActionCommand().equals("texts"))
					{
						textDirectory = filename;		
						digitizedTextDirectoryLabel.setText(filename);
					}
					else if (e.getActionCommand().equals("catalog"))
					{
						catalogDirectory = filename;
						catalogDirectoryLabel.setText(filename);
					}					
					else if (e.getActionCommand().equals("backup"))
					{
						annotationsBackupDirectory = filename;
						annotationsBackupDirectoryLabel.setText(filename);
					}
				}
				catch(Exception ex)
				{
					Utils.displayError(ex);
				}
			}
		}
	}
	///END ACTIONLISTENER	
	
	public String getError()
	{
		return error;
	}
}
