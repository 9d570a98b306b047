// Stand-in for the phone's JSR-179 location API (the GPS is a device): no provider can be had.
package javax.microedition.location;

public class LocationException extends Exception {
	public LocationException(String message) {
		super(message);
	}
}
