package unnamed;

import javax.microedition.lcdui.Font;

public final class Tables {
	/**
	 * Read once at class load. Layout code sizes boxes from lineHeight, so changing the font
	 * changes every wrap and clip decision.
	 */
	public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int lineHeight = font.getHeight();
	/**
	 * The width of one full-width CJK character.
	 */
	public static int charWidth = font.charWidth('\u4e2d');

	// round(4096 * tan(i * pi / 128)), i = 0..32
	public static short[] tanTable = {0, 101, 201, 302, 403, 505, 608, 711, 815, 920, 1026, 1134, 1243, 1353, 1466, 1580, 1697,
		1816, 1937, 2062, 2189, 2320, 2455, 2594, 2737, 2885, 3038, 3197, 3362, 3533, 3712, 3900, 4095};

	// round(4096 * sin(i * pi / 128)), i = 0..64; cosTable[i] = sinTable[64 - i]
	public static short[] sinTable = {0, 101, 201, 301, 401, 501, 601, 700, 799, 897, 995, 1092, 1189, 1285, 1380, 1474, 1567,
		1660, 1751, 1842, 1931, 2019, 2106, 2191, 2276, 2359, 2440, 2520, 2598, 2675, 2751, 2824, 2896, 2967, 3035, 3102, 3166,
		3229, 3290, 3349, 3406, 3461, 3513, 3564, 3612, 3659, 3703, 3745, 3784, 3822, 3857, 3889, 3920, 3948, 3973, 3996, 4017,
		4036, 4052, 4065, 4076, 4085, 4091, 4095, 4096};
	/**
	 * Filled by the static block below. For example, cosTable[0] = 4096 and cosTable[64] = 0.
	 */
	public static short[] cosTable = new short[65];

	// [levelType][stat][c]: stat = (c0*L^3 + c1*L^2 + c2*L + c3) / 100 for stat 0 hp, 4 attack, 5 defence (1-3 unused).
	// Damage is attack * 34.5 / the defender's defence: a level-1 hero (attack 10, defence 5) takes 6 from attack 1.
	public static short[][][] statTable = {
		{{0, 0, 1000, 3000}, {}, {}, {}, {0, 0, 50, 100}, {0, 0, 200, 1500}},     // 0 common: L2 hp 50, atk 2, def 19
		{{0, 0, 2000, 6000}, {}, {}, {}, {0, 0, 50, 200}, {0, 0, 300, 2500}},     // 1 sturdy
		{{0, 0, 500, 1500}, {}, {}, {}, {0, 0, 100, 200}, {0, 0, 100, 1000}},     // 2 frail, hits hard
		{{0, 0, 3000, 8000}, {}, {}, {}, {0, 0, 50, 200}, {0, 0, 300, 1500}},     // 3 mini-boss
		{{0, 0, 2000, 8000}, {}, {}, {}, {0, 0, 50, 200}, {0, 0, 200, 1500}},     // 4 guard
		{{0, 0, 1000, 3000}, {}, {}, {}, {0, 0, 50, 100}, {0, 0, 200, 1500}}      // 5 "stuck" melee
	};

	static {
		// Static initialisers run in textual order, so sinTable is already set when this runs.
		for (int i = 0; i <= 64; i++) {
			cosTable[i] = sinTable[64 - i];
		}
	}
}
