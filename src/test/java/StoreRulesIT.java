import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Phone;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** LocationStore's rules: at most 600 saved locations a send, trimming what was sent, a bad store. */
public class StoreRulesIT {
	private static Object store() {
		return Phone.world("GpsTracker", "store");
	}

	@Test
	public void loadAndTrim() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("store1", "secret1");
		int[] counts = {250, 300, 100};
		for (int i = 0; i < counts.length; i++) {
			Phone.call("LocationStore", null, "queueRecord", new Object[] {"z=0&l[0]=1/2/3/" + i, Integer.valueOf(counts[i])});
		}
		Phone.waitForSubtitle("locationsSavedItem", "650");
		// The store hands its records in an order of its own: any two of them fit in 600, not all three
		Vector first = (Vector) Phone.call("LocationStore", store(), "loadRecords", new Object[0]);
		assertEquals(2, first.size());
		int loaded = ((Integer) Phone.world("LocationStore", "loadedSize")).intValue();
		assertTrue(loaded == 550 || loaded == 350 || loaded == 400);
		Phone.call("LocationStore", store(), "trimRecords", new Object[0]);
		assertEquals(Integer.valueOf(650 - loaded), Phone.world("savedLocationCount"));
		assertEquals(Integer.valueOf(loaded), Phone.world("submittedCount"));

		Vector second = (Vector) Phone.call("LocationStore", store(), "loadRecords", new Object[0]);
		assertEquals(1, second.size());
		Phone.call("LocationStore", store(), "trimRecords", new Object[0]);
		assertEquals(Integer.valueOf(0), Phone.world("savedLocationCount"));
		assertEquals("0", Phone.subtitle("locationsSavedItem"));
		assertEquals(Integer.valueOf(650), Phone.world("submittedCount"));
		Session.exit();

		// A record that cannot be read at the start empties the store, and the error is kept as a flag
		RecordStore locations = RecordStore.openRecordStore("mw_ld", true);
		locations.addRecord("12".getBytes(), 0, 2);
		locations.closeRecordStore();
		Session.restart("Offline");
		assertEquals("0", Phone.subtitle("locationsSavedItem"));
		assertEquals(0, RecordStore.openRecordStore("mw_ld", true).getNumRecords());
		RecordStore flags = RecordStore.openRecordStore("mw_flags", false);
		String log = new String(flags.enumerateRecords(null, null, false).nextRecord());
		assertTrue(log, log.matches("\\d+\\|0/0/1/0\\|DB Error at 0: java.lang.StringIndexOutOfBoundsException.*"));
	}
}
