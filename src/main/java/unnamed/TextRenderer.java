/*
 * Sets the shared game font and the colour, then draws the string.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
	public static final void drawText(Graphics g, String s, int x, int y, int anchor, int color) {
		g.setFont(Tables.font);
		g.setColor(color);
		g.drawString(s, x, y, anchor);
	}
}
