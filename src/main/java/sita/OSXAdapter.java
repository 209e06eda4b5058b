package sita;

import java.awt.Desktop;
import java.lang.reflect.Method;

/**
 * Mac OS X application menu support.
 */
public class OSXAdapter {
  /**
   * Makes the application menu's Quit call quit on target. Quitting is cancelled when the call
   * fails (the error is shown) or returns.
   */
  public static void setQuitHandler(Object target, Method quit) {
    Desktop.getDesktop().setQuitHandler((event, response) -> {
      try {
        quit.invoke(target);
      } catch (Exception ex) {
        Utils.displayError(ex);
      }
      response.cancelQuit();
    });
  }
}
