/*
 * Lists bookmark names in a modal dialog and, on OK, stores the selected bookmark's row, which the
 * caller reads once setVisible returns.
 */
package sita;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * Modal list of bookmarks. After setVisible(true) returns, getBookmarkOffset() is the chosen
 * bookmark's row, or -1 when the dialog was closed without a choice.
 */
public class BookmarkDialog extends JDialog implements ActionListener {
	ArrayList<BookmarkInfo> bookmarks;
	JList<String> bookmarkList;
	int bookmarkOffset = -1;

	public BookmarkDialog(JFrame parent, ArrayList<BookmarkInfo> bookmarks) {
		super(parent);
		this.bookmarks = bookmarks;
		Utils.setEscapeKeyListener(this);
		setLayout(new BorderLayout());

		// The model holds the names in the same order as bookmarks, so a list index also indexes
		// bookmarks in actionPerformed.
		DefaultListModel<String> model = new DefaultListModel<>();
		for (BookmarkInfo bi : bookmarks) {
			model.addElement(bi.name);
		}
		bookmarkList = new JList<>(model);
		add(new JScrollPane(bookmarkList), BorderLayout.CENTER);

		Utils.addOkayCancelButtons(this, this);

		setModal(true);
		setBounds(0, 0, 400, 300);
		setTitle("Bookmarks");
		Utils.centerScreen(this);
	}

	public void actionPerformed(ActionEvent e) {
		int idx = bookmarkList.getSelectedIndex();
		// Any other command, or OK with nothing selected, only hides the dialog and leaves the
		// offset unchanged.
		if (e.getActionCommand().equals("okay") && idx != -1) {
			bookmarkOffset = bookmarks.get(idx).row;
		}
		setVisible(false);
	}

	public int getBookmarkOffset() {
		return bookmarkOffset;
	}
}
