package unnamed;

// The actor classes, and the actors each level places (their stat blocks).
public final class ActorTypes {
	public static final int STAT_LENGTH = 37;

	// per class: { behaviour id, class flags, animation, default animation }; flags 1 enemy, 8 tile physics, 32 solid.
	// Rows 3-39 enemies and bosses (issue 4), 40-69 level objects (issue 5), 70-79 cut-scene actors (issue 7).
	private static final short[][] CLASSES = {
		{ 0, 8, 0, 0 },      // 0 hero
		{ 4, 0, 1, 0 },      // 1 projectile / effect (Effects.spawn)
		{ 1000, 0, 1, 0 },   // 2 effect template (the hero's param 15 copies it)
		null, // 3
		null, // 4
		null, // 5
		null, // 6
		null, // 7
		null, // 8
		null, // 9
		null, // 10
		null, // 11
		null, // 12
		null, // 13
		null, // 14
		null, // 15
		null, // 16
		null, // 17
		null, // 18
		null, // 19
		null, // 20
		null, // 21
		null, // 22
		null, // 23
		null, // 24
		null, // 25
		null, // 26
		null, // 27
		null, // 28
		null, // 29
		null, // 30
		null, // 31
		null, // 32
		null, // 33
		null, // 34
		null, // 35
		null, // 36
		null, // 37
		null, // 38
		null, // 39
		null, // 40
		null, // 41
		null, // 42
		null, // 43
		null, // 44
		null, // 45
		null, // 46
		null, // 47
		null, // 48
		null, // 49
		null, // 50
		null, // 51
		null, // 52
		null, // 53
		null, // 54
		null, // 55
		null, // 56
		null, // 57
		null, // 58
		null, // 59
		null, // 60
		null, // 61
		null, // 62
		null, // 63
		null, // 64
		null, // 65
		null, // 66
		null, // 67
		null, // 68
		null, // 69
		null, // 70
		null, // 71
		null, // 72
		null, // 73
		null, // 74
		null, // 75
		null, // 76
		null, // 77
		null, // 78
		null, // 79
	};
	public static short[] behaviorIds = new short[CLASSES.length];
	public static int[] flags = new int[CLASSES.length];
	public static short[] classAnimIds = new short[CLASSES.length];
	public static short[] defaultAnims = new short[CLASSES.length];
	static {
		for (int i = 0; i < CLASSES.length; i++) {
			if (CLASSES[i] != null) {
				behaviorIds[i] = CLASSES[i][0];
				flags[i] = CLASSES[i][1];
				classAnimIds[i] = CLASSES[i][2];
				defaultAnims[i] = CLASSES[i][3];
			}
		}
	}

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
