/*
 * Drives the program through its menus, dialogs and fields read by reflection. It checks what the
 * program writes to machineGenerated.xml and state.txt in the working directory and what it reads
 * back from them, how saved per-manuscript defaults are applied, and how catalog tabs and
 * bookmarks show up. Each test builds a fresh Fixture, whose constructor deletes both files, so a
 * start is unconfigured unless start or configure writes them first. The choose and reviewOnly
 * helpers are shared by several tests.
 */
package sita;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Settings kept between runs (machineGenerated.xml, state.txt), per-manuscript defaults, catalog
 * tabs and bookmarks, driven through the program's menus and dialogs.
 */
class ApplicationStateTest {
	/**
	 * Runs even when a test fails, so a modal dialog left open cannot be picked up by the next
	 * test's dialog lookup, which matches any showing dialog by title prefix.
	 */
	@AfterEach
	void close() throws Exception {
		Fixture.closeAll();
	}

	/** Texts > Choose Manuscript, picking the manuscript and its page. */
	static void choose(Main main, String manuscript, String page) throws Exception {
		// Command T opens the chooser modally, so open posts it with invokeLater and waits for the
		// dialog instead of blocking the test thread.
		ChooseTextDialog d = (ChooseTextDialog) Fixture.open(main, "T", "Choose Manuscript");
		Fixture.edt(() -> { d.manuscriptList.setSelectedValue(manuscript, true); d.pageList.setSelectedValue(page, true); return null; });
		Fixture.click(d, "OK");
		// The OK click is only posted, so the test waits until the title names the new manuscript
		// and page, e.g. ms2/p1.png, before reading any state.
		Fixture.waitFor(() -> main.getTitle().contains(manuscript + "/" + page));
	}

	/** The Annotations > Review only item. */
	static JCheckBoxMenuItem reviewOnly(Main main) {
		// Menu index 2 is taken as Annotations, and the item is matched by its text inside that
		// menu's popup.
		return Fixture.find(main.getJMenuBar().getMenu(2).getPopupMenu(), JCheckBoxMenuItem.class, m -> m.getText().equals("Review only"));
	}

	@Test
	void firstStartAsksForTheDirectoriesWritesThemAndTheNextStartUsesThem() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		// The & and ' in the folder name make the saved path need XML escaping, which is checked
		// after OK.
		File backup = new File(fx.root, "back&up's");
		backup.mkdirs();
		// Not started through launch, because with no machineGenerated.xml the program first opens
		// the Configuration dialog, which launch does not answer.
		Fixture.later(() -> {
			try {
				new Main(new String[0]);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		JDialog config = Fixture.dialog("Configuration");
		// Before any directory is chosen, the file already exists with ? as the manuscripts
		// directory.
		assertTrue(Files.readString(new File("machineGenerated.xml").toPath()).contains("<directory type='manuscripts'>?</directory>"));
		String[][] dirs = { { "manuscripts", fx.manuscripts.getPath() }, { "catalog", fx.catalog.getPath() },
				{ "texts", fx.texts.getPath() }, { "backup", backup.getPath() } };
		for (String[] d : dirs) {
			// Each directory's change button is found by its action command, which equals the
			// directory type. Its file chooser is modal, so the click is posted and the chooser is
			// approved on the event thread.
			AbstractButton change = Fixture.find(config, AbstractButton.class, b -> d[0].equals(b.getActionCommand()));
			Fixture.later(change::doClick);
			JFileChooser chooser = Fixture.find(Fixture.dialog("Open"), JFileChooser.class, c -> true);
			Fixture.edt(() -> { chooser.setSelectedFile(new File(d[1])); chooser.approveSelection(); return null; });
		}
		Fixture.click(config, "OK");
		Fixture.waitFor(() -> !config.isShowing());
		String xml = Files.readString(new File("machineGenerated.xml").toPath(), StandardCharsets.UTF_8);
		// For back&up's the expected text contains back&amp;up&apos;s, so this checks that the
		// path is escaped as XML.
		assertTrue(xml.contains("<directory type='backup'>" + backup.getPath().replace("&", "&amp;").replace("'", "&apos;") + "</directory>"), xml);
		Fixture.closeAll();

		// The next start finds the manuscripts without asking again.
		Files.writeString(new File("state.txt").toPath(), "manuscript=ms1\npage=0001\n");
		Main main = Fixture.launch();
		// The title reads manuscript/file, then page index of page count, then the annotation
		// count.
		assertEquals("Manuscript Correlation - ms1/0001.png (page 1 of 1), 0 annotations", Fixture.title(main));
		ApplicationState s = Fixture.state(main);
		assertEquals(fx.texts.getPath(), s.getTextDirectory());
		assertEquals(fx.catalog.getPath(), s.getCatalogDirectory());
		assertEquals(backup.getPath(), s.getBackupManuscriptRootDirectory());
	}

	@Test
	void savedDefaultsComeBackForTheirManuscriptOnlyAndAfterARestart() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 800, 600);
		fx.page("ms2", "p1", 800, 600);
		Main main = fx.start("ms1", "0001");
		// The three commands move the view away from its defaults, and S stores them as a default
		// element named ms1.
		Fixture.act(main, "D");
		Fixture.act(main, "+");
		Fixture.act(main, "increaseFontSize");
		Fixture.act(main, "S");
		String xml = Files.readString(new File("machineGenerated.xml").toPath());
		// The regex fixes the attribute order. Width 600 and fontsize 15 are the values later read
		// back as the resolved width and the font size.
		assertTrue(xml.matches("(?s).*<default name='ms1' divider='[0-9.]+' pointColor='-65536' width='600' orient='-' fontsize='15' .*"), xml);
		assertFalse(xml.contains("name='ms2'"), xml);

		JSplitPane split = (JSplitPane) Fixture.field(main, "splitPane");
		// ms2 has no saved default, so switching to it gives a horizontal split, width 500 and
		// font size 12.
		choose(main, "ms2", "p1.png");
		ApplicationState s = Fixture.state(main);
		assertEquals(JSplitPane.HORIZONTAL_SPLIT, split.getOrientation());
		assertEquals(500, s.getResolvedWidth());
		assertEquals(12, Fixture.sa(main).dtps.get(0).getFont().getSize());

		choose(main, "ms1", "0001.png");
		assertEquals(JSplitPane.VERTICAL_SPLIT, split.getOrientation());
		assertEquals(600, s.getResolvedWidth());
		assertEquals(15, Fixture.sa(main).dtps.get(0).getFont().getSize());
		Fixture.closeAll();

		// A fresh program reads ms1's saved default from machineGenerated.xml and applies it at
		// start.
		main = Fixture.launch();
		assertEquals(JSplitPane.VERTICAL_SPLIT, ((JSplitPane) Fixture.field(main, "splitPane")).getOrientation());
		assertEquals(600, Fixture.state(main).getResolvedWidth());
	}

	@Test
	void aMachineGeneratedXmlWithoutDefaultsStartsAndSaveDefaultsWritesItWhole() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		fx.configure();
		File mg = new File("machineGenerated.xml");
		// Removes the empty defaults element that configure writes, leaving only the directories
		// and virtualFiles.
		Files.writeString(mg.toPath(), Files.readString(mg.toPath()).replace("<defaults>\n</defaults>\n", ""));
		Files.writeString(new File("state.txt").toPath(), "manuscript=ms1\npage=0001\n");
		Main main = Fixture.launch();
		assertTrue(Fixture.title(main).contains("ms1/0001.png"), Fixture.title(main));
		Fixture.act(main, "S");
		String xml = Files.readString(mg.toPath());
		// Saving defaults must add the section back after the directories, as the last element
		// before the closing tag.
		assertTrue(xml.matches("(?s).*<directory type='manuscripts'>.*<default name='ms1' .*</defaults>\n</machineGenerated>\n"), xml);
	}

	@Test
	void catalogTabsAreShownAndSwitchingTabsStartsANewAnnotation() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		fx.page("ms2", "0001", 400, 300);
		// Two tabs, each listing one text by ref. Both texts exist only as .roman files.
		fx.file("catalog/ms1.xml", "<catalogEntry>", "<tab name='Edition'><text ref='t1'/></tab>",
"<tab name='Other'><text ref='t2'/></tab>", "</catalogEntry>");
		fx.file("texts/t1.roman", "a one", "a two", "a three");
		fx.file("texts/t2.roman", "b one", "b two");
		Main main = fx.start("ms1", "0001");
		ApplicationState s = Fixture.state(main);
		JTabbedPane tp = (JTabbedPane) Fixture.sa(main).textPane;
		assertEquals(2, tp.getTabCount());
		assertEquals("Other", tp.getTitleAt(1));
		// The texts exist in roman only, so that is the manuscript's encoding.
		assertEquals("roman", s.getEncoding());
		assertEquals("a two", Fixture.sa(main).dtps.get(0).ac.lines.get(1));

		// A highlight from row 1 col 0 to row 2 col 2 in tab 0 makes an annotation that is not yet
		// stored.
		Fixture.edt(() -> { Fixture.sa(main).dtps.get(0).ac.highlight(new TextPoint(1, 0), new TextPoint(2, 2)); return null; });
		// Switching tabs stores that annotation with tab number 0 and makes tab 1 the current
		// annotation tab.
		Fixture.edt(() -> { tp.setSelectedIndex(1); return null; });
		assertEquals(1, tp.getSelectedIndex());
		assertEquals(1, s.getCurrentTabNumber());
		assertEquals(1, s.getCurrentAnnotationTabNumber());
		assertEquals(1, s.getNumAnnotations());
		AnnotationInfo stored = s.getAnnotation(0);
		assertEquals(0, stored.tabNumber);
		assertEquals("t1", stored.textMarkers.get(0).filename);
		assertTrue(Fixture.title(main).endsWith("1 annotations"), Fixture.title(main));
		// Going to another annotation stores a new one in the tab it was made in.
		Fixture.act(main, "A");
		// The highlight is made in tab 1's canvas, so the annotation that > stores carries tab
		// number 1.
		Fixture.edt(() -> { Fixture.sa(main).dtps.get(1).ac.highlight(new TextPoint(0, 0), new TextPoint(1, 1)); return null; });
		Fixture.act(main, ">");
		assertEquals(2, s.getNumAnnotations());
		assertEquals(1, s.getAnnotation(1).tabNumber);

		// A manuscript without a catalog entry has one empty tab named after it.
		choose(main, "ms2", "0001.png");
		// Without catalog/ms2.xml, the text pane is a plain JPanel rather than a JTabbedPane.
		assertTrue(Fixture.sa(main).textPane instanceof JPanel);
		assertEquals(1, s.getNumTabs());
		assertEquals("ms2", s.getTabName(0));
		assertTrue(s.getCurrentTabInfo().texts.isEmpty());
		assertTrue(s.getTextLines().isEmpty());
	}

	@Test
	void stateTxtBringsBackTheLastPageAndReviewOnly() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		fx.page("ms1", "0002", 400, 300);
		Main main = fx.start("ms1", "0001");
		// N moves on to page 0002, which is then the page state.txt must record.
		Fixture.act(main, "N");
		Fixture.edt(() -> { reviewOnly(main).doClick(); return null; });
		assertTrue(Fixture.state(main).getReviewOnly());
		// What closing the window runs before the program exits.
		Fixture.edt(() -> { main.saveState(); return null; });
		// Key=value lines in the order manuscript, page, reviewOnly. The page is stored without
		// .png.
		assertEquals("manuscript=ms1\npage=0002\nreviewOnly=true\n", Files.readString(new File("state.txt").toPath()));
		Fixture.closeAll();

		Main next = Fixture.launch();
		assertTrue(Fixture.title(next).contains("ms1/0002.png (page 2 of 2)"));
		assertTrue(reviewOnly(next).isSelected());
	}

	@Test
	void showBookmarksListsTheCurrentTabsBookmarksAndScrollsToTheChosenOne() throws Exception {
		Fixture fx = new Fixture();
		fx.page("ms1", "0001", 400, 300);
		// Tab B shows t1's 100 lines and then the comment, so its bookmark falls on row 101.
		String[] lines = new String[100];
		for (int i = 0; i < lines.length; i++)
			lines[i] = "line " + i;
		fx.file("texts/t1.deva", lines);
		fx.file("catalog/ms1.xml", "<catalogEntry>", "<tab name='A'><text ref='t1'/><bookmark>Part A</bookmark></tab>",
				"<tab name='B'><text ref='t1'/><comment>note</comment><bookmark>Part B</bookmark><text ref='t1'/></tab>",
				"</catalogEntry>");
		Main main = fx.start("ms1", "0001");
		// Selects tab B, so the Bookmarks dialog lists only that tab's bookmark and not Part A.
		Fixture.edt(() -> { ((JTabbedPane) Fixture.sa(main).textPane).setSelectedIndex(1); return null; });

		JDialog d = Fixture.open(main, "B", "Bookmarks");
		@SuppressWarnings("unchecked")
		JList<String> list = Fixture.find(d, JList.class, l -> true);
		assertEquals(1, list.getModel().getSize());
		assertEquals("Part B", list.getModel().getElementAt(0));
		Fixture.edt(() -> { list.setSelectedIndex(0); return null; });
		Fixture.click(d, "OK");
		DigitalTextPage page = Fixture.sa(main).dtps.get(1);
		// Choosing Part B scrolls tab B's canvas until the scrollbar value and the top row are
		// both 101.
		Fixture.waitFor(() -> page.vsb.getValue() == 101);
		assertEquals(101, Fixture.edt(() -> page.ac.getTopLine().row));
		assertEquals("Part B", page.ac.lines.get(101));
	}
}
