/*
 * Choosing Update under Help / About must report 1.0.0 as current. After a newer version and its
 * URL are written to server.properties, an Online start must prompt. Yes ends the app and asks the
 * platform to open the URL.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J16: no update while current; a newer version on the server prompts at login, and Yes opens it. */
public class UpdateIT {
	@Test
	public void updateCheck() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("update1", "secret1");
		Phone.choose("Help / About");
		Phone.waitFor("LocOf - Help / About");
		// pick selects the entry and then chooses it, falling back to the list's select command.
		Phone.pick("Update");
		Phone.waitFor("LocOf GPS Tracker Update");
		assertTrue(Phone.alertText(), Phone.alertText().startsWith("No update available!\nVersion 1.0.0 is current"));
		Phone.waitFor("LocOf - Help / About");
		Phone.choose("Back");
		Phone.waitForMain();
		Session.exit();

		Servers.edit("server.properties", "lv", "1.0.1");
		Servers.edit("server.properties", "lvu", "http://get.example/locof.jad");
		Phone.start();
		Phone.waitFor("Select Mode");
		Phone.choose("Online");
		Phone.waitFor("LocOf GPS Tracker Update");
		assertTrue(Phone.alertText(), Phone.alertText().startsWith("An update is available!\nVersion 1.0.1 is available, you are running 1.0.0."));
		Phone.choose("Yes");
		Phone.waitForEnd();
		// requests holds the URLs taken from MicroEmulator's message for a platform request; here
		// "?ovi=0" follows the URL.
		assertTrue(Phone.requests.contains("http://get.example/locof.jad?ovi=0"));
	}
}
