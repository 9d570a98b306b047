/*
 * Shows a confirmation alert with no timeout and remembers whichever screen was current before it.
 * Exit calls MyWorld.exitApp(true), and any other command, which here is only Cancel, brings back
 * the remembered screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** A simple confirmation dialog. */
public final class ExitConfirm implements CommandListener {
  private Displayable previousScreen;
  private Command exitCommand;
  
  /** Displays the prompt (with custom message). */
  public ExitConfirm(final String customMessage) {
    Alert a = new Alert(
        "Exit LocOf GPS Tracker?", customMessage,
        null,
        AlertType.CONFIRMATION);
    a.setTimeout(Alert.FOREVER);
    exitCommand = new Command("Exit", Command.SCREEN, 1);
    a.addCommand(exitCommand);
    a.addCommand(new Command("Cancel", Command.EXIT, 0));
    a.setCommandListener(this);
    // This must be read before the alert is set current; read afterwards, Cancel would return to
    // the alert itself.
    previousScreen = MyWorld.getDisplay().getCurrent();
    MyWorld.getDisplay().setCurrent(a);
  }
  
  /** Displays the prompt (with default message). */
  public ExitConfirm() {
    this("Tracking will be stopped.\nAre you sure?");
  }

  public final void commandAction(final Command c, final Displayable d) {
    if (c == exitCommand) {
      MyWorld.exitApp(true);
    } else {
      MyWorld.getDisplay().setCurrent(previousScreen);
    }
  }
}
