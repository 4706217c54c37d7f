/*
 * A form with one back command that, when a command fires, hands previousScreen to ItemScheduler
 * as the next screen to show.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class BackForm
extends Form
implements CommandListener {
	public BackForm(String string2) {
		super(string2);
		this.addCommand(this.backCommand);
		this.setCommandListener(this);
	}

	public final void commandAction(Command command, Displayable displayable) {
		ItemScheduler.setPendingDisplayable(this.previousScreen);
	}

	/**
	 * Type 2 is Command.BACK, at priority 1.
	 */
	private final Command backCommand = new Command("返回", 2, 1);
	public Displayable previousScreen = null;
}
