/*
 * Checks View > change encoding. It covers the confirmation, rewriting annotation files so their
 * markers cover the same word in the other encoding's file, the adjustments report when a line
 * differs, and that nothing changes when a needed text is missing. It also checks that an SLP1
 * query in the search field finds Devanagari lines, that Enter steps forward and Ctrl+Enter back,
 * and that a warning shows when nothing matches. DEVA and ROMAN are the same three lines in two
 * scripts, and data builds the page every test starts from.
 */
package sita;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * View > Change text encoding with the reformat of the text markers, and the query field's SLP1
 * search.
 */
class EncodingsTest {
	/**
	 * Line for line the same text as ROMAN. In row 1, columns 11..17 hold पाण्डवा, the word the
	 * annotation marks. In ROMAN that word sits at other columns, so the reformat must recompute
	 * the markers rather than copy them.
	 */
	static final String[] DEVA = { "1.1 धर्मक्षेत्रे कुरुक्षेत्रे समवेता युयुत्सवः ।",
			"1.2 मामकाः पाण्डवाश्चैव किमकुर्वत सञ्जय ॥", "1.3 दृष्ट्वा तु पाण्डवानीकं व्यूढं दुर्योधनस्तदा ।" };
	static final String[] ROMAN = { "1.1 dharmakṣetre kurukṣetre samavetā yuyutsavaḥ ।",
			"1.2 māmakāḥ pāṇḍavāścaiva kimakurvata sañjaya ॥", "1.3 dṛṣṭvā tu pāṇḍavānīkaṃ vyūḍhaṃ duryodhanastadā ।" };

	@AfterEach
	void close() throws Exception {
		Fixture.closeAll();
	}

	/** Page ms1/0001 with one tab showing bg01, its annotation file marking cols 11..17 (पाण्डवा) of row 1 of bg01.deva. */
	static Fixture data() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		fx.file("catalog/ms1.xml", "<catalogEntry>", "<tab name='Edition'>", "<text ref='bg01'/>", "</tab>", "</catalogEntry>");
		fx.file("texts/bg01.deva", DEVA);
		fx.file("texts/bg01.roman", ROMAN);
		// The marker names bg01.deva with encoding deva. The reformat must rewrite it to
		// bg01.roman with new columns.
		fx.file("manuscripts/ms1/annotations/0001.xml", "<annotations>",
				"<annotation tab='0' encoding='deva' left='true' right='true' box='false' x1='10' y1='10' x2='90' y2='30'>",
				"<comment>a</comment>", "<text file='bg01.deva' startRow='1' startCol='11' endRow='1' endCol='17'/>",
				"</annotation>", "</annotations>");
		return fx;
	}

	/** The text the first marker of the page's first annotation covers, and that marker's file. */
	static String marked(Fixture fx) throws Exception {
		TextBlock tb = Annotations.read(new File(fx.manuscripts, "ms1/annotations/0001.xml")).get(0).textMarkers.get(0);
		String line = Files.readAllLines(new File(fx.texts, tb.filename + "." + tb.encoding).toPath()).get(tb.startRow);
		// endCol is inclusive, hence endCol + 1. With columns 11 and 17 on DEVA row 1 this yields
		// bg01.deva:पाण्डवा.
		return tb.filename + "." + tb.encoding + ":" + line.substring(tb.startCol, tb.endCol + 1);
	}

	/** Chooses the View menu's encoding item and confirms. */
	static void change(Main main, String item) throws Exception {
		JMenuItem mi = Fixture.item(main, item);
		// The item opens a modal Change Encoding confirmation, so it is clicked with later and Yes
		// is pressed on that dialog.
		Fixture.later(mi::doClick);
		Fixture.click(Fixture.dialog("Change Encoding"), "Yes");
	}

	/** Row 1 of the text canvas on top in the middle of the text panel, where the user sees it. */
	static String shown(Main main) throws Exception {
		SearchArea sa = Fixture.sa(main);
		// Reads the component under the middle of the search area, so it checks the canvas
		// actually on screen, not only the one held in dtps.
		return Fixture.edt(() -> ((AnnotationCanvas) SwingUtilities.getDeepestComponentAt(sa, sa.getWidth() / 2,
				sa.getHeight() / 2)).getLineText(1));
	}

	static String line(Main main, int row) throws Exception {
		SearchArea sa = Fixture.sa(main);
		return Fixture.edt(() -> sa.dtps.get(0).ac.getLineText(row));
	}

	/** Presses Enter without waiting for a warning it opens to close. */
	static void press(Runnable key) throws Exception {
		Fixture.later(key);
		// The empty task runs only after the key event is handled. If that handling opens a modal
		// dialog, its nested event loop still runs the task, so this returns while the dialog
		// stays open.
		Fixture.edt(() -> null);
	}

	@Test
	void slp1QueryFindsDevanagariLinesNextPreviousAndNotFound() throws Exception {
		Main main = data().start("ms1", "0001");
		SearchArea sa = Fixture.sa(main);
		AnnotationCanvas ac = sa.dtps.get(0).ac;
		Runnable enter = () -> sa.query.dispatchEvent(new KeyEvent(sa.query, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
		Runnable ctrlEnter = () -> sa.query.dispatchEvent(new KeyEvent(sa.query, KeyEvent.KEY_PRESSED, 0,
				InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_ENTER, '\n'));

		// The test expects this SLP1 query to match पाण्डवा, which occurs in rows 1 and 2.
		Fixture.edt(() -> { sa.query.setText("pARqavA"); return null; });
		press(enter);
		assertEquals(2, ac.hits.size());
		assertEquals("1.2 ", ac.getLineText(ac.hits.get(0).lineNumber).substring(0, 4));
		assertEquals("1.3 ", ac.getLineText(ac.hits.get(1).lineNumber).substring(0, 4));
		// Hit end is inclusive, like the markers' endCol.
		assertEquals("पाण्डवा", ac.getLineText(ac.hits.get(0).lineNumber).substring(ac.hits.get(0).start, ac.hits.get(0).end + 1));
		// The first Enter searches and selects hit 0. Enter on the same query moves to hit 1, and
		// Ctrl+Enter moves back to 0.
		assertEquals(0, ac.currentHit);
		press(enter);
		assertEquals(1, ac.currentHit);
		press(ctrlEnter);
		assertEquals(0, ac.currentHit);

		Fixture.edt(() -> { sa.query.setText("kfzRa"); return null; });
		// No line matches this query. The Not found warning is modal, so Enter is posted with
		// later.
		Fixture.later(enter);
		assertEquals("<html>Not found</html>", Fixture.warning("Not found"));
		assertTrue(ac.hits.isEmpty());
		// The same query again is not found again.
		Fixture.later(enter);
		assertEquals("<html>Not found</html>", Fixture.warning("Not found"));
	}

	@Test
	void viewMenuChangesEncodingKeepingTheMarkedWord() throws Exception {
		Fixture fx = data();
		Main main = fx.start("ms1", "0001");
		// The menu hides the current encoding and any encoding the tab's texts lack. Only
		// bg01.deva and bg01.roman exist.
		assertFalse(Fixture.item(main, "Devanagari").isVisible(), "current encoding hidden");
		assertTrue(Fixture.item(main, "Roman").isVisible());
		assertFalse(Fixture.item(main, "Telugu").isVisible(), "no telugu text");

		change(main, "Roman");
		// A successful reformat reports in a dialog, which is closed before checking.
		Fixture.warning("Annotation files reformatted");
		assertEquals("roman", Fixture.state(main).getEncoding());
		assertEquals(ROMAN[1], line(main, 1));
		assertEquals(ROMAN[1], shown(main));
		assertEquals("bg01.roman:pāṇḍavā", marked(fx));
		assertTrue(Fixture.item(main, "Devanagari").isVisible());
		assertFalse(Fixture.item(main, "Roman").isVisible());

		change(main, "Devanagari");
		Fixture.warning("Annotation files reformatted");
		assertEquals(DEVA[1], line(main, 1));
		assertEquals("bg01.deva:पाण्डवा", marked(fx));
	}

	@Test
	void aLineThatDiffersIsReportedInTheAdjustmentsFile() throws Exception {
		Fixture fx = data();
		// Row 1 differs from ROMAN row 1 in one vowel, so the marker columns can no longer be
		// matched exactly.
		fx.file("texts/bg01.roman", ROMAN[0], "1.2 māmakaḥ pāṇḍavāścaiva kimakurvata sañjaya ॥", ROMAN[2]);
		// Removes a report left by an earlier run, so the checks below see only this run's output.
		new File("ms1.adjustments.txt").delete();
		Main main = fx.start("ms1", "0001");
		change(main, "Roman");
		assertTrue(Fixture.warning("reformatted with adjustments").contains("ms1.adjustments.txt"));
		String report = Files.readString(new File("ms1.adjustments.txt").toPath());
		// One report line per adjusted column, naming the annotation file, the annotation's number
		// counted from 1, the text and the row.
		assertTrue(report.contains("0001.xml, annotation 1, bg01, row 1: column 11 taken as column"), report);
		assertTrue(report.contains("row 1: column 17 taken as column"), report);
		assertEquals("roman", Fixture.state(main).getEncoding());
	}

	@Test
	void aMissingTextFileChangesNothing() throws Exception {
		Fixture fx = data();
		fx.page("ms1", "0002", 400, 300);
		fx.file("texts/bg02.deva", DEVA);
		fx.file("texts/bg02.roman", ROMAN);
		// 0001 (read first) is convertible; 0002 needs bg03.roman, which is missing.
		fx.file("texts/bg03.deva", DEVA);
		File other = fx.file("manuscripts/ms1/annotations/0002.xml", "<annotations>",
				"<annotation tab='0' encoding='deva' left='true' right='true' box='false' x1='10' y1='10' x2='90' y2='30'>",
				"<comment></comment>", "<text file='bg03.deva' startRow='0' startCol='4' endRow='0' endCol='6'/>",
				"</annotation>", "</annotations>");
		Main main = fx.start("ms1", "0002");
		// Lets the program save its own annotations first, so the snapshots compare files the
		// reformat alone could change.
		Fixture.edt(() -> { main.saveAnnotations(); return null; });
		File first = new File(fx.manuscripts, "ms1/annotations/0001.xml");
		String before1 = Files.readString(first.toPath()), before2 = Files.readString(other.toPath());
		change(main, "Roman");
		// Main shows nothing when reformat returns false.
		assertEquals(0, Fixture.edt(() -> java.util.Arrays.stream(Window.getWindows())
				.filter(w -> w instanceof JDialog && w.isShowing()).count()));
		// Neither file changes, not even 0001, which could have been converted on its own, and the
		// encoding stays deva.
		assertEquals(before1, Files.readString(first.toPath()));
		assertEquals(before2, Files.readString(other.toPath()));
		assertEquals("deva", Fixture.state(main).getEncoding());
	}
}
