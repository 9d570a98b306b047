/*
 * Signs up a new user. Short fields and an unticked agreement give one alert that lists each
 * problem. A username already on the server is refused, and a new one creates the account with its
 * email. After exit, the next start shows the mode screen instead of the disclaimer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J2: bad input, a taken username, then a new account; the next start skips the disclaimer. */
public class NewAccountIT {
	@Test
	public void createAccount() throws Exception {
		Servers.start();
		Servers.createAccount("taken1", "secret1");
		Session.toLogin();
		Phone.choose("Ok");
		Phone.waitFor("LocOf - New User");
		Phone.type("Username", "ab");
		Phone.type("Email Address", "nobody");
		Phone.choose("Ok");
		Phone.waitFor("Invalid Input");
		assertEquals("Username too short\n(At least 4 chars)\nPassword too short\n(At least 6 chars)\nEmail agreement left unchecked\n",
				Phone.alertText());
		Phone.choose("OK");

		Phone.waitFor("LocOf - New User");
		// "Taken1" differs from the stored "taken1" only in case yet is expected to be refused,
		// and the account then made for "Walker" is looked up as "walker".
		Phone.type("Username", "Taken1");
		Phone.type("Password", "secret22");
		Phone.type("Email Address", "walker@mail.example");
		((ChoiceGroup) Phone.item("\"My email")).setSelectedIndex(0, true);
		Phone.choose("Ok");
		Phone.waitFor("Server Response");
		assertTrue(Phone.alertText(), Phone.alertText().startsWith("Username \"Taken1\" is not available."));
		Phone.choose("OK");

		Phone.waitFor("LocOf - New User");
		Phone.type("Username", "Walker");
		Phone.choose("Ok");
		Phone.waitFor("GeoTrail - Welcome");
		assertEquals("walker@mail.example", Servers.account("walker").getProperty("email"));
		Phone.choose("Continue");
		Phone.waitFor("LocOf");
		assertEquals("Logged in. Ready.", Phone.subtitle("statusItem"));

		Phone.choose("Exit");
		Phone.waitFor("Exit LocOf GPS Tracker?");
		Phone.choose("Exit");
		Phone.start();
		Phone.waitFor("Select Mode");
	}
}
