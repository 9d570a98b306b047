// Stand-in for the phone's JSR-179 location API (the GPS is a device): selection criteria.
package javax.microedition.location;

public class Criteria {
	private int horizontalAccuracy;
	private int powerConsumption;

	public void setHorizontalAccuracy(int accuracy) {
		horizontalAccuracy = accuracy;
	}

	public void setPreferredPowerConsumption(int level) {
		powerConsumption = level;
	}
}
