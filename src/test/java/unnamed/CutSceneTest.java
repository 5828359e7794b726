package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

// Level 4's second cut-scene, painted as it plays, and the tutorial stages the hero advances (touch and keys).
public class CutSceneTest {
	@Test
	public void theCutSceneRunsToItsEndAndHandsControlBack() throws Exception {
		GameData game = MidpTestHelper.startGame();
		Image screen = Image.createImage(320, 240);
		MessageBox.stage = 1;                         // the double jump not done yet
		MidpTestHelper.hold(game, 42, 1);             // * before the medicine step: it does not count then
		GameData.enterStage(4, 780, 271, 1, false);   // into the second director's area
		BattleScene hero = GameData.hero;
		int x = hero.posX, ticks = 0;
		boolean slow = false, letterbox = false;
		game.keyPressed(-4);                          // held right: ignored while the scene plays
		// The 400-tick cap makes a scene that never ends fail the asserts instead of hanging the
		// test.
		while (GameData.sceneKind == 1 && ticks++ < 400) {
			GameData.tick();
			game.paint(screen.getGraphics());
			// Collected over all ticks, because slow motion and the letterbox may be on for only
			// part of the scene.
			slow |= ScreenEffects.slowMotion;
			letterbox |= ScreenEffects.getEffects()[8] > 0;
		}
		assertEquals(-1, GameData.sceneKind);
		// 116 * 3 + 2 = 350 ticks, under the cap.
		assertEquals(116 * 3 + 2, ticks);             // the track's last key, then one tick to see it over
		assertEquals(x, hero.posX);
		assertTrue(slow && letterbox);
		assertFalse(ScreenEffects.slowMotion);
		assertEquals(0, ScreenEffects.getEffects()[8]);
		assertEquals(8, MessageBox.stage);            // five speech bubbles from stage 4 on: the medicine step
		assertEquals(-1, GameData.actorIndex[8]);     // the elder left at the end
		MidpTestHelper.hold(game, -4, 10);
		assertTrue(hero.posX > x);                    // control is back, and the scene does not start again
		assertEquals(-1, GameData.sceneKind);
	}

	private static void tapAbove(GameData game) {
		// Positions carry 8 fraction bits. >> 8 gives pixels, subtracting the camera gives screen
		// coordinates, and the tap lands 80 px above the hero.
		int x = (GameData.hero.posX >> 8) - Camera.cameraX, y = (GameData.hero.posY >> 8) - Camera.cameraY - 80;
		game.pointerPressed(x, y);
		// A tick between press and release lets the game see the touch held for one update.
		GameData.tick();
		game.pointerReleased(x, y);
		GameData.tick();
	}

	@Test
	public void tutorialStagesAdvanceAsTheHeroMoves() throws Exception {
		GameData game = MidpTestHelper.startGame();
		MidpTestHelper.tick(5);
		MessageBox.stage = 1;                         // jump, then jump again in the air: here by touch
		tapAbove(game);
		// Six ticks let the hero leave the ground, so the second tap counts as the jump in the
		// air.
		MidpTestHelper.tick(6);
		tapAbove(game);
		assertEquals(2, MessageBox.stage);
		MidpTestHelper.tick(60);
		MidpTestHelper.hold(game, 49, 1);             // diagonal jumps both ways
		MidpTestHelper.tick(40);
		MidpTestHelper.hold(game, 51, 1);
		assertEquals(3, MessageBox.stage);

		MessageBox.stage = 8;                         // medicine with key *
		// One consumable of type 0. The size check below expects it to be used up.
		Inventory.addItem(1, 0, 1);
		GameData.hero.hit(10);
		int hp = GameData.hero.heroStats[0];
		MidpTestHelper.hold(game, 42, 1);
		assertEquals(9, MessageBox.stage);
		assertTrue(GameData.hero.heroStats[0] > hp);
		assertEquals(0, Inventory.items.size());
		MidpTestHelper.hold(game, 42, 1);             // none left: it says so
		assertEquals("没有药品了", ((String[]) GameData.hero.messages.lastElement())[0]);

		Inventory.addItem(0, 37, 1);                  // # puts on the pet from the bag: 火鸟, attack +10
		int atk = GameData.hero.heroStats[4];
		MidpTestHelper.hold(game, 35, 1);
		assertEquals(37, Inventory.equipped[1].typeId);
		assertEquals(atk + 10, GameData.hero.heroStats[4]);
	}
}
