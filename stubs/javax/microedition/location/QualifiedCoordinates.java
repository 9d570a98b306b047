// Stand-in for the phone's JSR-179 location API (the GPS is a device): a position, its altitude
// and its accuracy.
package javax.microedition.location;

public class QualifiedCoordinates {
	private static final double EARTH_RADIUS = 6371000.0;

	private double latitude;
	private double longitude;
	private final float altitude;
	private final float horizontalAccuracy;

	public QualifiedCoordinates(double latitude, double longitude, float altitude,
			float horizontalAccuracy, float verticalAccuracy) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.altitude = altitude;
		this.horizontalAccuracy = horizontalAccuracy;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Metres; NaN when the fix has none. */
	public float getAltitude() {
		return altitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	/** Great-circle distance in metres on the earth's surface (haversine). */
	public float distance(QualifiedCoordinates to) {
		double dLat = Math.toRadians(to.latitude - latitude);
		double dLon = Math.toRadians(to.longitude - longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(latitude)) * Math.cos(Math.toRadians(to.latitude))
				* Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return (float) (2 * EARTH_RADIUS * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
	}
}
