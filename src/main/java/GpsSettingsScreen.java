import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

/**
 * Edits GPS settings held in MyWorld. Save writes them back and Cancel discards them. Both return
 * to the screen passed in.
 */
public final class GpsSettingsScreen implements CommandListener, ItemStateListener {
	private MyWorld app;
	private Displayable returnScreen;
	
	private Gauge powerGauge;
	private Gauge intervalGauge;
	private ChoiceGroup highAccuracyGroup;
	private ChoiceGroup keepLowGroup;
	private Command saveCommand;
	
	public GpsSettingsScreen(MyWorld midlet, Displayable previousScr) {
		this.app = midlet;
		this.returnScreen = previousScr;
		
		// Create form and initialize items
		Form settingsForm = new Form("LocOf - GPS Settings");
		settingsForm.setItemStateListener(this);
		
		// Initialize accuracy gauge
		this.powerGauge = new Gauge(GpsSettingsScreen.powerLabel(MyWorld.powerConsumption), true,
				3, MyWorld.powerConsumption);
		
		settingsForm.append(this.powerGauge);
		
		// Insert information string item
		StringItem infoItem = new StringItem(null,
				"Recommended: High (Best)\nAssigns more power to GPS chip. Only " +
				"works for phones with internal GPS.");
		
		infoItem.setFont(MyWorld.titleFont);
		infoItem.setLayout(Item.LAYOUT_LEFT);
		settingsForm.append(infoItem);
		
		// Initialize high accuracy Boolean
		this.highAccuracyGroup = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
		int index = highAccuracyGroup.append("Enforce High Accuracy", null);
		highAccuracyGroup.setFont(index, MyWorld.titleFont);
		// This box mirrors MyWorld.highAccuracy. The keep-low box below mirrors MyWorld.keepLowAccuracy.
		highAccuracyGroup.setSelectedIndex(index, MyWorld.highAccuracy);
		
		settingsForm.append(highAccuracyGroup);
		
		// Create high accuracy info item
		StringItem highAccuracyItem = new StringItem(null,
				"Recommended\nWill significantly improve accuracy, but may " +
				"not work on old phones. Disable if GPS does not start.");
		
		highAccuracyItem.setFont(MyWorld.titleFont);
		highAccuracyItem.setLayout(Item.LAYOUT_LEFT);
		settingsForm.append(highAccuracyItem);
		
		// Initialize interval gauge
		int interval = (MyWorld.gpsInterval == -1) ? 0 : MyWorld.gpsInterval;
		
		// A MyWorld.gpsInterval of -1 is shown as gauge 0 (Automatic). The gauge runs from 0 to 2.
		this.intervalGauge = new Gauge(GpsSettingsScreen.intervalLabel(interval), true, 2, interval);
		
		settingsForm.append(this.intervalGauge);
		
		// Create interval info item
		StringItem intervalItem = new StringItem(null,
				"Recommendations\nGeneral: 1 Second\nBlackberry: 2 Seconds\nIn case GPS " +
				"status stays 'Awaiting Signal' pick Automatic.");
		
		intervalItem.setFont(MyWorld.titleFont);
		intervalItem.setLayout(Item.LAYOUT_LEFT);
		settingsForm.append(intervalItem);
		
		// Initialize keeping low accuracy locations boolean
		this.keepLowGroup = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
		index = this.keepLowGroup.append("Keep Low Accuracy Values", null);
		this.keepLowGroup.setFont(index, MyWorld.titleFont);
		this.keepLowGroup.setSelectedIndex(index, MyWorld.keepLowAccuracy);
		
		settingsForm.append(keepLowGroup);
		
		// Initialize description for it
		StringItem keepLowItem = new StringItem(null,
				"Will keep low accuracy locations. Use when signal is " +
				"weak (in vehicles).\nOnly applies to current session.");
		
		keepLowItem.setFont(MyWorld.titleFont);
		keepLowItem.setLayout(Item.LAYOUT_LEFT);
		settingsForm.append(keepLowItem);
		
		// Add commands
		this.saveCommand = new Command("Save", Command.SCREEN, 1);
		settingsForm.addCommand(this.saveCommand);
		settingsForm.addCommand(new Command("Cancel", Command.EXIT, 0));
		settingsForm.setCommandListener(this);
		
		// Switch to setting screen
		MyWorld.getDisplay().setCurrent(settingsForm);
		MyWorld.getDisplay().setCurrentItem(this.powerGauge);
	}
	
	/**
	 * Labels follow the gauges as they move, before anything is saved.
	 */
	public final void itemStateChanged(final Item changedItem) {
		// See which item has changed
		if (changedItem == this.powerGauge) {
			// Power consumption modified, update
			changedItem.setLabel(GpsSettingsScreen.powerLabel(this.powerGauge.getValue()));
		}
		else if (changedItem == this.intervalGauge) {
			// Interval modified, update
			changedItem.setLabel(GpsSettingsScreen.intervalLabel(this.intervalGauge.getValue()));
		}
	}
	
	/**
	 * 0 is Automatic, 1 is Low and 2 is Medium. Any other value reads High (Best).
	 */
	private static String powerLabel(final int powerPoint) {
		return "Powerconsumption\n" + ((powerPoint == 0) ? "Automatic" : (powerPoint == 1) ? "Low" :
				(powerPoint == 2) ? "Medium" : "High (Best)");
	}
	
	/**
	 * 0 is Automatic and 1 is one second. Any other value reads 2 Seconds.
	 */
	private static String intervalLabel(final int interval) {
		return "GPS Interval\n" + ((interval == 0) ? "Automatic" : ((interval == 1)
				? "1 Second" : "2 Seconds"));
	}
	
	/**
	 * Any command other than Save cancels and discards the edits.
	 */
	public final void commandAction(Command c, Displayable d) {
		// See which command has been issued
		if (c == this.saveCommand) {
			// Only the settings that need the tracker restarted and settings saved set this flag.
			boolean updated = false;
			
			// Update power consumption setting
			if (MyWorld.powerConsumption != this.powerGauge.getValue()) {
				MyWorld.powerConsumption = this.powerGauge.getValue();
				updated = true;
			}
			
			// Update high accuracy Boolean
			boolean[] flagArray = new boolean[1];
			this.highAccuracyGroup.getSelectedFlags(flagArray);
			
			if (flagArray[0] != MyWorld.highAccuracy) {
				MyWorld.highAccuracy = flagArray[0];
				updated = true;
			}
			
			// Update GPS interval
			int interval = (this.intervalGauge.getValue() == 0) ? -1 : this.intervalGauge.getValue();
			
			// Gauge 0 is stored as -1, which the constructor maps back to 0. For example, gauge 2
			// is stored as 2.
			if (interval != MyWorld.gpsInterval) {
				MyWorld.gpsInterval = interval;
				updated = true;
			}
			
			// flagArray is reused, so this call overwrites the high accuracy value already
			// applied.
			this.keepLowGroup.getSelectedFlags(flagArray);
			
			// This change does not set updated, so it neither restarts the tracker nor saves,
			// matching "Only applies to current session".
			if (flagArray[0] != MyWorld.keepLowAccuracy) {
				MyWorld.keepLowAccuracy = flagArray[0];
			}
			
			// Runs only when power, high accuracy or interval changed.
			if (updated) {
				// Restart tracker
				MyWorld.gpsTracker.restart();
				
				// Save settings
				MyWorld.saveSettings();
			}
		}
		
		// Switch to previous screen
		MyWorld.getDisplay().setCurrent(this.returnScreen);
	}
}
