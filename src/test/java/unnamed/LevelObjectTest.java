package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The level objects of levels 0 and 3 (ActorTypes.levels), met through the keys and the loop.
public class LevelObjectTest {
	/**
	 * Key codes as in GameMenuTest.keys: fire -5, down -2, right -4.
	 */
	private static final int FIRE = -5, DOWN = -2, RIGHT = -4;

	private static PlayerState actor(int id) {
		// A negative index means the actor is not live.
		return GameData.actorIndex[id] < 0 ? null : GameData.actors[GameData.actorIndex[id]];
	}

	private static GameData at(int level, int x, int y) throws Exception {
		GameData game = MidpTestHelper.startGame();
		GameData.enterStage(level, x, y, 1, false);
		// The hero is pinned to the exact point after the stage entry, in fixed point.
		GameData.hero.posX = x << 8;
		GameData.hero.posY = y << 8;
		MidpTestHelper.tick(2);
		return game;
	}

	@Test
	public void walkingOverPickupsGivesGoldTheBagAndExp() throws Exception {
		GameData game = at(0, 1020, 271);                  // gold 50 at 1056, a 铁剑 at 1096, an exp orb (5) at 1136
		BattleScene hero = GameData.hero;
		MidpTestHelper.hold(game, RIGHT, 30);
		MidpTestHelper.tick(10);
		assertEquals(50, hero.gold);
		assertEquals(1, Inventory.bag.size());
		assertEquals(1, ((Item) Inventory.bag.elementAt(0)).typeId);
		assertEquals(5, hero.heroStats[35]);
		// A taken pickup leaves no live actor, and none returns while this game lasts.
		assertEquals(-1, GameData.actorIndex[9]);            // taken: gone for this game
		// limits[2] is the zone's right edge. The view's right edge never passes it.
		assertEquals(1280, Camera.limits[2]);                // the camera zone of x 0-1279 holds the camera
		assertTrue(Camera.cameraX + 320 <= 1280);
	}

	@Test
	public void theDoorNeedsTheKeyWhichOpensItAndIsUsedUp() throws Exception {
		GameData game = at(0, 1290, 271);                  // the door stands at 1320 under a wall
		BattleScene hero = GameData.hero;
		MidpTestHelper.hold(game, RIGHT, 15);
		assertTrue((hero.posX >> 8) < 1312);                 // it stops the hero
		// limits[0] is the left edge: crossing x 1280 switches the camera to the next zone.
		assertEquals(1280, Camera.limits[0]);                // in the next camera zone
		MidpTestHelper.hold(game, FIRE, 1);
		assertEquals(0, actor(13).actionId);                 // no key: still shut

		Inventory.addItem(1, 41, 1);                         // 驴头钥匙
		MidpTestHelper.hold(game, FIRE, 1);
		assertEquals(0, Inventory.items.size());
		// openedDoors is static and outlives the stage. Only a new game clears it.
		assertTrue(Mob.openedDoors[0]);
		MidpTestHelper.tick(10);
		MidpTestHelper.hold(game, RIGHT, 15);
		assertTrue((hero.posX >> 8) > 1340);

		at(0, 40, 271);                                      // a new game shuts it again
		assertFalse(Mob.openedDoors[0]);
	}

	@Test
	public void theMovingPlatformCarriesTheHeroAndTheSpringThrowsIt() throws Exception {
		at(3, 696, 230);                                     // dropped onto the platform (696,256), which goes left
		BattleScene hero = GameData.hero;
		PlayerState platform = actor(16);
		MidpTestHelper.tick(60);
		assertSame(platform, hero.linkedActor);
		assertTrue((platform.posX >> 8) < 640);
		assertTrue(Math.abs(hero.posX - platform.posX) >> 8 <= 4);
		// The hero's feet sit 8 px above the platform's origin.
		assertEquals((platform.posY >> 8) - 8, hero.posY >> 8); // standing on its top

		hero.posX = 496 << 8;                                // onto the spring on the left ledge
		hero.posY = 230 << 8;
		MidpTestHelper.tick(8);
		// The spring throws the hero up and to the left.
		assertTrue(hero.velY < 0 && hero.velX < 0 && (hero.posY >> 8) < 230);
	}

	@Test
	public void theJarDropsTheLeverTimesTheBridgeAndTheWarpMenuChangesLevel() throws Exception {
		GameData game = at(0, 1180, 271);                  // the jar at 1200: 30 gold and the key
		MidpTestHelper.hold(game, FIRE, 1);
		MidpTestHelper.tick(20);
		assertEquals(-1, GameData.actorIndex[12]);
		int gold = 0, key = 0;
		for (int i = GameData.headIndex; i != -1; i = GameData.nextIndex[i]) {
			// The jar's drops are the live actors with a negative actorId.
			if (GameData.actors[i].actorId < 0 && GameData.actors[i] instanceof Mob) {
				Mob m = (Mob) GameData.actors[i];
				gold += m.classId == 4 ? m.goldAmount : 0;
				key += m.classId == 3 && m.itemVariant == 41 ? 1 : 0;
			}
		}
		// Gold counts whether it lies on the floor or the hero has already walked over it.
		assertEquals(30, gold + GameData.hero.gold);          // on the floor or already taken
		assertEquals(1, key + Inventory.items.size());

		GameData.enterStage(0, 1390, 271, 1, false);         // the lever lowers the bridge for 6 s
		MidpTestHelper.tick(2);
		MidpTestHelper.hold(game, FIRE, 1);
		MidpTestHelper.tick(10);
		// animIndex 2 is the lowered bridge. After 120 more ticks both bridge and lever are back
		// at 0.
		assertEquals(2, actor(15).animIndex);
		MidpTestHelper.tick(120);
		assertEquals(0, actor(15).animIndex);
		assertEquals(0, actor(14).animIndex);

		GameData.enterStage(0, 2472, 271, 1, false);         // the portal: its menu lists the levels
		// Mob.menuIndex is static, so it is reset to the list's first entry.
		Mob.menuIndex = 0;
		MidpTestHelper.tick(2);
		MidpTestHelper.hold(game, FIRE, 1);
		assertEquals(1, actor(25).actionId);
		// Two steps down from the first entry select level 2.
		MidpTestHelper.hold(game, DOWN, 1);
		MidpTestHelper.hold(game, DOWN, 1);
		MidpTestHelper.hold(game, -6, 1);                    // F1, the left soft key under "进入", enters
		MidpTestHelper.tick(1);
		assertEquals(2, GameData.currentLevel);
		assertNotNull(GameData.hero.sprite);
	}

	@Test
	public void anActorDestroyedAsItWakesIsNotUpdatedAgain() throws Exception {
		at(3, 64, 447);
		// Allocated far outside the view, so the next tick removes it before any update moves it.
		PlayerState hazard = GameData.allocActor(13);        // the falling hazard far off the view: gone at once
		int x = hazard.posX;
		GameData.tick();
		assertEquals(x, hazard.posX);
		assertEquals(-1, GameData.actorIndex[13]);
	}
}
