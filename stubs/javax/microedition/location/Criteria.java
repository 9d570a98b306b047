// Stand-in for the phone's JSR-179 location API (the GPS is a device): selection criteria. The
// fix file gives the same fixes whatever is asked, so the criteria are taken and not used.
package javax.microedition.location;

public class Criteria {
	public void setHorizontalAccuracy(int accuracy) {
	}

	public void setPreferredPowerConsumption(int level) {
	}
}
