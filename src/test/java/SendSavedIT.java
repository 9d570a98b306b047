import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J6: batches saved offline are sent when the app goes online, then removed from the store. */
public class SendSavedIT {
	@Test
	public void sendSaved() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("saver1", "secret1");
		Session.exit();
		Session.restart("Offline");
		Phone.fixes("52.3 4.4 20\n52.3001 4.4 20\n52.3002 4.4 20\nx\nx\nx\nx\nx\nx\n52.3003 4.4 20\n");
		Phone.waitForSubtitle("locationsSavedItem", "3");
		Session.exit();

		Phone.fixes("");
		Session.restart("Online");
		assertEquals("3", Phone.subtitle("locationsSavedItem"));
		Phone.fixes("52.4 4.5 20\n");
		// The reply's screen update sets Submitted after the store has shown Saved 0
		Phone.waitForSubtitle("locationsSubmittedItem", "3");
		assertEquals("0", Phone.subtitle("locationsSavedItem"));
		assertEquals(3, new String(Files.readAllBytes(new File(Servers.data, "locations/saver1.txt").toPath())).split("\n").length);
		Session.exit();
		Session.restart("Offline");
		assertEquals("0", Phone.subtitle("locationsSavedItem"));
	}
}
