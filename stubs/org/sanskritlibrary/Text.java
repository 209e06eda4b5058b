// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary;

/**
 * One entry of a catalog tab: a bookmark or comment (its text in ref) or a text file (its name in
 * ref; isVirtual for a virtual file).
 */
public class Text {
  public enum Type { Bookmark, Comment, TextRef, Unknown }

  public Type type;
  public String ref;
  public boolean isVirtual;

  public Text(Type type, String ref, boolean isVirtual) {
    this.type = type;
    this.ref = ref;
    this.isVirtual = isVirtual;
  }
}
