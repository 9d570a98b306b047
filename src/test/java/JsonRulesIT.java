/*
 * Tests the JSON reader directly on one object that holds strings, numbers, null, booleans,
 * escapes and arrays. It also checks the printed form of arrays, and that texts which are not a
 * JSON object are refused with JsonException.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The JSON rules that the login and report replies rest on. */
public class JsonRulesIT {
	@Test
	public void readsRepliesAndTheirArrays() throws Exception {
		JsonObject reply = new JsonObject(" {\"ok\":\"ab12\", \"w\":2, \"wl\":[{\"u\":\"anna\"},{\"u\":\"ben\"}],"
				+ " \"o\":[{\"c\":\"av\",\"d\":\"{\\\"av\\\":\\\"ff0000\\\"}\"}], \"n\":null, \"t\":true, \"s\":\"a\\u0041\\n\\\"\"}");
		assertEquals("ab12", reply.getString("ok"));
		// The unquoted 2 is parsed as a Long, and getString returns its toString text.
		assertEquals("2", reply.getString("w"));
		assertEquals("", reply.getString("error"));
		// "n":null is never stored, because the object drops null values, so getString gives the
		// same "" as for an absent key.
		assertEquals("", reply.getString("n"));
		assertEquals("true", reply.getString("t"));
		assertEquals("aA\n\"", reply.getString("s"));
		assertEquals("1", reply.getStringOrDefault("fa", "1"));
		assertEquals("2", reply.getStringOrDefault("w", "0"));
		assertNull(reply.getArray("ok"));
		assertNull(reply.getArray("missing"));
		JsonArray watchers = reply.getArray("wl");
		assertEquals(2, watchers.size());
		assertEquals("ben", watchers.get(1).getString("u"));
		assertNull(watchers.get(2));
		// The "d" value is a string of escaped JSON that becomes a second object when it is parsed
		// again.
		assertEquals("ff0000", new JsonObject(reply.getArray("o").get(0).getString("d")).getString("av"));
	}

	@Test
	public void arraysKeepEveryElement() throws Exception {
		assertEquals("[\"a\",\"b\"]", new JsonArray(new JsonTokenizer("[\"a\",\"b\"]")).toString());
		// An empty slot between commas is expected to print as null, while a comma just before ']'
		// adds nothing.
		assertEquals("[1,null,2]", new JsonArray(new JsonTokenizer("[1,,2]")).toString());
		assertEquals("[1]", new JsonArray(new JsonTokenizer("[1,]")).toString());
		assertEquals("[]", new JsonArray(new JsonTokenizer(" [ ] ")).toString());
		assertEquals("[{\"k\":\"q\\\"\"}]", new JsonArray(new JsonTokenizer("[{\"k\":\"q\\\"\"}]")).toString());
	}

	@Test
	public void rejectsWhatIsNotJson() {
		// "fail", "mtn", "id", "" and "[1]" fail on the first clean character, which must be '{'.
		// The rest fail later: the text ends before '}', ':' is missing, a string is left open, a
		// ',' is missing between array items, or "tru" is neither a keyword nor a number.
		String[] bad = {"fail", "id", "mtn", "", "{\"a\":1", "{\"a\" 1}", "{\"a\":\"b}", "{\"a\":[1 2]}", "{\"a\":tru}", "[1]"};
		for (int i = 0; i < bad.length; i++) {
			try {
				new JsonObject(bad[i]);
				fail("parsed " + bad[i]);
			} catch (JsonException expected) {
				// As both callers expect
			}
		}
	}
}
