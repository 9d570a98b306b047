/*
 * Shows a form with the observer count, the last update time and one row per observer name.
 * Existing rows are reused and surplus rows are removed. The active flag lets other code refresh
 * the form only while it is on screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ObserversMenu implements CommandListener
{
	private MyWorld    world;
	private ShadowForm observers;

	public boolean active;

	/**
	 * Next row to fill during refresh; it ends equal to the number of rows used.
	 */
	private int rowIndex;

	public ObserversMenu(MyWorld world)
	{
		this.world = world;
		observers = new ShadowForm("GeoTrail - Observers");
		observers.addCommand(new Command("Back", Command.STOP, 0));
		observers.setCommandListener(this);
	}

	public final Form getForm()
	{
		active = true;

		refresh();
		return observers;
	}

	/**
	 * Form.get throws IndexOutOfBoundsException past the last item, which is the signal to append
	 * a new row.
	 */
	private ShadowTextItem nextRow()
	{
		try
		{
			ShadowTextItem row = (ShadowTextItem)observers.get(rowIndex);
			++rowIndex;
			return row;
		}
		catch (IndexOutOfBoundsException e)
		{
			// Add new row
			ShadowTextItem row = new ShadowTextItem(observers, "", "");
			observers.append(row);
			++rowIndex;
			return row;
		}
	}

	public final void refresh()
	{
		rowIndex = 0;

		// Check for offline mode
		if (!MyWorld.online)
		{
			MyWorld.watcherCount = "Unknown";
			MyWorld.watchers = null;

			nextRow().setTitleAndSubtitle("People Observing", MyWorld.watcherCount);
			nextRow().setTitleAndSubtitle("", "Unavailable in Offline Mode");
		}
		else
		{
			nextRow().setTitleAndSubtitle("People Observing", MyWorld.watcherCount);
			nextRow().setTitleAndSubtitle("", "Updated "+MyWorld.lastUpdateTime);

			if (MyWorld.watchers != null)
			{
				try
				{
					int count = MyWorld.watchers.size();
					for (int i=0; i<count; ++i)
					{
						JsonObject watcher = MyWorld.watchers.get(i);
						if (watcher != null)
							nextRow().setTitleAndSubtitle(watcher.getString("u"), "");
					}
				}
				catch (Exception e) {}
			}
		}

		// Remove unused rows
		try
		{
			int count = observers.size();
			int revisedCount = rowIndex;
			// Deleting always at index revisedCount works because each delete shifts later items
			// down: 5 rows with 3 used deletes index 3 twice.
			for (int i=count-revisedCount; i>0; --i)
				observers.delete(revisedCount);
		}
		catch (IndexOutOfBoundsException e) {}
	}

	/**
	 * Any command, including Back, marks the menu inactive and returns to the main form.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		active = false;
		MyWorld.getDisplay().setCurrent(MyWorld.getMainForm());
	}
}
