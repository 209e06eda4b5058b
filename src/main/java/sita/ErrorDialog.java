package sita;

import javax.swing.JDialog;

/*
 * Non-modal, always-on-top dialog used for popup error/status/warning messages.
 */

public class ErrorDialog extends JDialog {

  public ErrorDialog() {

    // Close any of these dialogs when the user presses Escape.
    Utils.setEscapeKeyListener(this);	
	
    // Non-modal, so the main window stays usable while a message shows.
    setModal(false);
    setAlwaysOnTop(true);
  }
}
