/*
 * Builds a read-only profile form from account values held in MyWorld, adding one icon-and-text
 * row per value through addRow, and shows it at once. An empty value is shown as unknown or
 * offline. Any command returns to the main form.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * This is the Profile screen, which shows information from the user record.
 */
public final class ProfileScreen implements CommandListener {

  private MyWorld world;
  private Form profileForm;
  
  public ProfileScreen(MyWorld world) {
    this.world = world;
    
	  // Create Back command
	  profileForm = new PairedForm(this, "LocOf - Profile");
	  profileForm.addCommand(new Command("Back", Command.EXIT, 0));
	  
	  // Set command listener
	  profileForm.setCommandListener(this);
	
    String iconName;
    String field;
    
	  addRow("/r", "Username", MyWorld.username.equals("") ? "Not yet defined" : MyWorld.username);
	  addRow("/icm", "Email", MyWorld.email.equals("") ? "Unknown (Offline)" : MyWorld.email);
	  // Confirmed gets the check icon only for "1"; an empty value reads as offline and any other
	  // value as unconfirmed.
	  if (MyWorld.emailConfirmed.equals("1")) {
	    iconName = "/icy";
	    field = "Yes";
	  } else {
	    iconName = "/icn";
	    if (MyWorld.emailConfirmed.equals("")) {
	      field = "Unknown (Offline)";
	    } else {
	      field = "No; Check your email";
	    }
	  }
	  addRow(iconName, "Email Confirmed", field);
	  // Here "0" is the good case: "0" gives the check icon and "No", "" gives Unknown, and any
	  // other value reports the mail as undeliverable.
	  if (MyWorld.emailBounced.equals("0")) {
	    iconName = "/icy";
	    field = "No";
	  } else {
	    iconName = "/icn";
	    if (MyWorld.emailBounced.equals("")) {
	      field = "Unknown (Offline)";
	    } else {
	      field = "Yes; Mail undeliverable";
	    }
	  }
	  addRow(iconName, "Email Bounced", field);
	  // A positive submittedCount alone is enough for Yes, so serverLocations "" with
	  // submittedCount 3 still shows Yes rather than Unknown.
	  if (MyWorld.serverLocations.equals("1") || MyWorld.submittedCount > 0) {
      iconName = "/icy";
      field = "Yes";
	  } else {
      iconName = "/icn";
      if (MyWorld.serverLocations.equals("")) {
        field = "Unknown (Offline)";
      } else {
        field = "No";
      }
	  }
	  addRow(iconName, "Server Locations", field);
	  addRow("/ict", "Phone Clock to UTC", MyWorld.serverTimeOffset.equals("") ? "Unknown (Offline)" : MyWorld.serverTimeOffset);
	  addRow("/icd", "License Type", MyWorld.licenseType);
	  addRow("/icw", "Profile Page (PC/Mac)", MyWorld.username.equals("") ? "None yet" : "http://tracker.example/" + MyWorld.username.toLowerCase() + "/");
	  
    // Show the profile
	  MyWorld.getDisplay().setCurrent(profileForm);
  }
  
  /**
   * Each call appends two items to the end of the form, so rows appear in call order.
   */
  private void addRow(String iconName, String label, String value) {
    ImageItem icon = new ImageItem(null, MyWorld.loadImage(iconName), Item.LAYOUT_LEFT | Item.LAYOUT_VCENTER, null);
    profileForm.append(icon);
    
	  StringItem row = new StringItem(label, value);
	  row.setFont(MyWorld.titleFont);
	  row.setLayout(Item.LAYOUT_NEWLINE_AFTER);
	  // Sizing the text to the form width minus the icon width keeps it beside the icon, and -1
	  // leaves the height unlocked; NEWLINE_AFTER then starts the next icon on a new line.
	  row.setPreferredSize(profileForm.getWidth() - icon.getPreferredWidth(), -1);
	  profileForm.append(row);
  }

  public final void commandAction(Command command, Displayable displ) {
	  MyWorld.getDisplay().setCurrent(MyWorld.getMainForm());
  }
}
