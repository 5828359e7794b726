package unnamed;

// The loaded animations and frame sets, and the animations each level needs.
public final class Assets {
	public static Animation[] animations = new Animation[0];
	public static FrameSet[] frameSets = new FrameSet[0];
	public static int animationCount;
	public static short cursorSheet = 2;  // the item icon sheet: action = Item.iconId

	// levels 1, 2, 5 and 6: the fights
	private static final short[] FIGHTS = { 0, 1, 2, 3, 21, 4, 5, 6, 7, 8, 9, 19, 20, 22, 23, 24, 25, 26, 27, 28, 29, 30,
		31, 32, 33, 34, 35, 36, 37, 38, 39, 43, 58, 59 };

	// per level: ids of the animations it loads
	public static short[][] animationLists = {
		{ 0, 1, 2, 3, 4, 19, 20, 21, 22, 13, 14, 15, 16, 17, 40, 41, 42, 43, 44, 45, 46, 50, 53 },
		FIGHTS,
		FIGHTS,
		{ 0, 1, 2, 3, 4, 19, 20, 21, 22, 43, 47, 48, 49, 51, 52, 53, 54, 55 },
		{ 0, 1, 2, 3, 21, 43, 60, 61 },
		FIGHTS,
		FIGHTS,
	};
}
