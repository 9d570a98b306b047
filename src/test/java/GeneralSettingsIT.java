/*
 * Turns on the first option of the general settings' first choice group, saves, and exits. The
 * next start must go straight to the main form and log in, with skipModeSwitch true in the app
 * state.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J12: Skip Mode Switch is saved and the next start logs in without asking. */
public class GeneralSettingsIT {
	@Test
	public void skipModeSwitch() throws Exception {
		Servers.start();
		Session.signIn("general1", "secret1");
		Phone.choose("Settings");
		Phone.waitFor("LocOf - Settings");
		Phone.pick("General Settings");
		Phone.waitFor("LocOf - General Settings");
		((ChoiceGroup) ((Form) Phone.current()).get(0)).setSelectedIndex(0, true);
		Phone.choose("Save");
		Phone.waitFor("LocOf - Settings");
		Phone.choose("Back");
		Phone.waitForMain();
		Session.exit();

		Phone.start();
		Phone.waitForMain();
		Phone.waitForSubtitle("statusItem", "Logged in. Ready.");
		assertEquals(Boolean.TRUE, Phone.world("skipModeSwitch"));
	}
}
