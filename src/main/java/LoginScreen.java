/*
 * Builds and displays the login form shown when no account is stored or a login failed. It picks a
 * splash image by form width, explains the situation and offers a choice between a new and an
 * existing user. OK opens NewUserScreen or ExistingUserScreen, passing this screen and the
 * LoginClient along. Exit clears the stored credentials, sets noAccount and opens an ExitConfirm
 * prompt.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

public final class LoginScreen implements CommandListener {
    private LoginClient parent;
    private Form form;
    private Command okCommand;

    // a new user or an existing user
    private ChoiceGroup userTypeChoice;

    public LoginScreen(LoginClient parent, String message) {
        this.parent = parent;

        // Create the form's contents
        form = new Form("LocOf - Login");

        String imageFileName;
        // Forms narrower than 305 pixels get the "/s" image, others "/p"; a width of 240 picks
        // "/s".
        if (form.getWidth() < 305) {
            imageFileName = "/s";
        } else {
            imageFileName = "/p";
        }
        ImageItem splashImage = new ImageItem(null,
                MyWorld.loadImage(imageFileName), Item.LAYOUT_LEFT
                | Item.LAYOUT_VCENTER, null);
        form.append(splashImage);

        ImageItem image = new ImageItem(null, MyWorld.loadImage("/a"),
                Item.LAYOUT_LEFT, null);
        form.append(image);

        StringItem item = new StringItem(
                "Welcome to LocOf GPS Tracker!", null,
                Item.HYPERLINK);
        StringBuffer sb = new StringBuffer();
        // Both credentials empty means no account has been configured; otherwise the text reports
        // a failed login as the stored username.
        if (MyWorld.username.equals("") && MyWorld.password.equals("")) {
            sb.append("There is no account set up for the app.\n\n"
                    + "Choose how you want to log in.\n\n");
        } else {
            sb.append("Failed to log in as ").append(MyWorld.username).append(
                    ".\n");
            // An empty message falls back to a generic explanation; a non-empty one from the
            // caller is shown in its place.
            if (message.equals("")) {
                sb.append("The configured username / password are invalid "
                        + "or the account no longer exists.\n\n"
                        + "Please note that all accounts with invalid email addresses "
                        + "will be deleted.");
            } else {
                sb.append(message);
            }
            sb.append("\n\nChoose how you want to log in.\n\n");

            // noAccount is set in the failed-login case too.
            MyWorld.noAccount = true;
        }

        item.setText(sb.toString());
        item.setFont(MyWorld.titleFont);
        form.append(item);

        userTypeChoice = new ChoiceGroup("I am ..", Choice.EXCLUSIVE);
        userTypeChoice.append("A New User", null);
        userTypeChoice.append("An Existing User", null);
        // Index 0, "A New User", is preselected, so pressing OK without changing it opens
        // NewUserScreen.
        userTypeChoice.setSelectedIndex(0, true);
        form.append(userTypeChoice);

        // Create Buttons Commands
        okCommand = new Command("Ok", Command.SCREEN, 1);
        form.addCommand(okCommand);
        form.addCommand(new Command("Exit", Command.EXIT, 0));

        // Attach this class as the command listener for the form
        form.setCommandListener(this);
        // Display the form with the user type choice focused
        MyWorld.getDisplay().setCurrent(form);
        MyWorld.getDisplay().setCurrentItem(userTypeChoice);
    }

    /**
     * Gives other code access to this form, such as the screens opened from commandAction, which
     * receive this object.
     */
    public final Form getForm() {
        return form;
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == okCommand) {
            // Index 0 is the new-user entry and 1 the existing-user entry, in the order they were
            // appended.
            if (userTypeChoice.getSelectedIndex() == 0) {
                new NewUserScreen(this, parent);
            } else {
                new ExistingUserScreen(this, parent);
            }
        } else {
            // The Exit command is not kept in a field, so every command other than OK lands here
            // and wipes the stored credentials before asking to exit.
            MyWorld.username = "";
            MyWorld.password = "";
            MyWorld.noAccount = true;
            new ExitConfirm("You need to set up an account to use the app.\n"
                    + "Exit now?");
        }
    }
}
