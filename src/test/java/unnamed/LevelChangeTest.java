/*
 * Checks level changes made through GameData.enterStage: the level that loads, where the hero
 * lands and where the camera sits, each level's weather and entry transition, and an animation
 * read from a stream that returns short reads.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class LevelChangeTest {
	@Test
	public void enterStageLoadsTheLevelAndPlacesTheHero() throws Exception {
		MidpTestHelper.startGame();
		GameData.enterStage(3, 440, 440, 0, false);          // where the town scroll leads
		MidpTestHelper.tick(2);
		BattleScene hero = GameData.hero;
		assertEquals(4, GameData.gameState);
		assertEquals(3, GameData.currentLevel);
		assertEquals(64, TileMapView.level.columns);         // the town's map
		assertEquals(1, GameData.mapVisited[0]);
		assertEquals(440, hero.posX >> 8);
		assertEquals(447, hero.posY >> 8);                   // dropped onto the floor below the point
		assertTrue(hero.onGround);
		// The 320 by 240 view must show x 440, and its bottom edge must be no lower than 480.
		assertTrue(Camera.cameraX <= 440 && 440 < Camera.cameraX + 320 && Camera.cameraY + 240 <= 480);
	}

	@Test
	public void eachLevelSwitchesOnItsOwnWeatherAndEntersWithAWipeOrAFade() throws Exception {
		GameData game = MidpTestHelper.startGame();
		Image screen = Image.createImage(320, 240);
		int[] weather = { 0, 5, 6, 15, 16 };                 // flowers, snow, rain, fireflies, ghost fires
		for (int level = 0; level < ActorTypes.levels.length; level++) {
			// Odd levels enter with the fade (effect 10) and even ones with the wipe (effect 2),
			// as the check below expects.
			GameData.enterStage(level, -1, -1, 1, level % 2 == 1);
			int[] on = ScreenEffects.getEffects();
			for (int i = 0; i < weather.length; i++) {
				// Only the weather effect that levelEffects names for this level may be on; every
				// other listed one must be off.
				assertEquals(weather[i] == GameData.levelEffects[level], on[weather[i]] > 0);
			}
			assertTrue(on[level % 2 == 1 ? 10 : 2] > 0);      // the fade, or the wipe
			for (int i = 0; i < 25; i++) {
				game.paint(screen.getGraphics());
			}
			assertEquals(0, on[2]);                          // the wipe is over
		}
	}

	@Test
	public void anAnimationReadsWholeFromAStreamThatGivesFewerBytesThanAsked() throws Exception {
		MidpTestHelper.startGame();
		DataInputStream in = new DataInputStream(new FilterInputStream(Animation.class.getResourceAsStream("/bin/animation.bin")) {
			// Each call gives at most three bytes, so load must keep reading until it has every
			// byte it asks for.
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 3));      // as an inflating jar stream may
			}
		});
		// After the short count n, skips 2 more bytes plus 4 for each of the n + 1 offsets; n = 9
		// skips 42.
		in.skipBytes(2 + 4 * (in.readShort() + 1));          // the frame count and the offsets: animation 0 follows
		Animation a = new Animation();
		a.load(in);
		// The stream-read copy must match Assets.animations[0] in each of the three arrays.
		Animation loaded = Assets.animations[0];
		assertArrayEquals(loaded.frameBoxes, a.frameBoxes);
		assertArrayEquals(loaded.attackBoxes, a.attackBoxes);
		assertArrayEquals(loaded.motions, a.motions);
	}
}
