import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;

// Implementation of splash-screen form
public final class StartScreen implements CommandListener  {
	// Form and logo item
	private Form form = new Form("LocOf");
	/**
	 * Every logo load uses the same width test. Forms narrower than 305 pixels get the path ending
	 * in s.
	 */
	private ImageItem logoItem;
	
	// Status update string
	public StringItem statusItem;
	public StringItem detailItem;
	
	public int stagesDone;
	
	private Command
	startCommand,
	exitCommand;
	
	private boolean exitCommandAdded;
	
	/**
	 * With firstStart true, the form shows a permission notice and a Start command. Otherwise it shows
	 * a loading message and no command. The form is made current before the constructor returns.
	 */
	public StartScreen(boolean firstStart) {
		this.logoItem = new ImageItem(null, null, 
				ImageItem.LAYOUT_CENTER | ImageItem.LAYOUT_NEWLINE_AFTER, null);
		
		if (firstStart) {
			// Load image
			this.logoItem.setImage(MyWorld.loadImage(form.getWidth() < 305 ? "/ms" : "/m"));
			
			// Initialize status item with starting string
			this.statusItem = new StringItem(null, "In the next step you will be asked for permission to use GPS and Network. Allow both to get started.");
			this.startCommand = new Command("Start", Command.SCREEN, 0);
			this.form.addCommand(startCommand);
		}
		else {
			// Load image
			this.logoItem.setImage(MyWorld.loadImage(form.getWidth() < 305 ? "/ls" : "/l"));
			
			// Initialize status item with starting string
			this.statusItem = new StringItem(null, "Loading data..");
		}
		
		// Append logo
		this.form.append(this.logoItem);
		
		// Append heading
		StringItem headingItem = new StringItem(null, "LocOf GPS Tracker");
		
		headingItem.setLayout(StringItem.LAYOUT_CENTER);
		
		headingItem.setFont(MyWorld.headingFont);
		this.form.append(headingItem);
		
		// Append version number and copyright
		StringItem copyrightItem = new StringItem(null, " v" + MyWorld.appVersion + "\nhttp://www.gpstracker.example/\n"
				+ "\u00a9 2010 - 2016 Alex Example\n\n");
		
		copyrightItem.setLayout(StringItem.LAYOUT_CENTER);
		
		copyrightItem.setFont(MyWorld.smallFont);
		this.form.append(copyrightItem);
		
		// Append status item
		this.statusItem.setLayout(StringItem.LAYOUT_LEFT);
		this.statusItem.setFont(MyWorld.titleFont);
		this.form.append(this.statusItem);
		
		// Append detail item
		this.detailItem = new StringItem(null, null);
		this.detailItem.setLayout(StringItem.LAYOUT_LEFT);
		this.detailItem.setFont(MyWorld.titleFont);
		this.form.append(this.detailItem);
		
		this.form.setCommandListener(this);
		MyWorld.getDisplay().setCurrent(this.form);
	}
	
	/**
	 * Calling this again only reloads the image, since addExitCommand adds Exit once.
	 */
	public final void refreshLogo() {
		// Switch logo picture
		this.logoItem.setImage(MyWorld.loadImage(form.getWidth() < 305 ? "/fs" : "/f"));
		
		addExitCommand();
	}
	
	/**
	 * Returns true only on the first call. Later calls leave the form unchanged, so Exit is never
	 * added twice.
	 */
	public final boolean addExitCommand() {
		if (!this.exitCommandAdded) {
			this.exitCommandAdded = true;
			
			this.exitCommand = new Command("Exit", Command.EXIT, 0);
			this.form.addCommand(this.exitCommand);
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Any command other than Exit is taken as Start. Until Exit is added, exitCommand is null and
	 * never matches.
	 */
	public final void commandAction(Command c, Displayable d) {
		if (c == this.exitCommand) {
			MyWorld.exitApp(true);
			
			return;
		}
		
		// Start is removed so it cannot be chosen again from this form.
		this.form.removeCommand(this.startCommand);
		this.logoItem.setImage(MyWorld.loadImage(form.getWidth() < 305 ? "/ls" : "/l"));
		
		MyWorld.requestPermissions();
	}
}
