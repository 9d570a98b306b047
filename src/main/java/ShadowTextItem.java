import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Graphics;

/**
 * Custom item that draws a bold title on the left and a subtitle on the right. Each has a
 * one-pixel dark outline under the fill.
 */
public final class ShadowTextItem extends CustomItem {
	// Global text item variables
	private ShadowForm host;
	private String title = "";
	private String subtitle = "";
	private int textColor = 0xf0f0f0;
	private boolean focused;
	private boolean nonTraversable;
	
	// Constructor
	public ShadowTextItem(ShadowForm form, String title, String subtitle) {
		// Call CustomItem class constructor
		super(null);
		
		// Assign values
		this.host = form;
		
		// Set preferred layout
		this.setLayout(CustomItem.LAYOUT_RIGHT | CustomItem.LAYOUT_NEWLINE_AFTER | CustomItem.LAYOUT_EXPAND);
		
		// Update item
		this.title = title;
		this.subtitle = subtitle;
	}
	
	// Constructor with noFocus capability
	public ShadowTextItem(ShadowForm form, String title, String subtitle, boolean nofocus) {
		// Call main constructor
		this(form, title, subtitle);
		// nofocus makes the item non-traversable.
		this.nonTraversable = nofocus;
	}
	
	public final void refresh() {
		// Repaint item
		this.repaint();
	}
	
	public final void setTextColor(int color) {
		this.textColor = color;
	}
	
	public final void setTitleAndSubtitle(String title, String subtitle) {
		// Update title and subtitle
		this.title = title;
		this.subtitle = subtitle;
		
		// Repaint item
		this.repaint();
	}
	
	public final void setSubtitle(String str) {
		// Update subtitle
		this.subtitle = str;
		
		// Repaint item
		this.repaint();
	}
	
	/*
	 * CustomItem methods
	 */
	
	protected final int getMinContentHeight() {
		// The two extra pixels hold the outline drawn one pixel above and below the text.
		return MyWorld.smallBoldFont.getHeight() + 2;
	}
	
	protected final int getPrefContentHeight(int w) {
		return MyWorld.smallBoldFont.getHeight() + 2;
	}
	
	protected final int getMinContentWidth() {
		// Return minimum width
		return 0;
	}
	
	protected final int getPrefContentWidth(int h) {
		// Return preferred width
		return MyWorld.getScreenSize(true);
	}
	
	protected final void keyPressed(int key) {
		// In MIDP2, we can use getGameAction() to interpret key;
		// right and fire trigger the item
		int action = getGameAction(key);
		
		// Refresh host form commands
		this.host.refresh();
		
		if (action == Canvas.FIRE || action == Canvas.RIGHT) {
			// Item has been pressed
			this.notifyStateChanged();
		}
	}
	
	protected final void pointerPressed(int x, int y) {
		// Refresh host form commands
		this.host.refresh();
		
		// Notify item has been pressed
		this.notifyStateChanged();
	}
	
	/**
	 * The first call after focus leaves marks the item focused and accepts focus unless it is
	 * non-traversable. Later calls return false.
	 */
	protected final boolean traverse(int dir, int view_W, int view_H, int[] visRect_inout) {
		// Refresh host form commands
		this.host.refresh();
		
		if (!this.focused) {
			this.focused = true;
			return !this.nonTraversable;
		}
		
		// Focus has not changed
		return false;
	}
	
	protected final void traverseOut() {
		this.focused = false;
		
		if (this.nonTraversable) {
			this.repaint();
		}
		
		this.host.refresh();
	}
	
	protected final void paint(Graphics g, int w, int h) {
		// Set title font and draw shaded title text
		g.setFont(MyWorld.smallBoldFont);
		g.setColor(0x141414);
		
		// The title is drawn at the four one-pixel neighbours of (1,1) and then filled at (1,1),
		// which gives the outline.
		g.drawString(this.title, 0, 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(this.title, 2, 1, Graphics.LEFT | Graphics.TOP);
		g.drawString(this.title, 1, 0, Graphics.LEFT | Graphics.TOP);
		g.drawString(this.title, 1, 2, Graphics.LEFT | Graphics.TOP);
		
		g.setColor(0xf0f0f0);
		g.drawString(this.title, 1, 1, Graphics.LEFT | Graphics.TOP);
		
		// An empty subtitle skips the right side. Neither title nor subtitle may be null.
		if (this.subtitle.length() == 0) {
			// No subtitle required
			return;
		}
		
		// Update subtitle font
		g.setFont(MyWorld.smallFont);
		
		// Draw shaded subtitle
		g.setColor(0x141414);
		
		// The fill is anchored at w - 1, so the outline spans w - 2 to w.
		g.drawString(this.subtitle, w, 1, Graphics.RIGHT | Graphics.TOP);
		g.drawString(this.subtitle, w - 2, 1, Graphics.RIGHT | Graphics.TOP);
		g.drawString(this.subtitle, w - 1, 0, Graphics.RIGHT | Graphics.TOP);
		g.drawString(this.subtitle, w - 1, 2, Graphics.RIGHT | Graphics.TOP);
		
		// Only the subtitle fill takes textColor. The title fill stays fixed.
		g.setColor(this.textColor);
		
		// Draw subtitle with chosen color
		g.drawString(this.subtitle, w - 1, 1, Graphics.RIGHT | Graphics.TOP);
	}
}
