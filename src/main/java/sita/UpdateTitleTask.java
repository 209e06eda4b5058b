/*
 * Timer task whose every run asks the held Annotated object to update its title.
 */
package sita;

import java.util.TimerTask;

public class UpdateTitleTask extends TimerTask {
	Annotated annotater;
	
	public UpdateTitleTask(Annotated annotater) {
		this.annotater = annotater;
	}

	@Override
	public void run() {
		annotater.updateTitle();
	}

}
