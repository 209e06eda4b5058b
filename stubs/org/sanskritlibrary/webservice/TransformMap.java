// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary.webservice;

import java.util.Hashtable;

import org.sanskritlibrary.FSM;
import org.sanskritlibrary.ResourceInputStream;

/**
 * A transliteration from one encoding to another, given as "*:from->to" (slp1, deva, roman or
 * telugu). The resources and the cache are not used: WebServices holds the tables.
 */
public class TransformMap {
  final String from;
  final String to;

  public TransformMap(String spec, ResourceInputStream ris, Hashtable<String, FSM[]> cache) {
    String[] ends = spec.substring(spec.indexOf(':') + 1).split("->");
    from = ends[0];
    to = ends[1];
  }
}
