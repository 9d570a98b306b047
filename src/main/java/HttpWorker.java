import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Takes jobs from the owner's pending list in FIFO order and runs them one at a time. Every job ends
 * in either RequestQueue.releaseRequest or RequestQueue.deliverError.
 */
final class HttpWorker implements Runnable
{
	private final RequestQueue owner;

	HttpWorker(RequestQueue owner)
	{
		this.owner = owner;
	}

	public final void run()
	{
		while (true)
		{
			ConnectionState currentState = null;
			synchronized (RequestQueue.getPending(owner))
			{
				while (true)
				{
					if (RequestQueue.getPending(owner).size() != 0)
					{
						currentState = (ConnectionState)RequestQueue.getPending(owner).firstElement();
						// Removed while the lock is held, and the lock is released before any
						// network I/O, so others can keep enqueueing.
						RequestQueue.getPending(owner).removeElementAt(0);
						break;
					}
					
					try
					{
						RequestQueue.getPending(owner).wait();
					}
					catch (InterruptedException ex)
					{
						// Ignore
					}
				}
			}
			
			if (currentState != null)
			{
				HttpJob job = currentState.getJob();
				try
				{
					HttpConnection connection = null;
					boolean readData = true;
					
					String url = job.getUrl();
					// The five tries include the first request, so at most four redirects are
					// followed. A fifth redirect response throws "Too many redirects".
					int attempts = 5;
					while (attempts-- > 0)
					{
						connection = (HttpConnection)(Connector.open(url, Connector.READ_WRITE, true));
						currentState.setConnection(connection);

						int responseCode;
						String redirectUrl;
						// prepareRequest and getPayload run again on each redirect, so the body is
						// resent to the new URL.
						job.prepareRequest();
						String rawData = job.getPayload();
						if (rawData != null)
						{
							byte[] data = rawData.getBytes();
							connection.setRequestMethod("POST");
							connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
							connection.setRequestProperty("Content-Length", Integer.toString(data.length));
							OutputStream outputStream = connection.openOutputStream();
							currentState.setOutput(outputStream);
							outputStream.write(data);
							outputStream.flush();
							outputStream.close();
							currentState.setOutput(null);
						}
						
						responseCode = connection.getResponseCode();
						if (responseCode == HttpConnection.HTTP_OK)
						{
							break;
						}
						else if (RequestQueue.isRedirect(responseCode))
						{
							redirectUrl = connection.getHeaderField("Location");
							if (redirectUrl == null)
							{
								throw new IOException("No Location header in redirect");
							}
							else if (redirectUrl.startsWith("/"))
							{
								// Only a Location starting with "/" is resolved, against the
								// current host and port over http. Other values are used as they
								// are.
								redirectUrl = "http://" + connection.getHost() + ':' + connection.getPort() + redirectUrl;
							}
							
							url = redirectUrl;
						}
						else
						{
							// For a status that is neither OK nor a redirect, the body is not
							// read. The open connection itself goes to job.onHttpError.
							readData = false;
							break;
						}
						
						// Only redirects reach this point. The OK and error paths break out first,
						// which leaves their connection open for reading.
						currentState.setConnection(null);
						RequestQueue.closeConnectionFor(owner, connection);
					}
					
					// The counter ends below zero only when every attempt was a redirect
					if (attempts < 0)
					{
						throw new IOException("Too many redirects");
					}
					
					if (readData)
					{
						InputStream inputStream = connection.openInputStream();
						currentState.setInput(inputStream);
						int ch;
						StringBuffer sb = new StringBuffer();
						// Each byte becomes one char in the range 0 to 255, so multi-byte
						// encodings are not decoded.
						while ((ch = inputStream.read()) != -1)
					    {
					        sb.append((char)ch);
					    }
						inputStream.close();
						currentState.setInput(null);
						job.onSuccess(sb.toString());
					}
					else
					{
						job.onHttpError(connection);
					}
					
					RequestQueue.releaseRequest(owner, currentState);
				}
				catch (Throwable t)
				{
					RequestQueue.deliverError(owner, currentState, t);
				}
			}
		}
	}
}
