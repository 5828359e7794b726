package unnamed;

// The loaded animations and frame sets, and the animations each level needs.
public final class Assets {
	public static Animation[] animations = new Animation[0];
	public static FrameSet[] frameSets = new FrameSet[0];
	public static int animationCount;
	public static short cursorSheet = 1;  // the item icon sheet: action = Item.iconId

	// per level: ids of the animations it loads
	public static short[][] animationLists = {
		{ 0, 1, 2, 3, 21 },
		{ 0, 1, 2, 3, 21 },
		{ 0, 1, 2, 3, 21 },
		{ 0, 1, 2, 3, 21 },
	};
}
