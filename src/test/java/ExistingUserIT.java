/*
 * Walks the existing-user login in three tries. Empty fields give one alert that lists both
 * problems, and a wrong password gives the server's reply alert. The right password reaches the
 * welcome screen and then the main form. The same form is reused across the tries, so the username
 * typed once stays for the last one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J3: empty fields, a wrong password, then the right one. */
public class ExistingUserIT {
	@Test
	public void logIn() throws Exception {
		Servers.start();
		Servers.createAccount("hiker1", "secret1");
		Session.toLogin();
		((ChoiceGroup) Phone.item("I am ..")).setSelectedIndex(1, true);
		Phone.choose("Ok");
		Phone.waitFor("LocOf - Existing User");
		Phone.choose("Ok");
		Phone.waitFor("Invalid Input");
		assertEquals("Invalid Username\nInvalid Password\n", Phone.alertText());
		Phone.choose("OK");

		Phone.waitFor("LocOf - Existing User");
		Phone.type("Username", "hiker1");
		Phone.type("Password", "secret9");
		Phone.choose("Ok");
		Phone.waitFor("Server Response");
		assertTrue(Phone.alertText().startsWith("Username / password incorrect."));
		Phone.choose("OK");

		Phone.waitFor("LocOf - Existing User");
		Phone.type("Password", "secret1");
		Phone.choose("Ok");
		Phone.waitFor("GeoTrail - Welcome");
		Phone.choose("Continue");
		Phone.waitForMain();
		assertEquals("Logged in. Ready.", Phone.subtitle("statusItem"));
	}
}
