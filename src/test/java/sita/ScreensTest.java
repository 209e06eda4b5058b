/*
 * Checks the main window's dialogs and canvas: the manuscript chooser, next and previous page, the
 * marker colour, go to line, file information, text selection with mouse and arrow keys, and named
 * comments. Each test writes pages, texts and catalog files through a Fixture, starts Main on a
 * page and opens dialogs with Fixture.open by command and title. The results are read from the
 * window title, ApplicationState, saved annotation XML or the canvas's selection points. Dialog
 * fields are reached directly, and all Swing calls go through Fixture.edt.
 */
package sita;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The chooser, page moves, title, marker colour, go to line, text selection, named comments. */
class ScreensTest {
	static final String TITLE = "Manuscript Correlation - ";
	/**
	 * One bracketed annotation with a comment and no text; two copies in a file give "2
	 * annotations" in the title.
	 */
	static final String ANNOTATION = "<annotation tab='0' encoding='deva' left='true' right='true' box='false' "
			+ "x1='10' y1='20' x2='30' y2='40'><comment>c</comment></annotation>";

	@AfterEach
	void close() throws Exception {
		Fixture.closeAll();
	}

	/** Waits for a dialog to close and for the program to finish what follows. */
	static void closed(JDialog d) throws Exception {
		Fixture.waitFor(() -> !d.isShowing());
	}

	@Test
	void chooserListsNamesInOrderOkMakesThePageCurrentCancelKeepsIt() throws Exception {
		Fixture fx = new Fixture();
		// Pages are written out of order, next to a file that is not a page, to check sorting and
		// filtering.
		for (String p : new String[] { "0010", "0001", "0002" })
			fx.page("b", p, 400, 300);
		fx.page("a", "p1", 400, 300);
		fx.file("manuscripts/b/notes.txt", "not a page");
		fx.file("manuscripts/b/annotations/0010.xml", "<annotations>", ANNOTATION, ANNOTATION, "</annotations>");
		Main main = fx.start("b", "0002");

		ChooseTextDialog d = (ChooseTextDialog) Fixture.open(main, "T", "Choose Manuscript");
		// Manuscripts are sorted by name, and the page list holds only the .png pages, with 0010
		// after 0002 as plain string order gives.
		assertEquals(List.of("a", "b"), Fixture.rows(d.manuscriptList));
		assertEquals(List.of("0001.png", "0002.png", "0010.png"), Fixture.rows(d.pageList));
		// The page list starts on the current page.
		assertEquals("0002.png", d.pageList.getSelectedValue());
		Fixture.edt(() -> {
			d.manuscriptList.setSelectedValue("a", false);
			d.pageList.setSelectedIndex(0);
			return null;
		});
		// Choosing manuscript "a" replaces the page list with its own pages.
		assertEquals(List.of("p1.png"), Fixture.rows(d.pageList));
		Fixture.click(d, "Cancel");
		closed(d);
		// Cancel leaves the page that was current before the dialog opened.
		assertEquals(TITLE + "b/0002.png (page 2 of 3), 0 annotations", Fixture.title(main));

		Fixture.open(main, "T", "Choose Manuscript");
		// The same dialog object d is reopened, and it shows the current manuscript again, not the
		// cancelled choice "a".
		assertEquals("b", d.manuscriptList.getSelectedValue());
		Fixture.edt(() -> {
			d.pageList.setSelectedIndex(2);
			return null;
		});
		Fixture.click(d, "OK");
		closed(d);
		// Index 2 is 0010, the third of three pages, whose annotation file holds the two
		// annotations.
		assertEquals(TITLE + "b/0010.png (page 3 of 3), 2 annotations", Fixture.title(main));
		assertEquals("0010", Fixture.state(main).getLastPage());
		assertEquals(new File(fx.manuscripts, "b/0010.png").getPath(), d.getChosenText());
	}

	@Test
	void nextAndPreviousPageStopAtTheEndsWithAWarning() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		fx.page("ms1", "0002", 400, 300);
		Main main = fx.start("ms1", "0002");
		// The chooser Main keeps in its field "ctd" also answers for the next and previous page.
		ChooseTextDialog ctd = (ChooseTextDialog) Fixture.field(main, "ctd");

		Fixture.open(main, "N", "");
		// On the last page "N" only warns, and getNextText gives null there.
		assertEquals("<html>At last page</html>", Fixture.warning(""));
		assertNull(Fixture.edt(ctd::getNextText));
		assertEquals(TITLE + "ms1/0002.png (page 2 of 2), 0 annotations", Fixture.title(main));

		Fixture.act(main, "P");
		assertEquals(TITLE + "ms1/0001.png (page 1 of 2), 0 annotations", Fixture.title(main));
		assertEquals("0001", Fixture.state(main).getLastPage());

		// At page 1, "P" warns in the same way, and the state still records 0001.
		Fixture.open(main, "P", "");
		assertEquals("<html>At first page</html>", Fixture.warning(""));
		assertNull(Fixture.edt(ctd::getPrevText));
		assertEquals(TITLE + "ms1/0001.png (page 1 of 2), 0 annotations", Fixture.title(main));
		assertEquals("0001", Fixture.state(main).getLastPage());
	}

	@Test
	void markerColourChosenInTheDialogReachesTheImage() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		Main main = fx.start("ms1", "0001");
		ApplicationState st = Fixture.state(main);
		// Two points and both brackets give the image panel brackets to draw in the marker colour.
		Fixture.edt(() -> {
			st.setPoint1(40, 60);
			st.setPoint2(120, 90);
			st.setLeftBracketExists(true);
			st.setRightBracketExists(true);
			return null;
		});

		AppearanceDialog d = (AppearanceDialog) Fixture.open(main, "appearance", "Marker color");
		// The chooser starts on red.
		assertEquals(Color.red, d.chooser.getColor());
		Fixture.edt(() -> {
			d.chooser.setColor(Color.green);
			return null;
		});
		Fixture.click(d, "Cancel");
		closed(d);
		// Cancel drops the green set in the chooser, so Main keeps red.
		assertEquals(Color.red, Fixture.edt(main::getColor));

		Fixture.open(main, "appearance", "Marker color");
		// The reopened dialog shows the current colour again, not the green left in it by the
		// cancelled visit.
		assertEquals(Color.red, d.chooser.getColor());
		Fixture.edt(() -> {
			d.chooser.setColor(Color.blue);
			return null;
		});
		Fixture.click(d, "OK");
		closed(d);
		// Paints the panel into an RGB image of its own size on the event thread.
		BufferedImage shot = Fixture.edt(() -> {
			ImagePanel img = (ImagePanel) Fixture.field(main, "img");
			BufferedImage b = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics g = b.getGraphics();
			img.paint(g);
			g.dispose();
			return b;
		});
		// Counts exact pixel matches: some blue and no red at all means the brackets were drawn
		// only in the new colour.
		int blue = 0, red = 0;
		for (int x = 0; x < shot.getWidth(); x++)
			for (int y = 0; y < shot.getHeight(); y++) {
				blue += shot.getRGB(x, y) == Color.blue.getRGB() ? 1 : 0;
				red += shot.getRGB(x, y) == Color.red.getRGB() ? 1 : 0;
			}
		assertTrue(blue > 0, "brackets drawn in the chosen colour");
		assertEquals(0, red);
		assertEquals(Color.blue, st.getPointColor());
	}

	@Test
	void goToLineScrollsTheTextAndFileInformationNamesThePage() throws Exception {
		Fixture fx = new Fixture();
		File page = fx.page("ms1", "0001", 400, 300);
		fx.file("catalog/ms1.xml", "<catalogEntry><tab name='Edition'><text ref='t1'/></tab></catalogEntry>");
		// 1300 equal lines, so that row 1234 exists.
		fx.file("texts/t1.deva", String.join("\n", Collections.nCopies(1300, "1.1 क ख")));
		Main main = fx.start("ms1", "0001");
		DigitalTextPage dtp = Fixture.sa(main).dtps.get(0);

		GoToDialog gtd = (GoToDialog) Fixture.open(main, "G", "");
		Fixture.edt(() -> {
			gtd.numberField.setText("30");
			return null;
		});
		Fixture.click(gtd, "OK");
		closed(gtd);
		assertEquals(30, dtp.ac.getTopLine().row);
		assertEquals(30, dtp.vsb.getValue());
		// Scrolled back to the top, Escape in the reopened dialog leaves the text there.
		Fixture.edt(() -> { dtp.vsb.setValue(0); return null; });
		Fixture.open(main, "G", "");
		// Escape is delivered as a key press to the number field.
		Fixture.deliver(gtd.numberField, new KeyEvent(gtd.numberField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED));
		closed(gtd);
		assertEquals(0, dtp.ac.getTopLine().row);
		// A number as the field shows it once left, with grouping ("1,234"), is a line too.
		Fixture.open(main, "G", "");
		Fixture.edt(() -> { gtd.numberField.setText(NumberFormat.getInstance().format(1234)); return null; });
		Fixture.click(gtd, "OK");
		closed(gtd);
		assertEquals(1234, dtp.ac.getTopLine().row);

		InformationDialog info = (InformationDialog) Fixture.open(main, "I", "");
		// File information shows the path of the current page's image file.
		assertEquals(page.getPath(), info.info.getText());
	}

	@Test
	void clicksAndArrowKeysSelectTextThatIsSavedAsATextMarker() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		fx.page("ms1", "0002", 400, 300);
		fx.file("catalog/ms1.xml", "<catalogEntry><tab name='Edition'><comment>note</comment>",
				"<text ref='t1'/></tab></catalogEntry>");
		// Row 1, "1.2 ccc ddd", has 11 characters, so its last column is 10.
		fx.file("texts/t1.deva", "1.1 aaa bbb", "1.2 ccc ddd", "1.3 eee");
		Main main = fx.start("ms1", "0001");
		AnnotationCanvas ac = Fixture.sa(main).dtps.get(0).ac;
		Fixture.act(main, "2");
		int lh = Fixture.lineHeight(ac);
		// Below the last line: nothing. Left edge of tab row 1 (text row 0), then past the end of
		// tab row 2: its last character.
		for (int[] p : new int[][] { { 0, 10 * lh + 2 }, { 0, lh + 2 }, { 1000, 2 * lh + 2 } })
			Fixture.deliver(ac, new MouseEvent(ac, MouseEvent.MOUSE_CLICKED, 0, 0, p[0], p[1], 1, false));
		// The end moves over the line end to the next line's first character, then one further.
		for (int i = 0; i < 2; i++)
			Fixture.deliver(ac, new KeyEvent(ac, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
		// Moving to the next page writes page 0001's annotation file, which is then read back.
		Fixture.act(main, "N");

		ArrayList<AnnotationInfo> saved = Annotations.read(new File(fx.manuscripts, "ms1/annotations/0001.xml"));
		assertEquals(1, saved.size());
		TextBlock tb = saved.get(0).textMarkers.get(0);
		// The second click sets the start to 0:0 and the third sets the end to 1:10, and the two
		// right keys move it to 2:0, then to 2:1.
		assertEquals("t1.deva 0:0-2:1", String.format("%s.%s %d:%d-%d:%d", tb.filename, tb.encoding, tb.startRow,
				tb.startCol, tb.endRow, tb.endCol));
	}

	/** Presses the keys on the canvas and gives where the start (or the end) of the selection is after each. */
	static List<String> keys(AnnotationCanvas ac, boolean start, int... keys) throws Exception {
		// One "row:col" entry per key, read after that key.
		List<String> at = new ArrayList<>();
		for (int k : keys) {
			Fixture.deliver(ac, new KeyEvent(ac, KeyEvent.KEY_PRESSED, 0, 0, k, KeyEvent.CHAR_UNDEFINED));
			TextPoint p = Fixture.edt(() -> start ? ac.getSelectionStart() : ac.getSelectionEnd());
			at.add(p.row + ":" + p.col);
		}
		return at;
	}

	@Test
	void arrowKeysMoveTheMarksOntoOverAndOffAnEmptyLine() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		fx.file("catalog/ms1.xml", "<catalogEntry><tab name='Edition'><text ref='t1'/></tab></catalogEntry>");
		// Row 0 is long, row 1 is empty, row 2 has one character and row 3 has two.
		fx.file("texts/t1.deva", "1.1 मामकाः पाण्डवाश् चैव", "", "c", "de");
		Main main = fx.start("ms1", "0001");
		AnnotationCanvas ac = Fixture.sa(main).dtps.get(0).ac;
		Fixture.act(main, "2");
		int lh = Fixture.lineHeight(ac);
		int left = KeyEvent.VK_LEFT, right = KeyEvent.VK_RIGHT, up = KeyEvent.VK_UP, down = KeyEvent.VK_DOWN;
		// The start alone, from the first character of row 3; an empty row has column -1.
		Fixture.deliver(ac, new MouseEvent(ac, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 3 * lh + 2, 1, false));
		// From 2:0, left reaches the empty row 1 (-1), then the last column of row 0; right from
		// 2:0 passes to 3:0, as row 2 has one character.
		assertEquals(List.of("2:0", "1:-1", "0:23", "1:-1", "2:0", "3:0", "2:0", "1:-1", "2:0"),
				keys(ac, true, left, left, left, right, right, right, up, up, down));
		// Delete drops it. The end of a selection of row 0 steps back onto the vowel sign, forward over it
		// (it adds no width) to the last character, and over the empty row.
		keys(ac, true, KeyEvent.VK_DELETE);
		// Clicks at x 0 and 1000 on row 0 select that row from its first to its last character.
		for (int x : new int[] { 0, 1000 })
			Fixture.deliver(ac, new MouseEvent(ac, MouseEvent.MOUSE_CLICKED, 0, 0, x, 2, 1, false));
		assertEquals(List.of("0:22", "0:23", "1:0", "2:0", "3:0"), keys(ac, false, left, right, right, right, right));
	}

	@Test
	void namedCommentDescriptionIsInsertedAtTheCaret() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		// Each line gives a tag and its description, shown in the box as "tag: description".
		File tags = fx.file("catalog/commentTags.txt", "dub\tdoubtful reading", "om\tomitted in manuscript");
		Main main = fx.start("ms1", "0001");
		CommentArea area = ((CommentScrollPage) Fixture.field(main, "comment")).comment;
		Fixture.edt(() -> {
			// The caret at 4 sits between the two spaces, so the description is inserted with one
			// space on each side.
			area.setText("see  here");
			area.setCaretPosition(4);
			return null;
		});

		JDialog d = Fixture.open(main, "/", "Insert named comment");
		JComboBox<?> box = Fixture.find(d, JComboBox.class, b -> true);
		assertEquals("om: omitted in manuscript", box.getItemAt(1));
		Fixture.edt(() -> {
			box.setSelectedIndex(1);
			return null;
		});
		Fixture.click(d, "OK");
		closed(d);
		assertEquals("see omitted in manuscript here", Fixture.edt(area::getText));

		// Without the tag file, "/" shows only a warning naming where it looked.
		tags.delete();
		Fixture.open(main, "/", "");
		assertEquals("<html>No named comments found in " + fx.catalog + "/commentTags.txt</html>", Fixture.warning(""));
	}
}
