/*
 * Shows a form for editing the username and password held in static MyWorld fields, opened on top
 * of a caller's screen that it returns to. Saving with both values unchanged, or choosing Cancel,
 * just goes back to that screen. Saving with a change first checks both fields with InputValidator
 * and alerts on any failure. Otherwise it locks the fields, stores the new values in MyWorld, sets
 * noAccount, and replaces Save and Cancel with an Exit command that calls destroyApp(true) on the
 * midlet.
 */
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDletStateChangeException;

public final class AccountSettingsScreen implements CommandListener {
    /**
     * exitCommand stays null until a successful save creates it and adds it to the form.
     */
    private Command cancelCommand, saveCommand, exitCommand;

    private MyWorld midlet;

    private Form form;
    private TextField usernameField, passwordField;
    private StringItem infoItem;

    /**
     * The screen restored on Cancel or on a save where nothing changed.
     */
    private Displayable returnScreen;

    public AccountSettingsScreen(MyWorld midlet, Displayable returnScreen) {
        this.midlet = midlet;
        this.returnScreen = returnScreen;

        // Create the form's contents
        form = new Form("LocOf - Account Settings");

        // Create Buttons Commands
        cancelCommand = new Command("Cancel", Command.EXIT, 0);
        saveCommand = new Command("Save", Command.SCREEN, 1);

        // The fields start with the current MyWorld values, which the unchanged check in
        // commandAction compares against; input is capped at 25 and 32 characters.
        usernameField = new TextField("Username", MyWorld.username, 25,
                TextField.NON_PREDICTIVE);
        passwordField = new TextField("Password", MyWorld.password, 32,
                TextField.PASSWORD);
        infoItem = new StringItem(
                null,
                "If username / password are changed, the application must be restarted.");
        infoItem.setFont(MyWorld.titleFont);

        form.append(usernameField);
        form.append(passwordField);
        form.append(infoItem);

        form.addCommand(saveCommand);
        form.addCommand(cancelCommand);

        form.setCommandListener(this);

        // The constructor makes the form current itself, so creating the object is enough to show
        // it.
        MyWorld.getDisplay().setCurrent(form);
        MyWorld.getDisplay().setCurrentItem(usernameField);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == saveCommand) {
            // When both values match what is stored, no validation, locking or restart prompt
            // happens.
            if (MyWorld.username.equals(usernameField.getString())
                    && MyWorld.password.equals(passwordField.getString())) {
                MyWorld.getDisplay().setCurrent(returnScreen);
                return;
            }
            StringBuffer errorMessages = new StringBuffer();
            boolean validationGood = true;

            // Both fields are checked before deciding, so one alert lists every bad field, e.g.
            // "Invalid Username\nInvalid Password\n" when both fail.
            if (!InputValidator.isValidInput(usernameField, TextField.ANY)) {
                errorMessages.append("Invalid Username\n");
                validationGood = false;
            }

            if (!InputValidator.isValidInput(passwordField, TextField.ANY)) {
                errorMessages.append("Invalid Password\n");
                validationGood = false;
            }

            if (!validationGood) {
                MyWorld.showAlert(AlertType.WARNING, "Invalid Input",
                        errorMessages.toString(), form);
                return;
            }
            // Lock the fields until the application is restarted
            usernameField.setConstraints(TextField.UNEDITABLE);
            passwordField.setConstraints(TextField.PASSWORD
                    | TextField.UNEDITABLE);

            // After this only the Exit command added below remains on the form.
            form.removeCommand(cancelCommand);
            form.removeCommand(saveCommand);
            infoItem.setText("The username / password are changed, the application must be restarted.");

            // The new credentials go into the shared static fields, and noAccount is set true.
            MyWorld.username = usernameField.getString();
            MyWorld.password = passwordField.getString();
            MyWorld.noAccount = true;

            exitCommand = new Command("Exit", Command.EXIT, 0);
            form.addCommand(exitCommand);
            MyWorld.showAlert(
                    AlertType.WARNING,
                    "Restart LocOf GPS Tracker!",
                    "Restart the application to log in with the changed username and password.",
                    form);
        } else if (c == exitCommand) {
            try {
                midlet.destroyApp(true);
            } catch (MIDletStateChangeException msce) {
            }
        } else {
            // Any other command reaches here; before a save that is Cancel.
            MyWorld.getDisplay().setCurrent(returnScreen);
        }
    }
}
