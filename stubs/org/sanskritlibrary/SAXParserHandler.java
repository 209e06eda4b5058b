// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.ErrorHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Receives the events of a SAXParser. Each method has a default that does what
 * org.xml.sax.helpers.DefaultHandler does: nothing, except that fatal errors are thrown.
 */
public interface SAXParserHandler extends ContentHandler, ErrorHandler {
  default void setDocumentLocator(Locator locator) {}
  default void startDocument() throws SAXException {}
  default void endDocument() throws SAXException {}
  default void startPrefixMapping(String prefix, String uri) throws SAXException {}
  default void endPrefixMapping(String prefix) throws SAXException {}
  default void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {}
  default void endElement(String uri, String localName, String qName) throws SAXException {}
  default void characters(char[] ch, int start, int length) throws SAXException {}
  default void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {}
  default void processingInstruction(String target, String data) throws SAXException {}
  default void skippedEntity(String name) throws SAXException {}
  default void warning(SAXParseException exception) throws SAXException {}
  default void error(SAXParseException exception) throws SAXException {}
  default void fatalError(SAXParseException exception) throws SAXException {
    throw exception;
  }
}
