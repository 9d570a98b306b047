package javax.microedition.location;

/** Makes GPS fixes with the time chosen by a test, as the GPS stand-in would hand them on. */
public final class Fixes {
	public static Location at(double latitude, double longitude, float accuracy, int seconds) {
		return new Location(new QualifiedCoordinates(latitude, longitude, 0, accuracy, accuracy), seconds * 1000L);
	}
}
