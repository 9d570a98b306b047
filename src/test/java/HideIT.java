import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J17: Hide asks the platform for the background, and tracking goes on. */
public class HideIT {
	@Test
	public void hide() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("hider1", "secret1");
		Phone.choose("Hide");
		assertSame(Phone.world("mainScreen"), Phone.current());
		Phone.fixes("52.1 4.2 20\n52.1001 4.2 20\n52.1002 4.2 20\n");
		Phone.waitForSubtitle("latLongItem", "52.1002 / 4.2");
		Phone.waitForSubtitle("locationsCachedItem", "2 (0)");
	}
}
