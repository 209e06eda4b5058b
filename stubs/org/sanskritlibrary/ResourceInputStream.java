// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary;

/**
 * Where transcoder resources come from. This stand-in's transcoder needs none.
 */
public interface ResourceInputStream {
}
