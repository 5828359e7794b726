package unnamed;

// The tutorial's progress: the hero advances it as each move is first done.
public final class MessageBox {
	public static int stage;
}
