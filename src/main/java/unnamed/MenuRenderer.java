package unnamed;

import javax.microedition.lcdui.Graphics;

// The menu panels GameMenu draws (panel = one screen or popup, item = one element of it), laid out on the 320x240 screen.
public final class MenuRenderer {
	/**
	 * Subtracted from every element, so these offsets slide a whole panel without touching the
	 * layout.
	 */
	public static int offsetX = 0;
	public static int offsetY = 0;
	public static int scrollPos = 0;
	/**
	 * -1 means no element scrolls. drawIn scrolls only a key that equals this and is not -1.
	 */
	public static int focusIndex = -1;

	// element kinds: SLOT is filled in by GameMenu (text, icon, list row); PANEL (filled) and FRAME are drawn by drawItem;
	// MARK (highlight), UP/DOWN (arrows) and LOCK are markers, drawn only by drawMarker
	private static final int SLOT = 0, PANEL = 1, FRAME = 2, MARK = 3, UP = 4, DOWN = 5, LOCK = 6;

	/**
	 * Index 0 is empty because label 0 means no caption; drawItem skips it.
	 */
	private static final String[] LABELS = {"",
		"装备", "背包", "镶嵌", "任务", "等级", "生命", "魔法", "经验", "金钱", "攻击",      // 1-10
		"防御", "暴击", "武器", "宠物", "护甲", "戒指", "鞋子", "道具", "宝石", "其他",      // 11-20
		"使用", "出售", "红色技能", "蓝色技能", "传送", "材料", "升级了！"};                 // 21-27

	// {panel, item, x, y, w, h, kind, label[, targetX, targetY[, anchor]]}
	private static final short[][] LAYOUT = {
		// 0 main menu: tabs 32-35 (raised when chosen) with markers 3-6, captions 7-14, values 24-31
		{0, 0, 4, 4, 312, 218, PANEL, 0},
		{0, 3, 10, 7, 74, 22, MARK, 0}, {0, 4, 86, 7, 74, 22, MARK, 0}, {0, 5, 162, 7, 74, 22, MARK, 0}, {0, 6, 238, 7, 74, 22, MARK, 0},
		{0, 7, 16, 56, 56, 18, SLOT, 5}, {0, 8, 16, 82, 56, 18, SLOT, 6}, {0, 9, 16, 108, 56, 18, SLOT, 7}, {0, 10, 16, 134, 56, 18, SLOT, 8},
		{0, 11, 164, 56, 56, 18, SLOT, 9}, {0, 12, 164, 82, 56, 18, SLOT, 10}, {0, 13, 164, 108, 56, 18, SLOT, 11}, {0, 14, 164, 134, 56, 18, SLOT, 12},
		{0, 24, 224, 58, 84, 16, SLOT, 0},
		{0, 25, 224, 136, 84, 16, SLOT, 0},
		{0, 26, 224, 110, 84, 16, SLOT, 0},
		{0, 27, 224, 84, 84, 16, SLOT, 0},
		{0, 28, 76, 110, 84, 16, SLOT, 0},
		{0, 29, 76, 84, 84, 16, SLOT, 0},
		{0, 30, 76, 136, 84, 16, SLOT, 0},
		{0, 31, 76, 58, 84, 16, SLOT, 0},
		{0, 32, 12, 12, 70, 18, FRAME, 1, 12, 9}, {0, 33, 88, 12, 70, 18, FRAME, 2, 88, 9},
		{0, 34, 164, 12, 70, 18, FRAME, 3, 164, 9}, {0, 35, 240, 12, 70, 18, FRAME, 4, 240, 9},

		// 2 equip: slot tabs 40-44; stat captions 1-5, values 16/15/14/13/38, arrows 36/35/34/33/39;
		// equipped icon 22 / name 24; candidate rows (icon 25/28, name 27/30, markers 20/21); description 18; scroll track 31
		{2, 0, 4, 4, 312, 218, PANEL, 0},
		{2, 1, 12, 72, 44, 18, SLOT, 6}, {2, 2, 12, 92, 44, 18, SLOT, 7}, {2, 3, 12, 112, 44, 18, SLOT, 10},
		{2, 4, 12, 132, 44, 18, SLOT, 11}, {2, 5, 12, 152, 44, 18, SLOT, 12},
		{2, 13, 58, 134, 60, 16, SLOT, 0},
		{2, 14, 58, 114, 60, 16, SLOT, 0},
		{2, 15, 58, 94, 60, 16, SLOT, 0},
		{2, 16, 58, 74, 60, 16, SLOT, 0},
		{2, 18, 160, 102, 144, 112, SLOT, 0},
		{2, 20, 156, 36, 140, 30, MARK, 0},
		{2, 21, 156, 66, 140, 30, MARK, 0},
		{2, 22, 16, 40, 24, 24, SLOT, 0},
		{2, 24, 44, 44, 104, 16, SLOT, 0},
		{2, 25, 162, 39, 24, 24, SLOT, 0},
		{2, 27, 190, 43, 100, 16, SLOT, 0},
		{2, 28, 162, 69, 24, 24, SLOT, 0},
		{2, 30, 190, 73, 100, 16, SLOT, 0},
		{2, 31, 228, 20, 8, 60, SLOT, 0},
		{2, 33, 118, 134, 30, 16, SLOT, 0},
		{2, 34, 118, 114, 30, 16, SLOT, 0},
		{2, 35, 118, 94, 30, 16, SLOT, 0},
		{2, 36, 118, 74, 30, 16, SLOT, 0},
		{2, 38, 58, 154, 60, 16, SLOT, 0},
		{2, 39, 118, 154, 30, 16, SLOT, 0},
		{2, 40, 12, 12, 56, 18, FRAME, 13, 12, 9}, {2, 41, 72, 12, 56, 18, FRAME, 14, 72, 9}, {2, 42, 132, 12, 56, 18, FRAME, 15, 132, 9},
		{2, 43, 192, 12, 56, 18, FRAME, 16, 192, 9}, {2, 44, 252, 12, 56, 18, FRAME, 17, 252, 9},

		// 3 bag: category tabs 5-8; rows k = 0..3 (marker 25+k, icon 29+3k, name 30+3k, count 31+3k); description 21; scroll track 42
		{3, 0, 4, 4, 312, 218, PANEL, 0},
		{3, 5, 12, 12, 70, 18, FRAME, 18, 12, 9}, {3, 6, 88, 12, 70, 18, FRAME, 1, 88, 9},
		{3, 7, 164, 12, 70, 18, FRAME, 19, 164, 9}, {3, 8, 240, 12, 70, 18, FRAME, 20, 240, 9},
		{3, 21, 16, 140, 288, 76, SLOT, 0},
		{3, 25, 12, 35, 236, 24, MARK, 0}, {3, 26, 12, 59, 236, 24, MARK, 0}, {3, 27, 12, 83, 236, 24, MARK, 0}, {3, 28, 12, 107, 236, 24, MARK, 0},
		{3, 29, 16, 36, 22, 22, SLOT, 0}, {3, 30, 42, 39, 150, 16, SLOT, 0}, {3, 31, 196, 39, 44, 16, SLOT, 0},
		{3, 32, 16, 60, 22, 22, SLOT, 0}, {3, 33, 42, 63, 150, 16, SLOT, 0}, {3, 34, 196, 63, 44, 16, SLOT, 0},
		{3, 35, 16, 84, 22, 22, SLOT, 0}, {3, 36, 42, 87, 150, 16, SLOT, 0}, {3, 37, 196, 87, 44, 16, SLOT, 0},
		{3, 38, 16, 108, 22, 22, SLOT, 0}, {3, 39, 42, 111, 150, 16, SLOT, 0}, {3, 40, 196, 111, 44, 16, SLOT, 0},
		{3, 42, 180, 20, 8, 96, SLOT, 0},

		// 4 weapon list for sockets: names 7/9/10, icons 11-13, marker 8 on the middle row
		{4, 0, 4, 4, 312, 218, PANEL, 0},
		{4, 1, 12, 12, 70, 18, FRAME, 3},
		{4, 7, 50, 44, 200, 16, SLOT, 0},
		{4, 8, 14, 68, 250, 28, MARK, 0},
		{4, 9, 50, 74, 200, 16, SLOT, 0},
		{4, 10, 50, 104, 200, 16, SLOT, 0},
		{4, 11, 20, 40, 24, 24, SLOT, 0}, {4, 12, 20, 70, 24, 24, SLOT, 0}, {4, 13, 20, 100, 24, 24, SLOT, 0},

		// 5 skills: tabs 2/3 with markers 8/9, description 6 (right, under the point counters), rows 11-20 (GameMenu opens 10)
		{5, 0, 4, 4, 312, 218, PANEL, 0},
		{5, 2, 12, 12, 90, 18, FRAME, 23}, {5, 3, 108, 12, 90, 18, FRAME, 24},
		{5, 6, 160, 96, 146, 120, SLOT, 0},
		{5, 8, 10, 10, 94, 22, MARK, 0}, {5, 9, 106, 10, 94, 22, MARK, 0},
		{5, 11, 14, 38, 138, 16, SLOT, 0}, {5, 12, 14, 56, 138, 16, SLOT, 0}, {5, 13, 14, 74, 138, 16, SLOT, 0}, {5, 14, 14, 92, 138, 16, SLOT, 0}, {5, 15, 14, 110, 138, 16, SLOT, 0},
		{5, 16, 14, 128, 138, 16, SLOT, 0}, {5, 17, 14, 146, 138, 16, SLOT, 0}, {5, 18, 14, 164, 138, 16, SLOT, 0}, {5, 19, 14, 182, 138, 16, SLOT, 0}, {5, 20, 14, 200, 138, 16, SLOT, 0},

		// 6 quests: description 12, markers 14-17, rows 18-21
		{6, 0, 4, 4, 312, 218, PANEL, 0},
		{6, 1, 12, 12, 70, 18, FRAME, 4},
		{6, 12, 20, 130, 280, 86, SLOT, 0, 0, 0, Graphics.TOP | Graphics.LEFT},
		{6, 14, 14, 38, 292, 22, MARK, 0}, {6, 15, 14, 60, 292, 22, MARK, 0}, {6, 16, 14, 82, 292, 22, MARK, 0}, {6, 17, 14, 104, 292, 22, MARK, 0},
		{6, 18, 20, 41, 280, 16, SLOT, 0}, {6, 19, 20, 63, 280, 16, SLOT, 0}, {6, 20, 20, 85, 280, 16, SLOT, 0}, {6, 21, 20, 107, 280, 16, SLOT, 0},

		// 9 use / sell chooser (background 1): markers 2/3
		{9, 0, 120, 76, 80, 50, FRAME, 0},
		{9, 1, 120, 60, 80, 50, SLOT, 0},
		{9, 2, 122, 79, 76, 22, MARK, 0}, {9, 3, 122, 101, 76, 22, MARK, 0},
		{9, 4, 124, 80, 72, 20, SLOT, 21}, {9, 5, 124, 102, 72, 20, SLOT, 22},

		// 10 teleport map: markers 10-16, rows 17-23, up/down arrow rects 24/25
		{10, 0, 4, 4, 312, 218, PANEL, 0},
		{10, 1, 12, 12, 70, 18, FRAME, 25},
		{10, 10, 34, 36, 248, 22, MARK, 0}, {10, 11, 34, 58, 248, 22, MARK, 0}, {10, 12, 34, 80, 248, 22, MARK, 0}, {10, 13, 34, 102, 248, 22, MARK, 0},
		{10, 14, 34, 124, 248, 22, MARK, 0}, {10, 15, 34, 146, 248, 22, MARK, 0}, {10, 16, 34, 168, 248, 22, MARK, 0},
		{10, 17, 40, 39, 236, 16, SLOT, 0}, {10, 18, 40, 61, 236, 16, SLOT, 0}, {10, 19, 40, 83, 236, 16, SLOT, 0}, {10, 20, 40, 105, 236, 16, SLOT, 0},
		{10, 21, 40, 127, 236, 16, SLOT, 0}, {10, 22, 40, 149, 236, 16, SLOT, 0}, {10, 23, 40, 171, 236, 16, SLOT, 0},
		{10, 24, 290, 38, 12, 8, SLOT, 0}, {10, 25, 290, 176, 12, 8, SLOT, 0},

		// 11 shop: tabs 10/11/45, gold 28, rows k = 0..4 (marker 23+k, icon 30+2k, name 31+2k, price 40+k), description 19, scroll track 29
		{11, 0, 4, 4, 312, 218, PANEL, 0},
		{11, 1, 232, 12, 30, 18, SLOT, 9},
		{11, 10, 12, 12, 70, 18, FRAME, 1, 12, 9}, {11, 11, 88, 12, 70, 18, FRAME, 18, 88, 9},
		{11, 19, 16, 162, 288, 56, SLOT, 0},
		{11, 23, 12, 35, 248, 24, MARK, 0}, {11, 24, 12, 59, 248, 24, MARK, 0}, {11, 25, 12, 83, 248, 24, MARK, 0},
		{11, 26, 12, 107, 248, 24, MARK, 0}, {11, 27, 12, 131, 248, 24, MARK, 0},
		{11, 28, 262, 14, 50, 16, SLOT, 0},
		{11, 29, 200, 20, 8, 120, SLOT, 0},
		{11, 30, 16, 36, 22, 22, SLOT, 0}, {11, 31, 42, 39, 150, 16, SLOT, 0},
		{11, 32, 16, 60, 22, 22, SLOT, 0}, {11, 33, 42, 63, 150, 16, SLOT, 0},
		{11, 34, 16, 84, 22, 22, SLOT, 0}, {11, 35, 42, 87, 150, 16, SLOT, 0},
		{11, 36, 16, 108, 22, 22, SLOT, 0}, {11, 37, 42, 111, 150, 16, SLOT, 0},
		{11, 38, 16, 132, 22, 22, SLOT, 0}, {11, 39, 42, 135, 150, 16, SLOT, 0},
		{11, 40, 196, 39, 60, 16, SLOT, 0}, {11, 41, 196, 63, 60, 16, SLOT, 0}, {11, 42, 196, 87, 60, 16, SLOT, 0},
		{11, 43, 196, 111, 60, 16, SLOT, 0}, {11, 44, 196, 135, 60, 16, SLOT, 0},
		{11, 45, 164, 12, 70, 18, FRAME, 26, 164, 9},

		// 12 quantity popup (background 1): count 4, title 5, money 6, name 7
		{12, 0, 80, 70, 160, 90, FRAME, 0},
		{12, 1, 80, 54, 160, 90, SLOT, 0},
		{12, 4, 84, 110, 152, 16, SLOT, 0},
		{12, 5, 84, 74, 152, 16, SLOT, 0},
		{12, 6, 84, 128, 152, 16, SLOT, 0},
		{12, 7, 84, 92, 152, 16, SLOT, 0},

		// 14 / 15 skill-tree overlays by suit: only their (empty) backgrounds
		{14, 1, 160, 0, 0, 0, SLOT, 0},
		{15, 0, 160, 0, 0, 0, SLOT, 0},

		// 16 sockets (background 1): 2x2 grid, socket i in column i/2, row i%2: marker 2+i, icon 6+i, text 10+i, lock 16+i;
		// preview 14 (sprite at its centre + 40 px down), description 15
		{16, 0, 20, 26, 280, 196, FRAME, 0},
		{16, 1, 20, 10, 280, 196, SLOT, 0},
		{16, 2, 138, 34, 78, 42, MARK, 0}, {16, 3, 138, 76, 78, 42, MARK, 0}, {16, 4, 218, 34, 78, 42, MARK, 0}, {16, 5, 218, 76, 78, 42, MARK, 0},
		{16, 6, 166, 36, 24, 24, SLOT, 0}, {16, 7, 166, 78, 24, 24, SLOT, 0}, {16, 8, 246, 36, 24, 24, SLOT, 0}, {16, 9, 246, 78, 24, 24, SLOT, 0},
		{16, 10, 140, 60, 74, 16, SLOT, 0}, {16, 11, 140, 102, 74, 16, SLOT, 0}, {16, 12, 220, 60, 74, 16, SLOT, 0}, {16, 13, 220, 102, 74, 16, SLOT, 0},
		{16, 14, 30, 30, 100, 80, SLOT, 0},
		{16, 15, 30, 126, 260, 90, SLOT, 0},
		{16, 16, 166, 36, 24, 24, LOCK, 0}, {16, 17, 166, 78, 24, 24, LOCK, 0}, {16, 18, 246, 36, 24, 24, LOCK, 0}, {16, 19, 246, 78, 24, 24, LOCK, 0},

		// 17 gem info: name 2, icon 3, description 4
		{17, 0, 60, 128, 200, 92, PANEL, 0},
		{17, 2, 96, 138, 156, 16, SLOT, 0},
		{17, 3, 68, 134, 24, 24, SLOT, 0},
		{17, 4, 68, 162, 184, 52, SLOT, 0},

		// 18 gem list (background 1): marker 2 on the middle row, names 3-5, icons 6-8, arrows 9/10
		{18, 0, 60, 26, 200, 100, PANEL, 0},
		{18, 1, 60, 10, 200, 100, SLOT, 0},
		{18, 2, 66, 60, 176, 28, MARK, 0},
		{18, 3, 100, 36, 140, 16, SLOT, 0}, {18, 4, 100, 66, 140, 16, SLOT, 0}, {18, 5, 100, 96, 140, 16, SLOT, 0},
		{18, 6, 72, 32, 24, 24, SLOT, 0}, {18, 7, 72, 62, 24, 24, SLOT, 0}, {18, 8, 72, 92, 24, 24, SLOT, 0},
		{18, 9, 246, 30, 10, 8, UP, 0}, {18, 10, 246, 114, 10, 8, DOWN, 0},

		// 19 message box (background 7): message 6 then 1-3 on the next line, soft labels 4/5
		{19, 0, 40, 80, 240, 80, FRAME, 0},
		{19, 1, 48, 108, 70, 16, SLOT, 0},
		{19, 2, 118, 108, 70, 16, SLOT, 0},
		{19, 3, 188, 108, 84, 16, SLOT, 0},
		{19, 4, 48, 138, 80, 16, SLOT, 0},
		{19, 5, 192, 138, 80, 16, SLOT, 0},
		{19, 6, 48, 88, 224, 16, SLOT, 0},
		{19, 7, 40, 64, 240, 80, SLOT, 0},

		// 20 offer (background 1; the preview sprite sits at 160,120): description 3, "spend 5 gold on 7?" as 4-8, soft labels 9/10
		{20, 0, 30, 20, 260, 200, PANEL, 0},
		{20, 1, 30, 4, 260, 200, SLOT, 0},
		{20, 3, 38, 24, 244, 30, SLOT, 0},
		{20, 4, 38, 168, 56, 16, SLOT, 0},
		{20, 5, 94, 168, 56, 16, SLOT, 0},
		{20, 6, 150, 168, 32, 16, SLOT, 0},
		{20, 7, 182, 168, 86, 16, SLOT, 0},
		{20, 8, 268, 168, 14, 16, SLOT, 0},
		{20, 9, 38, 196, 60, 16, SLOT, 0},
		{20, 10, 222, 196, 60, 16, SLOT, 0},

		// 21 level-up (background 1): captions 2-6, old value 7+2r and new value 8+2r per row r
		{21, 0, 50, 40, 210, 156, FRAME, 0},
		{21, 1, 50, 24, 220, 170, SLOT, 0},
		{21, 2, 62, 66, 50, 18, SLOT, 5}, {21, 3, 62, 88, 50, 18, SLOT, 6}, {21, 4, 62, 110, 50, 18, SLOT, 7},
		{21, 5, 62, 132, 50, 18, SLOT, 10}, {21, 6, 62, 154, 50, 18, SLOT, 11},
		{21, 7, 114, 68, 50, 16, SLOT, 0}, {21, 8, 164, 68, 90, 16, SLOT, 0},
		{21, 9, 114, 90, 50, 16, SLOT, 0}, {21, 10, 164, 90, 90, 16, SLOT, 0},
		{21, 11, 114, 112, 50, 16, SLOT, 0}, {21, 12, 164, 112, 90, 16, SLOT, 0},
		{21, 13, 114, 134, 50, 16, SLOT, 0}, {21, 14, 164, 134, 90, 16, SLOT, 0},
		{21, 15, 114, 156, 50, 16, SLOT, 0}, {21, 16, 164, 156, 90, 16, SLOT, 0},
		{21, 17, 104, 44, 100, 18, SLOT, 27},

		// 22 "press 0" line under the level-up panel
		{22, 6, 60, 176, 200, 16, SLOT, 0},

		// 23 four-entry list: markers 3-6
		{23, 0, 60, 40, 200, 128, SLOT, 0},
		{23, 1, 60, 56, 200, 128, FRAME, 0},
		{23, 3, 66, 62, 188, 28, MARK, 0}, {23, 4, 66, 92, 188, 28, MARK, 0}, {23, 5, 66, 122, 188, 28, MARK, 0}, {23, 6, 66, 152, 188, 28, MARK, 0}
	};

	// [panel][item] = {x, y, w, h, kind, label, targetX, targetY, anchor}; null where the panel has no such item
	public static short[][][] panelItems = new short[24][][];

	static {
		// Rows may list items in any order. Each panel's array grows to its highest item index,
		// and the gaps stay null. If a panel/item pair repeats, the later row wins. Panel numbers
		// must be below 24.
		for (int k = 0; k < LAYOUT.length; k++) {
			short[] row = LAYOUT[k];
			short[][] items = panelItems[row[0]];
			if (items == null || items.length <= row[1]) {
				// Item 35 as the largest index so far gives 36 entries.
				short[][] grown = new short[row[1] + 1][];
				if (items != null) {
					System.arraycopy(items, 0, grown, 0, items.length);
				}
				panelItems[row[0]] = items = grown;
			}
			// Always 9 shorts. Rows of 8 values leave targetX, targetY and anchor at 0.
			items[row[1]] = new short[9];
			// An 8-value row copies 6 shorts and an 11-value row copies 9, so rows longer than 11
			// would overflow.
			System.arraycopy(row, 2, items[row[1]], 0, row.length - 2);
		}
	}

	/**
	 * Returns a copy, so changing it leaves the layout unchanged.
	 */
	public static final short[] getRect(int p, int i) {
		short[] e = panelItems[p][i];
		return new short[]{e[0], e[1], e[2], e[3]};
	}

	public static final short getX(int p, int i) {
		return panelItems[p][i][0];
	}

	public static final short getY(int p, int i) {
		return panelItems[p][i][1];
	}

	/**
	 * Writes into the shared layout table. The new position stays for every later draw of that
	 * element.
	 */
	public static final void setX(int p, int i, short x) {
		panelItems[p][i][0] = x;
	}

	public static final void setY(int p, int i, short y) {
		panelItems[p][i][1] = y;
	}

	public static final int getTargetX(int p, int i) {
		return panelItems[p][i][6];
	}

	public static final int getTargetY(int p, int i) {
		return panelItems[p][i][7];
	}

	// the element's text anchor
	public static final int getAnchor(int p, int i) {
		return panelItems[p][i][8];
	}

	/**
	 * Scrolling restarts only when the focus moves to another key. Setting the same key again
	 * keeps the position.
	 */
	public static final void setSelection(int key) {
		if (key != focusIndex) {
			focusIndex = key;
			scrollPos = 0;
		}
	}

	// draws a panel, frame or caption; markers and slots left to drawMarker / the caller
	public static final void drawItem(Graphics g, int p, int i) {
		short[] e = panelItems[p][i];
		// MARK, UP, DOWN and LOCK (kinds 3 and up) are left to drawMarker. Missing items draw
		// nothing.
		if (e == null || e[4] >= MARK) {
			return;
		}
		int x = e[0] - offsetX;
		int y = e[1] - offsetY;
		if (e[4] == PANEL) {
			g.setColor(0xE8DCC0);
			g.fillRect(x, y, e[2], e[3]);
		}
		if (e[4] != SLOT) {
			g.setColor(0x805830);
			// Width and height minus 1 keep the outline inside the w by h box.
			g.drawRect(x, y, e[2] - 1, e[3] - 1);
		}
		if (e[5] != 0) {
			// Centred vertically: with h 18 and a line height of 14, the caption starts 2 px below
			// the top.
			GameUtil.drawOutlinedText(g, LABELS[e[5]], x + e[2] / 2, y + (e[3] - Tables.lineHeight) / 2, Graphics.TOP | Graphics.HCENTER, 0xFFFFFF, 0);
		}
	}

	// draws a marker element moved by off {dx, dy} (null = none)
	public static final void drawMarker(Graphics g, int p, int i, short[] off) {
		// No null check. The element must exist in the layout.
		short[] e = panelItems[p][i];
		int x = e[0] - offsetX;
		int y = e[1] - offsetY;
		int w = e[2];
		int h = e[3];
		if (off != null) {
			x += off[0];
			y += off[1];
		}
		// Locks draw grey and every other marker yellow.
		g.setColor(e[4] == LOCK ? 0x808080 : 0xFFFF00);
		switch (e[4]) {
			case MARK:
				g.drawRect(x, y, w - 1, h - 1);
				// The second, inset rectangle makes the highlight 2 px thick inside the box.
				g.drawRect(x + 1, y + 1, w - 3, h - 3);
				break;
			case UP:
				g.fillTriangle(x, y + h, x + w / 2, y, x + w, y + h);
				break;
			case DOWN:
				g.fillTriangle(x, y, x + w / 2, y + h, x + w, y);
				break;
			case LOCK:
				g.drawRect(x, y, w - 1, h - 1);
				g.drawLine(x, y, x + w - 1, y + h - 1);
				g.drawLine(x + w - 1, y, x, y + h - 1);
				break;
		}
	}

	public static final void drawText(Graphics g, String s, int p, int i, int anchor, int color, int stroke, int key) {
		short[] e = panelItems[p][i];
		drawIn(g, s, e[0] - offsetX, e[1] - offsetY, e[2], e[3], anchor, color, stroke, key);
	}

	public static final void drawText(Graphics g, String s, Rect r, int color, int stroke, int key) {
		drawIn(g, s, r.x, r.y, r.w, r.h, Graphics.TOP | Graphics.LEFT, color, stroke, key);
	}

	// text placed by anchor in the box; a box of two lines or more wraps it, a one-line box clips it
	// from the left edge, and scrolls it when key is the focused one
	private static void drawIn(Graphics g, String s, int x, int y, int w, int h, int anchor, int color, int stroke, int key) {
		// Boxes two line heights or taller go to Dialog for wrapping, with the caller's anchor.
		// Such text never scrolls.
		if (h >= 2 * Tables.lineHeight) {
			Dialog.draw(g, s, 0, x, y, w, h, anchor, color, stroke);
			return;
		}
		int tx = (anchor & Graphics.HCENTER) != 0 ? x + w / 2 : (anchor & Graphics.RIGHT) != 0 ? x + w : x;
		// Only BOTTOM moves the point to the box's bottom edge. Every other vertical anchor uses
		// the top edge.
		int ty = (anchor & Graphics.BOTTOM) != 0 ? y + h : y;
		int textW = Tables.font.stringWidth(s);
		// Text wider than the box is redrawn left-anchored, keeping top or bottom. Its start then
		// sits at the box's left edge, whatever anchor was asked for.
		if (textW > w) {
			anchor = ((anchor & Graphics.BOTTOM) != 0 ? Graphics.BOTTOM : Graphics.TOP) | Graphics.LEFT;
			tx = x;
			if (key != -1 && key == focusIndex) {
				tx -= scrollPos;
				// Scrolls 2 px per draw. For text 150 px wide in a 100 px box, scrollPos runs 0 to
				// 150 and then jumps to -100, so the text re-enters from the right edge.
				scrollPos += 2;
				if (scrollPos > textW) {
					scrollPos = -w;
				}
			}
		}
		// One extra pixel above and below keeps the outline of the glyphs visible.
		g.setClip(x, y - 1, w, h + 2);
		GameUtil.drawOutlinedText(g, s, tx, ty, anchor, color, stroke);
		// Resets to the full 320x240 screen, not to the clip the caller had set.
		g.setClip(0, 0, 320, 240);
	}
}
