import java.util.Vector;

/** Represents a JSON array. */
public final class JsonArray {

  /** Internal storage. */
  private Vector values; 

  /** Empty Constructor. */
  public JsonArray() {
    this.values = new Vector();
  }

  /**
   * Construct new array from string using the specified tokenizer.
   * @param tokenizer The tokenizer to read from.
   * @exception JsonException on a syntax error.
   */
  public JsonArray(final JsonTokenizer tokenizer)
    throws JsonException {
 
    // Storage is created by the empty constructor before any parsing, so an input that is just
    // "[]" still leaves an empty, usable array.
    this();

    // Must start with open fence.
    if (tokenizer.nextClean() != '[') {
      throw tokenizer.syntaxError("A JSONArray text must start with '['");
    }

    // Handle empty array case.
    if (tokenizer.nextClean() == ']') {
      return;
    }
    tokenizer.back();

    for (;;) {
      
      // Handle null elements.
      if (tokenizer.nextClean() == ',') {
        tokenizer.back();
        this.values.addElement(null);
      } else {
        tokenizer.back();
        this.values.addElement(tokenizer.nextValue());
      }

      switch (tokenizer.nextClean()) {
      // A ';' is accepted as a separator exactly like ','.
      case ';':
      case ',':
        // A separator followed directly by ']' ends the array, so a trailing comma adds no
        // element.
        if (tokenizer.nextClean() == ']') {
          return;
        }
        tokenizer.back();
        break;
      case ']':
        return;
      default:
        throw tokenizer.syntaxError("Expected a ',' or ']'");
      }
    }
  }

  /** Join the string representation of each element with delimiter. */
  private String join(final String delimiter) throws JsonException {
    final int len = this.values.size();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < len; i += 1) {
      // The delimiter goes only between elements, so an empty array joins to "" and prints as
      // "[]".
      if (i > 0) {
        sb.append(delimiter);
      }
      sb.append(JsonObject.valueToString(this.values.elementAt(i)));
    }
    return sb.toString();
  }

  /** Return the number of values. */
  public final int size() {
    return this.values.size();
  }

  /**
   * Get the JsonObject at index position.
   * @param index The subscript.
   */
  public final JsonObject get(final int index) {
    // An out-of-range index yields null rather than throwing.
    final Object o =
      (index >= 0 && index < this.values.size())
      ? this.values.elementAt(index)
      : null;
    // A non-object element also yields null, so null alone does not tell which case happened.
    return (o instanceof JsonObject) ? (JsonObject) o : null;
  }

  /**
   * Convert array to JSON text.
   * @return Textual representation of the array or null on error.
   */
  public final String toString() {
    try {
      return '[' + this.join(",") + ']';
    } catch (Exception e) {
      // Any failure while converting any element makes the whole result null.
      return null;
    }
  }
}
