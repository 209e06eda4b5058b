// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary;

/**
 * A transcoder's finite-state machine, kept in the caller's cache. This stand-in's transcoder is
 * table-driven (webservice.WebServices) and builds none.
 */
public class FSM {
}
