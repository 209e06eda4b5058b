package sita;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * Shows text lines in an AnnotationCanvas with a vertical scroll bar beside it. The scroll bar
 * value is the canvas's top line.
 */
public class AnnotationPanel extends JPanel implements AdjustmentListener {
	ApplicationState appstate;
	AnnotationCanvas ac;
	JScrollBar vsb;

	/**
	 * x, y, rows and cols give only the canvas's first bounds; the layout sizes it afterwards.
	 */
	public AnnotationPanel(ApplicationState appstate, int x, int y, int rows, int cols) {
		this.appstate = appstate;
		setLayout(new BorderLayout());
		ac = new AnnotationCanvas(appstate, x, y, cols, rows);
		vsb = new JScrollBar(JScrollBar.VERTICAL);
		vsb.addAdjustmentListener(this);
		add(ac, BorderLayout.CENTER);
		add(vsb, BorderLayout.EAST);
	}

	/**
	 * Gives the lines to the canvas, the scroll bar and the state, and shows them from the top.
	 */
	public void setText(ArrayList<String> lines) {
		ac.setText(lines);
		vsb.setValues(0, 1, 0, lines.size());
		ac.setCurrentTopLine(0);
		appstate.setTextLines(lines);
	}

	public void setPanelFont(Font font) {
		setFont(font);
		ac.setPanelFont(font);
	}

	public void giveFocus() {
		ac.setAllowMouseClick(true);
	}

	/**
	 * Makes the row the top line. A negative row (no bookmark chosen) is ignored.
	 */
	public void setScroller(TextPoint tp) {
		if (tp.row >= 0) {
			ac.setCurrentTopLine(tp.row);
			vsb.setValue(tp.row);
		}
	}

	public void adjustmentValueChanged(AdjustmentEvent e) {
		ac.setCurrentTopLine(e.getValue());
	}
}
