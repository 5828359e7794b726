package unnamed;

// Saved per-slot levels (SaveManager writes one short per non-null slot). No slots are in use.
public final class Player {
	public static Player[] slots = new Player[0];

	public short level;
}
