package sita;

import javax.swing.ActionMap;
import javax.swing.InputMap;

/**
 * Implementors bind their search keys into the given input and action maps.
 */
public interface TextSearch {

	/**
	 * Allow specification of shortcuts
	 * @param im
	 * @param am
	 */
	public void setupSearchActions(InputMap im, ActionMap am);

}
