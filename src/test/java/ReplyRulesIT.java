import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.Phone;
import javax.microedition.lcdui.StringItem;
import javax.microedition.location.Fixes;

import org.junit.Test;

/** The reply branches that go offline: an unknown session, a login reply that is not JSON, maintenance. */
public class ReplyRulesIT {
	private static void loginReply(String reply) {
		Phone.call("LoginClient", Phone.create("LoginClient", new Object[0]), "handleResponse", new Object[] {reply});
	}

	@Test
	public void offlineReplies() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("reply1", "secret1");
		// The server no longer knows the session: "id" means the account is gone, with no retry
		new File(Servers.data, "sessions.properties").delete();
		int now = (int) (System.currentTimeMillis() / 1000);
		Phone.call("GpsTracker", Phone.world("gpsTracker"), "locationUpdated", new Object[] {null, Fixes.at(52.0, 4.2, 20, now)});
		Phone.waitForSubtitle("locationsSavedItem", "1");
		assertEquals("A connection problem has occurred; Switched to Offline Mode.\nError: Account not found",
				((StringItem) Phone.world("attentionItem")).getText());
		assertFalse(Phone.commands().contains("Reconnect"));
		assertEquals(Boolean.FALSE, Phone.world("online"));

		loginReply("<html>busy</html>");
		assertEquals("Switched Offline", Phone.subtitle("statusItem"));
		assertEquals("Invalid response: <html>busy</html>", Phone.world("errorDetail"));
		loginReply("{\"error\":\"mtn\"}");
		assertEquals("Server maintenance", Phone.world("errorDetail"));
		assertTrue(((StringItem) Phone.world("attentionItem")).getText().endsWith("Error: Server maintenance"));
		Phone.waitForMain();
	}
}
