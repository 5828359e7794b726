package unnamed;

// Spawns a projectile or effect actor: a behaviour-4 Mob whose action is the effect type.
public final class Effects {
	public static short effectClass = 1;

	public static final void spawn(int x, int y, int type, int dir, int damage) {
		if (type < 0) {
			return;
		}
		GameData.linkClass = effectClass;
		PlayerState p = GameData.acquireActor(-1, true);
		if (p == null) {
			return;
		}
		p.classId = effectClass;
		p.animId = ActorTypes.classAnimIds[effectClass];
		p.animIndex = type;
		p.posX = x;
		p.posY = y;
		p.setFacing(dir);
		p.reset();
		p.stats[4] = (short) damage;
		p.setFlagBits(-2147483640);
	}
}
