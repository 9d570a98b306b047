// Stand-in for the tracking server that the app talks to (these machines cannot reach it), written
// from what the app sends and reads. The app keeps its hostnames; start it with
// -Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port> and this server answers by path.
// State lives in plain files in the folder given at start, readable and editable by hand:
//   server.properties           lv, lvu, lvm: the latest app version, its URL, whether mandatory
//   sessions.properties         session id = username
//   accounts/<user>.properties  password, email, ec, eb, fa, av, ul, watchers (comma separated),
//                               and sent.* (what the phone was last told, for the report events)
//   locations/<user>.txt        "time lat lon accuracy" a line
//   flags/<user>.txt            the Geo-Tags as the app sends them
// Usage: java -cp target/locof-stubs.jar TrackingServer <port> <folder>
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class TrackingServer {
	private static final Pattern BATCHED = Pattern.compile("b\\[(\\d+)\\]\\[(\\w+)\\](?:\\[(\\d+)\\])?");
	private static final Pattern PLAIN = Pattern.compile("(\\w+)(?:\\[(\\d+)\\])?");
	private static final String[] EVENTS = {"ec", "eb", "fa", "av"};

	private final File folder;
	private final SecureRandom random = new SecureRandom();

	private TrackingServer(File folder) {
		this.folder = folder;
	}

	public static HttpServer start(int port, File folder) throws IOException {
		final TrackingServer server = new TrackingServer(folder);
		new File(folder, "accounts").mkdirs();
		new File(folder, "locations").mkdirs();
		new File(folder, "flags").mkdirs();
		File settings = new File(folder, "server.properties");
		if (!settings.exists()) {
			Properties p = new Properties();
			p.setProperty("lv", "1.0.0");
			p.setProperty("lvu", "http://www.tracker.example/download/locof.jad");
			p.setProperty("lvm", "0");
			store(p, settings);
		}
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", exchange -> {
			try {
				server.handle(exchange);
			} catch (Exception e) {
				e.printStackTrace();
				reply(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
			}
		});
		http.start();
		return http;
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args.length > 0 ? args[0] : "8080");
		File folder = new File(args.length > 1 ? args[1] : "server-data");
		start(port, folder);
		System.out.println("Tracking server stand-in on port " + port + ", data in " + folder.getAbsolutePath());
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parse(new String(readAll(exchange.getRequestBody()), "ISO-8859-1"));
		String answer;
		if (path.endsWith("/login.php")) {
			answer = login(form);
		} else if (path.equals("/p")) {
			answer = report(form);
		} else if (path.endsWith("/flag.php")) {
			answer = flags(form);
		} else if (path.endsWith("/marker.php")) {
			byte[] png = marker(parse(exchange.getRequestURI().getRawQuery()).get("av"));
			if (png == null) {
				reply(exchange, 404, "text/plain", "no such avatar".getBytes("UTF-8"));
			} else {
				// Made on the fly, as a script does, so it goes without a length
				exchange.getResponseHeaders().set("Content-Type", "image/png");
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(png);
				exchange.getResponseBody().close();
			}
			return;
		} else {
			reply(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
			return;
		}
		reply(exchange, 200, "text/plain", answer.getBytes("UTF-8"));
	}

	// POST /login.php: u, p, t, m, v, o, w, h, s, z; a new account adds c, new=1 and e
	private String login(Map<String, String> form) throws IOException {
		Properties settings = load(new File(folder, "server.properties"));
		String version = "\"lv\":" + quote(settings.getProperty("lv", "")) + ",\"lvu\":" + quote(settings.getProperty("lvu", ""))
				+ ",\"lvm\":" + quote(settings.getProperty("lvm", "0"));
		String user = value(form, "u");
		String password = value(form, "p");
		File accountFile = accountFile(user);
		Properties account;
		if ("1".equals(form.get("new"))) {
			String email = value(form, "e");
			if (user.length() == 0 || password.length() == 0) {
				return "{\"error\":\"icr\"," + version + "}";
			}
			if (accountFile == null || accountFile.exists()) {
				return "{\"error\":\"tkn\"," + version + "}";
			}
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				return "{\"error\":\"eiv\"," + version + "}";
			}
			account = new Properties();
			account.setProperty("username", user);
			account.setProperty("password", password);
			account.setProperty("email", email);
			account.setProperty("private", value(form, "c"));
			account.setProperty("ec", "0");
			account.setProperty("eb", "0");
			account.setProperty("fa", "1");
			account.setProperty("ul", "Free");
			account.setProperty("av", String.format("%06x", user.toLowerCase().hashCode() & 0xffffff));
			account.setProperty("watchers", "");
		} else {
			if (accountFile == null || !accountFile.exists()) {
				return "{\"error\":\"icr\"," + version + "}";
			}
			account = load(accountFile);
			if (!password.equals(account.getProperty("password"))) {
				return "{\"error\":\"icr\"," + version + "}";
			}
		}
		String name = account.getProperty("username");
		String session = new java.math.BigInteger(64, random).toString(16);
		Properties sessions = load(new File(folder, "sessions.properties"));
		sessions.setProperty(session, name);
		store(sessions, new File(folder, "sessions.properties"));
		for (int i = 0; i < EVENTS.length; i++) {
			account.setProperty("sent." + EVENTS[i], account.getProperty(EVENTS[i], ""));
		}
		store(account, accountFile);

		// The phone clock's offset from this server's, from z (epoch seconds)
		long offset = 0;
		try {
			offset = Long.parseLong(value(form, "z")) - System.currentTimeMillis() / 1000;
		} catch (NumberFormatException e) {
			// No clock given: taken as right
		}
		List<String> watchers = watchers(account);
		String av = account.getProperty("av", "");
		return "{\"ok\":" + quote(session) + ",\"un\":" + quote(name) + ",\"ea\":" + quote(account.getProperty("email", ""))
				+ ",\"ec\":" + quote(account.getProperty("ec", "0")) + ",\"eb\":" + quote(account.getProperty("eb", "0"))
				+ ",\"sh\":" + quote(locationFile(name).length() > 0 ? "1" : "0") + ",\"st\":" + quote(describeOffset(offset))
				+ ",\"tw\":" + quote(Math.abs(offset) > 300 ? "1" : "0") + ",\"fa\":" + quote(account.getProperty("fa", "1"))
				+ ",\"ul\":" + quote(account.getProperty("ul", "")) + ",\"uw\":" + quote(Integer.toString(watchers.size()))
				+ ",\"wl\":" + watcherList(watchers) + ",\"av\":" + quote(av) + ",\"a5\":" + quote(av.length() == 0 ? "" : md5(av))
				+ "," + version + "}";
	}

	// POST /p: z, v, l[n] and i; or i with saved batches b[k][z], b[k][v], b[k][l][n]
	private String report(Map<String, String> form) throws IOException {
		String name = sessionUser(form);
		if (name == null) {
			return "id";
		}
		// Batch -1 holds the plain parameters, batch k the b[k] ones; each maps location index to value
		TreeMap<Integer, TreeMap<Integer, String>> batches = new TreeMap<Integer, TreeMap<Integer, String>>();
		for (Map.Entry<String, String> entry : form.entrySet()) {
			Matcher batched = BATCHED.matcher(entry.getKey());
			Matcher plain = PLAIN.matcher(entry.getKey());
			if (batched.matches() && batched.group(2).equals("l") && batched.group(3) != null) {
				batch(batches, Integer.parseInt(batched.group(1))).put(Integer.valueOf(batched.group(3)), entry.getValue());
			} else if (plain.matches() && plain.group(1).equals("l") && plain.group(2) != null) {
				batch(batches, -1).put(Integer.valueOf(plain.group(2)), entry.getValue());
			}
		}
		StringBuilder lines = new StringBuilder();
		for (TreeMap<Integer, String> batch : batches.values()) {
			long time = 0;
			for (String location : batch.values()) {
				String[] parts = location.split("/");
				if (parts.length < 3) {
					continue;
				}
				long stamp = parts.length > 3 ? Long.parseLong(parts[3]) : 1;
				// The first location of a batch carries its time, the others the gap when it is not 1
				time = time == 0 ? stamp : time + stamp;
				lines.append(time).append(' ').append(parts[0]).append(' ').append(parts[1]).append(' ')
						.append(Integer.parseInt(parts[2], 16)).append('\n');
			}
		}
		append(locationFile(name), lines.toString());

		File accountFile = accountFile(name);
		Properties account = load(accountFile);
		StringBuilder events = new StringBuilder();
		for (int i = 0; i < EVENTS.length; i++) {
			String now = account.getProperty(EVENTS[i], "");
			if (!now.equals(account.getProperty("sent." + EVENTS[i], ""))) {
				String data = EVENTS[i].equals("av") ? "{\"av\":" + quote(now) + ",\"a5\":" + quote(now.length() == 0 ? "" : md5(now)) + "}" : now;
				events.append(events.length() == 0 ? "" : ",").append("{\"c\":\"").append(EVENTS[i]).append("\",\"d\":").append(quote(data)).append('}');
				account.setProperty("sent." + EVENTS[i], now);
			}
		}
		store(account, accountFile);
		List<String> watchers = watchers(account);
		return "{\"w\":" + quote(Integer.toString(watchers.size())) + ",\"wl\":" + watcherList(watchers) + ",\"o\":[" + events + "]}";
	}

	// POST /flag.php: i and b[n], each "time|lat/lon/accuracy/altitude|message"
	private String flags(Map<String, String> form) throws IOException {
		String name = sessionUser(form);
		if (name == null) {
			return "id";
		}
		StringBuilder lines = new StringBuilder();
		for (int n = 0; form.containsKey("b[" + n + "]"); n++) {
			lines.append(form.get("b[" + n + "]").replace('\n', ' ')).append('\n');
		}
		append(new File(folder, "flags/" + name.toLowerCase() + ".txt"), lines.toString());
		return "ok";
	}

	// GET /images/avatars/marker.php?r=1&av=<colour as six hex digits>: a round marker of that colour
	private static byte[] marker(String av) throws IOException {
		if (av == null || !av.matches("[0-9a-fA-F]{6}")) {
			return null;
		}
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(Integer.parseInt(av, 16)));
		g.fillOval(2, 2, 28, 28);
		g.setColor(Color.WHITE);
		g.fillOval(11, 11, 10, 10);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private String sessionUser(Map<String, String> form) throws IOException {
		String name = load(new File(folder, "sessions.properties")).getProperty(value(form, "i"));
		return name != null && accountFile(name) != null && accountFile(name).exists() ? name : null;
	}

	private File accountFile(String user) {
		// Usernames are matched without case; anything but a plain name has no file
		return user.matches("[A-Za-z0-9_-]+") ? new File(folder, "accounts/" + user.toLowerCase() + ".properties") : null;
	}

	private File locationFile(String user) {
		return new File(folder, "locations/" + user.toLowerCase() + ".txt");
	}

	private static TreeMap<Integer, String> batch(TreeMap<Integer, TreeMap<Integer, String>> batches, int key) {
		TreeMap<Integer, String> batch = batches.get(key);
		if (batch == null) {
			batches.put(key, batch = new TreeMap<Integer, String>());
		}
		return batch;
	}

	private static List<String> watchers(Properties account) {
		List<String> names = new ArrayList<String>();
		for (String name : account.getProperty("watchers", "").split(",")) {
			if (name.trim().length() > 0) {
				names.add(name.trim());
			}
		}
		return names;
	}

	private static String watcherList(List<String> watchers) {
		StringBuilder list = new StringBuilder("[");
		for (String name : watchers) {
			list.append(list.length() == 1 ? "" : ",").append("{\"u\":").append(quote(name)).append('}');
		}
		return list.append(']').toString();
	}

	private static String describeOffset(long seconds) {
		long size = Math.abs(seconds);
		String amount = size < 60 ? size + " seconds" : size < 3600 ? size / 60 + " minutes" : size / 3600 + " hours";
		return amount + (seconds < 0 ? " behind" : " ahead");
	}

	private static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			return String.format("%032x", new java.math.BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String quote(String text) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < ' ') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	private static String value(Map<String, String> form, String key) {
		String value = form.get(key);
		return value == null ? "" : value;
	}

	private static Map<String, String> parse(String body) throws UnsupportedEncodingException {
		Map<String, String> form = new TreeMap<String, String>();
		if (body == null) {
			return form;
		}
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Properties load(File file) throws IOException {
		Properties p = new Properties();
		if (file.exists()) {
			InputStream in = new FileInputStream(file);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p;
	}

	private static void store(Properties p, File file) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	private static void append(File file, String text) throws IOException {
		FileWriter out = new FileWriter(file, true);
		try {
			out.write(text);
		} finally {
			out.close();
		}
	}
}
