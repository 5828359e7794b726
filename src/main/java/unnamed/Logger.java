package unnamed;

// Debug and configuration switches; all off in play.
public final class Logger {
	public static boolean enabled;       // trace prints
	public static boolean debug;         // map loader trace
	public static boolean debugView;     // draw the tile types instead of the map
	public static boolean debugTiles;    // draw the tile type layer over the map
	public static boolean fixedFadeStep; // fades step +5 alpha a frame

	public static final void check(boolean ok, String message) {
		if (enabled && !ok) {
			System.out.println(message);
		}
	}
}
