/*
 * Writes PrefStore values and MyWorld settings through reflection and saves both. It then restarts
 * offline and checks what is read back. put and get call PrefStore's static methods of those
 * names.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** The settings kept by PrefStore across a restart, and the bounds MyWorld puts on them. */
public class SettingsRulesIT {
	private static void put(String key, String value) {
		Phone.call("PrefStore", null, "put", new Object[] {key, value});
	}

	private static String get(String key) {
		return (String) Phone.call("PrefStore", null, "get", new Object[] {key});
	}

	@Test
	public void keptAcrossRestart() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("prefs1", "secret1");
		put("x1", "gone");
		Phone.call("PrefStore", null, "save", new Object[0]);
		// x1 is saved as "gone" and then saved again as empty, so the restart must read "" rather
		// than the older value.
		put("x1", "");
		// A value that holds '|' must come back whole.
		put("x2", "a|b");
		Phone.call("PrefStore", null, "save", new Object[0]);
		Phone.set("MyWorld", "highAccuracy", Boolean.FALSE);
		Phone.set("MyWorld", "powerConsumption", Integer.valueOf(1));
		// Out of range on purpose: 99 must read back as 15 and -5 as -1.
		Phone.set("MyWorld", "batchSize", Integer.valueOf(99));
		Phone.set("MyWorld", "gpsInterval", Integer.valueOf(-5));
		Phone.call("MyWorld", null, "saveSettings", new Object[0]);
		Session.exit();

		Session.restart("Offline");
		assertEquals("", get("x1"));
		assertEquals("a|b", get("x2"));
		// The user key is written by the sign-in, not by put.
		assertEquals("prefs1", get("user"));
		// Saved as they were, bounded when read: sample interval 5 to 15, GPS interval -1 to 2
		assertEquals(Integer.valueOf(15), Phone.world("batchSize"));
		assertEquals(Integer.valueOf(-1), Phone.world("gpsInterval"));
		assertEquals(Integer.valueOf(1), Phone.world("powerConsumption"));
		assertEquals(Boolean.FALSE, Phone.world("highAccuracy"));
	}
}
