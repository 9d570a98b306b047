/*
 * Holds the state of one HttpJob while HttpWorker runs it: the job plus whichever connection and
 * streams are open at the moment, each set when opened and cleared once closed.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

public class ConnectionState
{
	private HttpJob job;
	private HttpConnection connection;
	private OutputStream output;
	private InputStream input;
	
	public ConnectionState()
	{
	}
	
	/**
	 * Parses the exception message as an integer code and maps the listed codes to text. A message
	 * that is null, non-numeric or an unlisted number falls through to ex.toString().
	 */
	public static String describeError(Throwable ex)
	{
		try
		{
			switch (Integer.parseInt(ex.getMessage()))
			{
			case -36:
				return "Disconnected";
			case -34:
				return "Connection Failed";
			case -33:
				return "Connection Timeout";
			case -18:
				return "Connection Not Ready";
			case -5120:
				return "DNS Timeout";
			case -3:
				return "Operation Cancelled";
			case -1:
				return "Connection Not Available";
			}
		}
		catch (NumberFormatException ex2)
		{
			// Ignore
		}
		
		return ex.toString();
	}
	
	ConnectionState(HttpJob job)
	{
		this.job = job;
	}

	HttpJob getJob()
	{
		return job;
	}

	InputStream getInput()
	{
		return input;
	}

	void setInput(InputStream input)
	{
		this.input = input;
	}

	OutputStream getOutput()
	{
		return output;
	}

	void setOutput(OutputStream output)
	{
		this.output = output;
	}

	HttpConnection getConnection()
	{
		return connection;
	}

	void setConnection(HttpConnection connection)
	{
		this.connection = connection;
	}
}
