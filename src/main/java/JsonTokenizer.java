/** Reads the characters and values of a JSON text. */
public final class JsonTokenizer {

  /** The text being read. */
  private String source;

  /** The index of the next character. */
  private int index;

  /**
   * Construct a tokenizer for a text.
   * @param source The JSON text.
   */
  public JsonTokenizer(final String source) {
    this.source = source;
  }

  /** Step back one character, so the last one read is read again. */
  public final void back() {
    if (this.index > 0) {
      this.index -= 1;
    }
  }

  /** Get the next character, or 0 past the end of the text. */
  public final char next() {
    if (this.index < this.source.length()) {
      return this.source.charAt(this.index++);
    }
    // Counted, so that back() after the end steps back to the end.
    this.index += 1;
    return 0;
  }

  /** Get the next character that is not white space, or 0 past the end. */
  public final char nextClean() {
    for (;;) {
      final char c = next();
      if (c == 0 || c > ' ') {
        return c;
      }
    }
  }

  /**
   * Read a quoted string, the opening quote already read.
   * @param quote The quote character that ends the string.
   */
  private String nextString(final char quote) throws JsonException {
    final StringBuffer sb = new StringBuffer();
    for (;;) {
      char c = next();
      if (c == 0 || c == '\n' || c == '\r') {
        throw syntaxError("Unterminated string");
      }
      if (c == quote) {
        return sb.toString();
      }
      if (c == '\\') {
        c = next();
        switch (c) {
        case 'b':
          c = '\b';
          break;
        case 't':
          c = '\t';
          break;
        case 'n':
          c = '\n';
          break;
        case 'f':
          c = '\f';
          break;
        case 'r':
          c = '\r';
          break;
        case 'u':
          if (this.index + 4 > this.source.length()) {
            throw syntaxError("Illegal escape");
          }
          try {
            c = (char) Integer.parseInt(this.source.substring(this.index, this.index + 4), 16);
          } catch (NumberFormatException e) {
            throw syntaxError("Illegal escape");
          }
          this.index += 4;
          break;
        case '"':
        case '\'':
        case '\\':
        case '/':
          break;
        default:
          throw syntaxError("Illegal escape");
        }
      }
      sb.append(c);
    }
  }

  /**
   * Get the next value: a string, a JsonObject, a JsonArray, a Boolean, a number
   * (Long or Double) or null.
   * @exception JsonException on a syntax error.
   */
  public final Object nextValue() throws JsonException {
    final char c = nextClean();
    switch (c) {
    case '"':
    case '\'':
      return nextString(c);
    case '{':
      back();
      return new JsonObject(this);
    case '[':
      back();
      return new JsonArray(this);
    default:
      break;
    }

    // An unquoted literal runs until a delimiter or white space.
    final StringBuffer sb = new StringBuffer();
    char d = c;
    while (d > ' ' && ",:]}/\\\"[{;=#".indexOf(d) < 0) {
      sb.append(d);
      d = next();
    }
    back();
    final String literal = sb.toString();
    if (literal.equals("true")) {
      return Boolean.TRUE;
    } else if (literal.equals("false")) {
      return Boolean.FALSE;
    } else if (literal.equals("null")) {
      return null;
    }
    try {
      return new Long(Long.parseLong(literal));
    } catch (NumberFormatException e) {
      try {
        return new Double(Double.parseDouble(literal));
      } catch (NumberFormatException e2) {
        throw syntaxError("Unexpected value '" + literal + "'");
      }
    }
  }

  /**
   * Make an exception that tells where reading stopped.
   * @param message What went wrong.
   */
  public final JsonException syntaxError(final String message) {
    return new JsonException(message + " at character " + this.index);
  }
}
