/*
 * Compares MyWorld.appVersion with MyWorld.latestVersion. When an update appears available and
 * both the latest version and its URL are non-empty, it shows an alert with no timeout offering
 * the download. A mandatory prompt clears MyWorld.online, offers Exit instead of No, and ends the
 * app whichever command is chosen. When no prompt is shown and the user asked for the check, a
 * 3-second info alert says there is no update. Yes opens the update URL, and the app exits if
 * opening succeeds.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Shows an alert to the user asking if they want to 
 * update to the new version available in MyWorld.latestVersion
 */
public final class VersionUpdate implements CommandListener {
  private Displayable previousScreen;
  private Command yesCommand;
  private boolean mandatory;
  
  public VersionUpdate(final boolean mandate, final boolean requested) {
    if (!MyWorld.latestVersion.equals("")
        && !MyWorld.latestVersionUrl.equals("")) {
      
      // Check the version number.
      final String latestVersion = MyWorld.latestVersion;
      final String[] cur = splitVersion(MyWorld.appVersion);
      final String[] latest = splitVersion(latestVersion);
      // Starts true, so a version not in three-part form, for example "1.2", always leads to the
      // prompt.
      boolean differs = true;
      // The prompt is suppressed only when both versions have exactly three parts and the current
      // one is not older. Parts compare as numbers, so 1.2.10 is newer than 1.2.9.
      if (cur.length == 3 && latest.length == 3
          && (comparePart(cur[2], latest[2]) >= 0
              || comparePart(cur[1], latest[1]) != 0
              || comparePart(cur[0], latest[0]) != 0)
          && (comparePart(cur[1], latest[1]) >= 0
              || comparePart(cur[0], latest[0]) != 0)
          && comparePart(cur[0], latest[0]) >= 0) {
        // Example: current 1.3.0 against latest 1.2.9 has equal first parts, and "3" is at least
        // "2"; the third part loses, but the second parts differ, so every clause holds and no
        // prompt appears.
        differs = false;
      }
      
      if (differs) {
        mandatory = mandate;
        Alert a = new Alert(
            "LocOf GPS Tracker Update", 
            "An update is available!\n"
            + "Version " + MyWorld.latestVersion 
            + " is available, you are running " 
            + MyWorld.appVersion + "."
            + (mandatory ? "\nYou must update in order to continue." : "")
            + "\nDownload now?",
            null,
            AlertType.CONFIRMATION);
        a.setTimeout(Alert.FOREVER);
        if (mandatory) {
          // Going offline here holds for a mandatory prompt even if the user then picks Exit.
          MyWorld.online = false;
          a.addCommand(new Command("Exit", Command.EXIT, 0));
        } else {
          a.addCommand(new Command("No", Command.EXIT, 0));  
        }
        yesCommand = new Command("Yes", Command.SCREEN, 1);
        a.addCommand(yesCommand);
        a.setCommandListener(this);
        
        previousScreen = MyWorld.getDisplay().getCurrent();
        MyWorld.getDisplay().setCurrent(a);
        return;
      }
    }
    // Also reached when the latest version or its URL is empty, as well as when the current
    // version is not older.
    if (requested) {
      Alert a = new Alert(
          "LocOf GPS Tracker Update", 
          "No update available!\n"
          + "Version " + MyWorld.latestVersion 
          + " is current, you are running " 
          + MyWorld.appVersion + ".",
          null, AlertType.INFO);
      a.setTimeout(3000);
      MyWorld.getDisplay().setCurrent(a);
    }
  }

  public final void commandAction(final Command c, final Displayable d) {
    boolean opened = false;
    if (c == yesCommand) {
      // Adds the parameter with "&" if the URL already has a query, otherwise with "?"; for
      // example "u?a=1" becomes "u?a=1&ovi=0".
      String updateUrl = MyWorld.latestVersionUrl + 
        (MyWorld.latestVersionUrl.indexOf("?") != -1 ? "&" : "?") + 
        "ovi=" + "0";
      opened = MyWorld.openUrl(updateUrl);
    }
    // A mandatory prompt exits even after Exit or a failed open; otherwise the previous screen
    // comes back unless the open succeeded.
    if (opened || mandatory) {
      MyWorld.exitApp(true);  
    } else {
      MyWorld.getDisplay().setCurrent(previousScreen);  
    }
  }

  /** Compares two version parts as numbers: the longer digit string is the larger. */
  private static int comparePart(final String a, final String b) {
    // For example, "10" against "9" returns 2 − 1 = 1, so 10 is newer; equal lengths fall back to
    // comparing characters, so "12" is less than "13".
    return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
  }

  /** Given a version number split on the dots. */
  private static String[] splitVersion(final String version) {
    final Vector v = new Vector();
    String temp = version;
    int index;
    // For example, "1.2.3" yields "1", "2", then "3" after the loop; a string with no dot yields
    // one part, and "1..2" gives an empty middle part.
    while ((index = temp.indexOf(".")) >= 0) {
      v.addElement(temp.substring(0, index));
      temp = temp.substring(index + 1);
    }
    v.addElement(temp);
    final String[] split = new String[v.size()];
    // Copies the Vector into an array in the same order; the loop direction does not change the
    // result.
    for (int i = v.size() - 1; i >= 0; i--) {
      split[i] = (String) v.elementAt(i);
    }
    return split;
  }
}
