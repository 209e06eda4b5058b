/*
 * Checks the Analysis reports end to end by writing annotation XML and comment tags through a
 * Fixture, starting Main on ms1/0001 and issuing each report by its command name through
 * handleCommand. The report's dialog is fetched from a field of Main, and its lists are used as
 * the user does (choose, ctrlClick). Each check reads the page named in the window title and the
 * current annotation's comment from ApplicationState. Swing work goes through Fixture.edt and
 * waits through Fixture.waitFor.
 */
package sita;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The reports of the Analysis menu, opened through Main's menu commands, and the pages they open.
 */
class ReportsTest {
	@AfterEach
	void close() throws Exception {
		// Runs after every test so that no window or dialog of one test is still there for the
		// next.
		Fixture.closeAll();
	}

	/** One annotation element; marks "l", "r" (brackets), "b" (box), none; textRow -1: no text. */
	static String ann(String marks, String comment, int textRow) {
		// x1 is -1 exactly when marks is empty; for example ann("lr", "c", 1) gives left='true'
		// right='true' box='false' x1='20' and a text element on row 1, columns 0 to 3, while
		// ann("", "c", -1) gives all three false, x1='-1' and no text element.
		return String.format("<annotation tab='0' encoding='deva' left='%b' right='%b' box='%b' "
				+ "x1='%s' y1='30' x2='200' y2='60'><comment>%s</comment>%s</annotation>",
				marks.contains("l"), marks.contains("r"), marks.contains("b"), marks.isEmpty() ? "-1" : "20", comment,
				textRow < 0 ? "" : "<text file='bg01.deva' startRow='" + textRow + "' startCol='0' endRow='" + textRow + "' endCol='3'/>");
	}

	static void annotations(Fixture fx, String path, String... anns) throws Exception {
		// The file's lines are the opening tag, the elements joined by newlines and the closing
		// tag, so an empty anns gives an empty annotations element.
		fx.file(path, "<annotations>", String.join("\n", anns), "</annotations>");
	}

	/** Pages 0001 to n of ms1, the program started on 0001. */
	static Main start(Fixture fx, int n) throws Exception {
		// Page names are zero-padded to four digits, so n = 3 gives 0001, 0002 and 0003, each a
		// 400 by 300 image.
		for (int i = 1; i <= n; i++)
			fx.page("ms1", String.format("%04d", i), 400, 300);
		return fx.start("ms1", "0001");
	}

	/** Two annotated pages and three named comments; the first has no comment of its own. */
	static Main twoAnnotatedPages(Fixture fx) throws Exception {
		// Page 0001: annotation 1 has brackets, a comment and a text row, and annotation 2 has a
		// box only; page 0002: 1 a box and text, 2 no marks but comment and text, 3 brackets and
		// comment without text.
		annotations(fx, "manuscripts/ms1/annotations/0001.xml",
				ann("lr", "doubtful reading here", 1), ann("b", "", -1));
		annotations(fx, "manuscripts/ms1/annotations/0002.xml",
				ann("b", "", 2), ann("", "addition in margin, doubtful reading", 3), ann("lr", "see doubtful reading", -1));
		// One tag and its description per line, separated by a tab; the descriptions are what the
		// comments report looks for in annotation comments.
		fx.file("catalog/commentTags.txt", "mar\tin margin", "dub\tdoubtful reading", "add\taddition in margin");
		return start(fx, 3);
	}

	static <T extends Window> T open(Main main, String command, String field) throws Exception {
		// The command runs on the event thread before the window is looked up through Main's field
		// of the given name.
		Fixture.edt(() -> { main.handleCommand(command); return null; });
		return Fixture.shown(main, field);
	}

	/** Chooses a row as the user does and checks the page and annotation shown. */
	static void choose(Main main, JList<?> list, int row, String page, String comment) throws Exception {
		// Selecting the row is what opens the page, so the title is waited for before the current
		// annotation's comment is compared.
		Fixture.edt(() -> { list.setSelectedIndex(row); return null; });
		Fixture.waitFor(() -> main.getTitle().contains("ms1/" + page + ".png"));
		assertEquals(comment, Fixture.edt(() -> Fixture.state(main).getCurrentAnnotation().comment));
	}

	/** A ctrl-click on the list's row, as the user gives it. */
	static void ctrlClick(JList<?> list, int row) throws Exception {
		// The cell bounds are read on the event thread, and both events land 2 pixels inside the
		// row's top-left corner.
		Rectangle r = Fixture.edt(() -> list.getCellBounds(row, row));
		long t = System.currentTimeMillis();
		// The press carries the button-down mask with ctrl, while the release keeps ctrl only, as
		// the button is up by then; both share one timestamp.
		AnnotationsTest.mouse(list, MouseEvent.MOUSE_PRESSED, r.x + 2, r.y + 2, t, InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK);
		AnnotationsTest.mouse(list, MouseEvent.MOUSE_RELEASED, r.x + 2, r.y + 2, t, InputEvent.CTRL_DOWN_MASK);
	}

	@Test
	void annotationsReportListsPagesPerKindAndOpensTheAnnotation() throws Exception {
		Main main = twoAnnotatedPages(new Fixture());
		SummaryDialog d = open(main, "annotationsreport", "summaryd");
		ApplicationState s = Fixture.state(main);
		// Against the pages' data, the maps hold in order the annotations with brackets, with a
		// box, with no text marker, with no marks, and with a comment; page 0002's annotations 2
		// and 3 both have comments, so they share one message.
		assertEquals(List.of(
				Map.of("0001", "see annotation 1", "0002", "see annotation 3"),
				Map.of("0001", "see annotation 2", "0002", "see annotation 1"),
				Map.of("0001", "see annotation 2", "0002", "see annotation 3"),
				Map.of("0002", "see annotation 2"),
				Map.of("0001", "see annotation 1", "0002", "see annotations 2, 3")), s.annotationsSummary);

		// The Comment button lists the fifth map's pages, and the list fills after the click,
		// hence the wait.
		Fixture.click(d, "Comment");
		Fixture.waitFor(() -> d.resultsListModel.size() == 2);
		assertEquals(List.of("0001", "0002"), Fixture.rows(d.resultsList));
		// Row 1 is 0002, and its grouped message opens annotation 2, the first of the two.
		choose(main, d.resultsList, 1, "0002", "addition in margin, doubtful reading");
		assertEquals("see annotations 2, 3", Fixture.edt(d.messageLabel::getText));
	}

	@Test
	void commentsReportListsTagsAndSearchesCommentsAndOpensTheAnnotation() throws Exception {
		Main main = twoAnnotatedPages(new Fixture());
		CommentsDialog d = open(main, "commentsreport", "commentsd");
		ApplicationState s = Fixture.state(main);
		// The longer "addition in margin" takes its words, so "in margin" finds nothing.
		assertEquals(List.of(Map.of(),
				Map.of("0001", "see annotation 1", "0002", "see annotations 2, 3"),
				Map.of("0002", "see annotation 2")), s.commentsSummary);
		// One entry for each line of the tag file, while the tag list holds only the tags whose
		// map is not empty, so "mar" is left out.
		assertEquals(3, s.commentsList.size());
		assertEquals(List.of("dub", "add"), Fixture.rows(d.tagsList));

		// Row 1 is "add", whose only page is 0002.
		Fixture.edt(() -> { d.tagsList.setSelectedIndex(1); return null; });
		assertEquals(List.of("0002"), Fixture.rows(d.resultsList));
		// Enter in the empty search box keeps the tag's rows, and they still open the tag's annotation.
		Fixture.edt(() -> { d.query.getActionMap().get("search").actionPerformed(null); return null; });
		choose(main, d.resultsList, 0, "0002", "addition in margin, doubtful reading");
		// A ctrl-click on the selected row, then on the selected tag, leaves none selected and opens nothing.
		ctrlClick(d.resultsList, 0);
		ctrlClick(d.tagsList, 1);
		// The page did not move from 0002, so neither ctrl-click opened anything.
		assertEquals("0002", Fixture.edt(Fixture.state(main)::getLastPage));
		// Tag "dub" matches annotation 1 of 0001 and annotations 2 and 3 of 0002, one row per
		// page.
		Fixture.edt(() -> { d.tagsList.setSelectedIndex(0); return null; });
		assertEquals(List.of("0001", "0002"), Fixture.rows(d.resultsList));

		// The search ignores case and gives one row per matching annotation: the three comments
		// holding "doubtful" give 0001 once and 0002 twice.
		Fixture.edt(() -> {
			d.query.setText("DOUBTFUL");
			d.query.getActionMap().get("search").actionPerformed(null);
			return null;
		});
		assertEquals(List.of("0001", "0002", "0002"), Fixture.rows(d.resultsList));
		// Row 2 is 0002's third annotation and row 0 is 0001's first, so each row opens its own
		// annotation, not just its page.
		choose(main, d.resultsList, 2, "0002", "see doubtful reading");
		choose(main, d.resultsList, 0, "0001", "doubtful reading here");
	}

	@Test
	void differenceReportListsChangedAddedAndDeletedAnnotations() throws Exception {
		Fixture fx = new Fixture();
		// The same elements are used on both sides, so only the differences written on purpose
		// count; 0005 is alike in both and is not listed.
		String a = ann("lr", "a", 1), b = ann("b", "b", -1), c = ann("", "c", 2);
		annotations(fx, "manuscripts/ms1/annotations/0001.xml", ann("lr", "a changed", 1), b);
		annotations(fx, "manuscripts/ms1/annotations/0002.xml", a, b, c);
		annotations(fx, "manuscripts/ms1/annotations/0003.xml", a, ann("b", "b", 4));
		annotations(fx, "manuscripts/ms1/annotations/0005.xml", a);
		Main main = start(fx, 5);
		DifferencesDialog d = open(main, "differencesreport", "differencesd");

		// No <backup>/ms1 yet.
		Fixture.click(d, "Diff");
		// Without the backup folder for ms1, Diff shows a message naming fx.backup.
		JDialog message = Fixture.dialog("Message");
		assertEquals(fx.backup + " does not exist. You can set it above.",
				Fixture.find(message, JOptionPane.class, x -> true).getMessage());
		Fixture.click(message, "OK");

		// Backup files lie under backup/ms1 by page name; 0004 has a backup but no current
		// annotations file.
		annotations(fx, "backup/ms1/0001.xml", a, b);
		annotations(fx, "backup/ms1/0002.xml", a, b);
		annotations(fx, "backup/ms1/0003.xml", a, b, c);
		annotations(fx, "backup/ms1/0004.xml", a, b);
		annotations(fx, "backup/ms1/0005.xml", a);
		Fixture.click(d, "Diff");
		Fixture.waitFor(() -> d.resultsListModel.size() == 4);
		assertEquals(List.of("0001", "0002", "0003-", "0004-"), Fixture.rows(d.resultsList));
		// Read on the event thread and copied so that plain lists are compared.
		List<List<Integer>> numbers = Fixture.edt(() -> Fixture.state(main).differencesSummary.stream()
				.map(v -> v.annotationNumbers).map(List::copyOf).toList());
		// A number of 0 or more is the index of a changed or added annotation, and a negative one
		// counts deleted annotations: 0003 lost c (-1) and changed b's text row (1), 0004 lost
		// both (-2), and such pages carry "-" in the list.
		assertEquals(List.of(List.of(0), List.of(2), List.of(-1, 1), List.of(-2)), numbers);

		choose(main, d.resultsList, 2, "0003", "b");
		// Index 1 is shown as annotation 2, with the one deletion added in brackets.
		assertEquals("see annotation 2 (1 annotation(s) deleted)", Fixture.edt(d.messageLabel::getText));
		choose(main, d.resultsList, 1, "0002", "c");
		// A ctrl-click takes the selection away and shows no error, a second gives it back; after the
		// next page and a new Diff, the row picked last opens its page again.
		ctrlClick(d.resultsList, 1);
		// Looks for a showing ErrorDialog among all windows.
		assertFalse(Fixture.edt(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof ErrorDialog && w.isShowing())));
		ctrlClick(d.resultsList, 1);
		// "N" moves from 0002 to 0003, so reopening 0002 afterwards must come from the chosen row.
		Fixture.act(main, "N");
		Fixture.waitFor(() -> main.getTitle().contains("ms1/0003.png"));
		Fixture.click(d, "Diff");
		Fixture.waitFor(() -> d.resultsList.getSelectedIndex() == -1);
		choose(main, d.resultsList, 1, "0002", "c");
	}

	@Test
	void helpAboutAndTheUnfinishedAnalysisItemsShowTheirMessages() throws Exception {
		Main main = start(new Fixture(), 1);
		// Each pair is a command and text that some showing window must then hold in a label or
		// text component.
		String[][] cases = { { "help", "See sita.rtf" }, { "about", "Version 2.0" },
				{ "lookup", "Under construction" }, { "searchtext", "Needs to be convered to work with tabs" } };
		for (String[] c : cases) {
			// Queued without waiting, so the test goes on to look for the message while it is
			// open.
			Fixture.later(() -> main.handleCommand(c[0]));
			AtomicReference<Window> shown = new AtomicReference<>();
			// A JLabel's text may be null, so it is checked before contains; the last matching
			// window found is kept.
			Fixture.waitFor(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && (Fixture.find(w, JLabel.class, l -> l.getText() != null && l.getText().contains(c[1])) != null
							|| Fixture.find(w, JTextComponent.class, t -> t.getText().contains(c[1])) != null))
						shown.set(w);
				return shown.get() != null;
			});
			// Hiding the found window keeps it from matching the next case.
			Fixture.edt(() -> { shown.get().setVisible(false); return null; });
		}
	}
}
