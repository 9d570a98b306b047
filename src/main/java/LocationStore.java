/*
 * Stores location records in the RMS store "mw_ld", each as the bytes of "count|payload". The
 * constructor sums the counts already stored into savedLocationCount and starts a writer thread.
 * queueRecord appends to the shared pending list; run writes the head entry and removes it only
 * afterwards. loadRecords waits for pending to drain, then reads a batch and sets loadedSize,
 * which trimRecords then uses to delete the submitted records, so loadRecords must run before
 * trimRecords.
 */
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class LocationStore implements Runnable
{
	/**
	 * Each entry is a two-element Vector of the record bytes and an Integer count. The list also
	 * serves as the lock and monitor shared by queueRecord, run and loadRecords.
	 */
	public static Vector pending = new Vector();
	/**
	 * Total count of the batch last returned by loadRecords; trimRecords deletes records only
	 * while their running total stays within it.
	 */
	public static int loadedSize;
	
	public LocationStore()
	{
		int total = 0;
		RecordStore recordStore = null;
		RecordEnumeration recordEnum = null;
		try
		{
			recordStore = RecordStore.openRecordStore("mw_ld", true);
			recordEnum = recordStore.enumerateRecords(null, null, false);
			while (recordEnum.hasNextElement())
			{
				byte[] rec = recordEnum.nextRecord();
				String sRec = new String(rec);
				// The count is the text before the first '|', so "3|..." adds 3.
				total += Integer.parseInt(sRec.substring(0, sRec.indexOf('|')));
			}
		}
		catch (Exception ex)
		{
			// Code 0 makes logError always reset the store, so a store that cannot be read at
			// startup is deleted.
			logError(ex, 0, recordEnum, recordStore);
		}
		finally
		{
			try
			{
				recordEnum.destroy();
			}
			catch (Exception ex)
			{
				// Ignore
			}
			
			try
			{
				recordStore.closeRecordStore();
			}
			catch (Exception ex)
			{
				// Ignore
			}
		}
		
		MyWorld.savedLocationCount = total;
		new Thread(this).start();
	}
	
	public static void queueRecord(String recordString, int count)
	{
		Vector entry = new Vector(); 
		entry.addElement((Integer.toString(count) + '|' + recordString).getBytes());
		// The count is kept beside the bytes so run can add it to savedLocationCount without
		// parsing the record again.
		entry.addElement(new Integer(count));
		synchronized (pending)
		{
			pending.addElement(entry);
			// Wakes the writer thread and any loadRecords call waiting for the list to empty.
			pending.notifyAll();
		}
	}
	
	public final void run()
	{
		RecordStore recordStore;
		while (true)
		{
			Vector entry = null;
			synchronized (pending)
			{
				// The head is only peeked here; it stays in pending until written, so loadRecords
				// cannot read the store mid-write. When the list is empty, entry stays null and
				// the loop checks again after waking.
				if (pending.size() != 0)
				{
					entry = (Vector)pending.firstElement();
				}
				else
				{
					try
					{
						pending.wait();
					}
					catch (InterruptedException ex)
					{
						// Ignore
					}
				}
			}
			
			if (entry != null)
			{
				byte[] rec = (byte[])entry.elementAt(0);
				int count = ((Integer)entry.elementAt(1)).intValue();
				recordStore = null;
				try
				{
					recordStore = RecordStore.openRecordStore("mw_ld", true);
					recordStore.addRecord(rec, 0, rec.length);
					// The saved count grows only after addRecord succeeded.
					MyWorld.savedLocationCount += count;
					if (MyWorld.running)
					{
						GpsTracker.reportSaved();
					}
				}
				catch (Exception ex)
				{
					// Any write failure is reported as a full store, and the entry is still
					// removed below, so that record is dropped.
					MyWorld.statusItem.setSubtitle("Save Fail: DB Full");
					MyWorld.noAccount = true;
					logError(ex, 1, null, recordStore);
				}
				finally
				{
					try
					{
						recordStore.closeRecordStore();
					}
					catch (Exception ex)
					{
						// Ignore
					}
				}
				
				synchronized (pending)
				{
					pending.removeElementAt(0);
					pending.notifyAll();
				}
			}
		}
	}
	
	public final Vector loadRecords()
	{
		synchronized (pending)
		{
			while (pending.size() != 0)
			{
				try
				{
					pending.wait();
				}
				catch (InterruptedException ex)
				{
					// Ignore
				}
			}
			
			int total = 0;
			RecordStore recordStore = null;
			RecordEnumeration recordEnum = null;
			Vector recsToSubmit = new Vector();
			try
			{
				recordStore = RecordStore.openRecordStore("mw_ld", true);
				recordEnum = recordStore.enumerateRecords(null, null, false);
				while (recordEnum.hasNextElement())
				{
					byte[] rec = recordEnum.nextRecord();
					String sRec = new String(rec);
					int pipeIdx = sRec.indexOf('|');
					int size = Integer.parseInt(sRec.substring(0, pipeIdx));
					// The first record is always taken, even if its count alone is over 600. With
					// counts 400 then 300, the first gives 400 and the second would make 700, so
					// the batch stops at 400.
					if (total + size > 600 && total != 0)
					{
						break;
					}
					recsToSubmit.addElement(sRec.substring(pipeIdx + 1));
					total += size;
				}
			}
			catch (Exception ex)
			{
				logError(ex, 2, recordEnum, recordStore);
			}
			finally
			{
				try
				{
					recordEnum.destroy();
				}
				catch (Exception ex)
				{
					// Ignore
				}
				
				try
				{
					recordStore.closeRecordStore();
				}
				catch (Exception ex)
				{
					// Ignore
				}
				
				// Returning inside finally hands back whatever was collected, even after an error.
				loadedSize = total;
				return recsToSubmit;
			}
		}
	}
	
	public final void trimRecords()
	{
		int total = 0;
		boolean success = true;
		RecordStore recordStore = null;
		RecordEnumeration recordEnum = null;
		try
		{
			recordStore = RecordStore.openRecordStore("mw_ld", true);
			recordEnum = recordStore.enumerateRecords(null, null, false);
			while (recordEnum.hasNextElement())
			{
				int recordID = recordEnum.nextRecordId();
				String sRec = new String(recordStore.getRecord(recordID));
				int size = Integer.parseInt(sRec.substring(0, sRec.indexOf('|')));
				// With loadedSize 400 and counts 400 then 300, the first is deleted and the second
				// would make 700, so success becomes false.
				if (total + size > loadedSize)
				{
					success = false;
					break;
				}
				total += size;
				recordStore.deleteRecord(recordID);
			}
		}
		catch (Exception ex)
		{
			logError(ex, 3, recordEnum, recordStore);
		}
		finally
		{
			try
			{
				recordEnum.destroy();
			}
			catch (Exception ex)
			{
				// Ignore
			}
			
			try
			{
				recordStore.closeRecordStore();
			}
			catch (Exception ex)
			{
				// Ignore
			}
		}
		
		// Records deleted before an early stop still count as submitted.
		MyWorld.submittedCount += total;
		if (success)
		{
			// Success means every record fitted and was deleted, so the whole store is dropped and
			// FlagSubmitter starts. Otherwise only the deleted total comes off the saved count.
			resetStore(recordEnum, recordStore);
			new FlagSubmitter().start();
		}
		else
		{
			MyWorld.savedLocationCount -= total;
		}
	}
	
	/**
	 * Closes the enumeration and store, ignoring failures, deletes the whole store, then zeroes
	 * the saved count and updates the screen only while running.
	 */
	private static void resetStore(RecordEnumeration recordEnum, RecordStore recordStore)
	{
		try
		{
			recordEnum.destroy();
		}
		catch (Exception ex)
		{
			// Ignore
		}
		
		try
		{
			recordStore.closeRecordStore();
		}
		catch (Exception ex)
		{
			// Ignore
		}
		
		try
		{
			RecordStore.deleteRecordStore("mw_ld");
		}
		catch (Exception ex)
		{
			// Ignore
		}
		
		MyWorld.savedLocationCount = 0;
		if (MyWorld.running)
		{
			MyWorld.locationsSavedItem.setSubtitle("0");
		}
	}
	
	private void logError(Exception ex, int code, RecordEnumeration recordEnum, RecordStore recordStore)
	{
		String message = "DB Error at " + code;
		if (ex != null)
		{
			// Codes 0 to 3 mark the constructor, run, loadRecords and trimRecords. Only code 0 or
			// the corrupt-file message resets the store.
			if (code == 0 || (ex.getMessage() != null && ex.getMessage().equals("Corrupt RMS file detected")))
			{
				resetStore(recordEnum, recordStore);
			}
			message += ": " + ex.toString() + " (" + MyWorld.savedLocationCount + " saved)";
		}
		
		// The error text is saved as a FlagSubmitter record, after epoch seconds and a fixed
		// field.
		FlagSubmitter.saveRecord((MyWorld.getEpochSeconds() + "|0/0/1/0|" + message).getBytes());
	}
}
