package unnamed;

// A skill (kind 2: a row of ItemTable.skillData) or an equip record (other kinds: a row of ItemTable.equipData).
public final class Equipment {
	public short kind;
	public int id;
	public short[] values;   // own copy of the table row; skills count invested points in [4]

	public static final Equipment create(short kind, int id) {
		Equipment e = new Equipment();
		e.kind = kind;
		e.id = id;
		// Only kind 2 reads the skill tables. Every other kind, including 0, reads equipData.
		short[] row = kind == 2 ? ItemTable.skillData[id] : ItemTable.equipData[id];
		// This is a private copy, so investing skill points in values[4] never alters the shared
		// table row.
		e.values = new short[row.length];
		System.arraycopy(row, 0, e.values, 0, row.length);
		return e;
	}

	public final int getId() {
		return id;
	}

	public final String getName() {
		return kind == 2 ? ItemTable.skillText[id][0] : ItemTable.equipText[id][0];
	}

	public final String getDescription() {
		return kind == 2 ? ItemTable.skillText[id][1] : ItemTable.equipText[id][1];
	}

	// Next level's skill id, -1 at the top level.
	public final int nextLevel() {
		// This reads the shared table, not values, so it ignores changes to this copy.
		return ItemTable.skillData[id][2];
	}

	// A column of the record; levelReq(2) is an equipment's required level.
	public final int levelReq(int i) {
		return values[i];
	}

	public final int getSlotType() {
		return values[3];
	}

	public final short getSubtype() {
		return values[4];
	}

	public final short[] getStatDeltas() {
		// The stats come from an Item of kind 0 with the same id. Each int is narrowed to short.
		int[] s = Item.create(0, id).stats;
		short[] d = new short[s.length];
		for (int i = 0; i < s.length; i++) {
			d[i] = (short) s[i];
		}
		return d;
	}

	// Weapon look, "major*1000+minor" suit frames.
	public final String getValueText() {
		return ItemTable.equipText[id][2];
	}

	// One record is one piece.
	public final short getCount() {
		return 1;
	}
}
