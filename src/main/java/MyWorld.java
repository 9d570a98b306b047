/*
 * Runs as the MIDlet. Its constructor loads stored preferences, builds the main status form and
 * either a start screen or an agreement screen, then, if the agreement was already accepted,
 * starts GPS and login through requestPermissions. Most state lives in public static fields that
 * other screens and the login client read and write directly, with static helpers for alerts,
 * commands, the attention message and saving preferences. finishStartup counts completed startup
 * stages on the progress screen and shows the main form after the second one. The lifecycle
 * methods toggle running, refresh the status items and hand shutdown to ShutdownTask.
 */
import java.util.Calendar;
import java.util.TimeZone;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MyWorld extends MIDlet implements CommandListener, ItemStateListener {

	// Some variables required for all (or, object references)
	private static Display display;
	/**
	 * Created in the constructor; updateCommands, getScreenSize and getMainForm all assume it
	 * exists.
	 */
	private static ShadowForm mainScreen;
	private static PrefStore prefs = new PrefStore();
	
	// Some statics are public to be used or changed from anywhere; to save effort.
	private static final Command hideCommand = new Command("Hide", Command.EXIT,0);
	private static final Command reconnectCommand = new Command("Reconnect", Command.SCREEN,1); // Added after a connection failure
	private static final Command profileCommand = new Command("Profile", Command.SCREEN,2);
	private static final Command geoTagCommand = new Command("Geo-Tag", Command.SCREEN,3);
	private static final Command settingsCommand = new Command("Settings", Command.SCREEN,4);
	private static final Command helpCommand = new Command("Help / About",Command.SCREEN,5);
	private static final Command exitCommand = new Command("Exit",Command.SCREEN,6);
	
	// Time zone offset in minutes, with the sign inverted
	public static final String timeZoneOffset = Integer.toString(-(int)(TimeZone.getDefault().getRawOffset()/60000.0));
	
	// Status fields which can be updated from several places
	public static ShadowTextItem statusItem;
	private static ShadowTextItem latLongItem;
	private static ShadowTextItem accuracyItem;
	public static ShadowTextItem locationsCachedItem;
	public static ShadowTextItem gpsStatusItem;
	public static ShadowTextItem locationsSubmittedItem;
	public static ShadowTextItem locationsSavedItem;
	public static ShadowTextItem peopleObservingItem;
	public static StringItem profilePageItem;
	
	private static StringItem attentionItem; // Message area
	/**
	 * Epoch seconds of the last manual GPS resume; the geo-tag command treats fixes older than
	 * this as unavailable.
	 */
	private static int gpsResumeTime;
	private static int iconWidth; // Used for alignment of displayed items

	public static StartScreen progressScreen; // Visual feedback when logging in
	
	// Fonts used here or by other classes
	public static final Font titleFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_ITALIC,Font.SIZE_SMALL);
	public static final Font headingFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
	public static final Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

	// Global settings here
	// Volatile = a JVM directive so that status is reliably reported to all threads
	public static volatile boolean running;
	public static volatile boolean online;
	public static boolean highAccuracy;
	public static boolean skipModeSwitch;
	public static boolean agreementAccepted;
	public static boolean noAccount; // No account set up yet
	public static boolean geoTagEnabled;
	public static boolean connectionFailed;
	public static boolean keepLowAccuracy;
	public static boolean clockWrong;
	public static String username;
	public static String password;
	public static String appVersion;
	public static String latestVersion;
	public static String latestVersionUrl;
	public static String sessionId = ""; // Session from the server's login reply
	public static String avatarId = "";
	public static String serverLocations = "";
	public static String emailConfirmed = "";
	public static String emailBounced = "";
	public static String email = "";
	public static String serverTimeOffset = "";
	public static String lastUpdateTime = "";
	public static String licenseType = "";
	public static String avatarKey = "";
	public static String errorDetail = ""; // Detail on connection error
	public static String watcherCount = "Unknown";
	public static int savedLocationCount;
	public static int submittedCount;
	/**
	 * Set 62 seconds ahead by retryConnection and reset to 0 by reconnect.
	 */
	public static int retryAt; // Connection failure retry timer
	public static int powerConsumption;
	public static int batchSize;
	public static int gpsInterval;
	public static ImageItem logoItem;
	
	public static JsonArray watchers;
	
	public static GpsTracker gpsTracker;
	public static ObserversMenu observersMenu;
	
	// Static instance of this class to use in static methods
	private static MyWorld instance = null;

	/**
	 * Order matters: the display and stored settings are needed before any screen is built, and
	 * mainScreen must exist before the status item and before updateCommands runs.
	 */
	public MyWorld() {

		instance = this; // Static instance of this class for static methods
		display = Display.getDisplay(this);
		
		// Without a MIDlet-Version property the version is empty, which is also what baseParams
		// then sends as v.
		if ((appVersion = this.getAppProperty("MIDlet-Version")) == null)
			appVersion = "";
		
		// Load stored settings, falling back to defaults
		username = PrefStore.get("user");
		password = PrefStore.get("password");
		highAccuracy = PrefStore.get("e").equals("1");
		// An unparsable p value resets both power consumption and high accuracy to their defaults,
		// overriding the e value read just above.
		try { powerConsumption = Integer.parseInt(PrefStore.get("p")); } catch (NumberFormatException e) {
			powerConsumption = 3; // default
			highAccuracy = true; // default
		}
		// Clamped to 5..15: a stored 3 becomes 5 and 20 becomes 15; unparsable text gives 15.
		try { batchSize = Math.min(Math.max(Integer.parseInt(PrefStore.get("s")),5),15); } catch (NumberFormatException e) { batchSize = 15; }
		// Clamped to -1..2, with 1 when the stored text is unparsable.
		try { gpsInterval = Math.min(Math.max(Integer.parseInt(PrefStore.get("t")),-1),2); } catch (NumberFormatException e) { gpsInterval = 1; }
		licenseType = PrefStore.get("l");
		avatarKey = PrefStore.get("a");
		skipModeSwitch = PrefStore.get("m").equals("1");
		// saveSettings writes f only when geo-tagging is off, so an empty value here means
		// enabled.
		geoTagEnabled = PrefStore.get("f").equals(""); // Inverted
		// b is written as 1 once an account exists, so empty means no account yet.
		noAccount = PrefStore.get("b").equals("");
		agreementAccepted = PrefStore.get("g").equals("1");
		latestVersion = PrefStore.get("v");
		latestVersionUrl = PrefStore.get("u");
		
		// Build main screen here and configure it
		mainScreen = new MainForm(this,"LocOf");
		statusItem = new ShadowTextItem(mainScreen,"Status","");

		// The begin screen you see on startup
		final boolean fast = agreementAccepted;
		// With the agreement accepted, a StartScreen becomes progressScreen and requestPermissions
		// runs at the end; otherwise only the AgreementScreen is created and progressScreen stays
		// null here.
		if (fast) {
			progressScreen = new StartScreen(false);
		} else {
			new AgreementScreen(false);
		}
		// The text image depends on screen width
		mainScreen.append(new ImageItem(null,loadImage(mainScreen.getWidth() < 305 ? "/s" : "/p"),Item.LAYOUT_VCENTER | Item.LAYOUT_LEFT,null));
		
		// Empty image item, filled in later
		logoItem = new ImageItem(null,null,ImageItem.LAYOUT_LEFT,null);

		new AvatarLoader().loadAvatar();

		gpsStatusItem = new ShadowTextItem(mainScreen,"GPS Status", "", true);
		latLongItem = new ShadowTextItem(mainScreen,"Lat / Long", "Unknown");
		accuracyItem = new ShadowTextItem(mainScreen,"Accuracy", "None");
		locationsCachedItem = new ShadowTextItem(mainScreen,"Locations Cached","0 (0)");
		locationsSubmittedItem = new ShadowTextItem(mainScreen,"Locations Submitted","0");
		locationsSavedItem = new ShadowTextItem(mainScreen,"Locations Saved","0");
		peopleObservingItem = new ShadowTextItem(mainScreen,"People Observing","0",true);

		ImageItem iconItem = new ImageItem(null,loadImage("/icw"),Item.LAYOUT_VCENTER | Item.LAYOUT_LEFT,null);

		// Stored for getIconWidth and used below so the profile link fills the rest of the row
		// beside the icon: a 240 wide form with a 20 wide icon gives 220.
		iconWidth = iconItem.getPreferredWidth();
		profilePageItem = new StringItem("Profile Page (PC/Mac)",null);
		profilePageItem.setFont(titleFont);
		profilePageItem.setLayout(Item.LAYOUT_NEWLINE_AFTER);
		// Screen (main form) width minus icon size
		profilePageItem.setPreferredSize(mainScreen.getWidth()-iconWidth,-1);
		
		// Only used for 'attention' messages, empty otherwise
		attentionItem = new StringItem(null,null);
		attentionItem.setFont(titleFont);
		attentionItem.setLayout(Item.LAYOUT_EXPAND);

		// Items are appended in display order.
		mainScreen.append(logoItem);
		mainScreen.append(statusItem);
		mainScreen.append(gpsStatusItem);
		mainScreen.append(latLongItem);
		mainScreen.append(accuracyItem);
		mainScreen.append(locationsCachedItem);
		mainScreen.append(locationsSubmittedItem);
		mainScreen.append(locationsSavedItem);
		mainScreen.append(peopleObservingItem);
		mainScreen.append(iconItem);
		mainScreen.append(profilePageItem);
		mainScreen.append(attentionItem); // Last, empty by default
		
		updateCommands();
		mainScreen.setCommandListener(this);
		mainScreen.setItemStateListener(this);
		
		// requestPermissions below needs gpsTracker, so it is created first.
		gpsTracker = new GpsTracker();
		observersMenu = new ObserversMenu(this);

		if (fast) {
			requestPermissions();
		}
	}
	
	/**
	 * Requires progressScreen to be set, as it is on the fast startup path. If startProvider
	 * returns false nothing further happens here; otherwise an existing account with
	 * skipModeSwitch off gets a LoginPrompt, and every other case logs in directly.
	 */
	public static void requestPermissions() {
		progressScreen.statusItem.setText("Getting permissions..");
		if (gpsTracker.startProvider()) {
			if (!noAccount && !skipModeSwitch) {
				new LoginPrompt();
			} else {
				new LoginClient().login();
			}
		}
	}

	// Called after each startup stage; goes to the main screen once both have finished
	public static void finishStartup() {
		// Does nothing once progressScreen is null, so extra calls after startup have no effect.
		if (progressScreen != null) {
			progressScreen.stagesDone += 1;
			// Wait until both stages are finished before proceeding
			if (progressScreen.stagesDone >= 2) {
				// The profile address uses the lowercase username, or None yet when the username
				// is empty.
				profilePageItem.setText(username.equals("") ? "None yet" : "http://tracks.example/"+username.toLowerCase()+"/");
				// Three outcomes: an existing account goes to the main form; a new user who got
				// online sees WelcomeScreen and is marked as having an account in memory; a new
				// user who is offline gets the main form with an offline-mode alert.
				if (!noAccount) {
					display.setCurrent(mainScreen);
				} else if (online) {
					noAccount = false;
					new WelcomeScreen();
				} else {
					display.setCurrent(mainScreen); // Go offline
					showAlert(AlertType.INFO,"No account yet","You are now in Offline Mode. You need to start the app in Online Mode to set up an account before your tracks can be saved and submitted.",mainScreen);
				}
				// Clearing it ends the stage counting; later calls stop at the null check.
				progressScreen = null;
			}
		}
	}

	            /**
	             * Runs on first start and on every resume: sets running and copies the current
	             * counters, GPS fix and watcher count into the status items, refreshing the
	             * observers list only while it is active.
	             */
	            public void startApp() {
	            	running = true;
	            	// Skips the coordinate display until a first fix has been recorded.
	            	if (GpsTracker.lastTimestamp != 0) {
	            		updateGpsDisplay();
	            	}
	            	locationsCachedItem.setSubtitle(GpsTracker.getStatus());
	            	locationsSubmittedItem.setSubtitle(Integer.toString(submittedCount));
	            	locationsSavedItem.setSubtitle(Integer.toString(savedLocationCount));
	            	peopleObservingItem.setSubtitle(watcherCount);
	            	if (MyWorld.observersMenu.active) {
	            		MyWorld.observersMenu.refresh();
	            		}
	            	}
	            
	            /**
	             * Truncates toward zero to five decimals: 51.1234567 becomes 5112345.67, then
	             * 5112345, then 51.12345. Color and label use the same thresholds, so accuracy 30
	             * shows Good 30 in yellow-green and 80 or more shows Weak.
	             */
	            public static void updateGpsDisplay() {
		            	// Lat/long truncated to 5 decimals
		            	String coordinates = Double.toString((int)(GpsTracker.lastLatitude*100000.0)/100000.0) + " / "
		            		+ Double.toString((int)(GpsTracker.lastLongitude*100000.0)/100000.0);
		            	latLongItem.setSubtitle(coordinates);
		            	int color;
		            	color = GpsTracker.lastAccuracy < 25 ? 0x0AFC08 : // Green
		            			GpsTracker.lastAccuracy < 50 ? 0xDDFE00 : // Yellow-green
		            			GpsTracker.lastAccuracy < 80 ? 0xFAD201 : // Yellow
		            			0xFC2B00; // Orange
		            	accuracyItem.setTextColor(color);
		                accuracyItem.setSubtitle(
		                		(GpsTracker.lastAccuracy < 25 ? "Great" :
		            			GpsTracker.lastAccuracy < 50 ? "Good" :
		            			GpsTracker.lastAccuracy < 80 ? "Fair" : "Weak")+" "+Integer.toString(GpsTracker.lastAccuracy));
	                }

	            /**
	             * Clears running and reports the paused state to the platform through
	             * notifyPaused.
	             */
	            public void pauseApp() {
		            	running = false;
		                notifyPaused();
                }

	            /**
	             * A conditional destroy request is refused by throwing, which keeps the app
	             * running; an unconditional one hands shutdown to ShutdownTask.
	             */
	            public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
	            	if (!unconditional) {
	            		throw new MIDletStateChangeException();
	            	}
	            	new ShutdownTask(this);
	            	}

	            /**
	             * Keys match the constructor's reads. Flags are written as 1 or null, and f and b
	             * have opposite polarity: f is 1 only when geo-tagging is off, b is 1 only when an
	             * account exists. PrefStore.save runs once after all the puts.
	             */
	            public static void saveSettings() {
	            	PrefStore.put("user",username);
	            	PrefStore.put("password",password);
	            	PrefStore.put("p",Integer.toString(powerConsumption));
	            	PrefStore.put("s",Integer.toString(batchSize));
	            	PrefStore.put("t",Integer.toString(gpsInterval));
	            	PrefStore.put("l",licenseType);
	            	PrefStore.put("a",avatarKey);
	            	PrefStore.put("e",highAccuracy ? "1" : null);
	            	PrefStore.put("m",skipModeSwitch ? "1" : null);
	            	PrefStore.put("f",!geoTagEnabled ? "1" : null); // Inverted
	            	PrefStore.put("b",noAccount ? null : "1");
	            	PrefStore.put("g",agreementAccepted ? "1" : null);
	            	PrefStore.put("v",latestVersion);
	            	PrefStore.put("u",latestVersionUrl);
	            	PrefStore.save();
	            }
	            
	            /**
	             * Removes every command, reconnect included, and re-adds them in a fixed order, so
	             * repeated calls never duplicate commands and toggling geo-tagging keeps the menu
	             * order. Reconnect is not re-added; retryConnection adds it after this call.
	             */
	            public static void updateCommands() {
					mainScreen.removeCommand(hideCommand);
					mainScreen.removeCommand(reconnectCommand);
					mainScreen.removeCommand(profileCommand);
					mainScreen.removeCommand(geoTagCommand);
					mainScreen.removeCommand(settingsCommand);
					mainScreen.removeCommand(helpCommand);
					mainScreen.removeCommand(exitCommand);
            		mainScreen.addCommand(hideCommand);
            		mainScreen.addCommand(profileCommand);
            		if (geoTagEnabled) {
            			mainScreen.addCommand(geoTagCommand);
            		}
            		mainScreen.addCommand(settingsCommand);
            		mainScreen.addCommand(helpCommand);
            		mainScreen.addCommand(exitCommand);
	            }
	            
				/**
				 * Schedules the next retry 62 seconds from now; updateCommands has to run before
				 * the reconnect command is added, since it removes that command.
				 */
				public static void retryConnection() {
	            	retryAt = getEpochSeconds()+62; // Time to retry again
	            	updateCommands();
	            	mainScreen.addCommand(reconnectCommand);
	            }
				
				/**
				 * Undoes a failure: clears the timer, failure flag and error text, drops the
				 * reconnect command through updateCommands, sets online and rebuilds the attention
				 * text so the failure message disappears.
				 */
				public static void reconnect() {
					retryAt = 0; // Reset retry timer
            		connectionFailed = false;
            		updateCommands();
            		// Clear past error details
            		errorDetail = "";
            		online = true;
            		statusItem.setSubtitle("Reconnecting");
            		updateAttention();
	            }

				                /**
				                 * Passes true, so destroyApp does not throw here and the empty
				                 * catch only satisfies the checked exception.
				                 */
				                public static void exitApp(boolean saveOnly) {
                                try {
		                                    instance.destroyApp(true);
                                } catch(MIDletStateChangeException ex) {
                                }
	                }

				           		/**
				           		 * Returns false when platformRequest throws, so callers can show
				           		 * their own message.
				           		 */
				           		public static boolean openUrl(String url) {
				                	try {
				                        instance.platformRequest(url); return true; // Open link
				                	} catch (Exception e) {
				                        return false;
				                	}
				                }
				                
				           		/**
				           		 * Tells the platform the MIDlet has ended; destroyApp is not
				           		 * called by this.
				           		 */
				           		public static void terminate() {
				           			instance.notifyDestroyed();
				           		}

				                /**
				                 * Dispatches on command identity. Hide passes null to setCurrent,
				                 * which in MIDP asks the platform to move the app to the
				                 * background. Any command not matched above falls through to
				                 * reconnect.
				                 */
				                public void commandAction(Command cmd,Displayable s) {
									if (cmd == hideCommand) {
										display.setCurrent(null);
									} else if (cmd == exitCommand) {
										new ExitConfirm();
									} else if (cmd == profileCommand) {
										new ProfileScreen(this);
				                	} else if (cmd == geoTagCommand) {
				                		// Needs a location fetched since the GPS was last resumed
				                		if (GpsTracker.lastTimestamp == 0 || GpsTracker.lastTimestamp < gpsResumeTime) {
		            						showAlert(AlertType.INFO,"Geo-Tagging Not Available","Function will be available as soon as your GPS finds your location.",mainScreen);
				                		} else if (gpsTracker.stopped) {
		            						showAlert(AlertType.INFO,"Geo-Tagging Not Available","Function is disabled while GPS is Paused. Unpause the GPS and try again.",mainScreen);
		            					} else {
				                		    new GeoTagScreen();
				                		}
		            				} else if (cmd == settingsCommand) {
		            					new SettingsMenu(this);
									} else if (cmd == helpCommand) {
		            					new HelpMenu(this);
									} else {
										reconnect();
									}
				                }

			        	    /**
			        	     * Tapping the watcher count opens the observers list. Tapping GPS
			        	     * status resumes a paused tracker with a two-second alert and records
			        	     * the resume time for the geo-tag check; while running, a pause prompt
			        	     * is offered only when the main form is current.
			        	     */
			        	    public void itemStateChanged(Item source) {
			        	    	if (source == peopleObservingItem) {
	    							display.setCurrent(observersMenu.getForm());
			        	    		} else if (source == gpsStatusItem) {
			        	    			if (gpsTracker.stopped) {
			        	    			    Alert a = new Alert("GPS Resumed","Recording GPS locations has been resumed.",null,AlertType.INFO);
			        	    			    a.setTimeout(2000);
			        	    			    display.setCurrent(a,mainScreen);
			        	    			    gpsResumeTime = getEpochSeconds();
			        	    			    gpsTracker.stopped = false;
			        	    			    gpsStatusItem.setSubtitle("Resumed");
		        	    			} else if (display.getCurrent() == mainScreen) {
									        new PauseGpsAlert(this);
				        	    			}


					}
				}

	            public static Display getDisplay() {
	            	return display;	            	
	            }
	            
	            public static Form getMainForm() {
	            	return mainScreen;	            	
	            }
				
				            /**
				             * next becomes current once the alert is dismissed.
				             */
				            public static void showAlert(AlertType type,String title,String msg,Displayable next) {
		                       Alert a = new Alert(title,msg,null,type);
			                   // User must explicitly dismiss alert
		                       a.setTimeout(Alert.FOREVER);
		                       display.setCurrent(a,next);
		                }

	            // Current time as hours, minutes, seconds, each with two digits
	            public static String getTimeString() {
	            	Calendar now = Calendar.getInstance();
	            	StringBuffer stamp = new StringBuffer();
                	int hour;
	            	// Each field is zero-padded, so 9:05:07 comes out as 09:05:07.
	            	if ((hour = now.get(Calendar.HOUR_OF_DAY)) < 10) stamp.append('0');
	            	stamp.append(hour).append(':');
                	int min;
	            	if ((min = now.get(Calendar.MINUTE)) < 10) stamp.append('0');
	            	stamp.append(min).append(':');
                	int sec;
	            	if ((sec = now.get(Calendar.SECOND)) < 10) stamp.append('0');
	            	stamp.append(sec);
	            	return stamp.toString();
	            }
	            
				/**
				 * Truncates to whole seconds in an int; retryAt and gpsResumeTime hold values in
				 * this unit.
				 */
				public static int getEpochSeconds() {
					return (int)(System.currentTimeMillis()/1000.0);
					}
	            
				/**
				 * A connection failure message replaces all others. When online, a bounced email
				 * takes precedence over an unconfirmed one, and the clock and empty-account notes
				 * follow after a blank line when something came before them. Offline without a
				 * failure, nothing is shown.
				 */
				public static void updateAttention() {
					StringBuffer message = new StringBuffer();
					boolean dirty = false;
					if (connectionFailed) {
						message.append("A connection problem has occurred; Switched to Offline Mode.\nError: "+errorDetail);
						dirty = true;
					} else if (online) {
						if (emailBounced.equals("1")) {
							// The email has been marked undeliverable
							message.append("- Your email ").append(email).append(" has been marked invalid; Email could not be delivered.\nChange your address from the website, or your account will be automatically removed.");
							dirty = true;
						} else if (!emailConfirmed.equals("1")) {
							// Account has not been confirmed yet
							message.append("- Your email ").append(email).append(" must be confirmed.\nCheck your email to confirm your account!");
							dirty = true;
						}
                        if (clockWrong) {
                                if (dirty) message.append("\n\n");
			                    message.append("- Your phone's clock is incorrectly set!\nThe clock is set ").append(serverTimeOffset).append(" of universal time (UTC). Adjust the time, date and/or timezone and restart the application.");
			                    dirty = true;
		                }
			                // The empty-account hint only shows while the server does not report
			                // sh as 1 and nothing has been submitted, saved or fixed in this
			                // session.
			                if (!serverLocations.equals("1") && submittedCount == 0 && savedLocationCount == 0 && GpsTracker.lastTimestamp == 0) {
			                        if (dirty) message.append("\n\n");
			                        message.append("- There are no tracks in your account.\nYour first location will be sent to the server as soon as your GPS position can be determined.\nHint: Go out for a walk or drive, then return to your PC to see the results.\nRemember to start the application when you go out, and exit when you arrive at your destination.");
		                        dirty = true;
		                }
                }
				                
				// With no message the label is removed too, so no Attention heading remains.
				if (dirty) {
					attentionItem.setLabel("Attention");
					attentionItem.setText(message.toString());	                		
				} else {
					// Remove all text
					attentionItem.setLabel(null);
					attentionItem.setText(null);
                    }
				                
				                    }

			/**
			 * Returns null instead of throwing when the resource cannot be loaded; callers pass
			 * the result straight to ImageItem.
			 */
			public static Image loadImage(final String type) {
				Image loaded = null;
				try {
					loaded = Image.createImage(type);
					} catch (Exception e) {}
				return loaded;
				}
			
			/**
			 * true gives the main form's width and false its height; baseParams sends these as w
			 * and h.
			 */
			public static int getScreenSize(boolean width) {
            	return width ? mainScreen.getWidth() : mainScreen.getHeight();
				}
			
			static int getIconWidth() { return iconWidth; }

			}
