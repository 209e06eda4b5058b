package sita;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Texts > Update virtual files, and a virtual text shown in a tab.
 */
class VirtualFilesTest {
	static final List<String> BUILT = List.of("Top", "Part A", "1.2 aaa two", "1.3 aaa three", "between", "2.2 bbb two");

	@AfterEach
	void close() throws Exception {
		Fixture.closeAll();
	}

	/**
	 * Two pages; tab "Plain" shows b, tab "Virtual" a bookmark and the virtual text "sel" (a
	 * bookmark, two text ranges and a comment). "only" uses c, which exists in deva only, with a
	 * matcher of its own and a start that is not found.
	 */
	static Main start(Fixture fx) throws Exception {
		fx.page("ms1", "0001", 400, 300);
		fx.page("ms1", "0002", 400, 300);
		fx.file("texts/a.deva", "1.1 aaa one", "1.2 aaa two", "1.3 aaa three", "1.4 aaa four");
		fx.file("texts/a.roman", "1.1 rom one", "1.2 rom two", "1.3 rom three", "1.4 rom four");
		fx.file("texts/b.deva", "2.1 bbb one", "2.2 bbb two");
		fx.file("texts/b.roman", "2.1 rom one", "2.2 rom two");
		fx.file("texts/c.deva", "3.1 x", "3.2 y", "3.3 z");
		fx.file("catalog/ms1.xml", "<catalogEntry>",
				"<tab name='Plain'><text ref='b'/></tab>",
				"<tab name='Virtual'><bookmark>Top</bookmark><text ref='sel' virtual='true'/></tab>",
				"<virtualFile name='sel'>",
				"<segment type='bookmark' content='Part A'/>",
				"<segment type='text' source='a' start='1.2' end='1.3'/>",
				"<segment type='comment' content='between'/>",
				"<segment type='text' source='b' start='2.2' end='2.2'/>",
				"</virtualFile>",
				"<virtualFile name='only'>",
				"<segment type='text' source='c' matcher='^\\S+ (\\S+)' start='y' end='y'/>",
				"<segment type='text' source='c' start='9.9' end='9.9'/>",
				"</virtualFile>",
				"</catalogEntry>");
		return fx.start("ms1", "0001");
	}

	/** Chooses the tab as the user's click does. */
	static void selectTab(Main main, int i) throws Exception {
		SearchArea sa = Fixture.sa(main);
		Fixture.edt(() -> {
			((JTabbedPane) sa.textPane).setSelectedIndex(i);
			return null;
		});
	}

	static ArrayList<String> tabLines(Main main, int i) throws Exception {
		SearchArea sa = Fixture.sa(main);
		return Fixture.edt(() -> sa.dtps.get(i).ac.lines);
	}

	static void menu(Main main, String text) throws Exception {
		Fixture.edt(() -> {
			Fixture.item(main.getJMenuBar(), text).doClick();
			return null;
		});
	}

	static List<String> lines(File f) throws Exception {
		return Arrays.asList(Files.readString(f.toPath(), StandardCharsets.UTF_8).split("\n"));
	}

	@Test
	void updateVirtualFilesWritesTheTextAndOffsetsAndTheTabShowsIt() throws Exception {
		Fixture fx = new Fixture();
		Main main = start(fx);
		selectTab(main, 1);
		assertEquals(List.of("Need to create virtual files (Files/Create Virtual Files)."), tabLines(main, 1));

		menu(main, "Update virtual files");
		File virtual = new File(fx.texts, "virtual");
		assertEquals(BUILT.subList(1, 6), lines(new File(virtual, "sel.deva")));
		assertEquals("1.2 rom two", lines(new File(virtual, "sel.roman")).get(1));
		// c has no roman text, and the second segment's start is not found.
		assertEquals(List.of("3.2 y"), lines(new File(virtual, "only.deva")));
		assertFalse(new File(virtual, "only.roman").exists());
		String xml = Files.readString(new File("machineGenerated.xml").toPath()).replaceAll("\\s+", " ");
		assertTrue(xml.contains("<virtualFile name='sel'> <segment tabStart='0'/> "
				+ "<segment tabStart='1' text='a' textStart='1' textEnd='2'/> <segment tabStart='3'/> "
				+ "<segment tabStart='4' text='b' textStart='1' textEnd='1'/> </virtualFile>"), xml);
		assertTrue(xml.contains("<virtualFile name='only'> <segment tabStart='0' text='c' textStart='1' textEnd='1'/> "
				+ "<segment tabStart='1' text='c' textStart='0' textEnd='-1'/> </virtualFile>"), xml);

		// The tabs are rebuilt on the same tab, which shows the built text.
		assertEquals(1, Fixture.state(main).getCurrentTabNumber());
		assertEquals(BUILT, tabLines(main, 1));

		// View > Show bookmarks lists the tab's bookmark and the virtual one; OK scrolls to it.
		Fixture.later(() -> Fixture.item(main.getJMenuBar(), "Show bookmarks").doClick());
		JDialog d = Fixture.dialog("Bookmarks");
		@SuppressWarnings("unchecked")
		JList<String> list = Fixture.find(d.getContentPane(), JList.class, x -> true);
		int n = list.getModel().getSize();
		assertEquals(List.of("Top", "Part A"), List.of(list.getModel().getElementAt(n - 2), list.getModel().getElementAt(n - 1)));
		Fixture.edt(() -> {
			list.setSelectedIndex(n - 1);
			return null;
		});
		Fixture.click(d, "OK");
		SearchArea sa = Fixture.sa(main);
		Fixture.waitFor(() -> !d.isShowing());
		assertEquals(1, Fixture.edt(() -> sa.dtps.get(1).ac.getTopLine().row));

		// After a restart the offsets come from machineGenerated.xml.
		Fixture.closeAll();
		Main again = Fixture.launch();
		assertEquals(BUILT, tabLines(again, 1));
	}

	@Test
	void selectionInTheVirtualTabIsSavedOnTheSourceRows() throws Exception {
		Fixture fx = new Fixture();
		Main main = start(fx);
		selectTab(main, 1);
		menu(main, "Update virtual files");
		menu(main, "Roman");
		assertEquals("1.3 rom three", tabLines(main, 1).get(3));

		// From the start of "1.3 rom three" (virtual row 2, a's row 2) over the comment to the first
		// character of "2.2 rom two" (b's row 1).
		SearchArea sa = Fixture.sa(main);
		AnnotationCanvas ac = sa.dtps.get(1).ac;
		// The canvas knows its line height once it has been painted.
		int h = Fixture.lineHeight(ac);
		for (int row : new int[] { 3, 5 })
			Fixture.deliver(ac, new MouseEvent(ac, MouseEvent.MOUSE_CLICKED, 0, 0, 1, row * h + h / 2, 1, false));
		assertEquals(5, Fixture.edt(() -> ac.getSelectionEnd().row));
		menu(main, "New annotation");
		menu(main, "Next page");

		ArrayList<AnnotationInfo> list = Annotations.read(new File(fx.manuscripts, "ms1/annotations/0001.xml"));
		assertEquals(1, list.size());
		ArrayList<String> markers = new ArrayList<>();
		for (TextBlock tb : list.get(0).textMarkers)
			markers.add(String.format("%s.%s %d,%d-%d,%d", tb.filename, tb.encoding, tb.startRow, tb.startCol, tb.endRow, tb.endCol));
		assertEquals(List.of("a.roman 2,0-2,12", "b.roman 1,0-1,0"), markers);
	}
}
