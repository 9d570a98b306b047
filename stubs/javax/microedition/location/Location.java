// Stand-in for the phone's JSR-179 location API (the GPS is a device): one fix.
package javax.microedition.location;

public class Location {
	private final QualifiedCoordinates coordinates;
	private final long timestamp;

	Location(QualifiedCoordinates coordinates, long timestamp) {
		this.coordinates = coordinates;
		this.timestamp = timestamp;
	}

	/** A fix whose line could not be read has no coordinates. */
	public boolean isValid() {
		return coordinates != null;
	}

	public QualifiedCoordinates getQualifiedCoordinates() {
		return coordinates;
	}

	/** Milliseconds since the epoch. */
	public long getTimestamp() {
		return timestamp;
	}
}
