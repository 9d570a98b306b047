import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * This is the General Settings screen, which allows the user to
 * enable or disable skipping the mode switch on startup.
 */
public final class GeneralSettingsScreen implements CommandListener {

  private MyWorld world;
  private ChoiceGroup skipModeGroup;
  private Command saveCommand;
  private Displayable returnScreen;

  /**
   * ret is shown again after both Save and Cancel.
   */
  public GeneralSettingsScreen(MyWorld world, Displayable ret) {
    this.world = world;
    returnScreen = ret;
    
    Form settingsForm = new Form("LocOf - General Settings");

    // Manual mode switch
	  skipModeGroup = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
    // A MULTIPLE group with a single entry works as a checkbox, and index is 0.
    int index = skipModeGroup.append("Skip Mode Switch", null);
    skipModeGroup.setFont(index, MyWorld.titleFont);
    skipModeGroup.setSelectedIndex(index, MyWorld.skipModeSwitch);
    
	  settingsForm.append(skipModeGroup);
    StringItem warn = new StringItem(null, "If enabled the app will try Online Mode on startup instead of asking for Online or Offline Mode.");
 	  warn.setFont(MyWorld.titleFont);
 	  warn.setLayout(Item.LAYOUT_LEFT);
	  settingsForm.append(warn);

	  // Create Save command
	  saveCommand = new Command("Save", Command.SCREEN, 1);
	  settingsForm.addCommand(saveCommand);
	  
	  // Create Cancel command
	  settingsForm.addCommand(new Command("Cancel", Command.EXIT, 0));

	  // Set command listener
    settingsForm.setCommandListener(this);
    
    // setCurrent shows the form that holds the group and setCurrentItem focuses the group.
    MyWorld.getDisplay().setCurrent(settingsForm);
    MyWorld.getDisplay().setCurrentItem(skipModeGroup);
  }

  public final void commandAction(Command command, Displayable displ) {
    if ( command == saveCommand ) {
      // A size of 1 matches the group's single entry, since getSelectedFlags needs room for every
      // element.
      boolean selected[] = new boolean[1];
      skipModeGroup.getSelectedFlags(selected);
      // Settings are written only when the value actually changed.
      if ( selected[0] != MyWorld.skipModeSwitch ) {
        MyWorld.skipModeSwitch = selected[0];
        MyWorld.saveSettings();
      }
    }
    // Save and Cancel both end here, so the return screen is shown either way.
    MyWorld.getDisplay().setCurrent(returnScreen);
	}

}
