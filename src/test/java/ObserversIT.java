/*
 * Gives an account two watchers on the server, then opens Observers from the main form. Online, it
 * must show the count, an update time and one row per watcher. After an offline restart it shows
 * Unknown with an offline note.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J8: the Observers screen online, one row per watcher, and offline. */
public class ObserversIT {
	@Test
	public void observers() throws Exception {
		Servers.start();
		Servers.createAccount("watched1", "secret1");
		Servers.edit("accounts/watched1.properties", "watchers", "anna,ben");
		Phone.fixes("");
		Session.signIn("watched1", "secret1");
		// The screen is opened by tapping the observers item on the main form, not by a command.
		Phone.tap((CustomItem) Phone.world("peopleObservingItem"));
		Phone.waitFor("GeoTrail - Observers");
		String rows = Phone.rows();
		// The count of 2 and the two rows match the two names written into the account file.
		assertTrue(rows, rows.matches("People Observing: 2\n: Updated \\d\\d:\\d\\d:\\d\\d\nanna: \nben: \n"));
		Phone.choose("Back");
		Phone.waitForMain();
		Session.exit();

		Session.restart("Offline");
		Phone.tap((CustomItem) Phone.world("peopleObservingItem"));
		Phone.waitFor("GeoTrail - Observers");
		assertEquals("People Observing: Unknown\n: Unavailable in Offline Mode\n", Phone.rows());
	}
}
