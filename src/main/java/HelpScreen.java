/*
 * Builds a fixed help form of question-and-answer string items and shows it, then returns to the
 * screen that was current when it opened. The constructor records the current displayable just
 * before switching to the help form. The single command handler later restores that recorded
 * screen, so the help form can be opened from any screen without being told where to go back to.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class HelpScreen implements CommandListener {
	private MyWorld app;
	/**
	 * Taken from the display in the constructor rather than passed in, so it is whatever screen
	 * was showing at construction time.
	 */
	private Displayable previousScreen;
	
	public HelpScreen(MyWorld midlet) {
		this.app = midlet;
		
		Form helpForm = new Form("LocOf - Help");
		
		// The intro text is passed as the label with null content, so it renders in label style
		// instead of as a question with an answer.
		StringItem q1 = new StringItem("Here are answers to some basic questions.\n" +
				"For more information read the FAQ and How-To at http://www.gpstracker.example/ on PC or Mac.", null);
		
		q1.setFont(MyWorld.titleFont);
		// Each item ends its row, so the next question always starts on a new line whatever the
		// screen width.
		q1.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		
		helpForm.append(q1);
		
		// The map address is built from MyWorld.username lowercased, so the username must be set
		// before this screen is built; a null username throws NullPointerException here.
		StringItem q2 = new StringItem("Where can I find my tracks?",
				"The app submits your tracks to your map at http://gpsmap.example/" +
				MyWorld.username.toLowerCase() + "/ in real-time as long as it runs in Online Mode.");
		q2.setFont(MyWorld.titleFont);
		q2.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		helpForm.append(q2);
		
		StringItem q3 = new StringItem("Do I need to leave the app running?",
				"Keep the app active while travelling only. Start the app when you go out, press 'Hide' in the " +
				"app's main screen to send it to the background and exit the app when you arrive at your destination. " +
				"No data is recorded after selecting 'Exit' from the menu.");
		q3.setFont(MyWorld.titleFont);
		q3.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		helpForm.append(q3);
		
		StringItem q4 = new StringItem("What does the 'Accuracy' field mean?",
				"The Accuracy field indicates GPS signal quality; Lower is better.\n" +
				"Best tracks are created with values constantly lower than 50.\nYou can " +
				"use these values to find the best spot to put your phone in your car.");
		q4.setFont(MyWorld.titleFont);
		q4.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		helpForm.append(q4);
		
		StringItem q5 = new StringItem("Why is this a text-only app?",
				"The application has been optimized for low battery usage, leaving out graphical nicities in exchange " +
				"for power. In this case, less is more.\n" +
				"Want more functionality? Try LocOf GPS Tracker for Android!");
		q5.setFont(MyWorld.titleFont);
		q5.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		helpForm.append(q5);
		
		StringItem q6 = new StringItem("How much data can be saved in Offline Mode?",
				"This strongly depends on your phone model and the amount of free space on the device.\n" +
				"The amount of free space can be viewed from the 'Help / About' > 'Statistics' screen.\n" +
				"Beware / Caution:\nIn theory data can get damaged if the battery runs empty while writing, " +
				"disk runs full or a write operation gets interrupted. Therefore, make sure to close the app " +
				"using the 'Exit' option from the menu only and to submit your data at least once a day.");
		q6.setFont(MyWorld.titleFont);
		q6.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		helpForm.append(q6);
		
		StringItem q7 = new StringItem("What is the 'Geo-Tag' function?",
				"Using this function you can add a small text ('geotag') to your map, marking interesting points " +
				"on your route, status notifications or diary entries. This may be of good use when you're on " +
				"holiday and want to show people at home what you've been up to, or for example, when you're using " +
				"the app for courier services. In Online Mode, geo-tags will be shown on your map instantly.");
		q7.setFont(MyWorld.titleFont);
		q7.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		helpForm.append(q7);
		
		StringItem q8 = new StringItem("Android",
				"This version of the application is no longer under development. " +
				"For more and better functionality, please try the Android version of LocOf GPS Tracker.");
		q8.setFont(MyWorld.titleFont);
		q8.setLayout(StringItem.LAYOUT_NEWLINE_AFTER);
		helpForm.append(q8);
		
		helpForm.addCommand(new Command("Back", Command.EXIT, 0));
		helpForm.setCommandListener(this);
		
		// Read before setCurrent(helpForm), otherwise the recorded screen could be the help form
		// itself and Back would appear to do nothing.
		this.previousScreen = MyWorld.getDisplay().getCurrent();
		MyWorld.getDisplay().setCurrent(helpForm);
	}
	
	/**
	 * Back is the only command added, so the command and displayable are not checked and any
	 * command returns.
	 */
	public final void commandAction(Command c, Displayable d) {
		// Switch back to previous screen
		MyWorld.getDisplay().setCurrent(previousScreen);
	}
}
