/*
 * Places a component in the center with a vertical separator along its left edge, white at first;
 * setColor changes that strip's background to mark the panel.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JSeparator;

public class MarkedPanel extends JPanel {
  JSeparator sep;

  MarkedPanel(Component c) {
    setLayout(new BorderLayout());
    add(c, BorderLayout.CENTER);
    sep = new JSeparator();
    sep.setOrientation(JSeparator.VERTICAL);
    sep.setBackground(Color.white);
    add(sep, BorderLayout.WEST);
  }

  public void setColor(Color c) {
    sep.setBackground(c);
  }
}
