package sita;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JOptionPane;

/**
 * The text area for an annotation's comment. Named comments (commentTags.txt in the catalog
 * directory) can be inserted at the caret.
 */
public class CommentArea extends RestorableTextArea {

	public CommentArea(ApplicationState appstate, int numRows, int numCols, boolean preserveSelections, Dimension size) {
		super(appstate, numRows, numCols, preserveSelections);
		setSize(size);
	}

	/**
	 * Lets the user pick a named comment, shown as tag and description, and inserts its
	 * description at the caret.
	 */
	public void insertCannedComment() {
		ArrayList<CommentInfo> tags = appstate.getCommentTags();
		if (tags.size() == 0) {
			Utils.displayWarning(String.format("No named comments found in %s/commentTags.txt", appstate.getCatalogDirectory()));
			return;
		}
		String[] choices = new String[tags.size()];
		for (int i = 0; i < choices.length; i++) {
			choices[i] = String.format("%s: %s", tags.get(i).tag, tags.get(i).description);
		}
		Object choice = JOptionPane.showInputDialog(this, "Choose a named comment", "Insert named comment",
				JOptionPane.PLAIN_MESSAGE, null, choices, choices[0]);
		// null when the user cancelled
		if (choice != null) {
			insert(tags.get(Arrays.asList(choices).indexOf(choice)).description, getCaretPosition());
		}
	}
}
