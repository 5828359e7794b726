package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelChangeTest {
	@Test
	public void enterStageLoadsTheLevelAndPlacesTheHero() throws Exception {
		MidpTestHelper.startGame();
		GameData.enterStage(3, 440, 440, 0, false);          // where the town scroll leads
		MidpTestHelper.tick(2);
		BattleScene hero = GameData.hero;
		assertEquals(4, GameData.gameState);
		assertEquals(3, GameData.mode);
		assertEquals(64, TileMapView.level.columns);         // the town's map
		assertEquals(1, GameData.mapVisited[0]);
		assertEquals(440, hero.posX >> 8);
		assertEquals(447, hero.posY >> 8);                   // dropped onto the floor below the point
		assertTrue(hero.onGround);
		assertTrue(Camera.cameraX <= 440 && 440 < Camera.cameraX + 320 && Camera.cameraY + 240 <= 480);

		GameData.enterStage(2, 88, 344, 1, true);            // where the 521 boss warps
		MidpTestHelper.tick(2);
		assertEquals(2, GameData.mode);
		assertEquals(88, hero.posX >> 8);
		assertEquals(351, hero.posY >> 8);
	}
}
