/*
 * Shows a statistics form: the constructor builds it, fills it, remembers the current screen and
 * displays the form. Refresh rebuilds the contents; any other command returns to the remembered
 * screen. Each RMS store listed gets two lines, used size and available size in whole KB.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

public final class StatsController implements CommandListener
{
	private MyWorld world;
	private Displayable previous;
	private ShadowForm statsList;
	private Command refreshCommand = new Command("Refresh", Command.SCREEN, 0);
	
	public StatsController(MyWorld world)
	{
		this.world = world;
		
		statsList = new ShadowForm("GeoApp - Statistics");
		statsList.addCommand(new Command("Back", Command.EXIT, 0));
		statsList.addCommand(refreshCommand);
		statsList.setCommandListener(this);
		
		refresh();
		
		// Read after the form is built but before it is shown, so previous is the screen from
		// before the statistics.
		previous = MyWorld.getDisplay().getCurrent();
		MyWorld.getDisplay().setCurrent(statsList);
	}
	
	private void refresh()
	{
		statsList.deleteAll();
		// An empty lastUpdateTime leaves out the Server section.
		if (!MyWorld.lastUpdateTime.equals(""))
		{
			statsList.append(new ShadowTextItem(statsList, "", "Server"));
			statsList.append(new ShadowTextItem(statsList, "Last Touch", MyWorld.lastUpdateTime));
		}
		
		statsList.append(new ShadowTextItem(statsList, "", "Databases"));
		addStoreStats("Settings", "myworld");
		addStoreStats("Locations", "mw_ld");
		addStoreStats("Avatar", "mw_images");
		addStoreStats("Flags", "mw_flags");
	}
	
	private void addStoreStats(String name, String storeName)
	{
		RecordStore recordStore = null;
		try
		{
			// A missing store is created here rather than skipped. Any failure drops that store's
			// lines, and the entries before it remain.
			recordStore = RecordStore.openRecordStore(storeName, true);
			ShadowTextItem stat = 
				new ShadowTextItem(statsList, name, Integer.toString((int)(recordStore.getSize() / 1024.0)) + " KB"); 
			stat.setTextColor(0x00FAD201);
			statsList.append(stat);
			stat = new ShadowTextItem(statsList, "", Integer.toString((int)(recordStore.getSizeAvailable() / 1024.0)) + " KB"); 
			stat.setTextColor(0x00DDFE00);
			statsList.append(stat);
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
	
	public final void commandAction(Command c, Displayable s)
	{
		if (c == refreshCommand)
		{
			refresh();
		}
		else
		{
			// Every command except Refresh, which is Back here, restores the saved screen.
			MyWorld.getDisplay().setCurrent(previous);
		}
	}
}
