import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * This is the Pause GPS alert screen, which asks whether to pause recording GPS locations.
 */
public final class PauseGpsAlert implements CommandListener {

  private MyWorld world;
  private Command yesCommand;

  /**
   * FOREVER keeps the question up until Yes or No is chosen.
   */
  public PauseGpsAlert(MyWorld world) {
    this.world = world;
    
    // Create confirmation Alert
    Alert promptDialog = new Alert("Pause GPS?", "Do you want to Pause recording GPS locations?\nThis may be useful when submitting saved data while not moving.", null, AlertType.CONFIRMATION);
    promptDialog.setTimeout(Alert.FOREVER);
    
	  // Create Yes and No commands
	  yesCommand = new Command("Yes", Command.SCREEN, 1);
	  promptDialog.addCommand(new Command("No", Command.EXIT, 0));
	  promptDialog.addCommand(yesCommand);
	  
	  // Set command listener
	  promptDialog.setCommandListener(this);
  	
	  // Show dialog
	  MyWorld.getDisplay().setCurrent(promptDialog);
  }

  public final void commandAction(Command command, Displayable displ) {
	  // Only Yes pauses recording. No leaves tracking as it was, and both return to the main form.
	  if ( command == yesCommand ) {
	    // Pause GPS recording
	    GpsTracker.stopped = true;
	    // The subtitle keeps the time the pause began.
	    MyWorld.gpsStatusItem.setSubtitle("Paused " + MyWorld.getTimeString());
	  }
	  // Back to main form
	  MyWorld.getDisplay().setCurrent(MyWorld.getMainForm());
  }

}
