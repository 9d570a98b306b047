/*
 * Shows an implicit list of three settings categories; choosing one opens the matching settings
 * screen, passing this list as the screen to return to, while Back goes to the main form.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * This is the SettingsMenu screen, which shows when the settings menu item is selected.
 */
public final class SettingsMenu implements CommandListener {

  private MyWorld world;
  private List menu;
  
  public SettingsMenu(MyWorld world) {
    this.world = world;

    menu = new List("LocOf - Settings", Choice.IMPLICIT);
    
    // Settings categories
	  menu.append("General Settings", MyWorld.loadImage("/g"));
	  menu.append("GPS Settings", MyWorld.loadImage("/n"));
	  menu.append("Account Settings", MyWorld.loadImage("/r"));
    
    // Create Back softkey
    menu.addCommand(new Command("Back", Command.EXIT, 0));
    
    menu.setCommandListener(this);
    
	  // Show the menu
	  MyWorld.getDisplay().setCurrent(menu);
  }
  
  public final void commandAction(Command command, Displayable displ) {
	  // In an IMPLICIT list a selection arrives as List.SELECT_COMMAND, so any other command here
	  // is Back.
	  if ( command == List.SELECT_COMMAND ) {
      // Indices follow the append order above: 0 is General, 1 is GPS, and any other index falls
      // through to Account Settings.
      if ( menu.getSelectedIndex() == 0 ) {
        new GeneralSettingsScreen(world, menu);
      } else if ( menu.getSelectedIndex() == 1 ) {
	      // GPS preferences
	      new GpsSettingsScreen(world, menu);
	    } else {
	      // Account preferences
	      new AccountSettingsScreen(world, menu);
	    }
	  } else {
	    MyWorld.getDisplay().setCurrent(MyWorld.getMainForm());
	  }
  }

}
