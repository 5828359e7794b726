package unnamed;

import javax.microedition.lcdui.Graphics;

// The tutorial's progress: the hero advances it as each move is first done, the cut-scene director's speech bubbles
// (GameData.advanceHud) between those. Each stage's text shows in a ScreenEffects window near the top of the screen.
public final class MessageBox {
	public static int stage;
	/**
	 * -1 means this class has no window open.
	 */
	private static int window = -1;

	// per stage: two lines, or null (no box)
	private static final String[][] TEXTS = {
		null,
		{ "长老：先练练身手。按上键跳起，", "在空中再按一次上键，就是二段跳。" },
		{ "很好！按1键、3键向左上、右上斜跳，", "两个方向都试一试。" },
		{ "身手不错！往右走吧，", "长老在前面等你。" },
		{ "长老：前面长着荆棘，", "碰到会受伤，跳过去。" },
		{ "长老：受了伤不要慌，", "止血散能恢复生命。" },
		{ "长老：路边有一包止血散，", "走过去就能捡起来。" },
		{ "长老：按#键可以换上", "背包里的灵宠。" },
		{ "受伤时按*键使用止血散。", "" },
	};

	// Opens the box while the stage has a text and closes it when it has none; the text shows once the box is open.
	public static final void paint(Graphics g) {
		// Stages past the table have no text, so they close the box just as a null stage does.
		String[] text = stage < TEXTS.length ? TEXTS[stage] : null;
		// A window counts as open while its state in ScreenEffects.windows is non-zero.
		boolean open = window >= 0 && ScreenEffects.windows[window][0] != 0;
		if (text != null && !open) {
			window = ScreenEffects.openWindow(12, 56, 296, 44, 2, 0xC0203050, 0);
		} else if (text == null && open) {
			ScreenEffects.closeWindow(window);
			window = -1;
		}
		// Text is drawn only when the window's state is exactly 1, so it does not show right after
		// the window is opened.
		if (text != null && ScreenEffects.windows[window][0] == 1) {
			GameUtil.drawOutlinedText(g, text[0], 20, 62, 20, 0xFFFFFF, 0);
			GameUtil.drawOutlinedText(g, text[1], 20, 80, 20, 0xFFFFFF, 0);
		}
	}
}
