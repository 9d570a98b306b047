import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

/** Starts the tracking server stand-in for a test and points the app's HTTP at it. */
public final class Servers {
	private static HttpServer server;
	private static int port;
	public static File data;

	public static void start() throws IOException {
		if (data == null) {
			data = File.createTempFile("server", "");
			data.delete();
		}
		server = TrackingServer.start(port, data);
		port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", Integer.toString(port));
	}

	public static void stop() {
		server.stop(0);
	}

	/** Creates an account on the server as the app does. */
	public static void createAccount(String user, String password) throws IOException {
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://m.tracks.example/login.php").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("u=" + user + "&p=" + password + "&new=1&e=" + user + "%40mail.example&c=0").getBytes());
		if (c.getResponseCode() != 200) {
			throw new IOException("create " + user);
		}
		c.getInputStream().close();
	}

	/** The account as the server stores it. */
	public static Properties account(String user) throws IOException {
		Properties p = new Properties();
		FileInputStream in = new FileInputStream(new File(data, "accounts/" + user.toLowerCase() + ".properties"));
		p.load(in);
		in.close();
		return p;
	}

	/** Changes a value of a file of the server's, as its keeper would by hand. */
	public static void edit(String file, String key, String value) throws IOException {
		File f = new File(data, file);
		Properties p = new Properties();
		if (f.exists()) {
			FileInputStream in = new FileInputStream(f);
			p.load(in);
			in.close();
		}
		p.setProperty(key, value);
		FileOutputStream out = new FileOutputStream(f);
		p.store(out, null);
		out.close();
	}
}
