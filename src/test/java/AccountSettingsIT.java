/*
 * Drives the account settings form in a signed-in session. A username with a space is refused with
 * an alert, then valid credentials for a second server account are saved. After the restart prompt
 * only Exit is offered, and a fresh start logs in as the new user straight from the welcome
 * screen.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J14: invalid input, then a change that locks the form; the next start logs in with it. */
public class AccountSettingsIT {
	@Test
	public void changeCredentials() throws Exception {
		Servers.start();
		Servers.createAccount("second1", "secret2");
		Session.signIn("first1", "secret1");
		Phone.choose("Settings");
		Phone.waitFor("LocOf - Settings");
		Phone.pick("Account Settings");
		Phone.waitFor("LocOf - Account Settings");
		// The space makes the username invalid, so Save raises the alert instead of storing it.
		Phone.type("Username", "second 1");
		Phone.choose("Save");
		Phone.waitFor("Invalid Input");
		assertEquals("Invalid Username\n", Phone.alertText());
		Phone.choose("OK");

		Phone.waitFor("LocOf - Account Settings");
		Phone.type("Username", "second1");
		Phone.type("Password", "secret2");
		Phone.choose("Save");
		Phone.waitFor("Restart LocOf GPS Tracker!");
		Phone.choose("OK");
		Phone.waitFor("LocOf - Account Settings");
		// commands() must be exactly "Exit", so after saving no other command remains on the form.
		assertEquals("Exit", Phone.commands());
		Phone.choose("Exit");
		Phone.waitForEnd();

		Phone.start();
		Phone.waitFor("GeoTrail - Welcome");
		Phone.choose("Continue");
		Phone.waitForMain();
		assertEquals("Logged in. Ready.", Phone.subtitle("statusItem"));
		assertEquals("second1", Phone.world("username"));
	}
}
