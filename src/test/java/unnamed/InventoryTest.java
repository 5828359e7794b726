package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;

public class InventoryTest {
	@Before
	public void setUp() throws Exception {
		MidpTestHelper.setUp();
		GameData.hero = new BattleScene();
		GameData.hero.resetGame();
		Inventory.clearAll();
	}

	@Test
	public void equippingFromTheBagChangesStatsAndSellingPaysAFifth() {
		BattleScene hero = GameData.hero;
		int maxHp = hero.heroStats[1];
		int def = hero.heroStats[5];
		Inventory.addItem(0, 13, 1);                 // 皮甲: max HP +50, defence +8
		Inventory.equipItem(0);
		assertEquals(13, Inventory.equipped[Inventory.getEquipSlot(13)].typeId);
		assertEquals(0, Inventory.bag.size());
		assertEquals(maxHp + 50, hero.heroStats[1]);
		assertEquals(def + 8, hero.heroStats[5]);

		Inventory.addItem(0, 12, 1);                 // 布衣, price 80
		assertEquals(80 / 5, Inventory.sellItem(0, 0, 1));
		assertEquals(0, Inventory.bag.size());

		Inventory.addItem(1, 1, 2);                  // 止血丸 x2 then x1 more: one stack
		Inventory.addItem(1, 1, 1);
		assertEquals(1, Inventory.items.size());
		assertSame(Item.create(1, 1).getText(0), Inventory.getItem(1, 0).getText(0));
		assertEquals(60 * 2 / 5, Inventory.sellItem(1, 0, 2));
		assertEquals(1, Inventory.getItem(1, 0).count);
	}
}
