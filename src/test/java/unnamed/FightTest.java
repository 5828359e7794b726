package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// Level 1: the hero (attack 10, defence 5, 100 hp) shoots the slime at x 900 (placed actor 8, behaviour 100:
// hp 50, defence 19, 10 gold, level 2 = 2 exp).
public class FightTest {
	/**
	 * Walks the live list from headIndex through nextIndex until -1 and returns the first actor
	 * with a negative actorId and this classId, or null.
	 */
	private static PlayerState spawned(int classId) {
		for (int i = GameData.headIndex; i != -1; i = GameData.nextIndex[i]) {
			if (GameData.actors[i].actorId < 0 && GameData.actors[i].classId == classId) {
				return GameData.actors[i];
			}
		}
		return null;
	}

	@Test
	public void theHerosShotsKillASlimeAndItsLootIsCollected() throws Exception {
		GameData game = MidpTestHelper.startGame();
		BattleScene hero = GameData.hero;
		GameData.enterStage(1, 850, 335, 1, false);
		PlayerState slime = GameData.actors[GameData.actorIndex[8]];
		assertEquals(50, slime.stats[0]);
		int hp = 50;
		// At most ten shots. The loop ends early once the slime's index goes negative.
		for (int i = 0; i < 10 && GameData.actorIndex[8] >= 0; i++) {
			// Screen point = world pixel minus camera, 10 px up from the feet onto the body.
			int x = (hero.posX >> 8) - Camera.cameraX, y = (hero.posY >> 8) - Camera.cameraY - 10;
			game.pointerPressed(x, y);                        // a touch on the hero fires: the shot flies right and hits
			GameData.tick();
			game.pointerReleased(x, y);
			MidpTestHelper.tick(18);
			// Hp never rises between shots.
			assertTrue(slime.stats[0] <= hp);
			hp = slime.stats[0];
		}
		MidpTestHelper.tick(20);
		assertEquals(0, slime.stats[0]);
		assertEquals(-1, GameData.actorIndex[8]);            // died and was removed
		assertTrue(BattleScene.energy > 0);                  // each hit gains energy
		PlayerState gold = spawned(4);                        // its gold stays where it fell
		assertEquals(10, ((Mob) gold).goldAmount);
		assertEquals(2, hero.heroStats[35]);                 // the exp orb has flown to the hero
		hero.posX = gold.posX;
		MidpTestHelper.tick(2);
		assertEquals(10, hero.gold);
	}

	@Test
	public void aFightBeginsWhenTheHeroGetsThereAndEachHallBossFallsAlone() throws Exception {
		MidpTestHelper.startGame();
		BattleScene hero = GameData.hero;
		GameData.enterStage(1, 40, 335, 1, false);
		assertEquals(-1, GameData.actorIndex[8]);            // the slime at x 900 sleeps
		hero.posX = 800 << 8;
		MidpTestHelper.tick(40);
		assertTrue(GameData.actorIndex[8] >= 0);             // the view has reached it
		assertEquals(-1, GameData.actorIndex[23]);           // the siege boss at x 2950 still sleeps: no boss bar
		assertEquals(0, ScreenEffects.getEffects()[14]);

		GameData.enterStage(5, 560, 271, 1, false);          // the mini-boss (301) in its hall
		PlayerState boss = GameData.actors[GameData.actorIndex[7]];
		// With defence 0 a hit deals its full amount, so hit(stats[0]) takes all of the boss's hp.
		boss.stats[5] = 0;
		boss.hit(boss.stats[0]);
		// Up to 100 ticks for the death to play out.
		for (int i = 0; i < 100 && GameData.actorIndex[7] >= 0; i++) {
			GameData.tick();
		}
		assertFalse(GameData.stageActive);                   // its fall ends its stage, with its loot
		// The loot is either still on the floor or already walked over.
		assertTrue(spawned(4) != null || hero.gold >= 100);
		// Behaviours 105, 120, 301 and 506 count as bosses. No level may hold more than one.
		for (int level = 0; level < ActorTypes.levels.length; level++) {  // and it ends no other boss's
			int bosses = 0;
			for (int id = 0; id < ActorTypes.levels[level].length; id++) {
				int b = ActorTypes.behaviorIds[ActorTypes.levels[level][id][0]];
				bosses += b == 105 || b == 120 || b == 301 || b == 506 ? 1 : 0;
			}
			assertTrue(bosses <= 1);
		}
	}

	@Test
	public void enoughExpRaisesTheLevelAndShowsTheNewStats() throws Exception {
		GameData game = MidpTestHelper.startGame();
		BattleScene hero = GameData.hero;
		MidpTestHelper.tick(3);
		// heroStats[35] is exp and heroStats[11] the exp needed for the next level, which
		// SaveTest's levelUp copies across.
		hero.addExp(12);                                      // level 1 needs 12
		GameData.tick();
		assertEquals(2, hero.heroStats[19]);
		assertEquals(20, GameData.gameState);
		assertEquals(21, GameMenu.screenKind);
		assertEquals(100, GameMenu.statOld[0]);              // max hp 100 -> 121 (ItemTable.levelTable)
		assertEquals(121, GameMenu.statNew[0]);
		assertEquals(13, GameMenu.statNew[2]);               // attack 10 -> 13
		assertEquals(121, hero.heroStats[0]);
		assertEquals(27, hero.heroStats[11]);
		MidpTestHelper.hold(game, 48, 1);                    // key 0: back to play
		assertEquals(4, GameData.gameState);
	}

	@Test
	public void damageFollowsAttackAndDefenceCriticalsHitHarderAndHitsWaitForTheInvincibleTicks() throws Exception {
		MidpTestHelper.startGame();
		BattleScene hero = GameData.hero;
		GameData.enterStage(1, 850, 335, 1, false);
		PlayerState slime = GameData.actors[GameData.actorIndex[8]];
		BattleScene.lowHealth = false;
		hero.heroStats[6] = -1;                               // no critical
		slime.prepareHit(hero);
		assertTrue(slime.hit(slime.pendingHit[3]));
		// 10 * 230 / 100 = 23, * 15 = 345, / 19 = 18, so 50 - 18 = 32.
		assertEquals(50 - 10 * 230 / 100 * 15 / 19, slime.stats[0]);
		hero.heroStats[6] = 100;                              // always critical: attack * 150%
		assertTrue(slime.prepareHit(hero));
		slime.hit(slime.pendingHit[3]);
		// 15 * 230 / 100 = 34, * 15 = 510, / 19 = 26, so 32 - 26 = 6.
		assertEquals(32 - 15 * 230 / 100 * 15 / 19, slime.stats[0]);
		slime.stats[5] = 0;                                   // no defence: the damage as it comes
		slime.hit(3);
		assertEquals(6 - 3, slime.stats[0]);

		assertTrue(hero.hit(2));                              // the hero: attack 2 against defence 5
		// 2 * 230 / 100 = 4, * 15 = 60, / 5 = 12, so 100 - 12 = 88.
		assertEquals(100 - 2 * 230 / 100 * 15 / 5, hero.heroStats[0]);
		assertFalse(hero.hit(2));                             // 12 invincible ticks
		for (int i = 0; i < 12; i++) {
			hero.tickInvincible();
		}
		assertTrue(hero.hit(2));
		// A second 12 after the invincibility: 88 - 12 = 76.
		assertEquals(76, hero.heroStats[0]);
	}
}
