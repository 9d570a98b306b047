import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Phone;
import javax.microedition.location.Fixes;

import org.junit.Test;

/** GpsTracker's rules: which fixes count, when a batch is sent or saved, and how times are written. */
public class TrackerRulesIT {
	private static int time = (int) (System.currentTimeMillis() / 1000);

	private static void fix(double latitude, float accuracy, int gap) {
		time += gap;
		Phone.call("GpsTracker", Phone.world("gpsTracker"), "locationUpdated", new Object[] {null, Fixes.at(latitude, 4.2, accuracy, time)});
	}

	@Test
	public void batches() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("rules1", "secret1");
		int start = time;
		// Over 140 m is too weak; the first fix that counts is sent at once
		fix(52.0, 141, 0);
		assertEquals("Signal too weak..", Phone.subtitle("gpsStatusItem"));
		assertEquals("0 (0)", Phone.subtitle("locationsCachedItem"));
		fix(52.0, 140, 0);
		Phone.waitForSubtitle("locationsSubmittedItem", "1");
		// Then a batch when batchSize (15) fixes are cached; a gap other than 1 s is written
		for (int i = 1; i <= 15; i++) {
			fix(52.0 + i * 0.001, 20, i == 5 ? 3 : 1);
		}
		Phone.waitForSubtitle("locationsSubmittedItem", "16");
		// A gap of 6 s or more sends what is cached, and the new fix starts the next batch
		fix(52.1, 20, 1);
		fix(52.2, 20, 6);
		Phone.waitForSubtitle("locationsSubmittedItem", "17");
		assertEquals("1 (0)", Phone.subtitle("locationsCachedItem"));
		StringBuilder expected = new StringBuilder();
		for (int i = 0; i <= 16; i++) {
			expected.append(start + i + (i >= 5 ? 2 : 0)).append('\n');
		}
		StringBuilder times = new StringBuilder();
		for (String line : Files.readAllLines(new File(Servers.data, "locations/rules1.txt").toPath())) {
			times.append(line.split(" ")[0]).append('\n');
		}
		assertEquals(expected.toString(), times.toString());

		// Standing still: after four fixes within 1.5 m that are no better, they are not kept
		for (int i = 0; i < 4; i++) {
			fix(52.2 + i * 0.000001, 20, 1);
		}
		assertEquals("OK", Phone.subtitle("gpsStatusItem"));
		fix(52.2, 20, 1);
		assertEquals("Not moving..", Phone.subtitle("gpsStatusItem"));
		Session.exit();

		// Offline, a full batch and a batch before a gap are saved
		Session.restart("Offline");
		for (int i = 0; i < 15; i++) {
			fix(53.0 + i * 0.001, 20, 1);
		}
		Phone.waitForSubtitle("locationsSavedItem", "15");
		fix(53.1, 20, 1);
		fix(53.2, 20, 7);
		Phone.waitForSubtitle("locationsSavedItem", "16");
		assertEquals("1 (0)", Phone.subtitle("locationsCachedItem"));
	}
}
