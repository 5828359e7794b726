package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import game.CMIDlet;

// The in-game menu driven by its keys through GameData, painted after every key.
public class GameMenuTest {
	private BattleScene hero;
	private Image screen;

	@Before
	public void setUp() throws Exception {
		MidpTestHelper.startGame();
		// Same 320 x 240 as the display rectangle MidpTestHelper sets.
		screen = Image.createImage(320, 240);
		// menuIndex is static and would otherwise carry over from the previous test.
		GameMenu.menuIndex = 0;
		hero = GameData.hero;
		// The shop test spends from this: 1000 - 2 * 100 = 800.
		hero.gold = 1000;
	}

	// U D L R = arrows, F = fire, [ ] = left / right soft key, 0 = key 0; each pressed for a frame, then released
	private void keys(String s) {
		for (int i = 0; i < s.length(); i++) {
			// Key code = -1 minus the index in "UDLRF[]": U -1, D -2, L -3, R -4, F -5, [ -6, ]
			// -7. '0' is 48.
			int code = s.charAt(i) == '0' ? 48 : -1 - "UDLRF[]".indexOf(s.charAt(i));
			CMIDlet.canvas.keyPressed(code);
			GameData.tick();
			// Painted after every tick as in play, so the menu is drawn between keys.
			CMIDlet.canvas.paint(screen.getGraphics());
			CMIDlet.canvas.keyReleased(code);
			GameData.tick();
			CMIDlet.canvas.paint(screen.getGraphics());
		}
	}

	@Test
	public void menuOpensAndTheShopBuysWithinTheGold() {
		keys("[");
		assertEquals(20, GameData.gameState);
		keys("0F");                                  // shop, first equipment: 木剑, 100
		keys("RF");                                  // two of them
		assertEquals(800, hero.gold);
		assertEquals(2, Inventory.bag.size());
		keys("]]]");                                 // message, shop, menu
		assertEquals(4, GameData.gameState);
	}

	@Test
	public void aTouchOnAMenuTabSelectsItAndASecondOpensIt() {
		keys("[");
		CMIDlet.canvas.pointerPressed(100, 220);     // the second tab's zone (the part of it on the screen)
		assertEquals(1, GameMenu.menuIndex);
		assertEquals(0, GameMenu.screenKind);
		CMIDlet.canvas.pointerPressed(100, 220);
		assertEquals(3, GameMenu.screenKind);
	}

	@Test
	public void theBagSellsAndTheEquipScreenEquips() {
		Inventory.addItem(1, 1, 2);                  // 止血丸 x2, 60 each
		keys("[RF" + "FDFRF");                       // bag; sell both
		// A sale pays a fifth of the price: 2 * 60 / 5 = 24, giving 1024.
		assertEquals(1000 + 2 * 60 / 5, hero.gold);
		assertEquals(0, Inventory.items.size());

		Inventory.addItem(0, 13, 1);                 // 皮甲: defence +8
		int def = hero.heroStats[5];
		keys("]LF" + "RR" + "FF");                   // equip screen, armour slot, equip
		assertEquals(13, Inventory.equipped[2].typeId);
		assertEquals(def + 8, hero.heroStats[5]);
	}

	@Test
	public void theGemScreenOpensASocketAndSetsAGem() {
		Inventory.addItem(0, 13, 1);
		keys("[RRF" + "F]");                         // nothing worn, no weapon to list: back leaves the armour in the bag
		assertNull(Inventory.equipped[2]);
		Inventory.addItem(0, 1, 1);                  // 铁剑, worn
		Inventory.equipItem(1);
		Inventory.addItem(1, 12, 1);                 // 碎赤炎石: socket 1, attack +5
		int atk = hero.heroStats[4];
		keys("F" + "FFF" + "FF" + "]]");             // weapon, open socket 1 for 500, gem list, set it, back
		assertEquals(500, hero.gold);
		assertEquals(1, Inventory.equipped[0].typeId);
		assertEquals(12, Inventory.equipped[0].gems[0].typeId);
		assertEquals(0, Inventory.items.size());
		assertEquals(atk + 5, hero.heroStats[4]);
	}

	@Test
	public void theMapTeleportsOnlyToExploredLevels() {
		Inventory.addItem(1, 11, 1);                 // 传送卷
		// mapVisited[0] flags level 3, the town. 0 keeps it locked on the map.
		GameData.mapVisited[0] = 0;
		keys("[RF" + "FF");                          // bag, use the scroll: the map
		keys("F");
		assertEquals(0, GameData.currentLevel);              // the town is not explored yet
		keys("]");
		GameData.mapVisited[0] = 1;
		keys("F");
		assertEquals(4, GameData.gameState);
		assertEquals(3, GameData.currentLevel);
		// Teleporting places the hero at the town's first entrance x.
		assertEquals(GameData.mapEntrances[0][0], hero.posX >> 8);
		assertEquals(0, Inventory.items.size());
	}

	@Test
	public void shortOfGoldOffersUnpaidBillingAndRewardsDoNotSell() {
		hero.gold = 50;
		keys("[0FF");                                // 木剑 for 100: buy gold?
		assertEquals("金钱不够，是否购买？", GameMenu.messageText);
		// Payment's stub enterLevel buys nothing, so neither gold nor the bag changes.
		keys("F");                                   // yes: the billing buys nothing
		assertEquals(50, hero.gold);
		assertEquals(0, Inventory.bag.size());

		Inventory.addItem(0, 45, 1);                 // 祖传护符, a reward
		keys("]RF" + "RFF" + "]");
		assertEquals(50, hero.gold);
		assertEquals(1, Inventory.bag.size());

		Inventory.addItem(0, 1, 1);                  // a socket for 500: buy gold? yes
		keys("]RF" + "FFF");
		// The socket offer shows its own message, different from the shop's.
		assertEquals("金钱不足，是否购买？", GameMenu.messageText);
		keys("F");
		assertEquals(50, hero.gold);
		// The socket stays shut after the declined billing.
		assertFalse(Inventory.getItem(0, 1).slotOpen[0]);
	}
}
