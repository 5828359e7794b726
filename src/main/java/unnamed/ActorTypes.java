package unnamed;

// The actor classes, and the actors each level places (their stat blocks).
public final class ActorTypes {
	public static final int STAT_LENGTH = 37;

	// per class: 0 hero, 1 projectile/effect (Effects.spawn), 2 effect template (the hero's param 15 copies it)
	public static short[] behaviorIds = { 0, 4, 1000 };
	public static int[] flags = { 8, 0, 0 };
	public static short[] classAnimIds = { 0, 1, 1 };
	public static short[] defaultAnims = { 0, 0, 0 };

	public static int count = 1;          // frame sets of the map tiles
	public static short effectSet = 1;     // the hero's attack overlay animation
	public static short limbImage = 1;     // overlay animation of behaviour 301
	public static short publicAnim0 = 1, publicAnim1 = 1, publicAnim2 = 1, publicAnim3 = 1; // speech bubbles

	// [scene][track]: cut-scene tracks, 9-byte keys {time(2), anim, pad, x(2), y(2), flags}
	public static byte[][][] scriptTable = new byte[0][][];

	// per level, per placed actor: 0 class, 2 flags, 3 action, 5 spawn index, 7 anim, 8/9 x/y px, 10-13 area, 15.. parameters
	// Actor 0 is the hero (param 15 = 1, its effect template); actor 1 is the effect template: disabled (flag 0x20),
	// showing the blank action 51.
	private static final short[] TEMPLATE = { 2, 0, 0x20, 0, 0, -1, 0, 51 };
	public static short[][][] levels = {
		{ hero(40, 271), TEMPLATE },
		{ hero(40, 335), TEMPLATE },
		{ hero(40, 351), TEMPLATE },
		{ hero(64, 447), TEMPLATE },
	};

	private static short[] hero(int x, int y) {
		return new short[] { 0, 0, 8, 0, 0, -1, 0, 0, (short) x, (short) y, 0, 0, 0, 0, 0, 1 };
	}

	public static short[] statValues;
	public static int[] statOffsets;

	// The level's stat blocks: as saved in GameData.shortTables, else fresh from the table.
	public static final void enterLevel(int level) {
		short[][] placed = levels[level];
		statOffsets = new int[placed.length];
		for (int i = 0; i < placed.length; i++) {
			statOffsets[i] = i * STAT_LENGTH;
		}
		statValues = (short[]) GameData.shortTables.get("" + level);
		if (statValues == null) {
			statValues = new short[placed.length * STAT_LENGTH];
			for (int i = 0; i < placed.length; i++) {
				System.arraycopy(placed[i], 0, statValues, statOffsets[i], placed[i].length);
			}
			GameData.shortTables.put("" + level, statValues);
		}
	}
}
