import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

/**
 * Form-style URL encoding. Letters, digits and " -_.*" pass through, and space becomes '+'. Every
 * other character becomes UTF-8 bytes written as %xx in lowercase hex.
 */
public final class UrlEncoder {
	private static final String safeChars = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ -_.*";
	private static final int lastSafeIndex = safeChars.length() - 1;
	
	private static String encodeWithCharset(String rawText, String charset) throws UnsupportedEncodingException {
		// Init local variables, including out StringBuffer (to speed up concatenations)
		boolean encoding = false;
		boolean further = false;
		int length = rawText.length();
		StringBuffer encodedText = new StringBuffer(length);
		
		// Optimized with memory reuse in mind
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(10);
		OutputStreamWriter writer = new OutputStreamWriter(bytes, charset);
		
		for (int i = 0; i < length; i++) {
			// Get current char
			int c = rawText.charAt(i);
			
			if (isSafeChar(c)) {
				// Append safe char directly; space becomes '+'
				if (c == ' ') {
					// A '+' changes the text, so the encoded copy must be returned.
					c = '+';
					encoding = true;
				}
				encodedText.append((char) c);
				
				further = true;
			}
			else {
				// Safe chars were written since last use? Create new writer
				try {
					if (further) {
						writer = new OutputStreamWriter(bytes, charset);
						further = false;
					}
					
					// Write current character
					writer.write(c);
					
					// Check for surrogate characters
					if (c >= 0xd800 && c <= 0xdbff) {
						// Surrogate range
						if (i + 1 < length) {
							// A high surrogate followed by a low one is written as a pair, giving
							// one four-byte sequence. A lone high surrogate is written alone.
							int d = rawText.charAt(i + 1);
							
							// Is d a low surrogate?
							if (d >= 0xdc00 && d <= 0xdfff) {
								// d is a low surrogate
								writer.write(d);
								i++;
							}
						}
					}
					
					// Flush writer
					writer.flush();
				}
				catch (IOException e) {
					// Byte data has become mangled; reset it
					bytes.reset();
					// The character is dropped from the output.
					continue;
				}
				
				// Get encoded data
				byte[] encodedData = bytes.toByteArray();
				
				// Parse data
				for (int n = 0; n < encodedData.length; n++) {
					// Append escape sequence ('%' followed by hex integer)
					encodedText.append('%');
					
					// Append bytes as hex digits
					encodedText.append(toHexDigit((encodedData[n] >> 4) & 0xf, 16));
					// Masking after the shift handles negative bytes. For example, é is 0xC3 0xA9,
					// giving %c3%a9.
					encodedText.append(toHexDigit(encodedData[n] & 0xf, 16));
				}
				
				// Reset stream
				bytes.reset();
				
				// Enable encoding variable
				encoding = true;
			}
		}
		
		// Optimize and return text
		return (encoding) ? encodedText.toString() : rawText;
	}
	
	/**
	 * Adding 'W' to 10..15 gives 'a'..'f'. Values outside 0..15 return char 0.
	 */
	private static char toHexDigit(final int n, final int depth) {
		// Check for overflow
		if (n < 16 && n >= 0) {
			if (n < 10) {
				// Digits
				return (char) (n + '0');
			}
			else {
				// Lowercase characters
				return (char) (n + 'W');
			}
		}
		
		return 0;
	}
	
	private static boolean isSafeChar(final int ch) {
		for (int i = lastSafeIndex; i >= 0; i--) {
			if (safeChars.charAt(i) == ch) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns an empty string if UTF-8 is unsupported. plainText must not be null.
	 */
	public static String encode(final String plainText) {
		String encodedText = "";
		
		try {
			encodedText = encodeWithCharset(plainText, "UTF-8");
		}
		catch (UnsupportedEncodingException e) {
			// Silently fail
		}
		
		return encodedText;
	}
}
