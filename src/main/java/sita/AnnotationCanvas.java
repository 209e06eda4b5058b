package sita;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferStrategy;
import java.util.ArrayList;

/**
 * Shows transcription lines and lets the user mark a range with two clicks or move it with arrow
 * keys. Marks are drawn in XOR mode, so drawing the same mark twice erases it.
 */
public class AnnotationCanvas extends Canvas implements MouseListener,KeyListener,FocusListener {
	private Color xorColor = new Color(0xFF, 0xFF, 0x40);
	private Color xorColorSearch = new Color(0x00, 0xFF, 0xFF);
	private Color xorColorAnnotations = new Color(0xFF, 0xFF, 0x40);
	private Color markerColor = Color.green;
	
	public ArrayList<String> lines;
	private boolean allowMouseClick = false;
	private boolean justGotFocus = false;
	private int currentTopLine;
	private int numLinesInPage;
	private int fontsize;
	private int lineHeight;
	/**
	 * A value of -1 means unset. If startLine is set but endLine is -1, only the left bracket
	 * exists.
	 */
	private int startLine = -1;
	private int startPixelOffset = -1;
	private int startCharIndex = -1;
	private int endLine = -1;
	private int endPixelOffset = -1;
	private int endCharIndex = -1;
	private FontMetrics metrics;
	
	public ArrayList<TextSelection> hits = new ArrayList<TextSelection>();
	public int currentHit = -1;
	
	ApplicationState appstate;
	
	// Position of the end of the last annotation, shown as a marker in the transcription.
	TextPoint endOfLastAnnotation = null;
	
	public AnnotationCanvas(ApplicationState appstate,int x,int y,int width,int height) {
		super();
		
		this.appstate = appstate;
		
		setBounds(x,y,width,height);
		setBackground(Color.white);
		addMouseListener(this);
		addKeyListener(this);
		addFocusListener(this);
		
		metrics = new FontMetrics(getFont()) {};	//need anonymous derived class to instantiate
	}
	
	// This method is needed for double buffering.
	public void addNotify() {
		super.addNotify();
		// Needs the native peer that super.addNotify() creates, so it must come after that call.
		createBufferStrategy(2);
	}
	
	public void setText(ArrayList<String> lines) {
		this.lines = lines;
	}
	
	public void setPanelFont(Font font) {
		setFont(font);
		metrics = new FontMetrics(font) {};	//need anonymous derived class to instantiate
		repaint();
	}
	
	public void setHighlightColor(Color c) {
		xorColor = c;
		repaint();
	}
	
	class CharInfo {
		int pixelOffset;
		int charIndex;
		int charWidth;
		public CharInfo(int pixelOffset,int charIndex,int charWidth) {
			this.pixelOffset = pixelOffset;
			this.charIndex = charIndex;
			this.charWidth = charWidth;
		}
	}
	
	// Draws into the back buffer set up in addNotify() and then shows it.
	public void paint(Graphics g) {
		if (lines!=null) {
			BufferStrategy b = this.getBufferStrategy();
			Graphics bg = b.getDrawGraphics();
			int x = 0;
			int width = this.getWidth();
			int height = this.getHeight();
			bg.clearRect(0,0,width,height);
			bg.setFont(getFont());
			fontsize = getFont().getSize();
			// With a 12-point font, lines are 14 pixels apart and a 420-pixel canvas holds 30
			// lines. The first baseline is at y = fontsize.
			lineHeight = fontsize + 2;
			numLinesInPage = height/lineHeight;
			int y = fontsize;
			int i = currentTopLine;
			if (i>=0) {
				while ((y<height) && (i<lines.size())) {
					bg.drawString(lines.get(i),x,y);
					i++;
					y += getFont().getSize() + 2;
				}
			} else
				System.out.format("Why is currentTopLine<0?\n",i);
			
			highlightSelection(bg,startLine,startCharIndex,endLine,endCharIndex);
				
			xorColor = xorColorSearch;
			for (TextSelection ts: hits) {
				// Hits on lines of the current selection are not highlighted, so the
				// selection color stays visible.
				if ((ts.lineNumber<startLine) || (ts.lineNumber>endLine))
					highlightSelection(bg,ts.lineNumber,ts.start,ts.lineNumber,ts.end);
			}
			xorColor = xorColorAnnotations;
			markEndOfLastAnnotation(bg,endOfLastAnnotation,false);
			
			b.show();
			bg.dispose();
		}
	}
		
	private void highlightSelection(Graphics g,int startRow,int startCol,int endRow,int endCol) {
		if ((startRow==-1) && (endRow==-1))
			return;
		// Skips ranges that lie wholly above or below the visible page.
		if (((endRow!=-1) && (endRow<currentTopLine)) || (startRow>=(currentTopLine+numLinesInPage)))
			return;
		if ((startRow!=-1) && (endRow==-1))
			drawLeftBracket(g);
		else {
			int _start = ((startRow<currentTopLine)? currentTopLine : startRow);
			// Clips the range to the visible lines. Clipped lines are highlighted from their first
			// or to their last character.
			int _end = ((endRow>=(currentTopLine+numLinesInPage))? (currentTopLine+numLinesInPage-1) : endRow);
			for (int i = _start; i <= _end; i++) {
				String line = lines.get(i);
				int x1 = 0;
				int x2 = line.length();
				if (i==_start) {
					if (i==startRow)
						x1 = startCol;
					else
						x1 = 0;
				}
				if ((i==_end) && (i==endRow))
					x2 = endCol;
				highlightSection(g,i,x1,x2);
			}
		}
	}
	
	private void highlightSection(Graphics g,int linenum,int x1,int x2) {
		int startOffset = 0;
		int endOffset = 0;
		
		String line = lines.get(linenum);
		int y = (linenum-currentTopLine)*lineHeight;
		
		if (x1>0)
			startOffset = (int)metrics.getStringBounds(line,0,x1,g).getWidth();
		// x2 is an inclusive index, so the width runs through character x2+1. On "abcdef", x1=2
		// and x2=4 cover "cde".
		if (x2<(line.length()-1))
			endOffset = (int)metrics.getStringBounds(line,0,x2+1,g).getWidth();	
		else
			endOffset = (int)metrics.getStringBounds(line,0,line.length(),g).getWidth();
		g.setXORMode(xorColor);
		
		g.fillRect(startOffset,y,endOffset-startOffset,lineHeight);
		g.setPaintMode();
	}
	
	private void drawLeftBracket(Graphics g) {
		if (startLine>=currentTopLine && startLine<(currentTopLine+numLinesInPage)) {
			g.setXORMode(xorColor);
			int y = startLine-currentTopLine;
			CharInfo ci = getCharInfo(g,startPixelOffset,startLine);
			// Recomputes the start index from the stored pixel offset as a side effect of drawing.
			startCharIndex = ci.charIndex;
			
			g.fillRect(ci.pixelOffset,y*lineHeight+2,ci.charWidth,lineHeight);
			g.setPaintMode();
		}
	}

	public void markEndOfLastAnnotation(TextPoint tp) {
		if (tp!=null) {
			Graphics g = _getGraphics();
			markEndOfLastAnnotation(g,tp,true);
		}
	}
	
	public TextPoint getStartOfCurrentAnnotation() {
		if (startLine!=-1)
			return new TextPoint(startLine,startCharIndex);
		else
			return null;
	}
	
	private void markEndOfLastAnnotation(Graphics g,TextPoint tp,boolean show) {
		if ((tp!=null) && (tp.row>=currentTopLine) && (tp.row<(currentTopLine+numLinesInPage))) {
			char[] chars = lines.get(tp.row).toCharArray();
			Rectangle2D r = metrics.getStringBounds(chars,0,tp.col,g);
			int y = (tp.row-currentTopLine);
			CharInfo ci = getCharInfo(g,(int)r.getWidth(),tp.row);
			
			g.setXORMode(markerColor);
			g.fillRect(ci.pixelOffset,y*lineHeight+2,3,lineHeight);
			g.setPaintMode();
			if (show)
				_show(g);
		} else if (show)
			g.dispose();
		// Remembered, also off the page, so that paint() can draw the marker again.
		if (tp!=null)
			endOfLastAnnotation = tp;
	}
	
	private void drawRightBracket(Graphics g){
		if ((endLine>=currentTopLine) && (endLine<(currentTopLine+numLinesInPage))) {
			g.setXORMode(xorColor);
			int y = (endLine-currentTopLine);
			CharInfo ci = getCharInfo(g,endPixelOffset,endLine);
			endCharIndex = ci.charIndex;
			
			g.fillRect(ci.pixelOffset,y*lineHeight,10,lineHeight);
			g.setPaintMode();
		}
	}
	
	private void removeLeftBracket(Graphics g) {
		drawLeftBracket(g);
		startLine = -1;
		startPixelOffset = -1;
		startCharIndex = -1;
	}
	
	/**
	 * Draws the current highlight once more to XOR it away, and only then clears the fields.
	 */
	private void removeSelection(Graphics g) {
		if (startLine!=-1) {
			highlightSelection(g,startLine,startCharIndex,endLine,endCharIndex);
			startLine = -1;
			startPixelOffset = -1;
			startCharIndex = -1;
			endLine = -1;
			endPixelOffset = -1;
			endCharIndex = -1;
		}
	}
	
	public void removeSelection() {
		Graphics g = _getGraphics();
		removeSelection(g);
		_show(g);
	}
	
	/**
	 * Returns the character whose span contains pixel x. Past the line end it returns the last
	 * index with a width of 10, and -1 for an empty line. Widths are cut to whole pixels as the
	 * stored offsets are, so the offset of a character gives that character back.
	 */
	private CharInfo getCharInfo(Graphics g,int x,int y) {
		String line = lines.get(y);
		char[] chars = line.toCharArray();
		Rectangle2D rect = null;
		int prevWidth = 0;
		for (int i = 0 ; i < chars.length;i++) {
			rect = metrics.getStringBounds(chars,0,i,g);
			if ((int)rect.getWidth()>x) {
				return new CharInfo(prevWidth,i-1,(int)rect.getWidth()-prevWidth);
			}
			prevWidth = (int)rect.getWidth();
		}
		return new CharInfo(prevWidth,chars.length-1,10);
	}
	
	/**
	 * idx must be less than the line length. 0 and the -1 of an empty line give 0.
	 */
	private int getPixelOffsetFromIndex(Graphics g,int y,int idx) {
		if (idx<=0)
			return 0;
		String line = lines.get(y);
		Rectangle2D rect = null;
		if (idx<line.length())
			rect = metrics.getStringBounds(line.substring(0,idx),g);
		else
			System.out.format("%s: %d\n",line,idx);	
		return (int)rect.getWidth();
	}
	
	/**
	 * Picks whichever character boundary is closer to x. It returns 0 inside the first two
	 * characters and len-1 past the end.
	 */
	private int getNearestCharToPixel(Graphics g,int y,int x) {
		String line = lines.get(y);
		Rectangle2D rect = null;
		int len = line.length();
		int prevOffset = -1;
		int width = 0;
		for (int i = 1;i < len;i++) {
			rect = metrics.getStringBounds(line.substring(0,i+1),g);
			width = (int)rect.getWidth();
			if (width>x) {
				if (prevOffset==-1)
					return 0;
				else {
					if (x-prevOffset>(width-x))
						return i;
					else
						return i-1;
				}
			}
			prevOffset = width;
		}
		return len-1;
	}
	
	/**
	 * In these helpers, true selects the start fields and false the end fields.
	 */
	private int getIndex(boolean drawLeft) {
		if (drawLeft)
			return startCharIndex;
		else
			return endCharIndex;
	}

	private void setIndex(boolean drawLeft,int idx) {
		if (drawLeft)
			startCharIndex = idx;
		else
			endCharIndex = idx;
	}

	private void incIndex(boolean drawLeft,int inc) {
		if (drawLeft)
			startCharIndex += inc;
		else
			endCharIndex += inc;
	}
	
	private int getPixelOffset(boolean drawLeft) {
		if (drawLeft)
			return startPixelOffset;
		else
			return endPixelOffset;
	}

	private void setPixelOffset(boolean drawLeft,int pixelOffset) {
		if (drawLeft)
			startPixelOffset = pixelOffset;
		else
			endPixelOffset = pixelOffset;
	}

	private int getLine(boolean drawLeft) {
		if (drawLeft)
			return startLine;
		else
			return endLine;
	}

	//for paging
	
	public String getLineText(int n) {
		if ((n>=0) && (n<lines.size()))
			return lines.get(n);
		else
			return null;
	}

	public void showLine(TextSelection ts) {
		makeLineViewable(ts.lineNumber,true);
		repaint();
	}
	
	public void removeMatchHighlights() {
		hits.clear();
		repaint();
	}
	
	public int getNumLines() {
		return lines.size();
	}
	
	private void incLine(boolean drawLeft,int inc) {
		if (drawLeft)
			startLine += inc;
		else
			endLine += inc;
	}
	
	public void setCurrentTopLine(int line) {
		currentTopLine = line;
		repaint();
	}

	public int nextPage() {
		currentTopLine += numLinesInPage;
		// Clamps so that the last line stays at the top of the page.
		if (currentTopLine>(lines.size()-1))
			currentTopLine = lines.size()-1;
		repaint();
		return currentTopLine;
	}

	public int prevPage() {
		currentTopLine -= numLinesInPage;
		if (currentTopLine<0)
			currentTopLine = 0;
		repaint();
		return currentTopLine;
	}

	public void mouseClicked(MouseEvent e) {
		if (appstate.getReviewOnly()) {
			Utils.displayReviewOnlyWarning();
			return;
		}
		// The click that gives the canvas focus is ignored unless setAllowMouseClick ran first.
		if (justGotFocus) {
			justGotFocus = false;
			return;
		}
		// For example, y=50 with 14-pixel lines gives row currentTopLine+3.
		int n = currentTopLine + (e.getY()/lineHeight);
		// A click below the last line selects nothing.
		if (n>=lines.size())
			return;
		Graphics g = null;
		for (int pass=0;pass<2;pass++) {	//a second pass is needed when a click replaces the end of an existing selection
			if (startLine==-1) {
				startLine = n;
				startPixelOffset = e.getX();
				if (g==null)
					g = _getGraphics();
				drawLeftBracket(g);
				break;
			} else if (endLine==-1) {
				endLine = n;
				endPixelOffset = e.getX();
				if (g==null)
					g = _getGraphics();
				CharInfo ci = getCharInfo(g,endPixelOffset,endLine);
				endCharIndex = ci.charIndex;
	
				// A second click on the start character cancels the whole selection.
				if ((startLine==endLine) && (startCharIndex==endCharIndex)) {
					removeLeftBracket(g);
					endLine = -1;
					endPixelOffset = -1;
					endCharIndex = -1;
				} else {
					// Drawing the left bracket again erases it before the range is drawn. On the
					// second pass the old highlight has already been erased, so no bracket is on
					// screen.
					if (pass==0)
						drawLeftBracket(g);
					highlightSelection(g,startLine,startCharIndex,endLine,endCharIndex);
				}
				break;
			} else {
				g = _getGraphics();
				// If the third click lands on the start character, it removes the selection.
				if ((n==startLine)) {
					CharInfo ci = getCharInfo(g,e.getX(),startLine);
					if (ci.charIndex==startCharIndex) {
						removeSelection(g);
						break;
					}
				}
				highlightSelection(g,startLine,startCharIndex,endLine,endCharIndex);
				// Otherwise the old range is erased and the end is cleared, so the next pass takes
				// this click as the new end.
				endLine = -1;
				continue;
			}
		}
		if (g!=null)
			_show(g);
	}
	
	private Graphics _getGraphics() {
		BufferStrategy b = this.getBufferStrategy();
		Graphics g = b.getDrawGraphics();
		return g;
	}
	
	private void _show(Graphics g) {
		BufferStrategy b = this.getBufferStrategy();
		b.show();
		g.dispose();
	}
	
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void keyTyped(KeyEvent e) {}
	
	public void keyPressed(KeyEvent e) {
		// Keys do nothing until at least a left bracket exists.
		if ((startLine==-1) && (endLine==-1))
			return;
		if (appstate.getReviewOnly()) {
			Utils.displayReviewOnlyWarning();
			return;
		}
		Graphics g = null;
		try {
			int kc = e.getKeyCode();
			if ((kc==KeyEvent.VK_DELETE) || (kc==KeyEvent.VK_BACK_SPACE)) {
				// Remove the selection (or just the left bracket, if there's no selection).
				g = _getGraphics();
				if (endLine==-1)
					removeLeftBracket(g);
				else
					removeSelection(g);
			} else if ((kc==KeyEvent.VK_LEFT) || (kc==KeyEvent.VK_RIGHT)) {
				g = _getGraphics();
				moveHorizontally(g,kc);
			} else if ((kc==KeyEvent.VK_UP) || (kc==KeyEvent.VK_DOWN)) {
				g = _getGraphics();
				moveVertically(g,kc);
			}
		} finally {
			if (g!=null)
				_show(g);
		}
	}
	
	public void moveHorizontally(Graphics g,int kc) {
		int inc = 0;
		if (kc==KeyEvent.VK_LEFT)
			inc = -1;
		else if (kc==KeyEvent.VK_RIGHT)
			inc = +1;
		// Moves the left bracket while only the start is set, otherwise the end of the selection.
		boolean moveLeftBracket = ((startLine!=-1) && (endLine==-1));
		
		boolean erased = false;
		if (getIndex(moveLeftBracket)<=0 && inc==-1) {	// (left arrow key) && at beginning of line (-1 on an empty line)
			// move up to previous line, end of line
			if (getLine(moveLeftBracket)==0)
				return;	// already at top of document area
			drawBracket(g,moveLeftBracket);	// erase old
			erased = true;
			incLine(moveLeftBracket,-1);	// next line up
			int len = lines.get(getLine(moveLeftBracket)).length();
			setIndex(moveLeftBracket,len);	// at end of line
			// this is one past the last character, and will be adjusted below
		} else if (inc==+1 && getIndex(moveLeftBracket)>=(lines.get(getLine(moveLeftBracket)).length()-1)) {
			// move down to next line, beginning of line
			if (getLine(moveLeftBracket)==(lines.size()-1))
				return;	// already at bottom of document
			drawBracket(g,moveLeftBracket);	// erase old
			erased = true;
			// next line down
			incLine(moveLeftBracket,1);
			setIndex(moveLeftBracket,-1);	// at beginning of line
			// this will be set to 0 below
		}
		
		// if not moving to the next/prev line, erase at current position before moving

		if (!erased)
			drawBracket(g,moveLeftBracket);
		else
			setPixelOffset(moveLeftBracket,-1);	// the old line's offset says nothing about the new one

		// first, move one character in the specified direction
		incIndex(moveLeftBracket,inc);

		// These lines handle the case where characters are non-uniform widths.  We need
		// to see when the pixel offset changes.
		int temp = -1;
		// Skips characters that add no width, so each key press moves the mark visibly.
		do {
			temp = getPixelOffset(moveLeftBracket);
			setPixelOffset(moveLeftBracket,getPixelOffsetFromIndex(g,getLine(moveLeftBracket),getIndex(moveLeftBracket)));
			if (getPixelOffset(moveLeftBracket)==temp) {		//if offset didn't change, then repeat
				// ...but not past the first or last character of the line
				if (getIndex(moveLeftBracket)+inc<0 || getIndex(moveLeftBracket)+inc>=lines.get(getLine(moveLeftBracket)).length())
					break;
				incIndex(moveLeftBracket,inc);
			}
		} while (getPixelOffset(moveLeftBracket)==temp);
		drawBracket(g,moveLeftBracket);
	}

	public void moveVertically(Graphics g,int kc) {
		int inc = 0;
		if (kc==KeyEvent.VK_UP)
			inc = -1;
		else if (kc==KeyEvent.VK_DOWN)
			inc = +1;
		boolean moveLeftBracket = ((startLine!=-1) && (endLine==-1));
			
		if (((getLine(moveLeftBracket)==0) && (inc==-1)) || ((getLine(moveLeftBracket)==(lines.size()-1)) && (inc==1)))		//don't move off document bounds
			return;

		drawBracket(g,moveLeftBracket);
		
		incLine(moveLeftBracket,inc);

		//don't allow up/down arrow keys to move cursor past end of line
		int len = lines.get(getLine(moveLeftBracket)).length();
		// Clamps the index to the last character. Otherwise it keeps the same horizontal pixel
		// position on the new line.
		if (getIndex(moveLeftBracket)>=len) {
			setIndex(moveLeftBracket,len-1);
			setPixelOffset(moveLeftBracket,getPixelOffsetFromIndex(g,getLine(moveLeftBracket),getIndex(moveLeftBracket)));
		} else {
			setIndex(moveLeftBracket,getNearestCharToPixel(g,getLine(moveLeftBracket),getPixelOffset(moveLeftBracket)));
		}
		// Scrolls so that the moved mark stays visible, and repaint() redraws everything. The
		// bracket is drawn by hand only when no scroll happens.
		if (getLine(moveLeftBracket)<currentTopLine) {
			currentTopLine = getLine(moveLeftBracket);
			repaint();
		} else if (getLine(moveLeftBracket)==(currentTopLine+numLinesInPage)) {
			currentTopLine++;
			repaint();
		}else
			drawBracket(g,moveLeftBracket);
	}

	public void drawBracket(Graphics g,boolean drawLeft) {
		if (drawLeft)
			drawLeftBracket(g);
		else
			highlightSelection(g,startLine,startCharIndex,endLine,endCharIndex);
	}
	
	/**
	 * Sets a selection from code and centers its first line.
	 */
	public void highlight(TextPoint start,TextPoint end) {
		startLine = start.row;
		startCharIndex = start.col;
		endLine = end.row;
		endCharIndex = end.col;
		makeLineViewable(startLine,true);
		// Called with the current value only to trigger a repaint after makeLineViewable().
		setCurrentTopLine(currentTopLine);
		Graphics g = _getGraphics();
		highlightSelection(g,startLine,startCharIndex,endLine,endCharIndex);
		_show(g);
	}
	
	/**
	 * With middle set, line 40 on a 30-line page gives top line 25, never less than 0. This method
	 * does not repaint.
	 */
	public void makeLineViewable(int line,boolean middle) {
		if (middle) {
			currentTopLine = line - (numLinesInPage/2);
			if (currentTopLine<0)
				currentTopLine = 0;
		} else
			currentTopLine = line;
	}
	
	public void keyReleased(KeyEvent e) {}
	
	public void setAllowMouseClick(boolean allowMouseClick) {
		this.allowMouseClick = allowMouseClick;
		requestFocusInWindow();
	}

	public void focusGained(FocusEvent e) {
		if (allowMouseClick) {
			justGotFocus = false;
			allowMouseClick = false;
		} else
			justGotFocus = true;
	}

	public void focusLost(FocusEvent e) {}

	/**
	 * Both getters return -1 fields when nothing is selected.
	 */
	public TextPoint getSelectionStart() {
		return new TextPoint(startLine,startCharIndex);
	}
	
	public TextPoint getSelectionEnd() {
		return new TextPoint(endLine,endCharIndex);
	}
	
	public TextPoint getTopLine() {
		return new TextPoint(currentTopLine,0);
	}
}
