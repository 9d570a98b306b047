import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Phone;

/** The steps that many jobs begin with, taken as a user takes them. */
public final class Session {
	/** The first start: Accept the disclaimer, Start, and the Login screen. */
	public static void toLogin() {
		Phone.start();
		Phone.waitForCommand("Accept");
		Phone.choose("Accept");
		Phone.waitForCommand("Start");
		Phone.choose("Start");
		Phone.waitFor("LocOf - Login");
	}

	/** The first start with an account that the server holds: to the main screen, online. */
	public static void signIn(String user, String password) throws Exception {
		Servers.createAccount(user, password);
		toLogin();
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
		Phone.waitForEnd();
	}

	/** Fixes of a walk north at 7 m altitude, one a line, that many. */
	public static String walk(int count) {
		StringBuilder fixes = new StringBuilder();
		for (int i = 0; i < count; i++) {
			fixes.append("52.").append(1000 + i).append(" 4.2 20 7\n");
		}
		return fixes.toString();
	}

	/** Selects GPS Status on the main screen and answers Yes to "Pause GPS?". */
	public static void pauseGps() {
		Phone.tap((CustomItem) Phone.world("gpsStatusItem"));
		Phone.waitFor("Pause GPS?");
		Phone.choose("Yes");
		Phone.waitForMain();
	}

	/** Start again with the stored account in the mode chosen ("Online" or "Offline"). */
	public static void restart(String mode) {
		Phone.start();
		Phone.waitFor("Select Mode");
		Phone.choose(mode);
		Phone.waitForMain();
	}
}
