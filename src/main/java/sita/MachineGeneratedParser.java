package sita;

import java.awt.Color;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.sanskritlibrary.IOAssistance;
import org.sanskritlibrary.SAXParser;
import org.sanskritlibrary.SAXParserHandler;
import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * This class parses the file <code>machineGenerated.xml</code>
 * and writes it back.
 */
public class MachineGeneratedParser implements SAXParserHandler {
  /**
   * Empty until a defaults element is read, so a file without one still has defaults to add to
   * and write.
   */
  private Hashtable<String, DefaultInfo> defaults = new Hashtable<String, DefaultInfo>();
  private Hashtable<String, ArrayList<OffsetInfo>> virtualFileOffsets = new Hashtable<String, ArrayList<OffsetInfo>>();
  private ArrayList<OffsetInfo> virtualFile = null;
  private Locator locator;
  private SAXParser sp;
  private String filename;
  private String virtualFilename;
  private String manuscriptRootDirectory = "";
  private String annotationsBackupDirectory = "";
  private String catalogDirectory = "";
  private String textDirectory = "";
  private String currentElement = null;
  /**
   * Type of the open directory element, which decides which path characters() extends.
   */
  private String currentDirectoryType = null;

  /**
   * Construct the MachineGeneratedParser object from the named file.
   * The file is parsed with a SAXParser that reports to this handler.
   * Errors are displayed and then thrown again.
   *
   * @param filename  the file name and path of machineGenerated.xml
   * @throws Exception such as FileNotFoundException or SAXException
   */
  public MachineGeneratedParser(String filename) throws Exception {
    // Parsing happens here, and any failure is shown to the user before being rethrown.
    try {
      this.filename = filename;
      sp = new SAXParser(this);
      sp.parse(filename);
    } catch (Exception ex) {
      Utils.displayError(ex);
      throw ex;
    }
  }

  /**
   * Does nothing; the parsing is done in the constructor.
   */
  public void parse() {
  }

  public Hashtable<String, DefaultInfo> getDefaults() {
    return defaults;
  }

  public Hashtable<String, ArrayList<OffsetInfo>> getVirtualFileOffsets() {
    return virtualFileOffsets;
  }

  public void setVirtualFileOffsets(
    Hashtable<String, ArrayList<OffsetInfo>> virtualFileOffsets) {
    this.virtualFileOffsets = virtualFileOffsets;
  }

  /**
   * Accessors for manuscript root directory.
   */

  public void setManuscriptRootDirectory(String manuscriptRootDirectory) {
    this.manuscriptRootDirectory = manuscriptRootDirectory;
  }

  /**
   * Substitutes "?" for a null path.
   */
  public String getManuscriptRootDirectory() {
    return (manuscriptRootDirectory == null ? "?" : manuscriptRootDirectory);
  }

  /**
   * Accessors for annotations backup directory.
   */

  public void setAnnotationsBackupDirectory(String annotationsBackupDirectory) {
    this.annotationsBackupDirectory = annotationsBackupDirectory;
  }

  public String getAnnotationsBackupDirectory() {
    return (annotationsBackupDirectory == null ? "?" : annotationsBackupDirectory);
  }

  /**
   * Accessors for catalog entry directory.
   */

  public void setCatalogDirectory(String catalogDirectory) {
    this.catalogDirectory = catalogDirectory;
  }

  public String getCatalogDirectory() {
    return catalogDirectory;
  }

  /**
   * Accessors for text directory.
   */

  public void setTextDirectory(String textDirectory)
          throws Exception {
    this.textDirectory = textDirectory;
  }

  public String getTextDirectory() {
    return textDirectory;
  }

  /**
   * Throw exception for warnings.
   *
   * @param exception  the exception
   * @throws org.xml.sax.SAXException if any needed additional reporting
   */
  public void warning(SAXParseException exception) throws SAXException {
    // Warnings and recoverable errors also abort parsing, through this unchecked exception.
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Throw exception for errors.
   *
   * @param exception  the exception
   * @throws SAXException if any needed additional reporting
   */
  public void error(SAXParseException exception) throws SAXException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  /**
   * Throw exception for fatal errors.
   *
   * @param exception  the exception
   * @throws SAXException if any needed additional reporting
   */
  public void fatalError(SAXParseException exception) throws SAXException {
    throw exception;
  }

  /**
   * Receive a Locator object for document events.
   *
   * @param locator  object that can return the location
   */
  public void setDocumentLocator(Locator locator) {
    this.locator = locator;
  }

  /**
   * Receive notification of the beginning of the document.
   *
   * @throws org.xml.sax.SAXException if any needed additional reporting
   */
  public void startDocument() throws SAXException {
  }

  /**
   * Receive notification of the end of the document.
   *
   * @throws org.xml.sax.SAXException if any needed additional reporting
   */
  public void endDocument() throws SAXException {
  }

  /**
   * Begin the scope of a prefix-URI Namespace mapping.
   *
   * @param prefix  The Namespace prefix being declared.
   * @param uri  The Namespace URI the prefix is mapped to.
   * @throws SAXException  The client may throw an exception during processing.
   */
  public void startPrefixMapping(String prefix, String uri) throws SAXException {

  }

  /**
   * End the scope of a prefix-URI Namespace mapping.
   *
   * @param prefix  The prefix that was being mapping.
   * @throws SAXException  The client may throw an exception during processing.
   */
  public void endPrefixMapping(String prefix) throws SAXException {
  }

  /**
   * Handle element start.
   *
   * @param uri  the URI
   * @param localName  the local name
   * @param qName  the qualified name
   * @param atts  attributes for the elements
   * @throws org.xml.sax.SAXException if any needed additional reporting
   */
  public void startElement(String uri, String localName, String qName, Attributes atts)
    throws SAXException {

    // Tracked so that characters() collects text only inside directory elements.
    currentElement = qName;
    if (qName.equals("directory")) {
      currentDirectoryType = atts.getValue("type");
      if (currentDirectoryType == null) {
        msg("directory element needs a type attribute");
      }
    }

    if (qName.equals("defaults")) {
      // A second defaults element would discard the entries read before it.
      defaults = new Hashtable<String, DefaultInfo>();
    } else if (qName.equals("default")) {
      // Only name is required. The defaults are divider 0.5, red, width 500, '|' and font size 12.
      String value = atts.getValue("name");
      if (value == null) {
        throw new SAXException("default needs a name attribute");
      }
      String name = value;
      value = atts.getValue("divider");
      double divider = 0.5;
      if (value != null) {
        divider = Double.parseDouble(value);
      }
      value = atts.getValue("pointColor");
      Color pointColor = Color.red;
      if (value != null) {
        // Read as a signed decimal, as written by getRGB in toXML. For example, -65536 is red.
        pointColor = new Color(Integer.parseInt(value));
      }
      value = atts.getValue("width");
      int width = 500;
      if (value != null) {
        width = Integer.parseInt(value);
      }
      value = atts.getValue("orient");
      char orientation = '|';
      if (value != null) {
        // Only the first character of orient is used.
        orientation = value.charAt(0);
      }
      int fontsize = 12;
      value = atts.getValue("fontsize");
      if (value != null) {
        fontsize = Integer.parseInt(value);
      }
      String oldEncoding = null;
      value = atts.getValue("oldEncoding");
      if (value != null) {
        oldEncoding = value;
      }
      String newEncoding = null;
      value = atts.getValue("newEncoding");
      if (value != null) {
        newEncoding = value;
      }
      DefaultInfo di = new DefaultInfo(name, divider, pointColor, width, orientation, fontsize);
      if (oldEncoding != null) {
        di.setOldEncoding(oldEncoding);
      }
      if (newEncoding != null) {
        di.setNewEncoding(newEncoding);
      }
      // A repeated name replaces the earlier entry.
      defaults.put(name, di);
    } else if (qName.equals("virtualFile")) {
      virtualFile = new ArrayList<OffsetInfo>();
      if (atts.getValue("name") != null) {
        virtualFilename = atts.getValue("name");
      } else {
        msg("a virtualFile element is missing a name attribute");
      }
    } else if (qName.equals("segment")) {
      // tabStart must be an integer. If text is present, textStart and textEnd must be integers
      // too. Any exception here, including a segment outside a virtualFile, ends parsing with the
      // message below.
      try {
        OffsetInfo oi = new OffsetInfo(Integer.parseInt(atts.getValue("tabStart")));
        virtualFile.add(oi);
        if (atts.getValue("text") != null) {
          oi.sourceFile = atts.getValue("text");
          oi.startLineInSourceFile = Integer.parseInt(atts.getValue("textStart"));
          oi.endLineInSourceFile = Integer.parseInt(atts.getValue("textEnd"));
        }
      } catch (Exception ex) {
        msg("start attribute of segment element must be an integer");
      }
    }
  }

  /**
   * Handle end-of element.
   *
   * @param uri  the URI
   * @param localName  the local name
   * @param qName  the qualified name
   * @throws org.xml.sax.SAXException if any needed additional reporting
   */
  public void endElement(String uri, String localName, String qName)
    throws SAXException {
    // Cleared so that text after a closing tag is not appended to a path.
    currentElement = null;
    if (qName.equals("virtualFile")) {
      // A repeated virtualFile name replaces the earlier list.
      virtualFileOffsets.put(virtualFilename, virtualFile);
      virtualFile = null;
    }
  }

  /**
   * Receive contents of an element.
   *
   * @param ch  the character array feature for the text information
   * @param start  where to start
   * @param length  how long to go
   * @throws org.xml.sax.SAXException if any needed additional reporting
   */
  public void characters(char[] ch, int start, int length) throws SAXException {
    // The parser may deliver text in several pieces, so each piece is appended. Whitespace inside
    // a directory element becomes part of the path, and unknown types are ignored.
    String content = new String(ch, start, length);
    if (currentElement != null && currentElement.equals("directory")) {
      if (currentDirectoryType.equals("manuscripts")) {
        manuscriptRootDirectory = manuscriptRootDirectory + content;
      } else if (currentDirectoryType.equals("catalog")) {
        catalogDirectory = catalogDirectory + content;
      } else if (currentDirectoryType.equals("texts")) {
        textDirectory = textDirectory + content;
      } else if (currentDirectoryType.equals("backup")) {
        annotationsBackupDirectory = annotationsBackupDirectory + content;
      }
    }
  }

  /**
   * Handle an error while parsing the file.
   * The error message is constructed from the current line and column
   * numbers and the given text.
   *
   * @param text  the text of the error
   * @throws SAXException always, with the location and the text as the message
   */
  public void msg(String text) throws SAXException {
    // The location is line.column, for example "In machineGenerated.xml, 12.5 ...".
    throw new SAXException(String.format("In machineGenerated.xml, %d.%d %s",
            locator.getLineNumber(), locator.getColumnNumber(), text));
  }

  /**
   * Escape the characters that would break an XML attribute or element text.
   */
  static String escape(String s) {
    // Attributes are written in single quotes, so the apostrophe is escaped and the double quote
    // is not.
    if (s == null) {
      return null;
    }
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
  }

  /**
   * Write the internal state as an XML file.
   *
   * @throws Exception if there is a problem writing the file
   */
  public void toXML() throws Exception {
    // Rewrites the whole file. Hashtable enumeration order is not defined, so entries may come out
    // in a different order than they were read.
    try (FileWriter fw = IOAssistance.openUncachedWriter(filename)) {
      fw.write(
        "<!-- This file is machine-generated. Any changes you make to it will be lost. -->\n");
      fw.write("<machineGenerated>\n");
      // A null path passes through escape as null, and %s writes the text "null".
      fw.write(String.format("\t<directory type='manuscripts'>%s</directory>\n", escape(manuscriptRootDirectory)));
      fw.write(String.format("\t<directory type='catalog'>%s</directory>\n", escape(catalogDirectory)));
      fw.write(String.format("\t<directory type='texts'>%s</directory>\n", escape(textDirectory)));
      fw.write(String.format("\t<directory type='backup'>%s</directory>\n", escape(annotationsBackupDirectory)));
      fw.write("\t<virtualFiles>\n");
      Enumeration<String> en = virtualFileOffsets.keys();
      while (en.hasMoreElements()) {
        String key = en.nextElement();
        fw.write(String.format("\t\t<virtualFile name='%s'>\n", escape(key)));
        ArrayList<OffsetInfo> segments = virtualFileOffsets.get(key);
        for (OffsetInfo segment : segments) {
          // Segments without a source file keep only tabStart, matching what the parser accepts.
          fw.write(String.format("\t\t\t<segment tabStart='%d'", segment.offsetInVirtualFile));
          if (segment.sourceFile != null) {
            fw.write(String.format(" text='%s' textStart='%d' textEnd='%d'",
              escape(segment.sourceFile), segment.startLineInSourceFile, segment.endLineInSourceFile));
          }
          fw.write("/>\n");
        }
        fw.write("\t\t</virtualFile>\n");
      }
      fw.write("\t</virtualFiles>\n");
      fw.write("\t<defaults>\n");
      Enumeration<String> e = defaults.keys();
      while (e.hasMoreElements()) {
        String name = e.nextElement();
        DefaultInfo di = defaults.get(name);
        // Null encodings are left out, which leaves the separating spaces before "/>".
        String newEncoding = di.newEncoding;
        if (newEncoding != null) {
          newEncoding = String.format("newEncoding='%s'", escape(newEncoding));
        } else {
          newEncoding = "";
        }
        String oldEncoding = di.oldEncoding;
        if (oldEncoding != null) {
          oldEncoding = String.format("oldEncoding='%s'", escape(oldEncoding));
        } else {
          oldEncoding = "";
        }
        fw.write(
          String.format("\t\t<default name='%s' divider='%s' pointColor='%d' width='%d' orient='%c' fontsize='%d' %s %s/>\n",
          escape(name),
            Double.toString(di.divider),
          di.pointColor.getRGB(), di.resolvedWidth,
          di.orientation, di.fontsize,
          oldEncoding, newEncoding));
      }
      fw.write("\t</defaults>\n");
      fw.write("</machineGenerated>\n");
    }
  }
}
