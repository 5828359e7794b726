package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Level 0: the hero starts at x 40 on the floor (feet at y 271), a wall stands at x 160-191, spikes at x 800-847.
public class ExploreTest {
	@Test
	public void keysMoveAndJumpTheHeroAWallStopsItAndSpikesKillIt() throws Exception {
		GameData game = MidpTestHelper.startGame();
		BattleScene hero = GameData.hero;
		// Two ticks let the new game settle before the first key.
		MidpTestHelper.tick(2);

		MidpTestHelper.hold(game, -1, 8);                  // up: jump
		// Positions are fixed point with 8 fraction bits: 271 - 40 = 231, so the feet are at least
		// 40 px above the floor.
		assertTrue(hero.posY >> 8 < 271 - 40);
		game.keyPressed(-1);                                 // up again in the air: double jump
		MidpTestHelper.tick(10);
		assertTrue(hero.posY >> 8 < 271 - 80);
		game.keyReleased(-1);
		MidpTestHelper.tick(30);
		assertEquals(271, hero.posY >> 8);                   // landed
		assertEquals(0, hero.actionId);

		MidpTestHelper.hold(game, -4, 10);                 // right: walks
		assertTrue(hero.posX >> 8 > 40 + 30);
		MidpTestHelper.hold(game, -4, 40);                 // ...until the wall
		// The hero stops 8 px short of the wall's left edge: 160 - 8 = 152.
		assertEquals(160 - 8, hero.posX >> 8);
		assertTrue(hero.hitWall);

		// 816 << 8 puts the feet mid-spikes, inside 800-847.
		hero.posX = 816 << 8;                                // onto the spikes
		MidpTestHelper.tick(2);
		assertEquals(4, hero.actionId);                      // dying
		MidpTestHelper.tick(20);
		assertEquals(40, hero.posX >> 8);                    // a new game: back at the start
		assertEquals(0, hero.actionId);
	}
}
