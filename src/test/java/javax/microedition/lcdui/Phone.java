package javax.microedition.lcdui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Runs the packaged MIDlet from its JAD in MicroEmulator, in this JVM, and uses it as a user
 * would: it reads the current screen and chooses its commands on the event thread. It lies in
 * this package to reach Displayable's package-private getCommands() and getCommandListener().
 */
public final class Phone {
	private static final long WAIT = 30000;

	private static boolean started;

	/** The URLs that the app asked the platform to open. */
	public static final Vector requests = new Vector();

	/** Starts the app; after it has ended, starts it again from MicroEmulator's launcher. */
	public static void start() {
		if (!started) {
			started = true;
			Message.addListener(new MessageListener() {
				public void showMessage(int level, String title, String text, Throwable throwable) {
					String prefix = "MIDlet requests that the device handle the following URL: ";
					if (text.startsWith(prefix)) {
						requests.addElement(text.substring(prefix.length()));
					}
				}
			});
			Headless.main(new String[] {"--quiet", new File("target/LocOf.jad").getAbsolutePath()});
		} else {
			waitFor("Launcher");
			choose("Start");
		}
		waitUntil("MyWorld running", new Condition() {
			public boolean met() {
				return MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MyWorld");
			}
		});
	}

	/** True once the app has ended and MicroEmulator shows its launcher. */
	public static boolean ended() {
		return !MIDletBridge.getCurrentMIDlet().getClass().getName().equals("MyWorld");
	}

	/** Waits until the app has ended. */
	public static void waitForEnd() {
		waitUntil("the app to end", new Condition() {
			public boolean met() {
				return ended();
			}
		});
	}

	public static Displayable current() {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		return Display.getDisplay(midlet).getCurrent();
	}

	public static String title() {
		Displayable d = current();
		return d == null ? null : d.getTitle();
	}

	/** Waits until the screen with this title is current and returns it. */
	public static Displayable waitFor(final String title) {
		waitUntil("screen \"" + title + "\"", new Condition() {
			public boolean met() {
				return title.equals(title());
			}
		});
		return current();
	}

	/** Waits until the app's main screen is current. */
	public static void waitForMain() {
		waitUntil("the main screen", new Condition() {
			public boolean met() {
				return current() == world("mainScreen");
			}
		});
	}

	/** Waits until the current screen has the command with this label and returns the screen. */
	public static Displayable waitForCommand(final String label) {
		waitUntil("command \"" + label + "\"", new Condition() {
			public boolean met() {
				return labels(current().getCommands()).indexOf(label) >= 0;
			}
		});
		return current();
	}

	/** The labels and texts of the current form's string items, a line each. */
	public static String formText() {
		Form form = (Form) current();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i) instanceof StringItem) {
				StringItem item = (StringItem) form.get(i);
				sb.append(item.getLabel()).append(": ").append(item.getText()).append('\n');
			}
		}
		return sb.toString();
	}

	/** "title: subtitle" of each ShadowTextItem of the current form, a line each. */
	public static String rows() {
		Form form = (Form) current();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			if (item instanceof CustomItem) {
				sb.append(field(item.getClass(), item, "title")).append(": ").append(subtitle(item)).append('\n');
			}
		}
		return sb.toString();
	}

	/** The labels of the current screen's commands. */
	public static String commands() {
		return labels(current().getCommands());
	}

	/** The text of the current alert. */
	public static String alertText() {
		return ((Alert) current()).getString();
	}

	/** Chooses the command with this label on the current screen, as a user would. */
	public static void choose(final String label) {
		final Displayable d = current();
		Vector commands = d.getCommands();
		Command found = null;
		for (int i = 0; i < commands.size(); i++) {
			Command c = (Command) commands.elementAt(i);
			if (c.getLabel().equals(label)) {
				found = c;
			}
		}
		if (found == null && d instanceof List && label.equals(((List) d).getString(((List) d).getSelectedIndex()))) {
			found = List.SELECT_COMMAND;
		}
		if (found == null) {
			throw new AssertionError("No command \"" + label + "\" on \"" + d.getTitle() + "\"; it has " + labels(commands));
		}
		final Command command = found;
		onEventThread(new Runnable() {
			public void run() {
				if (command.isRegularCommand()) {
					d.getCommandListener().commandAction(command, d);
				} else {
					Item item = command.getFocusedItem();
					item.getItemCommandListener().commandAction(command.getOriginalCommand(), item);
				}
			}
		});
	}

	/** Picks an entry of the current list and selects it. */
	public static void pick(String entry) {
		List list = (List) current();
		for (int i = 0; i < list.size(); i++) {
			if (list.getString(i).equals(entry)) {
				list.setSelectedIndex(i, true);
				choose(entry);
				return;
			}
		}
		throw new AssertionError("No entry " + entry + " in " + list.getTitle());
	}

	/** Fires an item's default command, as a user would on a link. */
	public static void activate(final Item item) {
		onEventThread(new Runnable() {
			public void run() {
				item.getItemCommandListener().commandAction(item.defaultCommand, item);
			}
		});
	}

	/** Selects an item of the current form with the pointer. */
	public static void tap(final CustomItem item) {
		onEventThread(new Runnable() {
			public void run() {
				item.pointerPressed(1, 1);
			}
		});
	}

	/** The first item of the current form whose label starts with this. */
	public static Item item(String label) {
		Form form = (Form) current();
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i).getLabel() != null && form.get(i).getLabel().startsWith(label)) {
				return form.get(i);
			}
		}
		throw new AssertionError("No item " + label + " on " + form.getTitle());
	}

	/** Types into the text field with this label. */
	public static void type(String label, String text) {
		((TextField) item(label)).setString(text);
	}

	/** A static field of the running MyWorld. */
	public static Object world(String name) {
		return field(MIDletBridge.getCurrentMIDlet().getClass(), null, name);
	}

	/** A static field of another class of the running app. */
	public static Object world(String className, String name) {
		return field(appClass(className), null, name);
	}

	/** Sets a static field of a class of the running app. */
	public static void set(String className, String name, Object value) {
		try {
			Field f = appClass(className).getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Calls a method of the running app's (static when the object is null) with the first that has this name. */
	public static Object call(String className, Object object, String name, Object[] args) {
		try {
			java.lang.reflect.Method[] methods = appClass(className).getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
					methods[i].setAccessible(true);
					return methods[i].invoke(object, args);
				}
			}
			throw new AssertionError("No method " + name);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new AssertionError(e.getCause());
		} catch (IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	/** Makes an object of a class of the running app with its first constructor of that many arguments. */
	public static Object create(String className, Object[] args) {
		try {
			java.lang.reflect.Constructor[] constructors = appClass(className).getDeclaredConstructors();
			for (int i = 0; i < constructors.length; i++) {
				if (constructors[i].getParameterTypes().length == args.length) {
					constructors[i].setAccessible(true);
					return constructors[i].newInstance(args);
				}
			}
			throw new AssertionError("No constructor of " + className);
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new AssertionError(e.getCause());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Class appClass(String className) {
		try {
			return MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass(className);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A field of an object, or a static one of a class when the object is null. */
	public static Object field(Class type, Object object, String name) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(object);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** What a ShadowTextItem (a static field of MyWorld, or any) shows on its right. */
	public static String subtitle(Object item) {
		if (item instanceof String) {
			item = world((String) item);
		}
		return (String) field(item.getClass(), item, "subtitle");
	}

	/** Waits until the ShadowTextItem held in this MyWorld field shows text that starts with prefix. */
	public static void waitForSubtitle(final String field, final String prefix) {
		waitUntil(field + " showing \"" + prefix + "\"", new Condition() {
			public boolean met() {
				return subtitle(field).startsWith(prefix);
			}
		});
	}

	/** Writes GPS fixes, "latitude longitude accuracy" a line, for the GPS stand-in. */
	public static void fixes(String lines) {
		try {
			File file = File.createTempFile("fixes", ".txt");
			FileWriter out = new FileWriter(file);
			out.write(lines);
			out.close();
			System.setProperty("gps.fixes", file.getAbsolutePath());
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	public interface Condition {
		boolean met() throws Exception;
	}

	public static void waitUntil(String what, Condition condition) {
		long end = System.currentTimeMillis() + WAIT;
		while (true) {
			try {
				if (condition.met()) {
					return;
				}
			} catch (Exception e) {
				// Not yet
			}
			if (System.currentTimeMillis() > end) {
				Displayable d = current();
				throw new AssertionError("Timed out waiting for " + what + "; showing \"" + (d == null ? null : d.getTitle())
						+ "\"" + (d instanceof Alert ? ": " + ((Alert) d).getString() : ""));
			}
			sleep(100);
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	private static void onEventThread(final Runnable action) {
		final Throwable[] failure = new Throwable[1];
		final boolean[] done = new boolean[1];
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
			public void run() {
				try {
					action.run();
				} catch (Throwable t) {
					failure[0] = t;
				}
				synchronized (done) {
					done[0] = true;
					done.notifyAll();
				}
			}
		});
		synchronized (done) {
			long end = System.currentTimeMillis() + WAIT;
			while (!done[0] && System.currentTimeMillis() < end) {
				try {
					done.wait(100);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
		if (failure[0] != null) {
			throw new AssertionError(failure[0]);
		}
		// Let the screen change that the command asked for take place
		sleep(300);
	}

	private static String labels(Vector commands) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < commands.size(); i++) {
			sb.append(i == 0 ? "" : ", ").append(((Command) commands.elementAt(i)).getLabel());
		}
		return sb.toString();
	}
}
