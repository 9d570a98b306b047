import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps one avatar image in "mw_images". avatarKey names the key of the stored image, and an
 * empty value means none is stored.
 */
public final class AvatarLoader implements Runnable
{
	private String newKey;
	
	public final void loadAvatar()
	{
		// A non-empty key means an image should be stored. If the record is missing or fails to
		// decode, the key is cleared and the default image is shown.
		if (!MyWorld.avatarKey.equals(""))
		{
			RecordStore recordStore = null;
			RecordEnumeration recordEnum = null;
			try
			{
				recordStore = RecordStore.openRecordStore("mw_images", true);
				recordEnum = recordStore.enumerateRecords(null, null, false);
				if (recordEnum.numRecords() > 0)
				{
					byte[] rec = recordEnum.nextRecord();
					Image image = Image.createImage(rec, 0, rec.length);
					MyWorld.logoItem.setImage(image);
				}
				else
				{
					MyWorld.avatarKey = "";
				}
			}
			catch (Exception ex)
			{
				MyWorld.avatarKey = "";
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
		}
		
		if (MyWorld.avatarKey.equals(""))
		{
			showDefaultAvatar();
		}
	}
	
	public final void setAvatar(String key)
	{
		// An unchanged key does nothing. An empty avatarId deletes the stored image. Any other
		// change downloads on a new thread.
		if (!key.equals(MyWorld.avatarKey))
		{
			if (MyWorld.avatarId.equals(""))
			{
				try
				{
					RecordStore.deleteRecordStore("mw_images");
				}
				catch (Exception ex)
				{
					// Ignore
				}

				MyWorld.avatarKey = "";
				showDefaultAvatar();
			}
			else
			{
				// run reads newKey and copies it into avatarKey only after the new image is
				// stored.
				newKey = key;
				new Thread(this).start();
			}
		}
	}

	private static void showDefaultAvatar()
	{
		MyWorld.logoItem.setImage(MyWorld.loadImage("/a"));
	}

	/**
	 * Reads exactly length bytes. The buffer starts at 512 bytes and doubles, capped at length, so
	 * the full size is not allocated up front: for 1500 it grows 512, 1024, 1500. A negative
	 * length throws, zero returns an empty array, and an early end of stream throws EOFException.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException
	{
		if (length < 0)
		{
			throw new IOException("Invalid content length");
		}
		
		byte[] data = new byte[Math.min(length, 512)];
		int index = 0;
		while (index < length)
		{
			if (index == data.length)
			{
				byte[] grown = new byte[data.length + Math.min(length - data.length, data.length)];
				System.arraycopy(data, 0, grown, 0, index);
				data = grown;
			}
			
			int n = in.read(data, index, data.length - index);
			if (n == -1)
			{
				throw new EOFException();
			}
			index += n;
		}
		
		return data;
	}

	public final void run()
	{
		HttpConnection connection = null;
		DataInputStream iStrm  = null;
		// Any failure in download or decode leaves the current image and avatarKey unchanged.
		try
		{
			byte[] imageData = null;
			int size;
			// getLength returns -1 when the length is unknown. In that case the data is read in
			// 512-byte chunks.
			if ((size = (int)(connection = (HttpConnection)Connector
				.open("http://www.geoapp.example/images/avatars/marker.php?r=1&av="
					+ MyWorld.avatarId)).getLength()) != -1)
			{
				iStrm = new DataInputStream(connection.openInputStream());
				imageData = readBytes(iStrm, size);
			}
			else
			{
				int chunkSize = 512;
				int index = 0;
				int readLength = 0;
				iStrm = new DataInputStream(connection.openInputStream());
				imageData = new byte[chunkSize];
				do
				{
					// Grows by one chunk so that a full chunk always fits at index.
					if (imageData.length < index + chunkSize)
					{
						byte[] newImageData = new byte[index + chunkSize];
						System.arraycopy(imageData, 0, newImageData, 0,
							imageData.length);
						imageData = newImageData;
					}
					
					// A short read is not the end; only -1 is, and it adds nothing.
					if ((readLength = iStrm.read(imageData, index, chunkSize)) > 0)
					{
						index += readLength;
					}
				}
				while (readLength != -1);

				size = index;
			}

			Image image = null;
			try
			{
				// Uses size instead of the array length because the chunked buffer can be longer
				// than the data read. Data that fails to decode leaves image null, and nothing is
				// stored.
				image = Image.createImage(imageData, 0, size);
			}
			catch (IllegalArgumentException ex)
			{
				// Ignore
			}
			
			if (image != null)
			{
				MyWorld.logoItem.setImage(image);

				try
				{
					// The old store is deleted first so that it holds a single record, which
					// loadAvatar reads as the first one.
					RecordStore.deleteRecordStore("mw_images");
				}
				catch (Exception ex)
				{
					// Ignore
				}
				
				RecordStore recordStore = null;
				try
				{
					recordStore = RecordStore.openRecordStore("mw_images", true);
					recordStore.addRecord(imageData, 0, size);
					MyWorld.avatarKey = newKey;
				}
				catch (Exception ex)
				{
					// Ignore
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
			}
		}
		catch (Exception ex)
		{
			// Ignore
		}
		finally
		{
			try
			{
				if (iStrm != null)
				{
					iStrm.close();
				}
			}
			catch (IOException ex)
			{
				// Ignore
			}

			try
			{
				if (connection != null)
				{
					connection.close();
				}
			}
			catch (IOException ex)
			{
				// Ignore
			}
		}
	}
}
