// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A java.util.regex pattern matched against a text.
 */
public class Regex {
  private final Matcher matcher;

  public Regex(String text, String pattern) {
    matcher = Pattern.compile(pattern).matcher(text);
  }

  /**
   * Finds the next match in the text.
   */
  public boolean find() {
    return matcher.find();
  }

  /**
   * Starts again on a new text with the same pattern.
   */
  public void reset(String text) {
    matcher.reset(text);
  }

  /**
   * Offset in the text of the given group of the last match.
   */
  public int getOffset(int group) {
    return matcher.start(group);
  }

  public String getGroup(int group) {
    return matcher.group(group);
  }
}
