import java.util.Enumeration;
import java.util.Hashtable;

/** Represents a JSON object: unordered name/value pairs. */
public final class JsonObject {

  /** Internal storage; a null value is not stored. */
  private Hashtable values = new Hashtable();

  /**
   * Construct an object from a JSON text.
   * @param source The text, which must start with '{'.
   * @exception JsonException on a syntax error.
   */
  public JsonObject(final String source) throws JsonException {
    this(new JsonTokenizer(source));
  }

  /**
   * Construct an object from the tokenizer's next value.
   * @param tokenizer The tokenizer to read from.
   * @exception JsonException on a syntax error.
   */
  public JsonObject(final JsonTokenizer tokenizer) throws JsonException {
    if (tokenizer.nextClean() != '{') {
      throw tokenizer.syntaxError("A JSONObject text must begin with '{'");
    }
    for (;;) {
      char c = tokenizer.nextClean();
      if (c == 0) {
        throw tokenizer.syntaxError("A JSONObject text must end with '}'");
      } else if (c == '}') {
        return;
      }
      tokenizer.back();
      final Object key = tokenizer.nextValue();
      if (key == null) {
        throw tokenizer.syntaxError("Missing key");
      }

      if (tokenizer.nextClean() != ':') {
        throw tokenizer.syntaxError("Expected a ':' after a key");
      }
      final Object value = tokenizer.nextValue();
      if (value != null) {
        this.values.put(key.toString(), value);
      }

      switch (tokenizer.nextClean()) {
      case ';':
      case ',':
        if (tokenizer.nextClean() == '}') {
          return;
        }
        tokenizer.back();
        break;
      case '}':
        return;
      default:
        throw tokenizer.syntaxError("Expected a ',' or '}'");
      }
    }
  }

  /**
   * Get a value as text.
   * @param key The name.
   * @return The value's text, or "" when the name is absent.
   */
  public final String getString(final String key) {
    return getStringOrDefault(key, "");
  }

  /**
   * Get a value as text.
   * @param key The name.
   * @param defaultValue Returned when the name is absent.
   */
  public final String getStringOrDefault(final String key, final String defaultValue) {
    final Object o = this.values.get(key);
    return (o == null) ? defaultValue : o.toString();
  }

  /**
   * Get an array value.
   * @param key The name.
   * @return The JsonArray, or null when the name is absent or not an array.
   */
  public final JsonArray getArray(final String key) {
    final Object o = this.values.get(key);
    return (o instanceof JsonArray) ? (JsonArray) o : null;
  }

  /**
   * Make the JSON text of a value: strings are quoted and escaped.
   * @param value The value, which may be null.
   */
  public static String valueToString(final Object value) {
    if (value == null) {
      return "null";
    } else if (!(value instanceof String)) {
      return value.toString();
    }
    final String s = (String) value;
    final StringBuffer sb = new StringBuffer("\"");
    for (int i = 0; i < s.length(); i += 1) {
      final char c = s.charAt(i);
      if (c == '"' || c == '\\') {
        sb.append('\\').append(c);
      } else if (c < ' ') {
        final String hex = Integer.toHexString(c);
        sb.append("\\u").append("0000".substring(hex.length())).append(hex);
      } else {
        sb.append(c);
      }
    }
    return sb.append('"').toString();
  }

  /** Convert the object to JSON text. */
  public final String toString() {
    final StringBuffer sb = new StringBuffer("{");
    for (Enumeration keys = this.values.keys(); keys.hasMoreElements();) {
      final Object key = keys.nextElement();
      if (sb.length() > 1) {
        sb.append(',');
      }
      sb.append(valueToString(key)).append(':').append(valueToString(this.values.get(key)));
    }
    return sb.append('}').toString();
  }
}
