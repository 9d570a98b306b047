/** The main form that is shown when the program is running. */
final class MainForm extends ShadowForm {
  MainForm(final MyWorld myWorld, final String title) {
    super(title);
  }

  protected final void sizeChanged(int w, int h) {
    if (MyWorld.profilePageItem != null) {
      // The width tracks the form minus the icon width. A height of -1 leaves the height unlocked.
      MyWorld.profilePageItem.setPreferredSize(
        w - MyWorld.getIconWidth(), -1);
    }
  }
}
