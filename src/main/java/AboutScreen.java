/*
 * Builds a centered two-item about form with the app version, shows it in place of whatever is
 * currently displayed, and its single Back command restores that earlier screen. The constructor
 * does all the work, so creating an instance is enough to show it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class AboutScreen implements CommandListener {

	private MyWorld midlet;
	private Displayable previousScreen;

	public AboutScreen(MyWorld midlet) {
		
		this.midlet = midlet;
		
		Form info = new Form("LocOf - About");

		final StringItem headingItem = new StringItem(null,"LocOf GPS Tracker");
		headingItem.setLayout(StringItem.LAYOUT_CENTER);
		headingItem.setFont(MyWorld.headingFont);
		info.append(headingItem);
		
		final StringItem infoItem = new StringItem(null," v"+MyWorld.appVersion+"\nhttp://www.trackinfo.example/\n\u00a9 2010 - 2016 Sam Example\n\nNo warranty or responsibility whatsoever.\nUse at your own risk!");
		infoItem.setLayout(StringItem.LAYOUT_CENTER);
		infoItem.setFont(MyWorld.smallFont);
		info.append(infoItem);
		
		info.addCommand(new Command("Back",Command.EXIT,0));
		
		info.setCommandListener(this);
		// Captured before setCurrent below; otherwise it would record this form itself and Back
		// would have nothing to return to.
		previousScreen = MyWorld.getDisplay().getCurrent();
		MyWorld.getDisplay().setCurrent(info);
		
	}
	
	public final void commandAction(Command cmd,Displayable s) {
		// Switch back to the previous displayable
		MyWorld.getDisplay().setCurrent(previousScreen);
	}

}
