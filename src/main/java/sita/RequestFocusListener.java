package sita;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Gives its component the focus each time the component is shown in a window.
 */
public class RequestFocusListener implements AncestorListener {
  @Override
  public void ancestorAdded(AncestorEvent e) {
    e.getComponent().requestFocusInWindow();
  }

  @Override
  public void ancestorRemoved(AncestorEvent e) {
  }

  @Override
  public void ancestorMoved(AncestorEvent e) {
  }
}
