/*
 * Covers the first launch. Declining the disclaimer ends the app. Accepting it on the next launch
 * leads to the start screen with the version text, then to the login form with the GPS already
 * started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J1: the disclaimer, the start screen with the JAD's version, Start, and the Login screen. */
public class FirstStartIT {
	@Test
	public void disclaimerStartScreenAndLogin() throws Exception {
		Servers.start();
		Phone.start();
		Phone.waitForCommand("Accept");
		assertTrue(Phone.formText().contains("Disclaimer"));
		// Exit from the disclaimer ends the app without accepting, so the second start shows the
		// disclaimer again.
		Phone.choose("Exit");
		Phone.waitForEnd();

		Phone.start();
		Phone.waitForCommand("Accept");
		Phone.choose("Accept");
		Phone.waitForCommand("Start");
		assertTrue(Phone.formText(), Phone.formText().contains(" v1.0.0\n"));
		Phone.choose("Start");
		Phone.waitFor("LocOf - Login");
		assertEquals("GPS Started", Phone.subtitle("gpsStatusItem"));
		assertTrue(Phone.formText().contains("There is no account set up"));
		Phone.item("I am ..");
	}
}
