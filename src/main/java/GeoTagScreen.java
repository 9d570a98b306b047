import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * This is the Geo-Tag screen, which shows when Geo-Tag is selected from the menu.
 * The user can store up to 140 characters which are uploaded when online.
 */
public final class GeoTagScreen implements CommandListener {

  private ShadowForm geoTagForm;
  private TextField messageField;
  private Command saveCommand, yesCommand, noCommand;
  // Location values
  private int timestamp, altitude, accuracy;
  private double latitude, longitude;
  
  /**
   * The Save label reads "Submit" when online, because the tag is then uploaded at once
   * rather than only stored.
   */
  public GeoTagScreen() {
	  geoTagForm = new ShadowForm("LocOf - Geo-Tag");
	  
	  // Create Back command
	  geoTagForm.addCommand(new Command("Back", Command.EXIT, 0));
	  
	  // Create Save command
	  geoTagForm.addCommand(saveCommand = new Command(MyWorld.online ? "Submit" : "Save", Command.SCREEN, 0));

	  // Set command listener
    geoTagForm.setCommandListener(this);
    
    // Define command
    yesCommand = new Command("Yes", Command.EXIT, 0);
    // Yes and No are added only to the discard alert, never to the form.
    noCommand = new Command("No", Command.SCREEN, 1);

    StringItem welcomeText = new StringItem("", "Enter a message to save at your current location.\n\n");
	  welcomeText.setFont(MyWorld.titleFont);
	  geoTagForm.append(welcomeText);
	  
	  // The tag time in epoch seconds
	  timestamp = MyWorld.getEpochSeconds();
    // Get current or last known location
    latitude = GpsTracker.lastLatitude;
    // The position is copied when the screen opens, so later fixes do not change this tag.
    longitude = GpsTracker.lastLongitude;
    accuracy = GpsTracker.lastAccuracy;
    altitude = GpsTracker.lastAltitude;
    ShadowTextItem timeItem = new ShadowTextItem(geoTagForm, "Geo-Tag Time", MyWorld.getTimeString());
	  geoTagForm.append(timeItem);
	  
	  // Message entry
	  messageField = new TextField("Geo-Tag Message", "", 140, TextField.ANY);
	  messageField.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	  geoTagForm.append(messageField);

	  // This shows the form and puts the cursor in the message field.
	  MyWorld.getDisplay().setCurrent(geoTagForm);
	  MyWorld.getDisplay().setCurrentItem(messageField);
  }
  
  /**
   * Handles both form commands and the discard alert's Yes/No. Save with an empty message falls
   * through to the last branch and leaves without saving. Back with text asks for confirmation
   * first.
   */
  public final void commandAction(Command command, Displayable displ) {
    if ( command == saveCommand && messageField.getString().equals("") == false ) {
      // Messages need at least 3 characters. Shorter ones show an alert and keep the form open.
      if ( messageField.getString().length() > 2 ) {
        // Remove Save command to prevent repeats
        geoTagForm.removeCommand(saveCommand);
        // Prevent Geo-Tag input
        messageField.setConstraints(TextField.UNEDITABLE);
        // Create HTTP job
        FlagSubmitter flagSubmitter = new FlagSubmitter();
        // Save flag data to RMS and try submission
        String data = timestamp  + "|" + latitude + "/" + longitude + "/" + accuracy + "/" + altitude + "|" + messageField.getString();
        // The record format is "timestamp|lat/lon/accuracy/altitude|message". It is stored before
        // any upload, so offline tags stay queued for a later submission.
        FlagSubmitter.saveRecord(data.getBytes());
        if ( MyWorld.online ) {
          // Try to upload saved flags
          flagSubmitter.start();
        }
        MyWorld.getDisplay().setCurrent(MyWorld.getMainForm());
      } else {
        Alert s = new Alert("Message Too Short", "Your Geo-Tag Message is too short. Try a longer message.", null, AlertType.INFO);
        s.setTimeout(2000);
        // After 2 seconds the alert returns to the form with the text kept.
        MyWorld.getDisplay().setCurrent(s, geoTagForm);
      }
    } else if ( command == noCommand ) {
      // No dismisses the discard alert and keeps the typed message.
      MyWorld.getDisplay().setCurrent(geoTagForm);
    } else if ( command != yesCommand && messageField.getString().equals("") == false ) {
      // Confirm discarding
      Alert confirmAlert = new Alert("Discard Geo-Tag?", "Do you want to discard this Geo-Tag?", null, AlertType.CONFIRMATION);
      confirmAlert.setTimeout(Alert.FOREVER);
      confirmAlert.addCommand(noCommand);
      confirmAlert.addCommand(yesCommand);
      confirmAlert.setCommandListener(this);
  	  MyWorld.getDisplay().setCurrent(confirmAlert);
    } else {
      MyWorld.getDisplay().setCurrent(MyWorld.getMainForm());
    }
	}

}
