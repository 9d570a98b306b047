import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Phone;

/** The steps that many jobs begin with, taken as a user takes them. */
public final class Session {
	/** The first start with an account that the server holds: to the main screen, online. */
	public static void signIn(String user, String password) throws Exception {
		Servers.createAccount(user, password);
		Phone.start();
		Phone.waitForCommand("Accept");
		Phone.choose("Accept");
		Phone.waitForCommand("Start");
		Phone.choose("Start");
		Phone.waitFor("LocOf - Login");
		((ChoiceGroup) Phone.item("I am ..")).setSelectedIndex(1, true);
		Phone.choose("Ok");
		Phone.waitFor("LocOf - Existing User");
		Phone.type("Username", user);
		Phone.type("Password", password);
		Phone.choose("Ok");
		Phone.waitFor("GeoTrail - Welcome");
		Phone.choose("Continue");
		Phone.waitForMain();
	}

	/** Exit from the main screen and wait for the app to end. */
	public static void exit() {
		Phone.choose("Exit");
		Phone.waitFor("Exit LocOf GPS Tracker?");
		Phone.choose("Exit");
		Phone.waitUntil("the app to end", new Phone.Condition() {
			public boolean met() {
				return Phone.ended();
			}
		});
	}

	/** Start again with the stored account in the mode chosen ("Online" or "Offline"). */
	public static void restart(String mode) {
		Phone.start();
		Phone.waitFor("Select Mode");
		Phone.choose(mode);
		Phone.waitForMain();
	}
}
