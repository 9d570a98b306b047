import javax.microedition.lcdui.Form;

final class PairedForm extends Form {
	PairedForm(ProfileScreen screen, String title) {
		super(title);
	}
	
	/**
	 * Only odd-indexed items are resized, with height left unlocked (-1). For example, with 4
	 * items, items 3 and then 1 are set.
	 */
	protected final void sizeChanged(int w, int h) {
		int last = this.size();
		if (last > 0) {
			w -= this.get(0).getPreferredWidth();
		}
		
		// Give every second item the width left beside the first item
		while (last > 0) {
			if (last % 2 == 0) {
				this.get(--last).setPreferredSize(w, -1);
			}
			else {
				last--;
			}
		}
	}
}
