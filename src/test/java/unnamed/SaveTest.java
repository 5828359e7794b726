package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

// The level-up save (behind the billing stand-in) and the continue at the next start.
public class SaveTest {
	private static void levelUp() {
		// State 4 is play. Setting exp to the exp needed makes the next tick raise the level.
		GameData.setState(4);
		GameData.hero.heroStats[35] = GameData.hero.heroStats[11];
		GameData.tick();
	}

	@Test
	public void aPaidLevelUpSavesAndTheNextStartContinuesIt() throws Exception {
		MidpTestHelper.startGame();
		GameData.enterStage(4, 900, 271, 1, false);   // on the 止血散 of level 4: picked up, gone from the level
		MidpTestHelper.tick(3);
		BattleScene hero = GameData.hero;
		Inventory.addItem(0, 1, 1);                   // 铁剑, equipped, a stone in its first socket, weapon level 1
		Inventory.equipItem(0);
		Item sword = Inventory.equipped[0];
		sword.slotOpen[0] = true;
		sword.merge(0, Item.create(1, 12));
		sword.addSouls(10);
		Inventory.addItem(0, 5, 1);                   // 双管枪 in the bag, weapon level 2
		Item gun = (Item) Inventory.bag.elementAt(0);
		gun.addSouls(10);
		gun.addSouls(20);
		Inventory.addItem(1, 0, 2);
		hero.gold = 1234;

		levelUp();
		// checkPayment is false, so the level-up does not save.
		assertFalse(SaveManager.hasSavedGame());      // unpaid: no save
		Payment.setPaid(true);
		// Captured before the paid level-up to compare after reloading.
		int level = hero.stats[19], x = hero.posX >> 8, swordAtk = sword.stats[4], gunAtk = gun.stats[4];
		levelUp();
		// paid is static and would leak into later tests.
		Payment.setPaid(false);
		assertTrue(SaveManager.hasSavedGame());

		// A second start reads the save as the next launch would.
		GameData.start();                             // the next launch
		hero = GameData.hero;
		assertEquals(4, GameData.currentLevel);
		assertEquals(x, hero.posX >> 8);
		assertEquals(level + 1, hero.stats[19]);      // saved just before the level-up, which the start applies again
		assertEquals(1234, hero.gold);
		assertEquals(-1, GameData.actorIndex[7]);     // the picked-up 止血散 stays picked up
		sword = Inventory.equipped[0];
		assertEquals(1, sword.typeId);
		assertEquals(1, sword.level);
		assertEquals(12, sword.gems[0].typeId);
		assertEquals(swordAtk, sword.stats[4]);
		assertEquals(1, Inventory.bag.size());
		gun = (Item) Inventory.bag.elementAt(0);
		assertEquals(5, gun.typeId);
		assertEquals(2, gun.level);
		assertEquals(gunAtk, gun.stats[4]);
		assertEquals(1, Inventory.items.size());
		// 2 added plus the 止血散 picked up on level 4 = 3 in one stack.
		assertEquals(3, ((Item) Inventory.items.elementAt(0)).count);
	}

	@Test
	public void withoutAUsableSaveTheGameStartsNew() throws Exception {
		MidpTestHelper.startGame();                   // no store at all
		assertFalse(SaveManager.hasSavedGame());
		// Slot 1 is never written, so it reads as false.
		assertFalse(SaveManager.loadRecord("EE_GAME", 1));
		assertEquals(0, GameData.currentLevel);
		SaveManager.deleteRecordStore("EE_CLEARGAME"); // a missing store: reported, not thrown

		assertTrue(SaveManager.saveRecord("EE_GAME", 2)); // only slot 2: slot 1 is the 1-byte filler
		assertTrue(SaveManager.hasSavedGame());
		assertFalse(SaveManager.loadRecord("EE_GAME", 1));
		// The save holds only slot 2, so start ignores the stage just entered and begins a new
		// game on level 0.
		GameData.enterStage(3, -1, -1, 1, false);
		GameData.start();
		assertEquals(0, GameData.currentLevel);

		// After a reset, no save is found.
		SaveManager.resetGameData();
		assertFalse(SaveManager.hasSavedGame());
	}
}
