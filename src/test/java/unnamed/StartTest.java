package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import game.CMIDlet;

public class StartTest {
	@Test
	public void aNewGameStandsTheHeroOnTheFloorOfLevel0() throws Exception {
		MidpTestHelper.setUp();
		MidpTestHelper.clearStores();
		KeyInput.reset();
		// With no engine, startApp builds a new one as at a first launch.
		CMIDlet.engine = null;
		MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).startApp();  // as the emulator starts it
		// Stops the loop thread, so only the test's ticks advance the game.
		GameData.running = false;                                           // the test ticks the loop itself
		// Gives startApp's thread time to finish and exit before the test ticks.
		Thread.sleep(200);
		GameData game = CMIDlet.canvas;
		MidpTestHelper.tick(5);
		BattleScene hero = GameData.hero;
		int x = hero.posX >> 8, y = hero.posY >> 8;
		assertEquals(4, GameData.gameState);
		assertEquals(0, GameData.currentLevel);
		assertEquals(0, hero.actionId);                                     // standing, not falling
		assertTrue(hero.onGround);
		// Tiles are 16 px: 271 >> 4 = 16 is air and 272 >> 4 = 17 the floor row.
		assertEquals(0, TileMapView.level.getTileType(x >> 4, y >> 4));       // feet in the air cell
		assertEquals(10, TileMapView.level.getTileType(x >> 4, (y + 1) >> 4)); // right above a floor tile
		Image screen = Image.createImage(320, 240);
		for (int i = 0; i < 25; i++) {
			game.paint(screen.getGraphics());                                 // past the opening wipe
		}
		int[] pixel = new int[1];
		// x 168 lies inside the wall's 160-191, taken to screen coordinates by subtracting the
		// camera.
		screen.getRGB(pixel, 0, 1, 168 - Camera.cameraX, 250 - Camera.cameraY, 1, 1);
		assertTrue((pixel[0] & 0xFFFFFF) != 0);                              // the low wall at x 160 is drawn
	}
}
