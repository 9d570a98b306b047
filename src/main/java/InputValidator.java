/*
 * Checks a text field's content against a whitelist of characters and, for email fields, against
 * rules on where '@' and '.' may sit. The whitelist pass runs for every type. The email rules run
 * only on input whose every character passed it.
 */
import javax.microedition.lcdui.TextField;

public final class InputValidator
{
	/**
	 * An empty field is always invalid. For non-email types, '@' and '.' are rejected as well.
	 */
	public static final boolean isValidInput(TextField tf, int type)
	{
		// An empty field fails at once, before any character is copied or scanned.
		if (tf.size() == 0)
		{
			return false;
		}

		String validChars;
		if (type == TextField.EMAILADDR)
		{
			validChars =
				"@.abcdefghijklmnopqrstuvwxyz0123456789-_"
					+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		}
		else
		{
			validChars =
				"abcdefghijklmnopqrstuvwxyz0123456789-_"
					+ "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		}
		
		char[] charArray = new char[validChars.length()];
		validChars.getChars(0, validChars.length(), charArray, 0);
		
		// atCount can rise only for email fields, because '@' is in the whitelist only there.
		int atCount = 0;
		char[] tfChars = new char[tf.size()];
		tf.getChars(tfChars);
		// Every character must be in validChars. Scanning from the end only affects which bad
		// character returns first.
		for (int i = tfChars.length - 1; i >= 0; i--)
		{
			boolean foundCurrentChar = false;
			for (int j = charArray.length - 1; j >= 0; j--)
			{
				if (tfChars[i] == charArray[j])
				{
					foundCurrentChar = true;
					if (tfChars[i] == '@')
					{
						atCount++;
					}
					break;
				}
			}

			if (!foundCurrentChar)
			{
				return false;
			}
		}

		if (type == TextField.EMAILADDR)
		{
			String tfString = tf.getString();
			if (atCount != 1
				|| tfString.indexOf('.') == -1 
				|| tfString.indexOf('.') == 0
				|| tfString.indexOf("@.") != -1
				|| tfString.indexOf(".@") != -1
				|| tfString.indexOf("..") != -1
				|| tfString.lastIndexOf('.') < tfString.indexOf('@')
				|| tfString.lastIndexOf('.') > tfString.length() - 3
				|| tfString.indexOf('@') == 0)
			{
				return false;
			}
		}

		return true;
	}
}
