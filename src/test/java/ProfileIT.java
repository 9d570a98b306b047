/*
 * Signs in and opens the profile form. Its text must list the account's name, email and their
 * states, the phone clock's offset from UTC in seconds, the license type and the profile page
 * address.
 */
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** J11: the profile shows what the last login told. */
public class ProfileIT {
	@Test
	public void profile() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("Profile1", "secret1");
		Phone.choose("Profile");
		Phone.waitFor("LocOf - Profile");
		String text = Phone.formText();
		// The username keeps its case in the first line but appears in lower case in the page
		// address.
		assertTrue(text, text.matches("Username: Profile1\nEmail: Profile1@mail.example\nEmail Confirmed: No; Check your email\n"
				+ "Email Bounced: No\nServer Locations: No\nPhone Clock to UTC: \\d+ seconds (ahead|behind)\nLicense Type: Free\n"
				+ "Profile Page \\(PC/Mac\\): http://tracker.example/profile1/\n"));
		Phone.choose("Back");
		Phone.waitForMain();
	}
}
