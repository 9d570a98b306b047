import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * This Runnable saves Geo-Tags and submits the saved ones.
 */
public final class FlagSubmitter implements Runnable {

  /**
   * Each call runs run() on a new thread, so the network work stays off the UI thread.
   */
  public final void start() {
    new Thread(this).start();
  }
  
  /**
   * The store is created on first use. Any failure is swallowed, and if opening fails the close on
   * null throws and is caught too.
   */
  public static void saveRecord(byte[] data) {
    RecordStore store = null;
    try {
      // Open record store
      store = RecordStore.openRecordStore("mw_flags", true);
      store.addRecord(data, 0, data.length);
    } catch (Exception ex) {
    } finally {
      try {
        store.closeRecordStore();
      } catch (Exception ex) {
        // Press on regardless
      }
    }    
  }
  
  /**
   * Sends every stored record in one POST as "i=<sessionId>&b[0]=...&b[1]=...", with each record
   * URL-encoded.
   */
  public final void run() {
    // Submit saved flags
    RecordStore store = null;
    RecordEnumeration enumeration = null;
    StringBuffer buffer = new StringBuffer("i=" + MyWorld.sessionId);
    // Counts the records appended. It supplies each array index and decides whether anything is
    // posted at all.
    int i = 0;
    // The ids of the records appended, which alone are deleted once they are sent.
    Vector sent = new Vector();
    try {
      // Open record store
      store = RecordStore.openRecordStore("mw_flags", true);
      enumeration = store.enumerateRecords(null, null, false);
      while (enumeration.hasNextElement()) {
        int id = enumeration.nextRecordId();
        buffer.append("&b[" + i + "]=" + UrlEncoder.encode(new String(store.getRecord(id))));
        sent.addElement(new Integer(id));
        i++;
      }
    } catch (Exception ex) {
    } finally {
      try {
        // Closing steps may hit null references after an early failure; each is wrapped so the
        // others still run.
        enumeration.destroy();
      } catch (Exception ex) {
        // Press on regardless
      }
      try {
        store.closeRecordStore();
      } catch (Exception ex) {
        // Press on regardless
      }
    }
    if ( i > 0 ) {
      HttpConnection hc = null;
      OutputStream out = null;
      InputStream in = null;
      StringBuffer result = new StringBuffer();
      boolean error = false;
      try {
        // Content-Length is taken from this byte array, so it matches exactly what is written.
        byte[] post = buffer.toString().getBytes();
        // Open POST connection
        hc = (HttpConnection)Connector.open("http://m.tracker.example/flag.php", Connector.READ_WRITE, true);
        hc.setRequestMethod("POST");
        hc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        hc.setRequestProperty("Content-Length", Integer.toString(post.length));
        out = hc.openOutputStream();
        out.write(post);
        out.flush();
        out.close();
        if ( hc.getResponseCode() == HttpConnection.HTTP_OK ) {
          // Get result
          in = hc.openInputStream();
          int c;
          while ((c = in.read()) != -1) {
            result.append((char)c);
          }
          // Only the exact body "ok" counts as success. Anything else keeps the records for the
          // next attempt.
          if ( result.toString().equals("ok") == false ) {
            error = true;
          }
        } else {
          error = true;
        }
      } catch (Exception ex) {
        error = true;
      } finally {
        try {
          out.close();
        } catch (Exception ex) {
          // Press on regardless
        }
        try {
          in.close();
        } catch (Exception ex) {
          // Press on regardless
        }
        try {
          hc.close();
        } catch (Exception ex) {
          // Press on regardless
        }
      }
      if ( error == false ) {
        try {
          // On success only the records sent are deleted, so a tag saved meanwhile, or one that
          // could not be read, stays for the next attempt.
          store = RecordStore.openRecordStore("mw_flags", true);
          for (int j = 0; j < sent.size(); j++) {
            store.deleteRecord(((Integer)sent.elementAt(j)).intValue());
          }
        } catch (Exception ex) {
          // Press on regardless
        } finally {
          try {
            store.closeRecordStore();
          } catch (Exception ex) {
            // Press on regardless
          }
        }
        // The alert appears only over the main form, so other screens are not interrupted.
        if ( MyWorld.getMainForm().isShown() ) {
          Alert s = new Alert("Flag Submitted", "Your Flag has been submitted to the website.", null, AlertType.INFO);
          s.setTimeout(2000);
          MyWorld.getDisplay().setCurrent(s, MyWorld.getMainForm());
        }
      }
    }
  }
}
