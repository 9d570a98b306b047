/*
 * Signs in once, then restarts Offline and Online and checks the status row each time. With the
 * server stopped, starting Online must show the connection error and a retry. Once the server is
 * back, the app must reach the main screen logged in.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J4: Select Mode at the next start, Online and Offline; an unreachable server is retried. */
public class StoredAccountIT {
	@Test
	public void selectMode() throws Exception {
		Servers.start();
		Session.signIn("stored1", "secret1");
		Session.exit();

		Session.restart("Offline");
		assertEquals("Offline Mode", Phone.subtitle("statusItem"));
		Session.exit();

		Session.restart("Online");
		Phone.waitForSubtitle("statusItem", "Logged in. Ready.");
		Session.exit();

		Servers.stop();
		Phone.start();
		Phone.waitFor("Select Mode");
		Phone.choose("Online");
		Phone.waitUntil("the connection error", new Phone.Condition() {
			public boolean met() {
				return Phone.formText().contains("Debug Output: java.net.ConnectException");
			}
		});
		Phone.waitUntil("a retry", new Phone.Condition() {
			public boolean met() {
				return Phone.formText().endsWith("; Retrying\n");
			}
		});
		// The port kept in Servers from the first start is bound again, so the app's proxy setting
		// reaches the server.
		Servers.start();
		Phone.waitForMain();
		assertEquals("Logged in. Ready.", Phone.subtitle("statusItem"));
	}
}
