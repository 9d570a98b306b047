/*
 * Builds and shows a one-time welcome form as soon as it is constructed, with a banner image, a
 * second image, an account greeting and usage tips. Any command on the form returns to the main
 * form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class WelcomeScreen
	implements
		CommandListener
{
	public WelcomeScreen()
	{
		Form page = new Form("GeoTrail - Welcome");

		// Picks one of two images depending on whether the form is narrower than 305 pixels.
		page.append(new ImageItem(null,
			MyWorld.loadImage(page.getWidth() < 305 ? "/s" : "/p"),
			Item.LAYOUT_LEFT | Item.LAYOUT_VCENTER, null));

		page.append(new ImageItem(null,
			MyWorld.loadImage("/a"),
			ImageItem.LAYOUT_LEFT, null));

		// The account address is built from the lowercased username; HYPERLINK only sets how the
		// item looks.
		StringItem title = new StringItem("Welcome "+MyWorld.username+"!",
			"The application is now ready to be used! Your account is at:"
			+"\n\nhttp://geotrail.example/"+MyWorld.username.toLowerCase()+'/'
			+"\n\nYou can view your tracks on this website using a PC or Mac.",
			Item.HYPERLINK);
		title.setFont(MyWorld.titleFont);
		title.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		page.append(title);

		StringItem section = new StringItem("Getting Started",
			  "- Start the app when you go out. Press the 'Hide'"
			+" button to leave the app running in the background; It will save battery power."
			+"\n- Stop the app when you arrive at your destination."
			+"\n- Do not leave the app running indoors or when not moving."
			+"\n\nMake sure to read the How To on the website."
			+"\n\nEnjoy!");
		section.setFont(MyWorld.titleFont);
		section.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		page.append(section);

		page.addCommand(new Command("Continue", Command.STOP, 0));
		page.setCommandListener(this);

		// Constructing the object is enough to switch the display to this page.
		MyWorld.getDisplay().setCurrent(page);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		MyWorld.getDisplay().setCurrent(MyWorld.getMainForm());
	}

}
