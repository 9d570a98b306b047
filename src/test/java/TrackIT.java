/*
 * Signs in an account with two watchers and feeds fixes. It checks the main screen rows, the
 * accuracy colour and the server's location file. Identical fixes then give Not moving, and
 * offline the fixes are saved rather than submitted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J5: fixes shown on the main screen; online they go to the server, offline to the record store. */
public class TrackIT {
	@Test
	public void track() throws Exception {
		Servers.start();
		Servers.createAccount("track1", "secret1");
		// Two watchers, so peopleObservingItem shows 2.
		Servers.edit("accounts/track1.properties", "watchers", "anna,ben");
		Phone.fixes("");
		Session.signIn("track1", "secret1");
		// The first fix goes at once; six unreadable lines make the gap that sends the next batch
		Phone.fixes("52.1 4.2 20\n52.1001 4.2 45\n52.1002 4.2 300\nx\nx\nx\nx\nx\n52.1003 4.2 90\n");
		Phone.waitForSubtitle("locationsSubmittedItem", "1");
		assertEquals("2", Phone.subtitle("peopleObservingItem"));
		Phone.waitForSubtitle("latLongItem", "52.1001 / 4.2");
		Phone.waitForSubtitle("locationsCachedItem", "1 (0)");
		assertEquals("Good 45", Phone.subtitle("accuracyItem"));
		// textColor is read by reflection from the accuracy item's own class.
		assertEquals(Integer.valueOf(0xDDFE00), Phone.field(Phone.world("accuracyItem").getClass(), Phone.world("accuracyItem"), "textColor"));
		Phone.waitForSubtitle("gpsStatusItem", "Signal too weak..");
		Phone.waitForSubtitle("locationsSubmittedItem", "2");
		// Trace: the 20 m fix is sent at once (1). The 45 m fix is cached, and the 300 m fix is
		// too weak. The gap sends the cached fix (2), and the 90 m fix starts the next cache, "1
		// (0)".
		Phone.waitForSubtitle("accuracyItem", "Weak 90");
		Phone.waitForSubtitle("locationsCachedItem", "1 (0)");
		String held = new String(Files.readAllBytes(new File(Servers.data, "locations/track1.txt").toPath()));
		// The file holds one line per submitted fix: the 20 m and 45 m fixes.
		assertEquals(2, held.split("\n").length);
		assertTrue(held, held.contains(" 52.1001 4.2 45\n"));

		Phone.fixes("52.2 4.3 10\n52.2 4.3 10\n52.2 4.3 10\n52.2 4.3 10\n52.2 4.3 10\n52.2 4.3 10\n");
		Phone.waitForSubtitle("gpsStatusItem", "Not moving..");
		Session.exit();

		Session.restart("Offline");
		// Offline the first fix is saved at once, and the gap saves the cached one, so Saved shows
		// 2.
		Phone.fixes("52.3 4.4 20\n52.3001 4.4 20\nx\nx\nx\nx\nx\nx\n52.3002 4.4 20\n");
		Phone.waitForSubtitle("locationsSavedItem", "2");
		Phone.waitForSubtitle("locationsCachedItem", "1 (0)");
		assertEquals("0", Phone.subtitle("locationsSubmittedItem"));
	}
}
