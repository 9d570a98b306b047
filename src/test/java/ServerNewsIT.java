/*
 * Signs in a new account, checks the Attention text and waits for a first avatar key. It then
 * edits the server's account file and sends one fix, so the report reply carries the changed
 * values. After that it checks for a new avatar key, emailConfirmed set to 1, a changed Attention
 * text and no Geo-Tag command. A last restart must show the same key and a logo image. attention()
 * is reread at each check, so it always reads the current text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Phone;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** J7: the Attention text, the events of a report reply, and the avatar kept for the next start. */
public class ServerNewsIT {
	private static String attention() {
		return ((StringItem) Phone.world("attentionItem")).getText();
	}

	@Test
	public void serverNews() throws Exception {
		Servers.start();
		Phone.fixes("");
		Session.signIn("news1", "secret1");
		// The whole text is the failure message, so a failed check shows what the screen held.
		assertTrue(attention(), attention().startsWith("- Your email news1@mail.example must be confirmed."));
		assertTrue(attention(), attention().contains("- There are no tracks in your account."));
		// An empty avatarKey means no avatar has arrived yet; waitUntil polls every 100 ms for up
		// to 30 s.
		Phone.waitUntil("the avatar", new Phone.Condition() {
			public boolean met() {
				return !"".equals(Phone.world("avatarKey"));
			}
		});
		final String firstKey = (String) Phone.world("avatarKey");
		assertTrue(Phone.commands().contains("Geo-Tag"));

		// These edits change the stored account only; the app sees them in the reply to its next
		// report.
		Servers.edit("accounts/news1.properties", "ec", "1");
		Servers.edit("accounts/news1.properties", "eb", "1");
		Servers.edit("accounts/news1.properties", "fa", "0");
		Servers.edit("accounts/news1.properties", "av", "ff0000");
		Phone.fixes("52.1 4.2 20\n");
		Phone.waitUntil("the new avatar", new Phone.Condition() {
			public boolean met() {
				// Both tests are needed: the key must be new and must not be empty.
				return !firstKey.equals(Phone.world("avatarKey")) && !"".equals(Phone.world("avatarKey"));
			}
		});
		assertEquals("1", Phone.world("emailConfirmed"));
		assertTrue(attention(), attention().startsWith("- Your email news1@mail.example has been marked invalid"));
		assertFalse(Phone.commands().contains("Geo-Tag"));
		String key = (String) Phone.world("avatarKey");
		// The server sends the avatar without a length: the stored one is the PNG up to its IEND chunk
		byte[] avatar = RecordStore.openRecordStore("mw_images", false).enumerateRecords(null, null, false).nextRecord();
		// A PNG ends with the 4-byte IEND chunk type and then a 4-byte CRC, so length - 8 is where
		// IEND starts.
		assertEquals("IEND", new String(avatar, avatar.length - 8, 4));
		Session.exit();

		// No sign-in this time, so the key and the logo must come from what the app stored.
		Phone.start();
		Phone.waitFor("Select Mode");
		assertEquals(key, Phone.world("avatarKey"));
		assertNotNull(((ImageItem) Phone.world("logoItem")).getImage());
	}
}
