// Small stand-in, written for this project, for the org.sanskritlibrary library, which cannot
// be had here. It holds only the members the project calls.
package org.sanskritlibrary;

import java.io.File;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * Parses an XML file with the JDK's SAX parser, reporting to a SAXParserHandler.
 */
public class SAXParser {
  private final SAXParserHandler handler;

  public SAXParser(SAXParserHandler handler) {
    this.handler = handler;
  }

  public void parse(String filename) throws Exception {
    XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    reader.setContentHandler(handler);
    reader.setErrorHandler(handler);
    reader.parse(new File(filename).toURI().toString());
  }
}
