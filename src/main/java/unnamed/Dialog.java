package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Dialog {
	// word-wrapped outlined text in the box (x,y,w,h), from line firstLine on; lines aligned by anchor's horizontal part
	public static final void draw(Graphics g, String text, int firstLine, int x, int y, int w, int h, int anchor, int color, int outline) {
		String[] lines = GameUtil.wrapText(text, Tables.font, w);
		if (lines == null) {
			return;
		}
		int align = anchor & (Graphics.HCENTER | Graphics.RIGHT);
		int lx = align == Graphics.HCENTER ? x + w / 2 : align == Graphics.RIGHT ? x + w : x;
		g.setClip(x - 1, y - 1, w + 2, h + 2);
		for (int i = firstLine; i < lines.length && (i - firstLine + 1) * Tables.lineHeight <= h; i++) {
			GameUtil.drawOutlinedText(g, lines[i], lx, y + (i - firstLine) * Tables.lineHeight, Graphics.TOP | (align == 0 ? Graphics.LEFT : align), color, outline);
		}
		g.setClip(0, 0, 320, 240);
	}
}
