import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J18: Exit saves the settings and the cached fixes, and the next start shows them as saved. */
public class ExitIT {
	@Test
	public void exitSaves() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("exit1", "secret1");
		Session.exit();
		Session.restart("Offline");
		Phone.fixes("52.3 4.4 20\n52.3001 4.4 20\n");
		Phone.waitForSubtitle("locationsCachedItem", "2 (0)");
		// Fixes less than 6 seconds old stay cached
		Phone.sleep(6500);
		Session.exit();
		Session.restart("Offline");
		Phone.waitForSubtitle("locationsSavedItem", "2");
	}
}
