/*
 * Checks that consumables of one type merge into one stack and that a partial sale keeps the rest,
 * starting each test from a reset hero and an empty inventory.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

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
	public void consumablesStackAndASaleOfPartOfAStackLeavesTheRest() {
		Inventory.addItem(1, 1, 2);                  // 止血丸 x2 then x1 more: one stack
		Inventory.addItem(1, 1, 1);
		assertEquals(1, Inventory.items.size());
		// Two items at 60 each, sold at a fifth, return 24.
		assertEquals(60 * 2 / 5, Inventory.sellItem(1, 0, 2));
		assertEquals(1, Inventory.getItem(1, 0).count);
	}
}
