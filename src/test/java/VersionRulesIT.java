/*
 * Signs in once and then, for each pair, sets MyWorld's appVersion and latestVersion. It builds a
 * VersionUpdate directly and reports whether its alert offers an update.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Phone;

import org.junit.Test;

/** VersionUpdate's comparison: the prompt comes only for a newer version, or one it cannot compare. */
public class VersionRulesIT {
	private static boolean prompts(String running, String latest) {
		Phone.set("MyWorld", "appVersion", running);
		Phone.set("MyWorld", "latestVersion", latest);
		Phone.create("VersionUpdate", new Object[] {Boolean.FALSE, Boolean.TRUE});
		Phone.waitFor("LocOf GPS Tracker Update");
		boolean prompt = Phone.alertText().startsWith("An update is available!");
		// The alert is answered so the main screen is back before the next pair.
		Phone.choose(prompt ? "No" : "OK");
		Phone.waitForMain();
		return prompt;
	}

	@Test
	public void comparison() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("version1", "secret1");
		assertEquals(false, prompts("1.0.0", "1.0.0"));
		assertEquals(true, prompts("1.0.0", "1.0.1"));
		assertEquals(true, prompts("1.0.9", "1.1.0"));
		assertEquals(true, prompts("1.9.9", "2.0.0"));
		// An older latest version must not prompt, whichever part is lower.
		assertEquals(false, prompts("1.0.1", "1.0.0"));
		assertEquals(false, prompts("1.2.0", "1.1.9"));
		assertEquals(false, prompts("2.0.0", "1.9.9"));
		// A latest version with fewer parts still prompts here.
		assertEquals(true, prompts("1.0.0", "1.1"));
		// Parts compare as numbers, so 1.2.10 is newer than 1.2.9
		assertEquals(false, prompts("1.2.10", "1.2.9"));
		assertEquals(true, prompts("1.2.9", "1.2.10"));
	}
}
