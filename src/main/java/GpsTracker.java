/*
 * Records GPS fixes from a JSR-179 location provider and turns them into URL-encoded location
 * batches that are either posted to the server or saved to a local store for later. Each accepted
 * fix is appended to a pending buffer, or to a queued buffer while the pending one is in flight,
 * and a batch moves on when it is full or when fixes stop arriving for six seconds. Shared static
 * flags decide which buffer new fixes join and whether saved records are being uploaded. Server
 * replies come back through onResponse, which promotes the queue into the pending buffer or falls
 * back to saving. startProvider must succeed before any locationUpdated callbacks arrive.
 */
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

public final class GpsTracker implements LocationListener
{
	/**
	 * Set only by startProvider and cleared by resetProvider; the retry loop in startProvider runs
	 * while it is null.
	 */
	private static LocationProvider provider;

	/**
	 * The previous accepted fix, used for the under-1.5-metre movement test; starting at 0,0 makes
	 * the first real fix count as movement.
	 */
	private static QualifiedCoordinates lastPosition = new QualifiedCoordinates(0, 0, 0, 0, 0);

	/**
	 * Encoded entries waiting to be posted or saved; while submitting is true it is in flight and
	 * new fixes go to queuedLocations instead.
	 */
	private static StringBuffer pendingLocations = new StringBuffer();
	private static StringBuffer queuedLocations = new StringBuffer();
	/**
	 * Entries in pendingLocations and queuedLocations; each one also becomes the next "[n]" index
	 * in the encoded string.
	 */
	private static int cachedCount;
	private static int queuedCount;

	/**
	 * Consecutive fixes within 1.5 metres of the last one; after more than three, further still
	 * fixes are dropped unless their accuracy improves.
	 */
	private static int stationaryCount;

	/**
	 * True while pendingLocations is being posted or saved; advanceBatch states 1 and 4 clear it.
	 */
	private static boolean submitting;
	/**
	 * True while saved records from the store are being uploaded; cleared by advanceBatch state 3
	 * or by a failed response.
	 */
	private static boolean sending;

	public static LocationStore store;
	public static double lastLatitude;
	public static double lastLongitude;
	/**
	 * Seconds since the epoch of the last accepted fix; zero means no fix has been accepted yet,
	 * which stops a six-second-gap submit before the first fix.
	 */
	public static int lastTimestamp;
	public static int lastAccuracy;
	public static int lastAltitude;

	/**
	 * When true, locationUpdated still uploads saved records but ignores new fixes.
	 */
	public static boolean stopped;

	public GpsTracker()
	{
		store = new LocationStore();
	}

	public final void restart()
	{
		// Stop the GPS, then start it again with the current settings
		resetProvider();

		startProvider();
	}

	/**
	 * Stops the provider and detaches this listener so no more callbacks arrive; the null check
	 * makes repeat calls harmless.
	 */
	public static void resetProvider()
	{
		if (provider != null)
		{
			provider.reset();
			provider.setLocationListener(null, -1, -1, -1);
			provider = null;
		}
	}

	/**
	 * Lowers the criteria step by step until a provider is found. With highAccuracy and
	 * powerConsumption 2 the tries are: 100 m accuracy at power 2, then at 1, then at 0, then
	 * power 0 with no accuracy limit and highAccuracy turned off. getInstance returns null when
	 * nothing matches, so only that last try can reach the null check. Returns false after showing
	 * an alert if access is denied or positioning is disabled.
	 */
	public final boolean startProvider()
	{
		// Request data from the GPS
		try
		{
			boolean firstTry = true;

			// Configure provider
			while (provider == null)
			{
				Criteria criteria = new Criteria();
				if (firstTry)
				{
					if (MyWorld.highAccuracy)
						criteria.setHorizontalAccuracy(100);

					criteria.setPreferredPowerConsumption(MyWorld.powerConsumption);

					firstTry = false;
				}
				else if (MyWorld.powerConsumption > 0)
				{
					if (MyWorld.highAccuracy)
						criteria.setHorizontalAccuracy(100);

					criteria.setPreferredPowerConsumption(--MyWorld.powerConsumption);
				}
				else
				{
					MyWorld.highAccuracy = false;
					criteria.setPreferredPowerConsumption(MyWorld.powerConsumption);
					provider = LocationProvider.getInstance(criteria);
					break;
				}

				provider = LocationProvider.getInstance(criteria);
			}

			if (provider == null)
				throw new Exception("Provider is null at #1");

			// Set listener
			int r = MyWorld.gpsInterval;
			// An unsupported interval makes this call throw, so it falls back to -1, the
			// provider's default interval, and stores that choice.
			try { provider.setLocationListener(this, r, r, r); }
			catch (Exception e)
			{ MyWorld.gpsInterval = -1; provider.setLocationListener(this, -1, -1, -1); }

			MyWorld.gpsStatusItem.setSubtitle("GPS Started");

			MyWorld.finishStartup();
			return true;
		}
		catch (Exception e)
		{
			// SecurityException comes from denied permission; LocationException means every
			// positioning method is unavailable.
			if (e instanceof SecurityException)
			{
				// User has denied requested permission
				if (MyWorld.progressScreen != null)
				{
					MyWorld.progressScreen.refreshLogo();
					MyWorld.progressScreen.statusItem.setText(
						  "Could not get access to GPS."
						+"\nRestart the application and grant permission to use GPS at startup.");
				}

				MyWorld.showAlert(AlertType.ERROR, "GPS not authorised",
					  "Oops, looks like you'll have to restart the app.."
					+"\nGeoTrail GPS Tracker requires access to GPS.",
					MyWorld.getDisplay().getCurrent());
			}
			else if (e instanceof LocationException)
			{
				// Location exception
				if (MyWorld.progressScreen != null)
				{
					MyWorld.progressScreen.refreshLogo();
					MyWorld.progressScreen.statusItem.setText(
						  "Your phone is not properly configured for GPS positioning;"
						+" Your phone has no Positioning Methods enabled."
						+"\nEnable Positioning Methods ( i.e. Internal GPS,"
						+" Assisted GPS or Bluetooth GPS ) in your phone's internal settings, then"
						+" restart the application.");
				}

				MyWorld.showAlert(AlertType.ERROR, "GPS not enabled",
					  "Oops, looks like your phone is not properly configured for GPS positioning;"
					+" Your phone has no Positioning Methods enabled."
					+"\nEnable Positioning Methods in your phone's internal settings, then"
					+" restart the application.",
					MyWorld.getDisplay().getCurrent());
			}
			else
			{
				// Show the error detail so the user can report it
				if (MyWorld.progressScreen != null)
				{
					MyWorld.progressScreen.refreshLogo();
					MyWorld.progressScreen.statusItem.setText(
						  "Please report:\n\""+e.toString()+"\" at #2");
				}

				MyWorld.showAlert(AlertType.ERROR, "Fatal GPS Error",
					"Please report:\n\""+e.toString()
					+"\" at #2",
					MyWorld.getDisplay().getCurrent());
			}

			return false;
		}
	}

	public final void locationUpdated(LocationProvider source, Location location)
	{
		// Submit any saved locations
		if (MyWorld.online && MyWorld.savedLocationCount > 0 && !sending && !submitting
			&& (!MyWorld.sessionId.equals("")) && (cachedCount < MyWorld.batchSize || stopped))
		{
			// Saved batches are being sent
			sending = true;
			// Any saved records are first merged into a single request and only then is the store
			// trimmed, on success.
			Vector batches = store.loadRecords();
			if (batches.size() > 0)
			{
				if (batches.size() > 1)
				{
					StringBuffer batch = new StringBuffer("i="+MyWorld.sessionId);
					// Walking backwards lets each record be removed without shifting the indexes
					// still to be read. Each record gets its own "&b[i]" prefix, so "z=5&l[0]=..."
					// with i=1 becomes "&b[1][z]=5&b[1][l][0]=...". "z=" is replaced first so that
					// its output contains neither "&v=" nor "&l" for the later passes to match.
					for (int i=batches.size()-1; i>=0; --i)
					{
						StringBuffer prefix = new StringBuffer("&b["+i+']');
						batch.append(replaceAll(
							  replaceAll(replaceAll((String)batches.elementAt(i),
								"z=", prefix+"[z]="),
							  "&v=", prefix+"[v]="),
							"&l", prefix+"[l]"));
						batches.removeElementAt(i);
					}

					post(batch.toString());
				}
				else
					post((String)batches.elementAt(0)+"&i="+MyWorld.sessionId);
				if (MyWorld.running) MyWorld.statusItem.setSubtitle(
					"Submitting "+LocationStore.loadedSize+" Saved");
			}
			else
			{
				// The store had nothing to load, so the saved count is reset and normal tracking
				// goes on.
				MyWorld.savedLocationCount = 0;
				sending = false;
			}
		}

		// Check if app is stopped
		if (stopped) return;

		if (!location.isValid())
		{
			if (MyWorld.running) MyWorld.gpsStatusItem.setSubtitle("Awaiting signal..");
			return;
		}

		int accuracy;
		QualifiedCoordinates current = location.getQualifiedCoordinates();

		// Check if accuracy is too poor
		if ((accuracy = (int)current.getHorizontalAccuracy())
			> 140)
		{
			if (MyWorld.running)
				MyWorld.gpsStatusItem.setSubtitle("Signal too weak..");
			return;
		}

		// Check if user is moving
		if (current.distance(lastPosition) < 1.5)
		{
			if (accuracy >= lastAccuracy && stationaryCount > 3)
			{
				if (MyWorld.running)
					MyWorld.gpsStatusItem.setSubtitle("Not moving..");
				return;
			}
			else
				++stationaryCount;
		}
		else
			stationaryCount = 0;

		// Truncate to 7 decimal places
		double latitude = ((int)(current.getLatitude()*10000000))/10000000.0;
		double longitude = ((int)(current.getLongitude()*10000000))/10000000.0;

		// Check if is actually moving
		if (lastLatitude == latitude && lastLongitude == longitude)
		{
			if (MyWorld.running)
				MyWorld.gpsStatusItem.setSubtitle("OK");
			return;
		}

		// Location timestamps are milliseconds, so this gives whole seconds; timeGap is measured
		// from the last accepted fix.
		int timestamp = (int)(location.getTimestamp()/1000.0);
		int timeGap = timestamp-lastTimestamp;

		// Check connection
		if (MyWorld.retryAt > 0 && timestamp > MyWorld.retryAt)
			MyWorld.reconnect();

		// Check if need to submit accumulated locations
		if (timeGap >= 6 && lastTimestamp != 0 && !sending)
		{
			if (MyWorld.online && !submitting && cachedCount > 0 && !MyWorld.sessionId.equals(""))
			{
				// Submit this batch
				submitting = true;
				if (MyWorld.running)
					MyWorld.statusItem.setSubtitle("Submitting "+Integer.toString(cachedCount)+" Locations");

				// Post
				post("z="+MyWorld.timeZoneOffset+keepLowParam()+pendingLocations+"&i="
					+MyWorld.sessionId);
			}
			else if (!(MyWorld.online && !MyWorld.sessionId.equals(""))
				&& !submitting && cachedCount > 0)
			{
				// Save for later
				submitting = true;
				save("z="+MyWorld.timeZoneOffset+keepLowParam()+pendingLocations,
					cachedCount, 4);
			}
			else if (submitting && queuedCount > 0)
			{
				// Save the queued locations
				save("z="+MyWorld.timeZoneOffset+keepLowParam()+queuedLocations,
					queuedCount, 2);
			}
		}

		// Appends are guarded by the same lock as the buffer swaps in advanceBatch.
		synchronized (this)
		{
			// Add current location to be submitted
			if (!submitting)
			{
				// Entry format is "&l[n]=lat/lon/hexAccuracy"; accuracy 20 is written as "14". The
				// first entry also carries the absolute timestamp, while later ones carry the gap
				// in seconds only when it is not 1.
				pendingLocations.append("&l["+cachedCount
					+"]="+latitude+'/'+longitude+'/'+Integer.toHexString(accuracy));
				if (cachedCount == 0) pendingLocations.append('/').append(timestamp);
				else if (timeGap != 1) pendingLocations.append('/').append(timeGap);

				++cachedCount;

				if (MyWorld.running) MyWorld.statusItem.setSubtitle("Caching Locations");
			}
			else
			{
				// Add to this queue
				queuedLocations.append("&l["+queuedCount
					+"]="+latitude+'/'+longitude+'/'+Integer.toHexString(accuracy));
				if (queuedCount == 0) queuedLocations.append('/').append(timestamp);
				else if (timeGap != 1) queuedLocations.append('/').append(timeGap);

				++queuedCount;
			}
		}

		lastLatitude = latitude;
		lastLongitude = longitude;
		lastAccuracy = accuracy;
		lastAltitude = (int)current.getAltitude();
		lastTimestamp = timestamp;
		lastPosition.setLatitude(current.getLatitude());
		lastPosition.setLongitude(current.getLongitude());

		// Update GUI
		if (MyWorld.running)
		{
			MyWorld.updateGpsDisplay();
			MyWorld.locationsCachedItem.setSubtitle(
				Integer.toString(cachedCount)+" ("+queuedCount+")");
			MyWorld.gpsStatusItem.setSubtitle("OK");
		}

		// We are not sending saved locations..
		if (!sending)
		{
			// Check if we need to upload the accumulated locations
			if (!submitting && (cachedCount >= MyWorld.batchSize
				|| (MyWorld.online && MyWorld.submittedCount == 0 && !MyWorld.sessionId.equals(""))))
			{
				submitting = true;
				if (MyWorld.online && !MyWorld.sessionId.equals(""))
				{
					// Submit
					if (MyWorld.running)
						MyWorld.statusItem.setSubtitle(
							"Submitting "+Integer.toString(cachedCount)+" Locations");

					// Post
					post("z="+MyWorld.timeZoneOffset+keepLowParam()+pendingLocations+"&i="
						+MyWorld.sessionId);
				}
				else
				{
					// Save for later
					save("z="+MyWorld.timeZoneOffset+keepLowParam()+pendingLocations,
						cachedCount, 4);
				}
			}
			else if (submitting && queuedCount >= MyWorld.batchSize)
			{
				// Save for later
				save("z="+MyWorld.timeZoneOffset+keepLowParam()+queuedLocations,
					queuedCount, 2);
			}
		}
	}

	private static String keepLowParam()
	{
		if (MyWorld.keepLowAccuracy)
			return "&v=";
		return "";
	}

	public final void providerStateChanged(LocationProvider source, int newState)
	{
	}

	/**
	 * Stores the batch, then runs the given advanceBatch state: 4 for the pending buffer, 2 for
	 * the queued buffer.
	 */
	private void save(String postData, int count, int nextState)
	{
		if (MyWorld.running)
			MyWorld.statusItem.setSubtitle(
				"Saving "+Integer.toString(count)+" Locations");
		LocationStore.queueRecord(postData, count);
		advanceBatch(nextState);
	}

	public static void reportSaved()
	{
		MyWorld.statusItem.setSubtitle("Save Succeeded");
		MyWorld.locationsSavedItem.setSubtitle(Integer.toString(MyWorld.savedLocationCount));
		MyWorld.locationsCachedItem.setSubtitle(
			Integer.toString(cachedCount)+" ("+queuedCount+")");
	}

	/**
	 * States: 1 after a successful post counts the pending entries as submitted and promotes the
	 * queue; 2 drops the queue after it is saved; 3 trims the uploaded saved records; 4 promotes
	 * the queue after the pending buffer is saved, without counting.
	 */
	private void advanceBatch(int nextState)
	{
		synchronized (this)
		{
			switch (nextState)
			{
			case 1:
				MyWorld.submittedCount += cachedCount;
				pendingLocations = queuedLocations;
				cachedCount = queuedCount;
				queuedLocations = new StringBuffer();
				queuedCount = 0;
				submitting = false;
				break;
			case 2:
				queuedLocations = new StringBuffer();
				queuedCount = 0;
				break;
			case 3:
				store.trimRecords();
				sending = false;
				break;
			case 4:
				pendingLocations = queuedLocations;
				cachedCount = queuedCount;
				queuedLocations = new StringBuffer();
				queuedCount = 0;
				submitting = false;
				break;
			}
		}
	}

	/**
	 * A reply that does not parse as JSON is treated as an error code: "id" disables the retry,
	 * and every failure switches offline.
	 */
	public final void onResponse(String code)
	{
		JsonObject response = null;
		try { response = new JsonObject(code); }
		catch (Exception e) {}

		if (response == null)
		{
			// Handle error
			MyWorld.online = false;
			boolean retry = true;
			if (!code.equals("fail"))
			{
				if (code.equals("id"))
				{
					MyWorld.errorDetail = "Account not found";
					retry = false;
				}
				else if (code.equals("mtn"))
					MyWorld.errorDetail = "Server maintenance";
				else
					MyWorld.errorDetail = "Invalid response: "+code;
			}

			MyWorld.watcherCount = "Unknown";

			MyWorld.statusItem.setSubtitle("Switched Offline");

			MyWorld.peopleObservingItem.setSubtitle(MyWorld.watcherCount);
			if (MyWorld.observersMenu.active) MyWorld.observersMenu.refresh();

			MyWorld.connectionFailed = true;

			if (retry)
			{
				MyWorld.retryConnection();
				MyWorld.errorDetail += "; Retrying in 60 seconds";
			}

			MyWorld.updateAttention();

			// Save the pending locations unless saved batches were being sent
			if (sending)
				sending = false;
			else
				save("z="+MyWorld.timeZoneOffset+keepLowParam()+pendingLocations,
					cachedCount, 4);

			return;
		}

		// Advance the batch to be uploaded
		advanceBatch(sending ? 3 : 1);

		// Handle the response
		MyWorld.watcherCount = response.getStringOrDefault("w", "0");
		MyWorld.watchers = response.getArray("wl");
		MyWorld.lastUpdateTime = MyWorld.getTimeString();

		// Update GUI
		if (MyWorld.running)
		{
			MyWorld.statusItem.setSubtitle("Submission Succeeded");
			MyWorld.locationsSubmittedItem.setSubtitle(
				Integer.toString(MyWorld.submittedCount));
			MyWorld.locationsSavedItem.setSubtitle(
				Integer.toString(MyWorld.savedLocationCount));
			MyWorld.locationsCachedItem.setSubtitle(
				Integer.toString(cachedCount)+" ("+queuedCount+")");
			MyWorld.peopleObservingItem.setSubtitle(MyWorld.watcherCount);
			if (MyWorld.observersMenu.active)
				MyWorld.observersMenu.refresh();
		}

		// Process events
		JsonArray events = response.getArray("o");
		if (events != null)
		{
			// Events are handled from last to first, and null entries are skipped.
			for (int i=events.size()-1; i>=0; --i)
			{
				JsonObject event = events.get(i);
				if (event == null) continue;

				String command = event.getString("c");
				String data = event.getString("d");
				if (command.equals("ec"))
				{
					// Email confirmed
					MyWorld.emailConfirmed = data;
					MyWorld.updateAttention();
				}
				else if (command.equals("eb"))
				{
					// Email bounced
					MyWorld.emailBounced = data;
					MyWorld.updateAttention();
				}
				else if (command.equals("av"))
				{
					// Load new avatar
					JsonObject avatarInfo = null;
					try { avatarInfo = new JsonObject(data); }
					catch (Exception e) {}
					if (avatarInfo != null)
					{
						MyWorld.avatarId = avatarInfo.getString("av");
						new AvatarLoader().setAvatar(avatarInfo.getString("a5"));
					}
				}
				else if (command.equals("fa"))
				{
					// Tag location
					MyWorld.geoTagEnabled = data.equals("1");
					MyWorld.updateCommands();
				}
			}
		}
	}

	public static String getStatus()
	{
		return Integer.toString(cachedCount)+" ("+queuedCount+")";
	}

	private void post(String locations)
	{
		RequestQueue.getInstance().enqueue(new ReportRequest("http://m.geotrail.example/p", locations, this));
	}

	/**
	 * Plain substring replacement with no regular expressions; scanning resumes after each match,
	 * so substitutes are never rescanned. An empty anchor would never advance.
	 */
	private static String replaceAll(String text, String anchor, String substitute)
	{
		StringBuffer buffer = new StringBuffer();
		int p = 0;
		int l = anchor.length();
		int q;
		while ((q=text.indexOf(anchor, p)) != -1)
		{
			buffer.append(text.substring(p, q)).append(substitute);
			p = q+l;
		}
		return buffer.append(text.substring(p)).toString();
	}

	// Save unsubmitted locations when some are queued, when the batch is full,
	// or when the tracker is stopped or the last location is older than 6 seconds
	public final void flush()
	{
		if (queuedCount > 0
			|| cachedCount >= MyWorld.batchSize
			|| (cachedCount > 0
				&& (stopped
					|| MyWorld.getEpochSeconds()-lastTimestamp >= 6)))
		{
			// The queue is saved first, so the state-4 promotion that follows moves an empty queue
			// into the pending buffer.
			if (queuedCount > 0)
				save("z="+MyWorld.timeZoneOffset+keepLowParam()+queuedLocations,
					queuedCount, 2);
			if (cachedCount > 0)
				save("z="+MyWorld.timeZoneOffset+keepLowParam()+pendingLocations,
					cachedCount, 4);
		}
	}
}
