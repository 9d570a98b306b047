/*
 * Exercises the GPS settings form. Moving a gauge rewrites its label. Cancel leaves the stored
 * power setting at 3. Save replaces the tracker's location provider with a new one that uses the
 * new interval. After exit and an offline restart, the gauges come back with the saved values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J13: labels follow the gauges; Cancel discards; Save restarts the GPS and keeps the settings. */
public class GpsSettingsIT {
	/**
	 * Items are found by position on the current form: index 0 is the power gauge and index 4 the
	 * interval gauge.
	 */
	private static Gauge gauge(int index) {
		return (Gauge) ((Form) Phone.current()).get(index);
	}

	private static void open() {
		Phone.choose("Settings");
		Phone.waitFor("LocOf - Settings");
		Phone.pick("GPS Settings");
		Phone.waitFor("LocOf - GPS Settings");
	}

	/**
	 * setValue alone does not reach the form's item listener, so the state change is sent
	 * explicitly to make the labels update.
	 */
	private static void move(Gauge gauge, int value) {
		gauge.setValue(value);
		gauge.notifyStateChanged();
	}

	@Test
	public void gpsSettings() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("gps1", "secret1");
		open();
		assertEquals("Powerconsumption\nHigh (Best)", gauge(0).getLabel());
		assertEquals("GPS Interval\n1 Second", gauge(4).getLabel());
		// Labels seen here: power 1 gives Low, 2 gives Medium and the stored 3 gives High (Best);
		// interval 0 gives Automatic and 2 gives 2 Seconds.
		move(gauge(0), 1);
		move(gauge(4), 0);
		assertEquals("Powerconsumption\nLow", gauge(0).getLabel());
		assertEquals("GPS Interval\nAutomatic", gauge(4).getLabel());
		Phone.choose("Cancel");
		Phone.waitFor("LocOf - Settings");
		Phone.choose("Back");
		Phone.waitForMain();
		assertEquals(Integer.valueOf(3), Phone.world("powerConsumption"));

		Object provider = Phone.world("GpsTracker", "provider");
		open();
		assertEquals("Powerconsumption\nHigh (Best)", gauge(0).getLabel());
		move(gauge(0), 2);
		move(gauge(4), 2);
		Phone.choose("Save");
		Phone.waitFor("LocOf - Settings");
		Object restarted = Phone.world("GpsTracker", "provider");
		// A different provider object shows that Save restarted the GPS instead of keeping the old
		// provider.
		assertNotSame(provider, restarted);
		assertEquals(Integer.valueOf(2), Phone.field(restarted.getClass(), restarted, "interval"));
		Phone.choose("Back");
		Session.exit();

		Session.restart("Offline");
		open();
		assertEquals("Powerconsumption\nMedium", gauge(0).getLabel());
		assertEquals("GPS Interval\n2 Seconds", gauge(4).getLabel());
	}
}
