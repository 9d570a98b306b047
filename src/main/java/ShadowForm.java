import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;

/** A form whose shadow text items can be refreshed together. */
public class ShadowForm extends Form {

  /** Constructor. */
  public ShadowForm(final String title) {
    super(title);
  }

  /** Tells all shadow controls to update their status. */
  public final void refresh() {
    for (int i = this.size() - 1; i >= 0; i--) {
      final Item item = this.get(i);
      // Only ShadowTextItem entries are refreshed; every other item is skipped.
      if (item instanceof ShadowTextItem) {
        ((ShadowTextItem) item).refresh();
      }
    }
  }
}
