/*
 * Builds a headless MicroEmulator environment once per JVM and starts games that tests drive by
 * hand. `setUp` wires a no-UI display, J2SE input, display and fonts, in-memory record stores, a
 * 320x240 screen and a current `CMIDlet`. `startGame` runs `setUp` first, then wipes stores and
 * key state before starting, so each game begins with nothing saved. `tick` and `hold` call
 * `GameData.tick` directly, in place of a loop thread.
 */
package unnamed;

import java.io.InputStream;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceDisplayImpl;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import game.CMIDlet;

// Headless MIDP (Image, Graphics, Font, RecordStore) for tests, set up once per JVM.
public final class MidpTestHelper {
	/**
	 * Set only after every step succeeds, so a failed setup is retried in full on the next call.
	 */
	private static boolean ready;

	public static synchronized void setUp() throws Exception {
		if (ready) {
			return;
		}
		EmulatorContext ctx = new EmulatorContext() {
			DisplayComponent dc = new NoUiDisplayComponent();
			InputMethod im = new J2SEInputMethod();
			DeviceDisplay dd = new J2SEDeviceDisplay(this);
			FontManager fm = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return dc; }
			public InputMethod getDeviceInputMethod() { return im; }
			public DeviceDisplay getDeviceDisplay() { return dd; }
			public FontManager getDeviceFontManager() { return fm; }
			// Resolves names relative to this anonymous class.
			public InputStream getResourceAsStream(String n) { return getClass().getResourceAsStream(n); }
			public boolean platformRequest(String u) { return false; }
		};
		Common emulator = new Common(ctx);
		// `clearStores` casts the manager to `MemoryRecordStoreManager`, so it depends on this
		// choice.
		emulator.setRecordStoreManager(new MemoryRecordStoreManager());
		DeviceImpl device = DeviceImpl.create(ctx, MidpTestHelper.class.getClassLoader(), DeviceImpl.RESIZABLE_LOCATION, J2SEDevice.class);
		DeviceDisplayImpl d = (DeviceDisplayImpl) device.getDeviceDisplay();
		d.setDisplayRectangle(new Rectangle(0, 0, 320, 240));
		// The display and paint areas match the 320x240 images the tests create.
		d.setDisplayPaintable(new Rectangle(0, 0, 320, 240));
		emulator.setDevice(device);
		MIDletBridge.setCurrentMIDlet(new CMIDlet());
		ready = true;
	}

	// A new game (nothing saved) started as CMIDlet.startApp starts it, without the loop thread: tests tick it.
	public static GameData startGame() throws Exception {
		setUp();
		// Runs after `setUp`, so a save left by an earlier test never reaches `GameData.start`.
		clearStores();
		KeyInput.reset();
		GameData game = new GameData();
		// Both static fields refer to the one new game.
		CMIDlet.engine = CMIDlet.canvas = game;
		GameData.start();
		return game;
	}

	public static void tick(int n) {
		for (int i = 0; i < n; i++) {
			GameData.tick();
		}
	}

	// Holds a key for n ticks, then releases it.
	public static void hold(GameData game, int keyCode, int n) {
		game.keyPressed(keyCode);
		tick(n);
		game.keyReleased(keyCode);
		// The extra tick processes the release, so `hold(game, k, 3)` advances 4 ticks.
		GameData.tick();
	}

	// Empties the shared in-memory record stores.
	public static void clearStores() {
		((MemoryRecordStoreManager) MIDletBridge.getRecordStoreManager()).deleteStores();
	}
}
