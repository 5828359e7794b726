package unnamed;

// The actor classes, and the actors each level places (their stat blocks).
public final class ActorTypes {
	/**
	 * Each placed actor owns 37 shorts of statValues. The longest placed row, the tentacle master,
	 * is 15 + 22 parameters = 37. A longer row makes enterLevel's arraycopy throw.
	 */
	public static final int STAT_LENGTH = 37;

	// per class: { behaviour id, class flags, animation, default animation }; flags 1 enemy, 8 tile physics, 32 solid.
	// Rows 3-29 enemies and bosses, 40-61 level objects, 70-72 cut-scene actors.
	private static final short[][] CLASSES = {
		{ 0, 8, 0, 0 },      // 0 hero
		{ 4, 0, 1, 0 },      // 1 projectile / effect (Effects.spawn)
		{ 1000, 0, 1, 0 },   // 2 effect template (the hero's param 15 copies it)
		{ 7, 8, 2, 0 },      // 3 item drop (kind 7; action = Item.iconId)
		{ 8, 8, 4, 0 },      // 4 gold (kind 8)
		{ 211, 0, 19, 0 },   // 5 weapon-soul orb
		{ 211, 0, 20, 0 },   // 6 exp orb
		{ 1000, 0, 22, 0 },  // 7 the hero's spark template (param 15 of the fight levels)
		{ 55, 0, 23, 0 },    // 8 spike trap
		{ 100, 9, 24, 0 },   // 9 slime
		{ 100, 9, 25, 0 },  // 10 archer
		{ 101, 1, 26, 0 },  // 11 dasher
		{ 102, 1, 27, 0 },  // 12 ghost draining hp (animation 27)
		{ 102, 1, 28, 0 },  // 13 ghost draining mp
		{ 105, 1, 29, 0 },  // 14 tentacle master
		{ 106, 1, 30, 0 },  // 15 tentacle
		{ 120, 1, 31, 0 },  // 16 charger
		{ 125, 1, 33, 0 },  // 17 flying boss
		{ 210, 1, 34, 0 },  // 18 bat
		{ 301, 9, 35, 0 },  // 19 mini-boss
		{ 506, 1, 36, 0 },  // 20 siege boss
		{ 507, 9, 37, 0 },  // 21 kamikaze
		{ 521, 1, 38, 0 },  // 22 fading boss
		{ 522, 9, 39, 0 },  // 23 guard
		{ 523, 0, 5, 0 },   // 24 the guard's strike
		{ 524, 0, 6, 0 },   // 25 seal by a totem
		{ 525, 9, 7, 0 },   // 26 totem
		{ 527, 1, 58, 0 },  // 27 main boss and its sidekick
		{ 600, 9, 8, 0 },   // 28 guarded soldier
		{ 4, 2, 9, 0 },     // 29 lantern (flag 2: a CombatUnit, not a projectile)
		null, null, null, null, null, null, null, null, null, null, // 30-39
		{ 3, 0, 42, 0 },     // 40 camera zone (15-18: x, y, w, h in screens)
		{ 9, 32, 13, 0 },    // 41 jar (16 gold, 17/18/19 item?/kind/id, 22/23 coin/item templates, 24 break effect)
		{ 107, 32, 14, 0 },  // 42 locked door (15: its flag in Mob.openedDoors)
		{ 108, 0, 44, 0 },   // 43 emitter (15: delay)
		{ 109, 0, 43, 0 },   // 44 warp menu (area 10-13; entry i = level i)
		{ 121, 0, 54, 0 },   // 45 falling hazard
		{ 126, 0, 55, 0 },   // 46 fan bullet
		{ 202, 8, 45, 0 },   // 47 falling trap (15: damage; area 10-13)
		{ 204, 0, 46, 0 },   // 48 one-shot trigger (area 10-13)
		{ 213, 32, 47, 0 },  // 49 rising platform (15 speed, 16 range px)
		{ 214, 32, 48, 0 },  // 50 moving platform (15 speed, 16 range px, 17 mode, 18 wait, 19 automatic)
		{ 300, 0, 49, 0 },   // 51 shop stand (15: equipment; action = stand 0-3)
		{ 444, 0, 50, 0 },   // 52 proximity prop
		{ 500, 32, 51, 0 },  // 53 shuttle platform (15 pause, 16 range tiles, 17 speed, 18 first right)
		{ 501, 32, 52, 0 },  // 54 elevator (15 pause, 16 range tiles, 17 speed)
		{ 503, 0, 15, 0 },   // 55 lever (15 target, 19 seconds)
		{ 504, 32, 16, 0 },  // 56 bridge
		{ 505, 32, 53, 0 },  // 57 spring (15 vx, 16 vy px)
		{ 508, 0, 17, 0 },   // 58 switch (15 partner)
		{ 509, 0, 41, 0 },   // 59 thorns (15 damage)
		{ 515, 32, 53, 0 },  // 60 spring, only when at rest
		{ 526, 0, 40, 0 },   // 61 gate opened by a partner
		null, null, null, null, null, null, null, null, // 62-69
		{ 2, 0, 3, 0 },      // 70 cut-scene director: shows the speech bubbles (animation 3 = bubbleAnim0)
		{ 0, 0, 60, 0 },     // 71 the elder: moved only by cut-scene tracks
		{ 509, 0, 61, 0 },   // 72 bramble: hurts the hero on contact (parameter 15 = damage)
	};
	/**
	 * Sized to CLASSES.length so a class id indexes them directly. Null rows (30-39, 62-69) stay
	 * zero here: behaviour 0, no flags, animation 0.
	 */
	public static short[] behaviorIds = new short[CLASSES.length];
	public static int[] flags = new int[CLASSES.length];
	public static short[] classAnimIds = new short[CLASSES.length];
	public static short[] defaultAnims = new short[CLASSES.length];
	static {
		// This runs once at class load. Editing CLASSES afterwards does not reach these arrays.
		for (int i = 0; i < CLASSES.length; i++) {
			if (CLASSES[i] != null) {
				behaviorIds[i] = CLASSES[i][0];
				flags[i] = CLASSES[i][1];
				classAnimIds[i] = CLASSES[i][2];
				defaultAnims[i] = CLASSES[i][3];
			}
		}
	}

	public static int tileSetCount = 1;          // frame sets of the map tiles
	public static short effectAnim = 1;     // the hero's attack overlay animation
	public static short limbAnim = 32;    // overlay animation of behaviour 301
	public static short bubbleAnim0 = 3, bubbleAnim1 = 3, bubbleAnim2 = 3, bubbleAnim3 = 3; // speech bubbles

	// [scene][track]: cut-scene tracks, keys {time (clock = 3 ticks), anim, x, y, flags: 1 face left, 2 hide, 4 destroy,
	// 8 end}. Track 0 is the director's: anims 11 letterbox, 10 close to black, 9 open, 12 rest; any other shows a
	// speech bubble that advances MessageBox.stage, 1 and 2 also turn slow motion on and off. Track i is played by the
	// actor of the director's parameter 15+i.
	public static byte[][][] scriptTable = {
		{ track(new int[] { 0, 11, 131, 239, 0, 14, 3, 131, 239, 0, 28, 10, 131, 239, 0, 36, 9, 131, 239, 0,
				44, 12, 131, 239, 8 }),
			track(new int[] { 0, 1, 330, 271, 1, 12, 0, 130, 271, 1, 14, 2, 130, 271, 1, 32, 0, 130, 271, 1,
				34, 0, 130, 271, 5 }) },
		{ track(new int[] { 0, 11, 831, 239, 0, 4, 3, 831, 239, 0, 24, 1, 831, 239, 0, 44, 2, 831, 239, 0,
				64, 5, 831, 239, 0, 84, 3, 831, 239, 0, 100, 10, 831, 239, 0, 108, 9, 831, 239, 0, 116, 12, 831, 239, 8 }),
			track(new int[] { 0, 0, 830, 271, 1, 4, 2, 830, 271, 1, 98, 0, 830, 271, 1, 106, 0, 830, 271, 5 }) },
	};

	// per scene: the tutorial stage (MessageBox.stage) its first speech bubble goes on from
	public static final int[] sceneStages = { 0, 3 };

	// keys {time, anim, x, y, flags} as the 9-byte records PlayerState.advanceFrame reads: time(2), anim, pad, x(2), y(2), flags
	private static byte[] track(int[] k) {
		// Each 5-int key becomes one 9-byte record, so k.length must be a multiple of 5. A partial
		// key would run past the end of b.
		byte[] b = new byte[k.length / 5 * 9];
		for (int i = 0, j = 0; i < k.length; i += 5, j += 9) {
			// Big-endian: the high byte goes first. Time 100 gives bytes 0, 100; x 831 gives 3, 63
			// (3*256 + 63).
			b[j] = (byte) (k[i] >> 8);
			b[j + 1] = (byte) k[i];
			// Byte j+3 is the pad and always stays 0.
			b[j + 2] = (byte) k[i + 1];
			// x and y are cut to 16 bits. Values above 65535 wrap.
			b[j + 4] = (byte) (k[i + 2] >> 8);
			b[j + 5] = (byte) k[i + 2];
			b[j + 6] = (byte) (k[i + 3] >> 8);
			b[j + 7] = (byte) k[i + 3];
			// The flag byte: 1 left, 2 hide, 4 destroy, 8 end. The director's last key carries 8,
			// the other tracks end with 5 (left, destroy).
			b[j + 8] = (byte) k[i + 4];
		}
		return b;
	}

	// per level, per placed actor: 0 class, 2 flags, 3 action, 5 spawn index, 7 anim, 8/9 x/y px, 10-13 area, 15.. parameters
	// Actor 0 is the hero (param 15 = 1, its effect template); actor 1 is the effect template: disabled (flag 0x20),
	// showing the blank action 51.
	private static final short[] TEMPLATE = { 2, 0, 0x20, 0, 0, -1, 0, 51 };
	// levels 1, 2: 2 the hero's spark template; 3-6 the item-drop, gold, weapon-soul and exp-orb templates
	private static final short[] SPARKS = put(7, 0x20, 0, -64, -64, new int[0]), ITEM = put(3, 0x20, 16, -64, -64, new int[0]),
			GOLD = put(4, 0x20, 0, -64, -64, new int[0]), SOUL = put(5, 0x20, 0, -64, -64, new int[0]),
			EXP = put(6, 0x20, 0, -64, -64, new int[0]);
	/**
	 * Indexed by level id, and currentLevel and Mob.menuIndex index it directly. Rows written out
	 * in full set the area words 10-13 that put leaves at zero. Those rows have fewer than 37
	 * words, and the rest is zero-filled by enterLevel.
	 */
	public static short[][][] levels = {
		// level 0 from x 1024 (ids as in levels 1, 2 up to 6): the level objects
		{ put(0, 8, 0, 40, 271, new int[] { 2, 5, 6, 3 }), TEMPLATE, SPARKS, ITEM, GOLD, SOUL, EXP,  // 0-6
			put(40, 0, 0, 1280, 0, new int[] { 4, 0, 4, 2 }),                    // 7 camera zone x 1280-2559
			put(40, 0, 0, 0, 0, new int[] { 0, 0, 4, 2 }),                       // 8 camera zone x 0-1279 (runs first)
			put(4, 0, 0, 1056, 256, new int[] { 50 }),                           // 9 gold 50
			put(3, 0, 0, 1096, 256, new int[] { 0, 1 }),                         // 10 a 铁剑 (equipment 1)
			put(6, 0, 0, 1136, 244, new int[] { 5 }),                            // 11 exp orb: 5 exp
			put(41, 0, 0, 1200, 272, new int[] { 0, 30, 1, 1, 41, 0, 0, 4, 3, 7 }), // 12 jar: 30 gold, the key
			put(42, 0, 0, 1320, 272, new int[] { 0 }),                           // 13 door (its flag 0)
			put(55, 0, 0, 1408, 272, new int[] { 15, 0, 0, 0, 6 }),              // 14 lever: bridge 15 for 6 s
			put(56, 0, 0, 1496, 272, new int[0]),                                // 15 bridge over the pit
			put(58, 0, 0, 1600, 272, new int[] { 17 }),                          // 16 switch: gate 17
			put(61, 0, 0, 1648, 272, new int[0]),                                // 17 gate
			put(59, 0, 0, 1712, 272, new int[] { 2 }),                           // 18 thorns: 2
			put(52, 0, 0, 1776, 272, new int[0]),                                // 19 flower
			{ 47, 0, 0, 0, 0, -1, 0, 0, 1856, 192, 1832, 150, 1880, 272, 0, 3 },   // 20 falling trap: 3, its area
			{ 48, 0, 0, 0, 0, -1, 0, 0, 1960, 272, 1900, 200, 1990, 272 },         // 21 bird, flies off
			put(43, 1, 0, 2080, 272, new int[] { 20 }),                          // 22 emitter, firing left
			put(57, 0, 0, 2160, 272, new int[] { 5, 20 }),                       // 23 spring onto the ledge
			put(4, 0, 0, 2300, 140, new int[] { 100 }),                          // 24 gold 100 on the ledge
			{ 44, 0, 0, 0, 0, -1, 0, 0, 2472, 272, 2448, 224, 2496, 272 },         // 25 warp menu (the portal)
		},
		{ put(0, 8, 0, 40, 335, new int[] { 2, 5, 6, 3 }), TEMPLATE, SPARKS, ITEM, GOLD, SOUL, EXP,  // 0-6
			put(8, 8, 0, 808, 335, new int[] { 2 }),                                        // 7 trap: damage
			put(9, 9, 4, 900, 335, std(48, 20, 10, 0, 2, 0, 0, 0, 7, 0)),                  // 8, 9 slimes
			put(9, 9, 4, 1040, 335, std(48, 20, 10, 0, 2, 0, 0, 0, 7, 0)),
			put(10, 9, 24, 1230, 335, std(16, 150, 15, 1, 2, 0, 0, 0, 7, 0)),              // 10 archer
			put(21, 9, 4, 1450, 271, std(64, 40, 0, 0, 2, 0, 0, 0, -1, 0)),                // 11 kamikaze: 23 = blast
			put(11, 8, 24, 1300, 322, new int[] { 260, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 7 }),  // 12 dasher
			put(28, 9, 14, 1700, 335, std(48, 20, 20, 0, 3, 0, 0, 0, 7, 1)),               // 13 soldier
			put(18, 8, 5, 1100, 220, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 2 }),              // 14 bat: 23 = attack
			put(12, 8, 24, 500, 150, new int[0]), put(13, 8, 24, 1600, 150, new int[0]),   // 15, 16 ghosts
			put(23, 9, 4, 2050, 335, std(0, 26, 50, 0, 4, 0, 0, 18, -1, 4)),               // 17 guard, its strike
			put(24, 0x20, 0, -64, -64, new int[0]),
			put(26, 9, 0, 2250, 335, std(0, 30, 30, 0, 3, 2, 21, 0, -1, 0)),               // 19, 20 totems
			put(26, 9, 0, 2400, 335, std(0, 30, 30, 0, 3, 2, 22, 0, -1, 0)),
			put(25, 8, 7, 2285, 335, new int[0]), put(25, 8, 7, 2435, 335, new int[0]),    // 21, 22 their seals
			// 23 siege boss: 19/20 gold, 23 hp, 24 defence, 25 attack, 28 death effect
			put(20, 9, 8, 2950, 335, new int[] { 0, 0, 0, 0, 200, 4, 0, 0, 300, 25, 3, 0, 0, 9 }),
			put(29, 8, 0, 150, 290, new int[0]),                                            // 24 lantern
			{ 44, 0, 0, 0, 0, -1, 0, 0, 16, 335, 0, 287, 32, 335 } },                       // 25 warp menu, left of the start
		{ put(0, 8, 0, 40, 351, new int[] { 2, 5, 6, 3 }), TEMPLATE, SPARKS, ITEM, GOLD, SOUL, EXP,  // 0-6
			put(1, 0x20, 2, -64, -64, new int[0]),                                         // 7 bullet template
			put(22, 9, 4, 900, 351, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 250, 1, 25 }),  // 8 fading boss
			// 9 main boss: 24 projectile, 25 sidekick, 28-30 hp, attack, defence; 10 the sidekick (created by it), the same
			put(27, 9, 4, 1400, 351, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 10, 0, 0, 300, 1, 25 }),
			put(27, 0x0B, 4, 1500, 351, new int[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 0, 0, 0, 150, 1, 20 }),
			// the hall (floor 447): 11 tentacle master (15-20 tentacles, 21 clone template, 22/23 coin/item, 24 gold,
			// 34 hp, 36 defence)
			put(14, 9, 0, 2900, 447, new int[] { 12, 13, 14, 15, 16, 17, 18, 4, 3, 500, 0, 0, 0, 0, 0, 0, 0, 0, 0, 300, 0, 30 }),
			put(15, 9, 8, 2700, 447, new int[0]), put(15, 9, 8, 2760, 447, new int[0]),    // 12-17 tentacles
			put(15, 9, 8, 2820, 447, new int[0]), put(15, 9, 8, 2980, 447, new int[0]),
			put(15, 9, 8, 3040, 447, new int[0]), put(15, 9, 8, 3100, 447, new int[0]),
			put(15, 9, 8, 2860, 447, new int[0]),                                          // 18 clone template
			// 19 flying boss: 15 coin, 16 item templates, 17 gold, 28-30 hp, attack, defence
			put(17, 8, 4, 600, 200, new int[] { 4, 3, 300, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 200, 1, 20 }),
			{ 44, 0, 0, 0, 0, -1, 0, 0, 16, 351, 0, 303, 32, 351 } },                       // 20 warp menu, left of the start
		// level 3, the town
		{ put(0, 8, 0, 64, 447, new int[] { 2, 5, 6, 3 }), TEMPLATE, SPARKS, ITEM, GOLD, SOUL, EXP,  // 0-6
			{ 44, 0, 0, 0, 0, -1, 0, 0, 104, 448, 80, 400, 128, 448 },             // 7 warp menu (the portal)
			put(51, 0, 0, 320, 448, new int[] { 1 }),                            // 8 shop stand 0: 铁剑
			put(51, 0, 1, 376, 448, new int[] { 13 }),                           // 9 shop stand 1: 皮甲
			// 10-12 fan bullets, 13 falling hazard (15: damage): over the view's top edge, they fall left across the floor
			put(46, 0, 0, 900, 215, new int[] { 2 }), put(46, 0, 0, 940, 215, new int[] { 2 }),
			put(46, 0, 0, 980, 215, new int[] { 2 }), put(45, 0, 0, 1000, 215, new int[] { 3 }),
			put(54, 0, 0, 956, 448, new int[] { 30, 12, 2 }),                    // 14 elevator up 12 tiles
			put(49, 0, 0, 744, 448, new int[] { 2, 192, 0 }),                    // 15 rising platform, 192 px
			put(50, 0, 0, 696, 256, new int[] { 2, 128, 2, 30, 1 }),             // 16 moving platform, 128 px left
			put(53, 0, 0, 620, 400, new int[] { 20, 3, 1, 1 }),                  // 17 shuttle platform
			put(4, 0, 0, 536, 240, new int[] { 100 }),                           // 18 gold 100 on the left ledge
			put(60, 0, 0, 496, 256, new int[] { -4, 16 }),                       // 19 spring, throws left
		},
		{ put(0, 8, 0, 40, 271, new int[] { 1 }), TEMPLATE,
			// 2, 4: cut-scene directors, started when the hero enters their area (10-13); 15 = scene, 16 = track 1's actor
			{ 70, 0, 0, 0, 0, -1, 0, 12, 131, 239, 0, 0, 160, 320, 0, 0, 3 },
			{ 71, 0, 0, 0, 0, -1, 0, 0, 330, 271 },                                  // 3, 8 the elder of each scene
			{ 70, 0, 0, 0, 0, -1, 0, 12, 831, 239, 760, 0, 800, 320, 0, 1, 8 },
			{ 72, 0, 0, 0, 0, -1, 0, 0, 1000, 271, 0, 0, 0, 0, 0, 1 },              // 5, 6 brambles
			{ 72, 0, 0, 0, 0, -1, 0, 0, 1150, 271, 0, 0, 0, 0, 0, 1 },
			{ 3, 0, 0, 0, 0, -1, 0, 8, 900, 271, 0, 0, 0, 0, 0, 1, 0 },             // 7 a 止血散 to pick up (class 3)
			{ 71, 0, 1, 0, 0, -1, 0, 0, 830, 271 },
			{ 44, 0, 0, 0, 0, -1, 0, 0, 16, 271, 0, 223, 32, 271 },                 // 9 warp menu, left of the start
			{ 3, 0, 0, 0, 0, -1, 0, 6, 680, 271, 0, 0, 0, 0, 0, 0, 37 },            // 10 a pet: the first # press takes it
		},
		// levels 5 and 6: a hall each for the mini-boss and the charger, as each boss's fall ends its level's
		// GameData.stageActive
		{ put(0, 8, 0, 40, 271, new int[] { 2, 5, 6, 3 }), TEMPLATE, SPARKS, ITEM, GOLD, SOUL, EXP,  // 0-6
			put(19, 9, 4, 600, 271, std(80, 24, 100, 0, 4, 0, 0, 0, 8, 3)),                  // 7 mini-boss
			{ 44, 0, 0, 0, 0, -1, 0, 0, 16, 271, 0, 223, 32, 271 } },                      // 8 warp menu
		{ put(0, 8, 0, 40, 271, new int[] { 2, 5, 6, 3 }), TEMPLATE, SPARKS, ITEM, GOLD, SOUL, EXP,  // 0-6
			put(1, 0x20, 4, -64, -64, new int[0]),                                          // 7 rock template
			put(16, 8, 4, 600, 271, new int[] { 7, 3, 800, 0, 0, 0, 4 }),                   // 8 charger (15 rock, 16 item,
			{ 44, 0, 0, 0, 0, -1, 0, 0, 16, 271, 0, 223, 32, 271 } },                      // 17 gold, 21 coin); 9 warp menu
	};

	// a placed actor: class, flag word (1 faces left, 2 made only on request, 8 shown, 0x20 frozen template),
	// first animation, x, y px, parameters from index 15
	private static short[] put(int cls, int flags, int anim, int x, int y, int[] params) {
		// Word 1, words 3-4, word 6 and the area 10-13 stay zero. An actor made here has no area,
		// so area-triggered behaviours need a row written out in full.
		short[] s = new short[15 + params.length];
		s[0] = (short) cls;
		s[2] = (short) flags;
		// No spawn index by default.
		s[5] = -1;
		s[7] = (short) anim;
		s[8] = (short) x;
		s[9] = (short) y;
		for (int i = 0; i < params.length; i++) {
			s[15 + i] = (short) params[i];
		}
		return s;
	}

	// parameters of behaviours 100/301/507/522/525/600: 15 patrol px, 16 attack range px, 19 gold (20: its template,
	// actor 4), 22 ranged, 23 level (the exp it gives), 25 lives, 26 its seal, 27 projectile template, 28 death effect,
	// 29 Tables.statTable row
	private static int[] std(int patrol, int range, int gold, int ranged, int level, int lives, int seal, int shot,
			int effect, int row) {
		// Fills words 15-29 in order: 15 patrol, 16 range, 17-18 zero, 19 gold, 20 = 4 (the gold
		// template, actor 4 of each fight level), 21 zero, 22 ranged, 23 level, 24 zero, 25 lives,
		// 26 seal, 27 shot, 28 effect, 29 stat row.
		return new int[] { patrol, range, 0, 0, gold, 4, 0, ranged, level, 0, lives, seal, shot, effect, row };
	}

	public static short[] statValues;
	public static int[] statOffsets;

	// The level's stat blocks: as saved in GameData.shortTables, else fresh from the table.
	public static final void enterLevel(int level) {
		// Placed actor i's block starts at i*37. Actor 10 starts at 370.
		short[][] placed = levels[level];
		statOffsets = new int[placed.length];
		for (int i = 0; i < placed.length; i++) {
			statOffsets[i] = i * STAT_LENGTH;
		}
		// The table is keyed by the level's decimal string ("3" for level 3). The block array is
		// stored by reference, so runtime changes to statValues last across leaving and
		// re-entering the level.
		statValues = (short[]) GameData.shortTables.get("" + level);
		// A missing entry means the level is fresh (newGame clears the table, and a save may
		// refill it). The rows are copied in, and the words past each row stay zero.
		if (statValues == null) {
			statValues = new short[placed.length * STAT_LENGTH];
			for (int i = 0; i < placed.length; i++) {
				System.arraycopy(placed[i], 0, statValues, statOffsets[i], placed[i].length);
			}
			// This is stored before the level plays, so later writes land in the kept table.
			GameData.shortTables.put("" + level, statValues);
		}
	}
}
