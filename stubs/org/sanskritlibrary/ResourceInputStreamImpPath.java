// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary;

/**
 * Transcoder resources in a folder.
 */
public class ResourceInputStreamImpPath implements ResourceInputStream {
  public String path;

  public ResourceInputStreamImpPath(String path) {
    this.path = path;
  }
}
