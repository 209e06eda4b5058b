/*
 * Drives a started Main as a user would, sending mouse events to the page image and the text
 * canvas and action commands to the main window. It then checks ApplicationState, the comment
 * area, the window title and the page annotation files. Each test builds its own Fixture through
 * start, which writes three page images, a catalog entry, the bg01 text and, optionally, a first
 * annotation file. Image points are shown at a factor of 500/800 = 0.625, while the files keep
 * image pixels.
 */
package sita;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import org.sanskritlibrary.Text;

/**
 * Marking the image and the text, comments, the Annotations menu and the page's annotation file
 * (pages 800 pixels wide, shown 500 wide).
 */
class AnnotationsTest {
	@AfterEach
	void close() throws Exception {
		Fixture.closeAll();
	}

	/** Three pages of ms1, one tab holding a bookmark row and bg01, the program started on 0001. */
	static Main start(Fixture fx, String... anns) throws Exception {
		for (int i = 1; i <= 3; i++)
			fx.page("ms1", "000" + i, 800, 600);
		// The bookmark row comes before bg01, so canvas row 1 is bg01 row 0, as the first test's
		// file and selection checks show.
		fx.file("catalog/ms1.xml", "<catalogEntry><tab name='T'><bookmark>Chapter</bookmark>",
				"<text ref='bg01'/></tab></catalogEntry>");
		fx.file("texts/bg01.deva", "one a", "two b", "three c", "four d");
		// Without anns no annotation file is written, so page 0001 starts with no annotations.
		if (anns.length > 0)
			fx.file("manuscripts/ms1/annotations/0001.xml", "<annotations>", String.join("\n", anns), "</annotations>");
		return fx.start("ms1", "0001");
	}

	/**
	 * The box is stored in image pixels. At the shown factor of 0.625 it spans (50,40) to
	 * (300,100), the same points the first test clicks.
	 */
	static String box(String comment) {
		return "<annotation tab='0' encoding='deva' left='false' right='false' box='true' x1='80' y1='64' x2='480' y2='160'>"
				+ "<comment>" + comment + "</comment></annotation>";
	}

	static void mouse(Component c, int id, int x, int y, long when, int modifiers) throws Exception {
		Fixture.deliver(c, new MouseEvent(c, id, when, modifiers, x, y, 1, false, MouseEvent.BUTTON1));
	}

	/**
	 * Press, release and click share one timestamp, unlike the drags below, which give later times
	 * to the drag and release.
	 */
	static void click(Component c, int x, int y, int modifiers) throws Exception {
		long t = System.currentTimeMillis();
		mouse(c, MouseEvent.MOUSE_PRESSED, x, y, t, modifiers);
		mouse(c, MouseEvent.MOUSE_RELEASED, x, y, t, modifiers);
		mouse(c, MouseEvent.MOUSE_CLICKED, x, y, t, modifiers);
	}

	static ApplicationState state(Main main) throws Exception {
		return Fixture.state(main);
	}

	static CommentScrollPage comment(Main main) throws Exception {
		return (CommentScrollPage) Fixture.field(main, "comment");
	}

	static Component image(Main main) throws Exception {
		return (Component) Fixture.field(main, "img");
	}

	static DigitalTextPage page(Main main) throws Exception {
		return Fixture.sa(main).dtps.get(0);
	}

	static String file(Fixture fx, String page) throws Exception {
		return Files.readString(new File(fx.manuscripts, "ms1/annotations/" + page + ".xml").toPath());
	}

	static List<String> comments(Main main) throws Exception {
		return Fixture.edt(() -> state(main).annotations.list.stream().map(a -> a.comment).toList());
	}

	@Test
	void bracketsCommentAndTextAreStoredInImagePixelsAndComeBackAtTheShownWidth() throws Exception {
		Fixture fx = new Fixture();
		Main main = start(fx);
		ApplicationState s = state(main);
		// Two clicks on the image: the left and the right bracket.
		click(image(main), 50, 40, 0);
		click(image(main), 300, 100, 0);
		// Ctrl+2, then two clicks on the text: row 1 (bg01 row 0) from its start to the end of row 3.
		Fixture.act(main, "2");
		AnnotationCanvas ac = page(main).ac;
		Fixture.lineHeight(ac);
		Fixture.edt(() -> null);
		// Taking rows as 14 pixels high, y 21 is the middle of canvas row 1 and y 49 the middle of
		// row 3. x 2000 lies past the end of row 3, so the selection ends at its last column, 6 of
		// "three c".
		click(ac, 1, 14 + 7, 0);
		click(ac, 2000, 3 * 14 + 7, 0);
		Fixture.edt(() -> { comment(main).comment.setText("see <b> & \"c\""); return null; });
		Fixture.act(main, "A");
		// Action A stores the annotation, and the title follows the format of
		// ChooseTextDialog.getProgress.
		assertTrue(Fixture.title(main).endsWith("(page 1 of 3), 1 annotations"));

		// Moving to the next page writes 0001's file in image pixels and bg01 rows: 50/0.625 = 80,
		// and canvas row 3 becomes row 2.
		Fixture.act(main, "N");
		String xml = file(fx, "0001");
		assertTrue(xml.contains("left='true' right='true' box='false' x1='80' y1='64' x2='480' y2='160'"), xml);
		// The quotes stay as they are, while <, > and & are escaped.
		assertTrue(xml.contains("<comment>see &lt;b&gt; &amp; \"c\"</comment>"), xml);
		assertTrue(xml.contains("<text file='bg01.deva' startRow='0' startCol='0' endRow='2' endCol='6'/>"), xml);
		// Page 0002 has no annotations and gets no file.
		assertFalse(new File(fx.manuscripts, "ms1/annotations/0002.xml").exists());

		// Back on 0001, > shows the stored annotation, so the checks read what the file gave back
		// at the shown width.
		Fixture.act(main, "P");
		Fixture.act(main, ">");
		assertEquals(new Point(50, 40), Fixture.edt(s::getPoint1));
		assertEquals(new Point(300, 100), Fixture.edt(s::getPoint2));
		assertTrue(Fixture.edt(() -> s.getLeftBracketExists() && s.getRightBracketExists()));
		assertEquals("see <b> & \"c\"", Fixture.edt(comment(main)::getText));
		TextPoint start = Fixture.edt(ac::getSelectionStart), end = Fixture.edt(ac::getSelectionEnd);
		assertEquals(List.of(1, 0, 3, 6), List.of(start.row, start.col, end.row, end.col));
	}

	@Test
	void nextChooseRemoveAndNewKeepTheList() throws Exception {
		Fixture fx = new Fixture();
		Main main = start(fx, box("a"), box("b"));
		ApplicationState s = state(main);
		// A new annotation with a comment is stored at the end when the next one is shown.
		Fixture.edt(() -> { comment(main).comment.setText("c"); return null; });
		// Showing the next annotation first appends the unsaved one with comment c, then makes
		// annotation 0 current.
		Fixture.act(main, ">");
		assertEquals(List.of("a", "b", "c"), comments(main));
		assertSame(s.getAnnotation(0), s.getCurrentAnnotation());
		assertEquals("a", Fixture.edt(comment(main)::getText));

		// Sent through Fixture.later so the test can go on to find and drive the dialog the
		// command opens.
		Fixture.later(() -> main.actionPerformed(new ActionEvent(main, 0, "'")));
		AnnotationChooserDialog chooser = Fixture.shown(main, "annotationChooserd");
		assertEquals(3, chooser.annotationsModel.size());
		Fixture.edt(() -> { chooser.annotations.setSelectedIndex(1); return null; });
		Fixture.waitFor(() -> s.getCurrentAnnotation() == s.getAnnotation(1));
		assertEquals("b", Fixture.edt(comment(main)::getText));

		// X removes the current annotation b and leaves an empty new one in its place.
		Fixture.act(main, "X");
		assertEquals(List.of("a", "c"), comments(main));
		assertTrue(Fixture.edt(s::isCurrentAnnotationEmpty));
		assertEquals("", Fixture.edt(comment(main)::getText));
		// An empty new annotation is not stored, a removed new one is dropped, a new one is kept.
		Fixture.act(main, "A");
		Fixture.edt(() -> { comment(main).comment.setText("d"); return null; });
		Fixture.act(main, "X");
		Fixture.edt(() -> { comment(main).comment.setText("e"); return null; });
		Fixture.act(main, "A");
		assertEquals(List.of("a", "c", "e"), comments(main));

		Fixture.act(main, "N");
		// Reading the written file back gives the same three comments in the same order.
		assertEquals(List.of("a", "c", "e"), Annotations.read(new File(fx.manuscripts, "ms1/annotations/0001.xml"))
				.stream().map(a -> a.comment).toList());
	}

	@Test
	void reviewedAnnotationAsksBeforeTheCommentIsEdited() throws Exception {
		Main main = start(new Fixture(), box("a"), box("b"));
		ApplicationState s = state(main);
		// A stored annotation shown by > is not open to change until the user allows it.
		Fixture.act(main, ">");
		assertFalse(Fixture.edt(s::getAllowModification));
		Fixture.later(() -> main.moveToCommentsArea());
		// Choosing to modify keeps annotation 0 current and allows edits.
		Fixture.click(Fixture.shown(main, "verifyd"), "Modify this annotation");
		Fixture.waitFor(() -> s.getAllowModification());
		assertSame(s.getAnnotation(0), s.getCurrentAnnotation());

		Fixture.act(main, ">");
		Fixture.later(() -> main.moveToCommentsArea());
		// Choosing a new annotation instead leaves both stored ones as they were and clears the
		// comment.
		Fixture.click(Fixture.shown(main, "verifyd"), "Create a new annotation");
		Fixture.waitFor(() -> s.getAllowModification() && s.isCurrentAnnotationEmpty());
		assertEquals(List.of("a", "b"), comments(main));
		assertEquals("", Fixture.edt(comment(main)::getText));
	}

	@Test
	void zoomRescalesTheCurrentAndStoredAnnotationsAndTemporaryMarks() throws Exception {
		Fixture fx = new Fixture();
		Main main = start(fx, box("a"));
		ApplicationState s = state(main);
		Component img = image(main);
		// Shift-click a temporary mark at (300,200); drag a box from (100,50) to (200,80).
		click(img, 300, 200, InputEvent.SHIFT_DOWN_MASK);
		long t = System.currentTimeMillis();
		mouse(img, MouseEvent.MOUSE_PRESSED, 100, 50, t, 0);
		mouse(img, MouseEvent.MOUSE_DRAGGED, 200, 80, t + 200, 0);
		mouse(img, MouseEvent.MOUSE_RELEASED, 200, 80, t + 250, 0);
		assertTrue(Fixture.edt(s::getBoxExists));
		assertEquals(List.of(new Rectangle(290, 190, 20, 20)), RubberBand.tempMarks);

		// Zooming from 500 to 600 shown pixels scales by 1.2, so the dragged box (100,50)-(200,80)
		// becomes (120,60)-(240,96). The stored box goes from 0.625 to 0.75 of image pixels, 80 to
		// 60 and 480 to 360. The mark's corner moves to (348,228), while its size stays 20.
		Fixture.act(main, "+");
		assertEquals(600, s.getResolvedWidth());
		assertEquals(List.of(new Point(120, 60), new Point(240, 96)), List.of(s.getPoint1(), s.getPoint2()));
		AnnotationInfo stored = s.getAnnotation(0);
		assertEquals(List.of(new Point(60, 48), new Point(360, 120)), List.of(stored.getPoint1(), stored.getPoint2()));
		assertEquals(List.of(new Rectangle(348, 228, 20, 20)), RubberBand.tempMarks);

		// The file keeps image pixels.
		Fixture.act(main, "N");
		List<Point> points = new ArrayList<>();
		for (AnnotationInfo ai : Annotations.read(new File(fx.manuscripts, "ms1/annotations/0001.xml"))) {
			points.add(ai.getPoint1());
			points.add(ai.getPoint2());
		}
		// The new box follows the stored one, in image pixels: 100/0.625 = 160, 50/0.625 = 80,
		// 200/0.625 = 320 and 80/0.625 = 128.
		assertEquals(List.of(new Point(80, 64), new Point(480, 160), new Point(160, 80), new Point(320, 128)), points);
	}

	@Test
	void inReviewOnlyADragOnTheImageKeepsTheBrackets() throws Exception {
		Main main = start(new Fixture());
		ApplicationState s = state(main);
		Component img = image(main);
		click(img, 50, 40, 0);
		click(img, 300, 100, 0);
		Fixture.edt(() -> { Fixture.item(main.getJMenuBar(), "Review only").doClick(); return null; });
		long t = System.currentTimeMillis();
		// In review only mode the press brings up a warning, so it is dispatched through
		// Fixture.later and Fixture.warning handles it before the drag.
		Fixture.later(() -> img.dispatchEvent(new MouseEvent(img, MouseEvent.MOUSE_PRESSED, t, 0, 100, 50, 1, false, MouseEvent.BUTTON1)));
		Fixture.warning("review only");
		mouse(img, MouseEvent.MOUSE_DRAGGED, 200, 80, t + 200, 0);
		mouse(img, MouseEvent.MOUSE_RELEASED, 200, 80, t + 250, 0);
		// The drag made no box, and both brackets kept their points.
		assertTrue(Fixture.edt(() -> s.getLeftBracketExists() && s.getRightBracketExists() && !s.getBoxExists()));
		assertEquals(List.of(new Point(50, 40), new Point(300, 100)), Fixture.edt(() -> List.of(s.getPoint1(), s.getPoint2())));
	}

	@Test
	void selectionOverTwoFilesGivesAMarkerPerFileAndMapsBack() throws Exception {
		Main main = start(new Fixture());
		ApplicationState s = state(main);
		// Main.unitTest's layout: comments at rows 0-1, 8-9, 16-17; f1, f2, f3 at rows 2-7, 10-15, 18-23.
		Fixture.edt(() -> { main.unitTest(); return null; });
		// unitTest's selection lies inside f1 alone: canvas row 4 is f1 row 2.
		assertEquals("[f1: (2, 10) - (4, 5)]", s.getCurrentAnnotation().textMarkers.toString());

		ArrayList<TextMap> textmap = new ArrayList<>();
		ArrayList<String> lines = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			textmap.add(new TextMap(Text.Type.Comment, null, 8 * i, 8 * i + 1, 0, 0));
			textmap.add(new TextMap(Text.Type.TextRef, "f" + (i + 1), 8 * i + 2, 8 * i + 7, 0, 0));
		}
		for (int i = 0; i < 24; i++)
			lines.add(i + " line");
		Fixture.edt(() -> {
			// Cleared first so that only the markers of this selection remain.
			s.clearTextMarkers();
			// Canvas (4,10) to (12,3) crosses f1 at rows 2 to 7 and f2 from row 10. f1 runs from
			// its row 2 col 10 to row 5 col 5, the last column of "7 line". Comment rows 8-9 give
			// no marker, and f2 runs from (0,0) to row 2 col 3.
			page(main).generateTextMarkers(new TextPoint(4, 10), new TextPoint(12, 3), textmap, lines);
			return null;
		});
		assertEquals("[f1: (2, 10) - (5, 5), f2: (0, 0) - (2, 3)]", s.getCurrentAnnotation().textMarkers.toString());
		assertEquals("deva", s.getCurrentAnnotation().textMarkers.get(1).encoding);
		// getTextStart and getTextEnd map the markers back to the canvas points where the
		// selection began and ended.
		TextPoint start = s.getTextStart(textmap), end = s.getTextEnd(textmap);
		assertEquals(List.of(4, 10, 12, 3), List.of(start.row, start.col, end.row, end.col));
	}
}
