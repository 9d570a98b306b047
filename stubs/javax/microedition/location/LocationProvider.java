// Stand-in for the phone's JSR-179 location API (the GPS is a device). It reads fixes,
// "latitude longitude accuracy [altitude]" a line, from the file named by the system property
// gps.fixes and hands the next one to the listener each interval, stamped with the current time.
// The place in the file is shared, so a provider made after reset() goes on from the next fix;
// another file starts from its first line. A line that cannot be read gives an invalid
// Location; no file gives no fixes.
package javax.microedition.location;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

public class LocationProvider implements Runnable {
	private static String file;
	private static int nextLine;

	private LocationListener listener;
	private int interval;
	private Thread thread;

	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		return new LocationProvider();
	}

	public synchronized void setLocationListener(LocationListener listener, int interval,
			int timeout, int maxAge) {
		if (interval < -1) {
			throw new IllegalArgumentException("interval " + interval);
		}
		this.listener = listener;
		this.interval = interval > 0 ? interval : 1;
		if (listener != null && thread == null) {
			thread = new Thread(this, "gps");
			thread.setDaemon(true);
			thread.start();
		} else if (listener == null) {
			thread = null;
		}
	}

	public synchronized void reset() {
		listener = null;
		thread = null;
	}

	public void run() {
		while (true) {
			LocationListener target;
			synchronized (this) {
				if (thread != Thread.currentThread()) {
					return;
				}
				target = listener;
			}
			try {
				Thread.sleep(interval * 1000L);
			} catch (InterruptedException e) {
				return;
			}
			Location fix = nextFix();
			synchronized (this) {
				if (thread != Thread.currentThread()) {
					return;
				}
			}
			if (fix != null) {
				target.locationUpdated(this, fix);
			}
		}
	}

	private static synchronized Location nextFix() {
		String name = System.getProperty("gps.fixes");
		if (name == null) {
			return null;
		}
		if (!name.equals(file)) {
			file = name;
			nextLine = 0;
		}
		String line = null;
		try {
			BufferedReader in = new BufferedReader(new FileReader(name));
			try {
				for (int i = 0; i <= nextLine && (line = in.readLine()) != null; i++) {
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
		if (line == null) {
			return null;
		}
		nextLine++;
		QualifiedCoordinates coordinates = null;
		try {
			StringTokenizer fields = new StringTokenizer(line);
			double latitude = Double.parseDouble(fields.nextToken());
			double longitude = Double.parseDouble(fields.nextToken());
			float accuracy = Float.parseFloat(fields.nextToken());
			float altitude = fields.hasMoreTokens() ? Float.parseFloat(fields.nextToken()) : Float.NaN;
			coordinates = new QualifiedCoordinates(latitude, longitude, altitude, accuracy, accuracy);
		} catch (RuntimeException e) {
			// Unreadable line: an invalid fix
		}
		return new Location(coordinates, System.currentTimeMillis());
	}
}
