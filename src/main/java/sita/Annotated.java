/*
 * Declares what an annotated frame must offer: title, color and comment access, showing and
 * refreshing the manuscript image, keyboard input setup, saving defaults and state, choosing the
 * current page, and reloading or creating annotations.
 */
package sita;

import java.awt.Color;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.KeyStroke;

/*
 * Interface implemented by annotated frames.
 */
public interface Annotated {

	public void updateTitle();
	public void setColor(Color c);
	public Color getColor();
	public String getComment();
	public void refreshManuscript();
	public void refreshManuscript(boolean force);
	public int getDefaultDisplayWidth();
	public void setupInputActions(InputMap input, ActionMap actions);
	public KeyStroke getAccelerator(String name);
	public boolean allowModification();
	public void debug(String msg);
	public void debugAppend(String msg);
	public void saveDefaults();
	public void displayManuscript(String imageFile) throws Exception;
	public void saveState();
	public void setCurrentPage(String document, String pageID);
	public void bringToFront();
	/**
	 * Declared to throw Exception, so each caller must catch or pass on a failed reload of a
	 * document page.
	 */
	public void reloadAnnotations(String document, String docpage) throws Exception;
	public void newAnnotation(boolean onlyIfTextIsSelected);
}
