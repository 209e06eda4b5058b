package sita;

import java.awt.Toolkit;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/*
 * Associates a keyboard accelerator with an AbstractAction.  Used to support
 * keyboard accelerators for menu items and other components.
 */
public class AcceleratorMap {
	public KeyStroke k;
	public AbstractAction action;
	
	public AcceleratorMap(int vk, AbstractAction action) {
		// Combines the key with the platform's menu shortcut modifier, such as Ctrl on Windows or
		// Command on macOS.
		k = KeyStroke.getKeyStroke(vk,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		this.action = action;
	}
}
