/*
 * Builds and shows a login form with username and password fields and a status line, then reacts
 * to its commands. On Ok, both fields are checked through InputValidator. Valid input is copied
 * into MyWorld.username and MyWorld.password and handed to the LoginClient callback. Invalid input
 * raises a warning alert that lists each bad field. Back returns to the parent LoginScreen's form.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/** 
 * This screen allows the user to input his or her 
 * username and password. 
 */
public final class ExistingUserScreen implements CommandListener {

  private LoginScreen parent;
  private Form form;
  private TextField usernameField;
  private TextField passwordField;
  private StringItem infoItem;
  /**
   * Public so other code can change the status text; this class sets it only once, to "Logging
   * in.." when a login starts.
   */
  public StringItem statusItem;
  private Command okCommand;
  private LoginClient callback;
  /**
   * Guards against starting a second login while one is running; this class sets it but never
   * clears it.
   */
  public boolean loggingIn;
  
  /** Create the form and set as current, and save our parent for later. */
  public ExistingUserScreen(final LoginScreen parent, final LoginClient lc) {
    this.parent = parent;
    this.callback = lc;
    form = new Form("LocOf - Existing User");
    infoItem = new StringItem(null, 
        "Enter your username and password to log in.\n" +
        "\n" +
        "Forgot your password?\n"+
        "Go to http://www.tracker.example/ on PC or Mac.\n" + 
        "\n");
    infoItem.setFont(MyWorld.titleFont);
    
    statusItem = new StringItem("Status", 
                                "Waiting for input..");
    statusItem.setLayout(Item.LAYOUT_EXPAND);
    statusItem.setFont(MyWorld.titleFont);
    
    try {
      usernameField = new TextField("Username",
        "", 25, TextField.NON_PREDICTIVE);
      passwordField = new TextField("Password",
        "", 32, TextField.PASSWORD);
    } catch (IllegalArgumentException iae) {
      // Invalid constraints. Shouldn't happen.
    }
    form.append(infoItem);
    form.append(usernameField);
    form.append(passwordField);
    form.append(statusItem);
    // Kept in a field so commandAction can recognise it by identity; every other command, Back
    // included, takes the else branch.
    okCommand = new Command("Ok", Command.SCREEN, 1);
    form.addCommand(okCommand);
    form.addCommand(new Command("Back", Command.EXIT, 0));
    form.setCommandListener(this);
    // setCurrent shows the form and setCurrentItem focuses the username field.
    MyWorld.getDisplay().setCurrent(form);
    MyWorld.getDisplay().setCurrentItem(usernameField);
  }

  /** Return true this form is currently shown. */
  public final boolean isShown() {
    return form.isShown();
  }

  /** Return the underlying form. */
  public final Form getForm() {
    return form;
  }

  public final void commandAction(final Command c, final Displayable d) {
    if (c == okCommand) {

      // Check the inputs for valid formatting.
      final StringBuffer errors = new StringBuffer();
      boolean validInput = true;

      // Both fields are checked before deciding, so when both are bad the alert shows two lines,
      // "Invalid Username" then "Invalid Password".
      if (!InputValidator.isValidInput(usernameField, TextField.ANY)) {
        errors.append("Invalid Username\n");
        validInput = false;
      }
      if (!InputValidator.isValidInput(passwordField, TextField.ANY)) {
        errors.append("Invalid Password\n");
        validInput = false;
      }

      if (validInput) {
        // Further Ok presses after the first valid one do nothing until loggingIn is reset
        // elsewhere.
        if (!loggingIn) {
          loggingIn = true;
          // The credentials are stored globally before the callback runs, so loginFromForm can
          // read them from MyWorld.
          MyWorld.username = usernameField.getString();
          MyWorld.password = passwordField.getString();
          statusItem.setText("Logging in..");
          callback.loginFromForm(this);
        }
      } else {
        // The current displayable is passed as the screen to return to after the alert, which here
        // is this form.
        MyWorld.showAlert(
            AlertType.WARNING,
            "Invalid Input",
            errors.toString(),
            MyWorld.getDisplay().getCurrent());
      }
    } else {
      MyWorld.getDisplay().setCurrent(parent.getForm());
    }
  }
}
