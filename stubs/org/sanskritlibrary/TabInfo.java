// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary;

import java.util.ArrayList;

/**
 * A named tab of a catalog entry and the texts shown in it, in order.
 */
public class TabInfo {
  public String name;
  public ArrayList<Text> texts = new ArrayList<>();

  public TabInfo(String name) {
    this.name = name;
  }
}
