package sita;

import java.awt.Font;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.sanskritlibrary.FSM;
import org.sanskritlibrary.IOAssistance;
import org.sanskritlibrary.Regex;
import org.sanskritlibrary.ResourceInputStream;
import org.sanskritlibrary.ResourceInputStreamImpPath;
import org.sanskritlibrary.TabInfo;
import org.sanskritlibrary.Text;
import org.sanskritlibrary.webservice.TransformMap;
import org.sanskritlibrary.webservice.WebServices;

public final class DigitalTextPage extends AnnotationPanel
{

  String currentDigitalText = null;
  int currentFontsize = 0;
  
  Hashtable<String, FSM [] >fsmh = new Hashtable<>();
  ResourceInputStream ris = new ResourceInputStreamImpPath("transcoders");
  JScrollPane scroller;
  String error = "";

  
  protected String lastSearchedText;

  protected int lastMatchedLine = 0;
  protected int startAnnotation = 0;

  private ArrayList <TextMap> textmap;
  private TextPoint guessNext = null;

  
  public DigitalTextPage(ApplicationState appstate,
                         int rows, int cols,
                         TextSearch query)
  {
    super(appstate, 0, 0, rows, cols);
  }

  //----------------------------------------------------------------------------
  // A new search text collects all matching lines; requestType 0 moves to the
  // next match, 1 to the previous one.
  //----------------------------------------------------------------------------
  public void search(String text, int requestType)
  throws Exception
  {
    if(lastSearchedText == null || !text.equals(lastSearchedText))
    {
      requestType = 0;
      ac.hits.clear();
      lastSearchedText = text;

      TextPoint lastSearchedOffset = ac.getSelectionStart();
      if(!lastSearchedOffset.exists())
      {
        lastSearchedOffset = ac.getTopLine();
      }

      ac.removeMatchHighlights();
      String encoding = appstate.getEncoding();
      if(appstate.getSearchWithSLP1() && !encoding.equals("slp1"))
      {
        String map = String.format("*:slp1->%s", appstate.getEncoding());
        TransformMap tm = new TransformMap(map, ris, fsmh);
        // protect backslashes and brackets from the transcoder
        text = text.replaceAll("\\\\", "\u0001");
        text = text.replaceAll("\\[", "\u0002");
        text = text.replaceAll("\\]", "\u0003");
        text = WebServices.transformString(text, tm);
        text = text.replaceAll("\\[\u0001\\]", "\\\\");
        text = Utils.removeBraces(text, '[');
        text = text.replaceAll("\u0002", "[");
        text = text.replaceAll("\u0003", "]");
      }
        
      Regex re = new Regex("", text);
        
      int numLines = ac.getNumLines();
      for(int i = 0; i < numLines; i++)
      {
        String line = ac.getLineText(i);
        
        re.reset(line);
        if(re.find())
        {
          int idx = re.getOffset(0);
          ac.hits.add(new TextSelection(idx, idx + re.getGroup(0).length() - 1, i));
        }
      }
      
      if(ac.hits.size() == 0)
      {
        // forgotten, so searching the same text again searches again
        lastSearchedText = null;
        Utils.displayWarning("Not found");
        return;        
      }
      ac.currentHit = -1;
    }
    if(requestType == 0)
    {
      if(ac.currentHit == ac.hits.size()-1)
      {
        Utils.displayWarning("At last match");
      }
      else
      {
        ac.currentHit++;
        TextSelection ts = ac.hits.get(ac.currentHit);
        ac.showLine(ts);
        setScroller(ac.getTopLine());
      }
    }
    else if(requestType == 1)
    {      
      if(ac.currentHit == 0)
      {
        Utils.displayWarning("At first match.");
      }
      else
      {
        ac.currentHit--;
        ac.showLine(ac.hits.get(ac.currentHit));
        setScroller(ac.getTopLine());
      }
    }
  }

  private TextPoint nextCharacter(TextPoint last)
  {
    return last;
  }

  private int getLineNumber(TextPoint last)
  {
    return last.row;
  }

  public void setScroller(int line)
  {
    setScroller(new TextPoint(line, 0));
  }
  
  public Point getSelected()
  {
    return null;
  }

  public void loadDigitalText(int tabnum, String encoding)
  throws Exception
  {
    appstate.setCurrentTabNumber(tabnum);
    textmap = new ArrayList<>();
    appstate.setTextMap(textmap);    
    
    TabInfo ti = appstate.getCurrentTabInfo();
    currentFontsize = appstate.getDefaultFontsize();
    
    Font f = new Font("Praja", Font.PLAIN, currentFontsize);
    setPanelFont(f);    
    
    int linenum = 0;
    ArrayList<String> lines = new ArrayList<>();
    int startLine = 0;
    
    // this code generates an array of text marker info to maintain offset 
    // connections between virtual documents and their physical files
    for (Text text: ti.texts)
    {
      TextMap tm = null;
      if(text.isVirtual)
      {
        startLine = linenum;
      }
      else
      {
        tm = new TextMap();
        tm.tabStartrow = linenum;
      }
      
      String ls[] = null;
      
      if(text.type == Text.Type.Bookmark)
      {
        ls = text.ref.split("\n");
        tm.type = Text.Type.Bookmark;
      }
      else if(text.type == Text.Type.Comment)
      {
        ls = text.ref.split("\n");
        tm.type = Text.Type.Comment;
      }
      else
      {
        try
        {
          String filename;
          if(text.isVirtual)
          {
            filename = String.format("%s/virtual/%s.%s", 
                                     appstate.getTextDirectory(),
                                     text.ref,
                                     encoding);
          }
          else
          {
            tm.filename = text.ref;
            tm.type = Text.Type.TextRef;
            filename = String.format("%s/%s.%s", appstate.getTextDirectory(),
                                                 text.ref, encoding);
          }
          if(new File(filename).exists())
          {
            ls = IOAssistance.readEntireFile(filename, new String[0]).split("\n");
          }
          else
          {
            ls = new String[1];
            ls[0] = String.format("%s missing", filename);
          }
        } 
        catch (Exception ex)
        {
          throw ex;
        }
      }

      int fileLineCount = 0;
      for (String l: ls)
      {
        lines.add(l);
        linenum++;
        fileLineCount++;
      }
      
      if(!text.isVirtual)
      {
        tm.tabEndrow = linenum-1; 
        tm.textStartrow = 0;
        tm.textEndrow = fileLineCount-1;
        textmap.add(tm);
      }
      else
      {
        ArrayList<SegmentInfo> sis = appstate.getVirtualFile(text.ref);
        ArrayList<OffsetInfo> offsets = appstate.getOffsets(text.ref);
        if(offsets == null)
        {
          lines.clear();
          lines.add("Need to create virtual files (Files/Create Virtual Files).");
          break;
        }
        int len = sis.size();
        for(int i = 0; i < len; i++)
        {
          SegmentInfo si = sis.get(i);
          
          int last = 0;
          if(i != len-1)
            last = (startLine + offsets.get(i+1).offsetInVirtualFile) - 1;
          else
          {
            last = linenum-1;
          }
          
          tm = new TextMap(si.getType(), si.source, 
                           startLine + offsets.get(i).offsetInVirtualFile, last,
                           offsets.get(i).startLineInSourceFile,
                           offsets.get(i).endLineInSourceFile);
          
          textmap.add(tm);
        }
      }
    }
    
    setText(lines);
  }
  
  public void increaseFontSize()
  {
    Font f = this.getFont();
    int size = f.getSize() + 3;
    appstate.setFontSize(size);
    setPanelFont(new Font(f.getName(), f.getStyle(), size));
  }

  public void decreaseFontSize()
  {
    Font f = this.getFont();
    int size = f.getSize() - 3;
    appstate.setFontSize(size);
    setPanelFont(new Font(f.getName(), f.getStyle(), size));
  }
  
  public void clearAnnotation()
  {
    TextPoint tp = ac.getSelectionEnd();
    ac.removeSelection();
    if(tp.row != -1)
    {
      ac.markEndOfLastAnnotation(guessNext);
      guessNext = guessNextStart(tp);
      ac.markEndOfLastAnnotation(guessNext);
    }
  }
  
  public void clearEndOfPreviousAnnotation()
  {
    ac.markEndOfLastAnnotation(guessNext);
  }

  public TextPoint getEndOfPreviousAnnotation()
  {
    return guessNext;
  }
  
  public TextPoint getStartOfCurrentAnnotation()
  {
    return ac.getStartOfCurrentAnnotation();
  }
  
  public String getError()
  {
    return(error);
  }

  public void display()
  {
    AnnotationInfo ai = appstate.getCurrentAnnotation();    
    if(ai.hasSelectedText())
    {
      ac.highlight(ai.getTextStart(textmap),
                   ai.getTextEnd(textmap));
      vsb.setValue(ac.getTopLine().row);
    }
  }

  private TextPoint guessNextStart(TextPoint tp)
  {
    if(tp.row != -1)
    {
      int row = tp.row;

      int col = tp.col + 1;
      String s = ac.lines.get(row);
      for (int c = col, len = s.length(); c < len; c++)
      {
        if (Character.isWhitespace(s.charAt(c)))
        {
          return new TextPoint(row, c);
        }
      }
      return new TextPoint(row, s.length());
    }
    return(null);
  }
    
  public void saveSelection()
  {
    if(selectionExists())
    {
      appstate.clearTextMarkers();
      generateTextMarkers(getSelectionStart(), getSelectionEnd(), textmap, ac.lines);
    }  
  }
  
  //----------------------------------------------------------------------------
  // Maps the selection in the tab onto text markers in each underlying
  // text file it covers.
  //----------------------------------------------------------------------------
  public void generateTextMarkers(TextPoint annotationStart, TextPoint annotationEnd, 
                                  ArrayList<TextMap> textmap, ArrayList<String> lines)
  {
    int currentTMIndex = 0;
    int startRow = 0;
    int startCol = 0;
    int endRow = 0;
    int endCol = 0;

    int startIndex = -1;
    int endIndex = -1;


    while(startIndex == -1 && currentTMIndex < textmap.size())
    {
      TextMap tm = textmap.get(currentTMIndex);
      if(annotationStart.row <= tm.tabEndrow)
      {
        if(tm.type == Text.Type.TextRef)
        {
          startIndex = currentTMIndex;
          break;
        }
        else
          break;
      }
      currentTMIndex++;
    }
      
    int saveTMIndex = currentTMIndex;
    boolean adjusted = false;
    if(startIndex == -1) 
    {
      currentTMIndex++;
      while(startIndex == -1 && currentTMIndex < textmap.size())
      {
        TextMap tm = textmap.get(currentTMIndex);
        if(tm.type == Text.Type.TextRef)
        {
          startIndex = currentTMIndex;
          adjusted = true;
          break;
        }
        else
          currentTMIndex++;
      }
    }
    if(adjusted)
    {
      // start at the beginning of the first text after the selection start
      annotationStart.row = textmap.get(startIndex).tabStartrow;
      annotationStart.col = 0;
    }
    
    currentTMIndex = saveTMIndex;
    while(endIndex == -1 && currentTMIndex < textmap.size())
    {
      TextMap tm = textmap.get(currentTMIndex);
      if(annotationEnd.row <= tm.tabEndrow)
      {
        if(tm.type == Text.Type.TextRef)
        {
          endIndex = currentTMIndex;
          break;
        }
        else
          break;
      }
      currentTMIndex++;
    }
    
    if(endIndex == -1) 
    {
      currentTMIndex--;
      while(endIndex == -1 && currentTMIndex >= 0)
      {
        TextMap tm = textmap.get(currentTMIndex);
        if(tm.type == Text.Type.TextRef)
        {
          endIndex = currentTMIndex;
          break;
        }
        else
          currentTMIndex--;
      }
    }
    
    if(endIndex == -1 || startIndex == -1 || endIndex < startIndex)
    {
      return;
    }
    
    for(int i = startIndex; i <= endIndex; i++)
    {
      TextMap tm = textmap.get(i);
      if(tm.type == Text.Type.TextRef)
      {            
        if(i == startIndex)
        {
          startRow = fixupRow(annotationStart.row, tm);
          startCol = annotationStart.col;
          if(annotationEnd.row <= tm.tabEndrow)
          {
            endRow = fixupRow(annotationEnd.row, tm);
            endCol = annotationEnd.col;
          }
          else
          {
            endRow = fixupRow(tm.tabEndrow, tm);
            endCol = lines.get(tm.tabEndrow).length() - 1;
          }
        }
        else if(i != endIndex)
        {
          startRow = 0;
          startCol = 0;
          endRow = fixupRow(tm.tabEndrow, tm);
          endCol = lines.get(tm.tabEndrow).length() - 1;
        }
        else
        {
          startRow = 0;
          startCol = 0;
          endRow = fixupRow(annotationEnd.row, tm);
          endCol = annotationEnd.col;
        }
          
        if(startRow < 0 || endRow < 0)
        {
          startRow = startRow + endRow - endRow;
        }
      
        startRow += tm.textStartrow;
        endRow += tm.textStartrow;        

        TextPoint _annotationStart = new TextPoint(startRow, startCol);
        TextPoint _annotationEnd = new TextPoint(endRow, endCol);
        appstate.addTextMarker(tm.filename, _annotationStart, _annotationEnd);
      }
    }    
  }

  private int fixupRow(int row, TextMap tm)
  {
    return(row - tm.tabStartrow);
  }

  public boolean selectionExists()
  {
    TextPoint start = getSelectionStart();
    TextPoint end = getSelectionEnd();
    
    return(start.row != end.row || start.col != end.col);
  }
  
  public TextPoint getSelectionStart()
  {
    return(ac.getSelectionStart());
  }
  
  public TextPoint getSelectionEnd()
  {
    return(ac.getSelectionEnd());
  }
  
  public void setTextFocus()
  {
    SwingUtilities.invokeLater(new Runnable() 
    {  
      @Override
      public void run()
      {
        giveFocus();
      }
    });
  }

  boolean isModificationAllowed()
  {
    boolean rc = true;
    
    if (!appstate.getAllowModification())
    {
      ac.highlight(appstate.getTextStart(textmap),
                   appstate.getTextEnd(textmap));
      appstate.getAnnotater().allowModification();
      ac.highlight(appstate.getTextStart(textmap),
                   appstate.getTextEnd(textmap));        
    }
      
    return(rc); 
  }
}
