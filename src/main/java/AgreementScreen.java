import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

/**
 * This is the Agreement screen, which shows the disclaimer which must be accepted on first use.
 */
public final class AgreementScreen implements CommandListener, ItemCommandListener {

  /**
   * websiteCommand is a field because item commands are matched by identity. The Accept default
   * command stays local and is handled by the else branch.
   */
  private Command backCommand,
                  websiteCommand = new Command("Open Website", Command.ITEM, 1);
  private boolean agreed;
  private Displayable returnScreen;

  /**
   * accepted=true gives a view-only screen with Back that returns to the previous screen. false
   * gives the first-use screen with Exit and Accept.
   */
  public AgreementScreen(boolean accepted) {
    // Remember acceptance state
    agreed = accepted;
    
    // Create Accept command to be used as default item command for the website URL
    Command defaultCommand = new Command("Accept", Command.ITEM, 0);
    
    // New Agreement form
	  Form agreementForm;
	  
	  if ( agreed ) {
	    // Show existing agreement text
  	  agreementForm = new Form("LocOf - Agreements");
  	  // Create Back command
  	  backCommand = new Command("Back", Command.EXIT, 0);
  	  // Remember returning screen
      returnScreen = MyWorld.getDisplay().getCurrent();
	  } else {
	    // First use, create form with app info
	    agreementForm = new Form("LocOf");
	    // Forms narrower than 305 pixels get the smaller image.
	    ImageItem logoItem = new ImageItem(null, MyWorld.loadImage(agreementForm.getWidth() < 305  ? "/ms" : "/m"), Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER, null);
		  agreementForm.append(logoItem);
			StringItem headingItem = new StringItem(null, "LocOf GPS Tracker");
	    headingItem.setLayout(Item.LAYOUT_CENTER);
	    headingItem.setFont(MyWorld.headingFont);
	    agreementForm.append(headingItem);
      StringItem copyrightItem = new StringItem(null, " v" + MyWorld.appVersion + "\nhttp://www.geotracker.example/\n\u00a9 2010 - 2016 Alex Example\n\n");
	    copyrightItem.setLayout(Item.LAYOUT_CENTER);
	    copyrightItem.setFont(MyWorld.smallFont);
	    agreementForm.append(copyrightItem);
	    // Set Exit command
	    backCommand = new Command("Exit", Command.EXIT, 0);
	    // Create Accept command
	    agreementForm.addCommand(new Command("Accept", Command.SCREEN, 1));
	  }
	  
	  // Add Back command
	  agreementForm.addCommand(backCommand);

	  // Set command listener
	  agreementForm.setCommandListener(this);

	  // Legal Agreement doc
	  StringItem agreementIndex = new StringItem("Disclaimer", null);
	  agreementIndex.setLayout(Item.LAYOUT_EXPAND);
    agreementIndex.setFont(MyWorld.titleFont);
    agreementForm.append(agreementIndex);
	  StringItem websiteItem = new StringItem(null, "http://tracker.example/disclaimer/");
    websiteItem.setLayout(Item.LAYOUT_RIGHT | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_EXPAND);
    websiteItem.setFont(MyWorld.titleFont);
	  // Before acceptance, selecting the link acts as Accept and opening the site is a secondary
	  // command. Afterwards, selecting the link opens the site.
	  if ( agreed == false ) {
	    websiteItem.addCommand(websiteCommand);
	    websiteItem.setDefaultCommand(defaultCommand);
	  } else {
	    websiteItem.setDefaultCommand(websiteCommand);
	  }
    websiteItem.setItemCommandListener(this);
	  agreementForm.append(websiteItem);

	  // This must come after getCurrent above, which captured the screen Back returns to.
	  MyWorld.getDisplay().setCurrent(agreementForm);
  }

  /**
   * In first use the only non-Back form command is Accept, so every other command accepts.
   */
  public final void commandAction(Command command, Displayable displ) {
    if ( command == backCommand ) {
      if ( agreed == true ) {
        // Return to previous
        MyWorld.getDisplay().setCurrent(returnScreen);
      } else {
        // Exit app
        MyWorld.terminate();
      }
    } else {
      // Accept pressed
      MyWorld.agreementAccepted = true;
      // Setting agreementAccepted before creating StartScreen makes startup proceed after acceptance.
      MyWorld.progressScreen = new StartScreen(true);
    }
	}

  /**
   * Any item command other than websiteCommand is the default Accept.
   */
  public final void commandAction(Command command, Item item) {
    if ( command == websiteCommand ) {
      MyWorld.openUrl(((StringItem)item).getText());
    } else {
      // Default command on the website link acts as Accept
      MyWorld.agreementAccepted = true;
      MyWorld.progressScreen = new StartScreen(true);
    }
  }

}
