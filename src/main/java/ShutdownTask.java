import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;

/**
 * Shutdown runs once per process. The static started flag turns later constructions into no-ops
 * that start no thread.
 */
public final class ShutdownTask implements Runnable, CommandListener {
	private MyWorld app;
	private static Gauge progressGauge;
	private static Alert savingAlert;
	private static boolean started;
	
	public ShutdownTask(final MyWorld midlet) {
		if (started) {
			return;
		}
		
		started = true;
		this.app = midlet;
		
		savingAlert = new Alert("LocOf");
		savingAlert.setString("Saving Settings\n ");
		// Two minutes.
		savingAlert.setTimeout(120000);
		
		// Add command listener
		savingAlert.setCommandListener(this);
		
		// The gauge runs from 1 to 4, and run() advances it to 2, 3 and 4 as each stage finishes.
		progressGauge = new Gauge(null, false, 4, 1);
		try { savingAlert.setIndicator(progressGauge); } catch (IllegalArgumentException e) { } // Refused by some hosts
		
		// Switch to wait screen
		MyWorld.getDisplay().setCurrent(savingAlert, MyWorld.getMainForm());
		
		// Start shutdown thread
		(new Thread(this)).start();
	}
	
	public final void run() {
		// Close gps provider
		GpsTracker.resetProvider();
		
		progressGauge.setValue(2);
		
		// Save settings
		MyWorld.saveSettings();
		
		// Flush tracker state
		MyWorld.gpsTracker.flush();
		
		// Wait until all pending items are saved
		synchronized (LocationStore.pending) {
			progressGauge.setValue(3);
			
			int count;
			
			// wait() releases the lock and the count is rechecked after each wakeup, so the loop
			// ends only when pending is empty.
			while ((count = LocationStore.pending.size()) != 0) {
				// Show pending item count
				if (count == 1) {
					savingAlert.setString("Saving Cache\n1 Item");
				}
				else {
					savingAlert.setString("Saving Cache\n" + count + " Items");
				}
				
				// Wait for next result
				try {
					LocationStore.pending.wait();
				}
				catch (InterruptedException ie) {
				}
			}
		}
		
		progressGauge.setValue(4);
		
		savingAlert.setString("Done. Goodbye!\n ");
		
		// Sleep before destroying application
		try {
			Thread.sleep(100);
		}
		catch (Exception e) {
		}
		
		// Shutdown MIDlet
		this.app.notifyDestroyed();
	}

	public final void commandAction(Command c, Displayable d) {
	}
}
