package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
	@Test
	public void aNewGameStandsTheHeroOnTheFloorOfLevel0() throws Exception {
		MidpTestHelper.startGame();
		MidpTestHelper.tick(5);
		BattleScene hero = GameData.hero;
		int x = hero.posX >> 8, y = hero.posY >> 8;
		assertEquals(4, GameData.gameState);
		assertEquals(0, GameData.mode);
		assertEquals(0, hero.actionId);                                     // standing, not falling
		assertTrue(hero.onGround);
		assertEquals(0, TileMapView.level.getTileType(x >> 4, y >> 4));       // feet in the air cell
		assertEquals(10, TileMapView.level.getTileType(x >> 4, (y + 1) >> 4)); // right above a floor tile
	}
}
