/*
 * Compares the manuscript annotations against a backup directory and lists the pages whose
 * annotations differ, in a non-modal dialog that stays on top. The Diff button asks the
 * application state to build its differences summary and fills the list with one row per entry.
 * Selecting a row saves the annotater's state, opens that page's image and reports which
 * annotations differ. The Change button picks a new backup root directory. The ignoreValueChanged
 * and lastResultSelected fields are shared by the list listener and the button handlers, so
 * selection events raised while the dialog clears or refills the list are ignored.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class DifferencesDialog extends JDialog
                           implements ListSelectionListener, ActionListener
{
  /**
   * Holds the last directory picked with the Change button; it is also passed on to the
   * application state.
   */
  String annotationsBackupDirectory = null;
  /**
   * Shared by every addButton call, and each call overwrites only the fields it sets, so values
   * such as fill, anchor and weightx carry over from row to row.
   */
  GridBagConstraints c = new GridBagConstraints();
  JLabel backupManuscriptDirectoryLabel;
  ApplicationState appstate;
  JButton okayButton;
  JButton cancelButton;
  JButton diffButton;
  JList resultsList;
  DefaultListModel resultsListModel;
  JScrollPane resultsListScrollPane;
  JLabel messageLabel;
  /**
   * True while the dialog itself changes the list or loads a page, so valueChanged ignores the
   * selection events this raises.
   */
  boolean ignoreValueChanged = false;
  /**
   * Index of the row last loaded, or -1 for none, so the next selection counts as new whatever its
   * row.
   */
  int lastResultSelected = -1;
  String error;
  /**
   * Set by display and passed to generateDifferencesSummary on each Diff.
   */
  boolean currentManuscriptOnly;

  
  public DifferencesDialog(ApplicationState appstate)
  {
    this.appstate = appstate;
    Utils.setEscapeKeyListener(this);

    setLayout(new BorderLayout());
    add(createButtonPanel(), BorderLayout.NORTH);
    add(createListPanel(), BorderLayout.CENTER);
    add(createButtonPanel02(), BorderLayout.SOUTH);

    setModal(false);
    setAlwaysOnTop(true);
    
    
    this.setBounds(0, 0, 800, 250);
    setTitle("Configuration");                     
    
    Utils.upperRightScreen(this);
  }
  
  public void display(boolean currentManuscriptOnly)
  {
    // Set before clearing, because clearing the model and the selection fires valueChanged.
    ignoreValueChanged = true;
    lastResultSelected = -1;
    this.currentManuscriptOnly = currentManuscriptOnly;
    resultsListModel.clear(); 
    resultsList.clearSelection();    
    messageLabel.setText("");
    setVisible(true);
    ignoreValueChanged = false;    
  }

  private JPanel createListPanel()
  {
    JPanel panel = new JPanel();

    panel.setLayout(new BorderLayout());
   
    // Each row is an entry's filename, with "-" appended when that entry records deleted
    // annotations.
    resultsListModel = new DefaultListModel<>();
    resultsList = new JList(resultsListModel);
    resultsList.addListSelectionListener(this);
    resultsList.setVisibleRowCount(10);    
    resultsListScrollPane = new JScrollPane(resultsList);

    resultsListScrollPane.setPreferredSize(new Dimension(140, 200));
    resultsListScrollPane.setVerticalScrollBarPolicy(
                                      JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);


    panel.add(resultsListScrollPane, BorderLayout.CENTER);
    
    messageLabel = new JLabel();
    messageLabel.setPreferredSize(new Dimension(300, 40));
    panel.add(messageLabel, BorderLayout.SOUTH);
    
    return panel;
  }

  private JPanel createButtonPanel02()
  {
    JPanel panel = new JPanel();   
    panel.setLayout(new GridBagLayout());
    GridBagConstraints cs = new GridBagConstraints();

    // All three buttons share row 0 of the grid, in columns 0 to 2.
    diffButton = new JButton("Diff");
    diffButton.addActionListener(this);
    diffButton.setActionCommand("diff");
    cs.gridx=0;
    cs.gridy=0;
    panel.add(diffButton, cs);


    okayButton = new JButton("OK");
    okayButton.addActionListener(this);
    okayButton.setActionCommand("okay");
    cs.gridx=1;
    panel.add(okayButton, cs);
    
    cancelButton = new JButton("Cancel");
    cancelButton.addActionListener(this);
    cancelButton.setActionCommand("cancel");
    cs.gridx = 2;

    
    // Pressing Enter in the dialog runs Diff.
    this.getRootPane().setDefaultButton(diffButton);    

    panel.add(cancelButton, cs);
    return panel;
  }

  private JPanel createButtonPanel()
  {
    JPanel panel = new JPanel();    
    panel.setLayout(new GridBagLayout());
    
    backupManuscriptDirectoryLabel =
                          addButton(panel, 1,
                                    "Backup manuscript directory",
                                    appstate.getBackupManuscriptRootDirectory(),
                                    "backup");

    return panel;
  }
  
  /**
   * Adds a row with a label, its value and a "Change" button; returns the
   * value label.
   */
  private JLabel addButton(JPanel panel, int row, String type, String value,
                                                         String actionCommand)
  {

    JLabel lblType = new JLabel(type);
    lblType.setHorizontalAlignment(SwingConstants.LEFT);
 
    JLabel lblValue = new JLabel(value);
    lblValue.setHorizontalAlignment(SwingConstants.LEFT);
    // The 400-pixel minimum width keeps long directory paths readable in column 1.
    lblValue.setMinimumSize(new Dimension(400, 20));

    JButton b = new JButton("Change");
    b.setMinimumSize(new Dimension(95, 20));
    b.addActionListener(this);
    // No branch of actionPerformed tests for this command, so it reaches the final else, which
    // handles the Change button.
    b.setActionCommand(actionCommand);
    
    // Lays out the type label in column 0 and the value in column 1, both with 20 pixels of
    // internal padding, then resets the padding to 0 before adding the button in column 2.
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

    return(lblValue);
  }
  
  /**
   * Displays the corresponding manuscript annotation. 
   */
  public void valueChanged(ListSelectionEvent e)
  {
    if(ignoreValueChanged)
      return;

    // Clicks and keystrokes can report the same row twice; a repeat of the row last loaded is
    // skipped.
    int idx = resultsList.getSelectedIndex();
    if (idx == lastResultSelected) // avoid duplicate events from mouse and key
      return;
    
    lastResultSelected = idx;
    // A ctrl-click on the selected row leaves no row selected: there is nothing to load.
    if (idx == -1)
      return;
    Utils.displayWaitCursor(this);    
    
    // Guards against the selection events that loading the page could raise.
    ignoreValueChanged = true;

    // Saves the annotater's current state before it switches to another page.
    appstate.getAnnotater().saveState();
    try
    {
      StringBuilder sb = new StringBuilder();
      // Row idx matches entry idx, because Diff adds the rows in the order of the summary.
      VerseAnnotationCollection vac = appstate.differencesSummary.get(idx);
      int numAnnotations = vac.annotationNumbers.size();
      
      // a negative first entry holds the number of deleted annotations
      boolean annotationDeleted = vac.annotationNumbers.get(0) < 0;
      String rootDirectory = appstate.getManuscriptRootDirectory();
      String lastManuscript = appstate.getLastManuscript();
  
      // Removes the "-" that Diff appended, leaving the bare filename; for example "p012-" becomes
      // "p012".
      String lastPage = (String)resultsList.getSelectedValue();
      if(annotationDeleted)
        lastPage = lastPage.substring(0,lastPage.length()-1);
      
      String pageName = appstate.getImageFilename(lastManuscript, 
                                                  lastPage+".jpg");
      String imagefile =
             String.format("%s/%s/%s", rootDirectory, lastManuscript, pageName);
  
      appstate.getAnnotater().setCurrentPage(appstate.getLastManuscript(), 
                                                         lastPage);

      String delim = "";
      
      // The negative count is not an annotation number. For example, [-2, 0, 3] gives a count of 2
      // and the message "see annotations 1, 4 (2 annotation(s) deleted)".
      if(annotationDeleted)
        numAnnotations--;
      
      if (numAnnotations == 1)
        sb.append("see annotation ");
      else if (numAnnotations > 1)
        sb.append("see annotations ");
      
      for(int annotationNumber : vac.annotationNumbers)
      {
        if(annotationNumber >= 0)
        {
          // Annotation numbers are stored from 0 and shown from 1.
          sb.append(String.format("%s%d", delim, annotationNumber+1));
          delim = ", ";
        }
      }
      
      if(annotationDeleted)
        sb.append(String.format(" (%d annotation(s) deleted)",
                                         -vac.annotationNumbers.get(0)));
      
      messageLabel.setText(sb.toString());

      // Moves to the first real annotation number, which is at index 1 when index 0 holds the
      // deleted count.
      if(numAnnotations > 0)
        appstate.setMoveToAnnotationNumber
           (vac.annotationNumbers.get(annotationDeleted ? 1 : 0));
          
      appstate.getAnnotater().displayManuscript(imagefile);      
      appstate.getAnnotater().bringToFront();
          
    }
    catch(Exception ex)
    {
      // After an error the cursor and the flag are still restored below, so the list stays usable.
      Utils.displayError(ex);
    }
    
    Utils.displayDefaultCursor(this);        
    ignoreValueChanged = false;
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
   // OK and Cancel both just hide the dialog; the list and the message stay until the next display
   // call.
   if(e.getActionCommand().equals("okay"))
   {
     try
     {
       setVisible(false);
     }
     catch(Exception ex)
     {
       Utils.displayError(ex);
     }
   }
   else if(e.getActionCommand().equals("cancel"))
   {
     setVisible(false);
   }
   else if(e.getActionCommand().equals("diff"))
   {
     try
     {
       ignoreValueChanged = true;
       // The rows are new, so the first pick, whatever its row, is no repeat.
       lastResultSelected = -1;
       // Clearing the model fires selection events, which ignoreValueChanged suppresses.
       resultsListModel.clear();
       appstate.generateDifferencesSummary(currentManuscriptOnly);
       // A null summary is reported as a missing backup directory.
       if(appstate.differencesSummary != null)
       {
        int n = 0;
        for(VerseAnnotationCollection vac : appstate.differencesSummary)
        {
           String missing = "";
           if(vac.annotationNumbers.get(0) < 0)
              missing = "-";
           
           // Rows are added in the summary's order, so a row's index can be used as the summary
           // index in valueChanged.
           resultsListModel.add(n, vac.filename+missing);
           n++;
        }
        
        if(n == 0)
          JOptionPane.showMessageDialog(this, "No differences found");
       }
       else
       {
         String msg = String.format("%s does not exist. You can set it above.",
                                    appstate.getAnnotationsBackupDirectory());
         JOptionPane.showMessageDialog(this, msg);
       }
     }
     catch(Exception ex)
     {
       Utils.displayError(ex);
     }
     // Also after a failed diff, so the list loads pages again.
     ignoreValueChanged = false;
   }
   else // Change button
   {
      String backupDirectory = appstate.getBackupManuscriptRootDirectory();
      
      JFileChooser chooser = new JFileChooser();
      chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      // The chooser opens at the current backup root directory.
      chooser.setCurrentDirectory(new File(backupDirectory));
      int returnVal = chooser.showOpenDialog(this);
      if(returnVal == JFileChooser.APPROVE_OPTION) 
      {      
        String filename = chooser.getSelectedFile().getAbsolutePath();
        try
        {
          annotationsBackupDirectory = filename;
          
          if(annotationsBackupDirectory != null)
            appstate.setBackupManuscriptRootDirectory(annotationsBackupDirectory);
          
          // The label shows the new path only after the application state has been updated without
          // an error.
          appstate.update();
          
          backupManuscriptDirectoryLabel.setText(filename);
        }
        catch(Exception ex)
        {
          Utils.displayError(ex);
        }
      }
   }
  }

  public String getError()
  {
    return(error);
  }
}
