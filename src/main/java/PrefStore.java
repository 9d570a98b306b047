import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** Key-Value store kept in a record store. */
public final class PrefStore {
  /** The keys and values, represented with strings. */
  private static Hashtable settings = new Hashtable();

  /** Has settings changed? */
  private static boolean dirty;
  
  /** Load settings from data store. */
  public PrefStore() {
    RecordStore rs = null;
    RecordEnumeration re = null;
    try {
      // Records are "key|value" strings. The key ends at the first '|', so a key cannot contain
      // '|' but a value can.
      rs = RecordStore.openRecordStore("myworld", true);
      re = rs.enumerateRecords(null, null, false);
      while (re.hasNextElement()) {
        // Load from data store.
        final String s = new String(re.nextRecord());
        // A record without '|' makes substring throw, which ends loading with only the records
        // read so far.
        final int index = s.indexOf('|');
        // Entries go into the shared static table, so a second PrefStore adds to or overwrites
        // what is already loaded.
        settings.put(s.substring(0, index), s.substring(index + 1));
      }
    } catch (Exception e) {
      // fail silently.
    } finally {
      try {
        // re or rs is null if opening failed. The resulting exception is swallowed.
        re.destroy();
      } catch (Exception e) { }
      try {
        rs.closeRecordStore();
      } catch (Exception e) { }
    }
  }
  
  /** Save the current settings to data store. */
  public static void save() {
    if (dirty) {
      try {
        // The whole store is deleted and rewritten, so removed keys disappear from storage.
        RecordStore.deleteRecordStore("myworld");
      } catch (Exception e) {
        // fail silently
      }
      RecordStore rs = null;
      try {
        rs = RecordStore.openRecordStore("myworld", true);
        final Enumeration e = settings.keys();
        while (e.hasMoreElements()) {
          final String key = (String) e.nextElement();
          final byte[] data = 
            new StringBuffer().append(key).append('|')
              .append((String) settings.get(key))
              .toString().getBytes();
          rs.addRecord(data, 0, data.length);
        }
        // Cleared only once every setting is written, so a failed save is tried again.
        dirty = false;
      } catch (Exception e) {
        // fail silently
      } finally {
        try {
          rs.closeRecordStore();
        } catch (Exception e) { }
      }
    }
  }
  
  /** Retrieves a saved value. If none avaliable, returns an empty string. */
  public static String get(final String key) {
    final String value = (String) settings.get(key);
    // A missing key and a key stored as "" both read back as "".
    return (value == null) ? "" : value;
  }

  /** Saves a setting using a value. */
  public static void put(final String key, final String value) {
    // The no-change check runs only while clean. Once dirty, every put is applied.
    if (!dirty) {
      final String s = (String) settings.get(key);
      // null and "" both mean absent, so putting either for a missing key changes nothing.
      if ((s == null && (value == null || value.equals("")))
          || (s != null && value != null && s.equals(value))) {
        return;
      }
      dirty = true;
    }
    // An empty or null value removes the key instead of storing it.
    if (value == null || value.equals("")) {
      settings.remove(key);
    } else {
      settings.put(key, value);
    }
  }
}
