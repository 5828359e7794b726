package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameData;

// The MIDlet: puts the game Canvas on the display and starts its loop.
public class CMIDlet extends MIDlet {
	public static GameData engine;
	public static GameData canvas;

	protected void startApp() {
		if (engine == null) {
			engine = canvas = new GameData();
			GameData.start();
			engine.startThread();
		}
		Display.getDisplay(this).setCurrent(engine);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		GameData.running = false;
	}
}
