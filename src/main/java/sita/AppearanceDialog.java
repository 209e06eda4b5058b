package sita;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JColorChooser;
import javax.swing.JDialog;

/**
 * Modal dialog for the colour of the image marks. OK gives the colour to the frame and redraws
 * the image; Cancel leaves it unchanged.
 */
public class AppearanceDialog extends JDialog implements ActionListener {
	ApplicationState appstate;
	Main main;
	JColorChooser chooser = new JColorChooser();

	public AppearanceDialog(ApplicationState appstate, Main main) {
		this.appstate = appstate;
		this.main = main;
		Utils.setEscapeKeyListener(this);
		setLayout(new BorderLayout());
		add(chooser, BorderLayout.CENTER);

		Utils.addOkayCancelButtons(this, this);

		setModal(true);
		pack();
		setTitle("Marker color");
		Utils.centerScreen(this);
	}

	/**
	 * Starts the chooser on the frame's current colour.
	 */
	public void initialize() {
		chooser.setColor(main.getColor());
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getActionCommand().equals("okay")) {
			main.setColor(chooser.getColor());
			main.refreshManuscript();
		}
		setVisible(false);
	}
}
