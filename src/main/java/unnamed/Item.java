package unnamed;

// One inventory entry: equipment (kind 0, a row of ItemTable.equipData) or consumable (kind 1, ItemTable.itemData).
public final class Item {
	/**
	 * Colour by tier (required level / 8). Required level 20 gives tier 2, the third colour; level
	 * 24 and above all use the last colour.
	 */
	private static final int[] COLORS = {0x6E0CAB, 0x00A000, 0x0050FF, 0xFF6000};

	public int typeId;
	public int kind;
	public int count;
	public int iconId;
	/**
	 * Set only for equipment (kind 0); stays 0 for consumables.
	 */
	public int slot;                       // equip slot (Inventory.getEquipSlot) of equipment
	public int[] stats = new int[14];      // indices = hero stat indices
	public boolean[] slotOpen = new boolean[4];
	public Item[] gems = new Item[4];
	public int xp;                         // weapon souls collected towards the next level
	public int level;                      // weapon level: +5 attack each

	public static final Item create(int kind, int id) {
		Item it = new Item();
		it.kind = kind;
		it.typeId = id;
		it.count = 1;
		short[] row;
		if (kind == 0) {
			row = ItemTable.equipData[id];
			it.slot = Inventory.getEquipSlot(id);
			it.stats[1] = row[5];
			it.stats[3] = row[6];
			it.stats[4] = row[7];
			it.stats[5] = row[8];
			it.stats[6] = row[9];
		} else {
			row = ItemTable.itemData[id];
			it.stats[0] = row[2];
			it.stats[2] = row[4];
			it.stats[4] = row[5];
			it.stats[5] = row[6];
		}
		it.iconId = row[0];
		return it;
	}

	// 0 name, 1 description, 2 weapon look digit (equipment). The table's own String, so == compares kinds.
	public final String getText(int i) {
		return kind == 0 ? ItemTable.equipText[typeId][i] : ItemTable.consumableText[typeId][i];
	}

	// Name colour of equipment by its required level.
	public final int getColor() {
		// Required level 15 gives tier 1. Integer division keeps every 8 levels in one colour.
		int tier = ItemTable.equipData[typeId][2] / 8;
		return COLORS[tier < COLORS.length ? tier : COLORS.length - 1];
	}

	// Puts a gem into an open, empty socket; true when the gem is used.
	public final boolean merge(int socket, Item gem) {
		if (!slotOpen[socket] || gems[socket] != null) {
			return false;
		}
		// A new item of the gem's type goes into the socket, not the object passed in. The caller
		// decides what happens to that gem.
		setSlot(socket, create(1, gem.typeId));
		return true;
	}

	/**
	 * Adds the gem's stats on top of the current ones. A gem already in the socket is overwritten
	 * without its stats being subtracted, so call removeGem first.
	 */
	public final void setSlot(int socket, Item gem) {
		gems[socket] = gem;
		for (int i = 0; i < 14; i++) {
			stats[i] += gem.stats[i];
		}
	}

	/**
	 * The socket must hold a gem, or this throws NullPointerException.
	 */
	public final void removeGem(int socket) {
		for (int i = 0; i < 14; i++) {
			stats[i] -= gems[socket].stats[i];
		}
		gems[socket] = null;
	}

	// Weapon souls: every (level+1)*10 raise the (equipped) weapon one level.
	public final void addSouls(int n) {
		xp += n;
		// Level 0 needs 10 souls and level 2 needs 30. Souls beyond the threshold are discarded,
		// so a call raises at most one level.
		if (xp >= (level + 1) * 10) {
			xp = 0;
			level++;
			stats[4] += 5;
			// The item's stats change first, then the equipment totals, then the hero's stats
			// built from them.
			Inventory.refreshEquipStats();
			GameData.hero.recalcStats();
		}
	}
}
