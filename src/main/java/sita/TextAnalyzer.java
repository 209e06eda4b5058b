package sita;

/**
 * The kinds of annotation the annotations report lists. Entry t of
 * ApplicationState.annotationsSummary holds the pages with annotations of kind types[t].
 */
public class TextAnalyzer {
	public static String[] types = {"Brackets", "Box", "No text selected", "No image mark", "Comment"};

	/**
	 * Tells whether the annotation is of the given kind, one of types.
	 */
	public static boolean isOfType(AnnotationInfo ai, String type) {
		switch (type) {
		case "Brackets":
			return ai.left || ai.right;
		case "Box":
			return ai.box;
		case "No text selected":
			return !ai.hasSelectedText();
		case "No image mark":
			return !ai.left && !ai.right && !ai.box;
		default: // "Comment"
			return ai.comment.length() > 0;
		}
	}
}
