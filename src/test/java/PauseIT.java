/*
 * Pauses the GPS once fixes arrive and checks that the tracker's last timestamp stays put. Tapping
 * the status item again resumes recording, and the timestamp moves on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J9: selecting GPS Status pauses recording after a Yes, and selecting it again resumes it. */
public class PauseIT {
	@Test
	public void pauseAndResume() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("pause1", "secret1");
		Phone.fixes(Session.walk(40));
		Phone.waitForSubtitle("gpsStatusItem", "OK");
		Session.pauseGps();
		assertTrue(Phone.subtitle("gpsStatusItem").matches("Paused \\d\\d:\\d\\d:\\d\\d"));
		Object last = Phone.world("GpsTracker", "lastTimestamp");
		// An unchanged timestamp after 2.5 seconds shows that no fix was recorded while paused.
		Phone.sleep(2500);
		assertEquals(last, Phone.world("GpsTracker", "lastTimestamp"));

		Phone.tap((CustomItem) Phone.world("gpsStatusItem"));
		Phone.waitFor("GPS Resumed");
		assertEquals("Resumed", Phone.subtitle("gpsStatusItem"));
		Phone.waitForSubtitle("gpsStatusItem", "OK");
		// After resuming, a newer fix must have been recorded, so the timestamp is strictly
		// greater than the paused one.
		assertTrue(((Integer) Phone.world("GpsTracker", "lastTimestamp")).intValue() > ((Integer) last).intValue());
	}
}
