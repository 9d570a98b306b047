/*
 * Opens each entry of the help menu in turn and returns with Back. Help shows the user's map page,
 * and Statistics lists storage sizes and keeps that shape after Refresh. Agreements opens the
 * disclaimer through a platform request, and About shows the version. The final Back leaves the
 * menu for the main form.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J15: Help, Statistics, Agreements and About open and go back. */
public class HelpIT {
	/**
	 * Every entry is picked from the menu, so each earlier Back must have returned there first.
	 */
	private static void open(String entry, String title) {
		Phone.waitFor("LocOf - Help / About");
		Phone.pick(entry);
		Phone.waitFor(title);
	}

	@Test
	public void helpScreens() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("reader1", "secret1");
		Phone.choose("Help / About");
		open("Help", "LocOf - Help");
		assertTrue(Phone.formText().contains("http://gpsmap.example/reader1/"));
		Phone.choose("Back");

		open("Statistics", "GeoApp - Statistics");
		// (?s) lets ".*" match across lines, so any text may sit between the Last Touch row and
		// the Databases row.
		String stores = "(?s): Server\nLast Touch: .*: Databases\nSettings: \\d+ KB\n: \\d+ KB\nLocations: \\d+ KB\n: \\d+ KB\n"
				+ "Avatar: \\d+ KB\n: \\d+ KB\nFlags: \\d+ KB\n: \\d+ KB\n";
		assertTrue(Phone.rows(), Phone.rows().matches(stores));
		Phone.choose("Refresh");
		assertTrue(Phone.rows(), Phone.rows().matches(stores));
		Phone.choose("Back");

		open("Agreements", "LocOf - Agreements");
		Phone.activate(((Form) Phone.current()).get(1));
		// Activating the item gives no new screen to wait for, so the test polls the recorded
		// requests until the address appears.
		Phone.waitUntil("the platform request", new Phone.Condition() {
			public boolean met() {
				return Phone.requests.contains("http://tracker.example/disclaimer/");
			}
		});
		Phone.choose("Back");

		open("About", "LocOf - About");
		assertTrue(Phone.formText().contains(" v1.0.0\n"));
		Phone.choose("Back");
		Phone.waitFor("LocOf - Help / About");
		Phone.choose("Back");
		Phone.waitForMain();
	}
}
