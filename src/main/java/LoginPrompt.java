/*
 * Asks in an alert with no timeout whether to run online or offline. Online restores the screen
 * that was current before the prompt and starts a login through a new LoginClient. Any other
 * command means offline: it sets the status subtitle, clears MyWorld.online and calls
 * MyWorld.finishStartup.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** Prompts user to choose between offline and online mode. */
public final class LoginPrompt implements CommandListener {

  private Displayable previousScreen;
  private Command onlineCommand;
  
  /** Displays the prompt. */
  public LoginPrompt() {
    Alert a = new Alert(
        "Select Mode", 
        "Online Mode: Submit GPS data in real-time\n" + 
        "Offline Mode: Save GPS data for later submission",
        null,
        AlertType.CONFIRMATION);
    a.setTimeout(Alert.FOREVER);
    onlineCommand = new Command("Online", Command.SCREEN, 1);
    a.addCommand(new Command("Offline", Command.EXIT, 0));
    a.addCommand(onlineCommand);
    a.setCommandListener(this);
    // Read before the alert is shown, so that Online returns to the earlier screen and not to the
    // prompt.
    previousScreen = MyWorld.getDisplay().getCurrent();
    MyWorld.getDisplay().setCurrent(a);
  }

  public final void commandAction(final Command c, final Displayable d) {
    // Offline is the only other command added, so the else branch handles it.
    if (c == onlineCommand) {
      MyWorld.getDisplay().setCurrent(previousScreen);
      new LoginClient().login();
    } else {
      // Offline mode. No submission.
      MyWorld.statusItem.setSubtitle("Offline Mode");
      MyWorld.online = false;
      MyWorld.finishStartup();
    }
  }
}
