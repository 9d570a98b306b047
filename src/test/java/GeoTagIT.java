/*
 * Checks when Geo-Tag is allowed and what it sends. An alert refuses it before any fix and again
 * while the GPS is paused. With a fix, a two-letter message is refused as too short and Back asks
 * before discarding. Submit then appends a line to the account's flags file on the test server.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J10: no Geo-Tag before a fix or while paused; a short message; Back asks; Submit sends it. */
public class GeoTagIT {
	@Test
	public void geoTag() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("tagger1", "secret1");
		Phone.choose("Geo-Tag");
		Phone.waitFor("Geo-Tagging Not Available");
		assertTrue(Phone.alertText().startsWith("Function will be available as soon as"));
		Phone.choose("OK");
		Phone.waitForMain();

		Phone.fixes(Session.walk(60));
		Phone.waitForSubtitle("gpsStatusItem", "OK");
		Session.pauseGps();
		Phone.choose("Geo-Tag");
		Phone.waitFor("Geo-Tagging Not Available");
		assertTrue(Phone.alertText().startsWith("Function is disabled while GPS is Paused."));
		Phone.choose("OK");
		Phone.waitForMain();
		// Tapping the status item while paused resumes the GPS, after which Geo-Tag becomes
		// available again.
		Phone.tap((CustomItem) Phone.world("gpsStatusItem"));
		Phone.waitForSubtitle("gpsStatusItem", "OK");
		Phone.waitForMain();

		Phone.choose("Geo-Tag");
		Phone.waitFor("LocOf - Geo-Tag");
		Phone.type("Geo-Tag Message", "hi");
		Phone.choose("Submit");
		Phone.waitFor("Message Too Short");
		Phone.waitFor("LocOf - Geo-Tag");
		Phone.type("Geo-Tag Message", "Sunny bridge");
		Phone.choose("Back");
		Phone.waitFor("Discard Geo-Tag?");
		Phone.choose("No");
		Phone.waitFor("LocOf - Geo-Tag");
		Phone.choose("Submit");
		Phone.waitFor("Flag Submitted");
		String flags = new String(Files.readAllBytes(new File(Servers.data, "flags/tagger1.txt").toPath()));
		// The expected line is a number, then the position with its latitude just above 52.10
		// followed by "/4.2/20/7", then the message, with the fields split by '|'.
		assertTrue(flags, flags.matches("\\d+\\|52.10\\d\\d/4.2/20/7\\|Sunny bridge\n"));
	}
}
