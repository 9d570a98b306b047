// Stand-in for the phone's JSR-179 location API (the GPS is a device): receives the fixes.
package javax.microedition.location;

public interface LocationListener {
	void locationUpdated(LocationProvider provider, Location location);

	void providerStateChanged(LocationProvider provider, int newState);
}
