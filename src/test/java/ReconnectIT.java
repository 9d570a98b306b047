/*
 * Lets one fix reach the server, then stops the server so the next report fails and the fix is
 * kept locally. It checks the offline notice and the Reconnect command. After the server restarts,
 * Reconnect brings the app online and the kept fix is sent.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Phone;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

/** J19: a failed report switches offline; Reconnect goes online and sends again. */
public class ReconnectIT {
	@Test
	public void reconnect() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("recon1", "secret1");
		Phone.fixes("52.1 4.2 20\n52.1001 4.2 20\nx\nx\nx\nx\nx\nx\n52.1002 4.2 20\n");
		Phone.waitForSubtitle("locationsSubmittedItem", "1");
		Servers.stop();
		Phone.waitForSubtitle("locationsSavedItem", "1");
		String attention = ((StringItem) Phone.world("attentionItem")).getText();
		// The notice holds the connection error and ends with the retry delay, and Reconnect is
		// offered so the user need not wait for it.
		assertTrue(attention, attention.startsWith("A connection problem has occurred; Switched to Offline Mode.\nError: java.net.ConnectException"));
		assertTrue(attention, attention.endsWith("; Retrying in 60 seconds"));
		assertTrue(Phone.commands().contains("Reconnect"));

		Servers.start();
		Phone.choose("Reconnect");
		Phone.fixes("52.2 4.2 20\n");
		// The saved count drops back to 0 once the fix kept while offline has been sent.
		Phone.waitForSubtitle("locationsSavedItem", "0");
		Phone.waitForSubtitle("locationsSubmittedItem", "2");
	}
}
