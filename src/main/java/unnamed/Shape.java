package unnamed;

import java.util.Vector;

// The actors in play and the global counters the actors share; the script variables that are saved.
public final class Shape {
	public static Vector members = new Vector();
	public static boolean frozen;      // actors stay registered
	public static int lockCount;       // death animations running
	public static int activeEffects;   // knock-backs running
	public static short[] values = new short[32];     // script and quest variables
	public static short[] secondary = new short[32];

	public static final void register(PlayerState actor) {
		if (!members.contains(actor)) {
			members.addElement(actor);
		}
	}

	public static final void unregister(PlayerState actor) {
		members.removeElement(actor);
	}
}
