// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary;

public class TextFormatter {
  /**
   * The number zero-padded to the width, e.g. intToString(7, 3) gives "007".
   */
  public static String intToString(int n, int width) {
    return String.format("%0" + width + "d", n);
  }
}
