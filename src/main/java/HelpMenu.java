/*
 * Builds an implicit list of five help entries with icons and shows it at once, then opens the
 * matching screen when an entry is chosen. The chosen index is compared with the indices stored
 * for four entries. About, the last entry, has no stored index and is reached by the final else.
 * Back returns to the main form.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/** The menu screen that shows "Help" and "About" buttons. */
public final class HelpMenu implements CommandListener {
  private MyWorld myWorld;
  private List menu;
  private int statsIndex;
  private int helpIndex;
  private int updateIndex;
  private int agreementsIndex;
  
  /** Builds and shows the menu. */
  public HelpMenu(MyWorld createdFrom) {
    myWorld = createdFrom;
    menu = new List("LocOf - Help / About", Choice.IMPLICIT);
    // The index returned by List.append is stored, so commandAction compares against each entry's
    // real position rather than fixed numbers.
    helpIndex = menu.append("Help", MyWorld.loadImage("/ici"));
    statsIndex = menu.append("Statistics", MyWorld.loadImage("/icr"));
    updateIndex = menu.append("Update", MyWorld.loadImage("/icu"));
    agreementsIndex = menu.append("Agreements", MyWorld.loadImage("/ich"));
    menu.append("About", MyWorld.loadImage("/icq"));
    menu.addCommand(new Command("Back", Command.EXIT, 0));
    menu.setCommandListener(this);
    MyWorld.getDisplay().setCurrent(menu);
  }

  public final void commandAction(final Command c, final Displayable d) {
    // In an IMPLICIT list, choosing an entry fires List.SELECT_COMMAND; the only other command on
    // this list is Back.
    if (c == List.SELECT_COMMAND) {
      if (menu.getSelectedIndex() == helpIndex) {
        new HelpScreen(myWorld);
      } else if (menu.getSelectedIndex() == statsIndex) {
        new StatsController(myWorld);
      } else if (menu.getSelectedIndex() == updateIndex) {
        new VersionUpdate(false, true);
      } else if (menu.getSelectedIndex() == agreementsIndex) {
        new AgreementScreen(true);
      } else {
        new AboutScreen(myWorld);
      }
    } else {
      MyWorld.getDisplay().setCurrent(MyWorld.getMainForm());  
    }
  }
}
