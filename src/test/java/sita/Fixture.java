package sita;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/**
 * Test data in a temporary folder (manuscripts, texts, catalog, backup) and the program started
 * on it as a user starts it, under the test display. The tests run in target/test-work, where the
 * program keeps machineGenerated.xml and state.txt.
 */
class Fixture {
	final File root;
	final File manuscripts;
	final File texts;
	final File catalog;
	final File backup;

	Fixture() throws Exception {
		root = Files.createTempDirectory("sita").toFile();
		manuscripts = new File(root, "manuscripts");
		texts = new File(root, "texts");
		catalog = new File(root, "catalog");
		backup = new File(root, "backup");
		for (File f : new File[] { manuscripts, texts, catalog, backup })
			f.mkdirs();
		new File("machineGenerated.xml").delete();
		new File("state.txt").delete();
	}

	/** Writes a plain page image of the given width and height. */
	File page(String manuscript, String name, int width, int height) throws Exception {
		File dir = new File(manuscripts, manuscript);
		dir.mkdirs();
		BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.dispose();
		File f = new File(dir, name + ".png");
		ImageIO.write(im, "png", f);
		return f;
	}

	/** Writes a UTF-8 file under the fixture's root, one argument a line. */
	File file(String path, String... lines) throws Exception {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), String.join("\n", lines) + "\n", StandardCharsets.UTF_8);
		return f;
	}

	/** machineGenerated.xml naming the fixture's four directories, as the Configuration dialog leaves it. */
	void configure() throws Exception {
		Files.writeString(new File("machineGenerated.xml").toPath(), String.format(
				"<machineGenerated>\n<directory type='manuscripts'>%s</directory>\n"
				+ "<directory type='catalog'>%s</directory>\n<directory type='texts'>%s</directory>\n"
				+ "<directory type='backup'>%s</directory>\n<virtualFiles>\n</virtualFiles>\n"
				+ "<defaults>\n</defaults>\n</machineGenerated>\n",
				manuscripts, catalog, texts, backup), StandardCharsets.UTF_8);
	}

	/** Starts the program on the given page: state.txt names it and the chooser is confirmed. */
	Main start(String manuscript, String page) throws Exception {
		configure();
		Files.writeString(new File("state.txt").toPath(),
				"manuscript=" + manuscript + "\npage=" + page + "\nreviewOnly=false\n");
		return launch();
	}

	/** Starts the program as a user does, on the machineGenerated.xml and state.txt already there, and confirms the chooser. */
	static Main launch() throws Exception {
		AtomicReference<Main> main = new AtomicReference<>();
		SwingUtilities.invokeLater(() -> {
			try {
				main.set(new Main(new String[0]));
				main.get().setVisible(true);
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		click(dialog("Choose Manuscript"), "OK");
		waitFor(() -> main.get() != null);
		return main.get();
	}

	static ApplicationState state(Main main) throws Exception {
		return (ApplicationState) field(main, "appstate");
	}

	static SearchArea sa(Main main) throws Exception {
		return (SearchArea) field(main, "sa");
	}

	static String title(Main main) throws Exception {
		return edt(main::getTitle);
	}

	/** Runs a menu command (a menu item or its accelerator: the command is the accelerator's key) as the menu item does. */
	static void act(Main main, String command) throws Exception {
		edt(() -> {
			main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, command));
			return null;
		});
	}

	/** Runs a command that opens a modal dialog and returns the dialog with that title. */
	static JDialog open(Main main, String command, String title) throws Exception {
		later(() -> main.actionPerformed(new ActionEvent(main, ActionEvent.ACTION_PERFORMED, command)));
		return dialog(title);
	}

	/** Waits for the window Main keeps in the field to show and returns it. */
	@SuppressWarnings("unchecked")
	static <T extends Window> T shown(Main main, String field) throws Exception {
		waitFor(() -> { try { return ((Window) field(main, field)).isShowing(); } catch (Exception e) { return false; } });
		return (T) field(main, field);
	}

	/** The menu item with the given text, searched through the menu bar and its submenus. */
	static JMenuItem item(MenuElement e, String text) {
		if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
			return (JMenuItem) e;
		for (MenuElement c : e.getSubElements()) {
			JMenuItem found = item(c, text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** The program's menu item with the given text, looked up on the event thread. */
	static JMenuItem item(Main main, String text) throws Exception {
		return edt(() -> item(main.getJMenuBar(), text));
	}

	/** Waits for a shown dialog with a label containing the text ("" for any), closes it and returns the label's text. */
	static String warning(String text) throws Exception {
		AtomicReference<JLabel> label = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					label.compareAndSet(null, find((JDialog) w, JLabel.class, l -> String.valueOf(l.getText()).contains(text)));
			return label.get() != null;
		});
		edt(() -> {
			((Window) label.get().getTopLevelAncestor()).dispose();
			return null;
		});
		return label.get().getText().replace("&#47;", "/");
	}

	/** The rows of the list's model, read on the event thread. */
	static List<Object> rows(JList<?> list) throws Exception {
		return edt(() -> {
			List<Object> rows = new ArrayList<>();
			for (int i = 0; i < list.getModel().getSize(); i++)
				rows.add(list.getModel().getElementAt(i));
			return rows;
		});
	}

	/** Waits for the canvas to be painted and returns its line height. */
	static int lineHeight(AnnotationCanvas ac) throws Exception {
		waitFor(() -> { try { return (Integer) field(ac, "lineHeight") > 0; } catch (Exception e) { return false; } });
		return (Integer) field(ac, "lineHeight");
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Runs on the event thread and waits for the result. */
	static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception ex) {
				error.set(ex);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	static void waitFor(Supplier<Boolean> condition) throws Exception {
		for (int i = 0; i < 200 && !condition.get(); i++)
			Thread.sleep(50);
		if (!condition.get())
			throw new AssertionError("timed out");
		// Let the event thread finish what it was doing.
		SwingUtilities.invokeAndWait(() -> {});
	}

	/** Waits for a shown dialog whose title starts with the given text ("" for any). */
	static JDialog dialog(String title) throws Exception {
		AtomicReference<JDialog> found = new AtomicReference<>();
		waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getTitle() != null
						&& ((JDialog) w).getTitle().startsWith(title))
					found.set((JDialog) w);
			return found.get() != null;
		});
		return found.get();
	}

	/** Presses the button with the given text inside the container, on the event thread. */
	static void click(Container c, String text) throws Exception {
		AbstractButton b = find(c, AbstractButton.class, x -> text.equals(x.getText()));
		SwingUtilities.invokeLater(b::doClick);
	}

	/** Runs an action that opens a modal dialog, without waiting for the dialog to close. */
	static void later(Runnable r) {
		SwingUtilities.invokeLater(r);
	}

	/** The first component of the type that passes the test, searched depth first. */
	static <T> T find(Container c, Class<T> type, java.util.function.Predicate<T> test) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && test.test(type.cast(child)))
				return type.cast(child);
			if (child instanceof Container) {
				T t = find((Container) child, type, test);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** Closes every window the test left open. */
	static void closeAll() throws Exception {
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
			return null;
		});
	}

	static void deliver(Component c, AWTEvent e) throws Exception {
		edt(() -> {
			c.dispatchEvent(e);
			return null;
		});
	}
}
