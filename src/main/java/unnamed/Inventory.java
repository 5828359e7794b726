/*
 * Keeps the player's items in shared static lists. Category 0 items (equipment) go into bag, one
 * element each. Category 1 items stack by name in items, with a count. Equipping moves an item
 * from bag into one of five equipped slots, chosen from the equipment table row, and keeps
 * equipStats as the sum of the 14 stat values of the equipped items before asking the hero to
 * recalculate. The filter and collect methods rebuild bagMatches, stones or crystals and fill a
 * parallel index array, so a menu row maps back to a position in bag or items; those positions are
 * only valid until bag or items next change.
 */
package unnamed;

import java.util.Vector;

public final class Inventory {
   
   // 全部道具 (消耗品 + 石头等)
   public static Vector items = new Vector();  
   /**
    * Category 0 items, one element each and never stacked; equipItem and unequipItem move entries
    * between here and equipped.
    */
   public static Vector bag = new Vector();
   public static Vector crystals = new Vector();
   public static Vector pending = new Vector();
   
   // 装备槽
   public static Item[] equipped = {null, null, null, null, null};
   // 已装备物品的属性加成总和
   public static int[] equipStats = new int[14];
   /**
    * Shared result of filterBagBySlot and filterItemsByCategory, so each call replaces what the
    * other built.
    */
   public static Vector bagMatches = new Vector();
   /**
    * bagIndices[k] is the position in bag or items of the k-th entry in bagMatches; it holds at
    * most 100 matches.
    */
   public static int[] bagIndices = new int[100];
   public static int matchCount = 0;
   /**
    * Holds the slot field of the item most recently displaced by equipItem.
    */
   public static int lastSlot = -1;
   public static boolean flagged = false;
   /**
    * When false, useItem refuses the return scroll.
    */
   public static boolean canUse = true;

   public static Vector stones = new Vector();
   public static int[] stoneIndices = new int[100];
   public static int stoneCount = 0;

   public static int[] crystalIndices = new int[5];
   public static int crystalCount = 0;

   // --- 添加物品到背包，数量自动叠加 ---
   public static final void addItem(int category, int typeId, int count) {
      Item newItem = Item.create(category, typeId);
      newItem.count = count;
      // Category 0 never stacks, so each added piece of equipment becomes its own element.
      if (category == 0) {
         bag.addElement(newItem);
      }
      int i;
      Item existingItem;
      // Category 1 merges into the first entry whose name is the same String reference: adding 3
      // to an entry holding 2 leaves one entry with 5, and nothing new is appended.
      if (category == 1) {
         i = 0;
         while (i < items.size()) {
            existingItem = (Item)items.elementAt(i);
            if (existingItem.getText(0) == newItem.getText(0)) {
               existingItem.count += count;
               items.setElementAt(existingItem, i);
               return;
            }
            i++;
         }
         items.addElement(newItem);
      }
      if (GameData.currentLevel != 0 || newItem.typeId == 9) {
         newItem.getText(0).endsWith("\u77f3");
      }
   }

   // --- 从背包移除物品 ---
   public static final void removeItem(int category, int index, int amount) {
      // For category 0, index is a position in bag; for other categories it is a type id, and
      // matching entries in items are found by name.
      if (category == 0) {
         bag.removeElementAt(index);
         return;
      }
      Item newItem = Item.create(category, index);
      for (int i = 0; i < items.size(); i++) {
         Item existingItem = (Item)items.elementAt(i);
         if (existingItem.getText(0) == newItem.getText(0)) {
            existingItem.count -= amount;
            if (existingItem.count > 0) {
               items.setElementAt(existingItem, i);
            }
            else {
               items.removeElementAt(i);
            }
         }
      }
   }

   // --- 消耗物品 ---
   public static final void consumeItem(int category, int index, int amount) {
      // Unlike removeItem, index here is a position in bag or items, not a type id.
      if (category == 0) {
         bag.removeElementAt(index);
         return;
      }
      Item entry = getItem(category, index);
      entry.count -= amount;
      if (entry.count > 0) {
         // An entry whose count drops to zero or below is removed, which shifts every later
         // position in items down by one.
         items.setElementAt(entry, index);
         return;
      }
      items.removeElementAt(index);
   }

   // --- 出售物品，返回获得金币 ---
   public static final int sellItem(int category, int index, int amount) {
      int sellValue = 0;
      if (category == 0) {
         Item bagItem = (Item)bag.elementAt(index);
         short price = ItemTable.equipData[bagItem.typeId][1];
         bag.removeElementAt(index);
         // Equipment sells for a fifth of column 1 of its table row, with integer division, so a
         // price of 120 gives 24.
         return price / 5;
      }
      Item entry = (Item)items.elementAt(index);
      entry.count -= amount;
      if (entry.count == 0) {
         items.removeElementAt(index);
      }
      else {
         items.setElementAt(entry, index);
      }
      // The sale is based on the amount requested, so selling 3 of an item priced 30 gives 90 / 5
      // = 18.
      sellValue = ItemTable.itemData[entry.typeId][1] * amount;
      return sellValue / 5;
   }

   // --- 获取某个物品 ---
   public static final Item getItem(int category, int index) {
      Item item;
      if (category == 0) {
         item = (Item)bag.elementAt(index);
      }
      else {
         item = (Item)items.elementAt(index);
      }
      return item;
   }

   // --- 重新计算装备总加成 ---
   public static final void refreshEquipStats() {
      int i;
      // Rebuilds the total from scratch so that stale contributions cannot remain, for example
      // after mergeInto changes an item's stats.
      for (i = 0; i < equipStats.length; i++) {
         equipStats[i] = 0;
      }
      for (i = 0; i < equipped.length; i++) {
         if (equipped[i] != null) {
            for (int j = 0; j < equipped[i].stats.length; j++) {
               equipStats[j] += equipped[i].stats[j];
            }
         }
      }
   }

   // --- 根据装备类型判断装备槽位 ---
   public static final int getEquipSlot(int typeId) {
      // Maps column 3 of the equipment row to a slot: 0 to 0, 1 to 2, 2 to 4, 3 to 3, and any
      // other value to 1; a row holding 1 therefore equips into slot 2.
      short slotType = ItemTable.equipData[typeId][3];
      switch (slotType) {
         case 0:
            return 0;
         case 1:
            return 2;
         case 2:
            return 4;
         case 3:
            return 3;
         default:
            return 1;
      }
   }

   // --- 过滤背包中的装备 ---
   // slot=5表示全部, 0-4表示对应槽位
   public static final int filterBagBySlot(int slot) {
      bagMatches.removeAllElements();
      matchCount = 0;
      for (int i = 0; i < bag.size(); i++) {
         Item item = (Item)bag.elementAt(i);
         // For example, if bag positions 1 and 2 match, bagIndices becomes [1, 2] and the method
         // returns 2.
         if (getEquipSlot(item.typeId) == slot || slot == 5) {
            bagMatches.addElement(item);
            int matchIdx = matchCount;
            matchCount++;
            bagIndices[matchIdx] = i;
         }
      }
      return matchCount;
   }

   // --- 装备物品 ---
   // bagIndex: 背包中的位置, 返回 true
   public static final boolean equipItem(int bagIndex) {
      Item item = getItem(0, bagIndex);
      // Saved so that the value at index 0 survives recalcStats and is written back before
      // clampStats runs.
      int rawHp = GameData.hero.heroStats[0];
      // An item already in the target slot has its stats subtracted and is appended to bag.
      // Appending adds to the end, so bagIndex still points at the new item when it is removed
      // below.
      if (equipped[getEquipSlot(item.typeId)] != null) {
         lastSlot = equipped[getEquipSlot(item.typeId)].slot;
         for (int i = 0; i < 14; i++) {
            equipStats[i] = equipStats[i] - equipped[getEquipSlot(item.typeId)].stats[i];
         }
         bag.addElement(equipped[getEquipSlot(item.typeId)]);
         equipped[getEquipSlot(item.typeId)] = null;
      }
      equipped[getEquipSlot(item.typeId)] = item;
      bag.removeElementAt(bagIndex);

      for (int i = 0; i < 14; i++) {
         equipStats[i] = equipStats[i] + item.stats[i];
      }
      GameData.hero.recalcStats();
      GameData.hero.heroStats[0] = rawHp;
      GameData.hero.clampStats();
      String skillIndexStr;
      // Weapons in slot 0 whose equipment text column 2 is non-empty parse that text as a skill
      // index, set it as suit part 0 and make it the selected battle skill.
      if (getEquipSlot(item.typeId) == 0 && (skillIndexStr = ItemTable.equipText[item.typeId][2]) != null && skillIndexStr.length() > 0) {
         int skillIndex = Integer.parseInt(skillIndexStr);
         GameData.hero.setSuitPart(0, skillIndex, 0);
         BattleScene.selectedSkill = skillIndex;
      }
      if (getEquipSlot(item.typeId) == 1) {
         flagged = true;
         GameMenu.placeCursorXY(306, 13 - GameData.rowCount, lastSlot + 2);
         // For slot 1 items the pet index counts from type id 36, so type 38 gives pet 2.
         BattleScene.petIndex = item.typeId - 36;
      }
      return true;
   }

   // --- 卸下装备 ---
   public static final int unequipItem(int slot) {
      // The slot must be occupied. The return value is the item's new bag position, always the
      // last one.
      Item item = equipped[slot];
      for (int i = 0; i < 14; i++) {
         equipStats[i] = equipStats[i] - item.stats[i];
      }
      bag.addElement(item);
      equipped[slot] = null;
      return bag.size() - 1;
   }

   // --- 判断物品类别 ---
   // 1=名称以"石"结尾, 2=属性表第3项为1, 其余为0
   public static final int getItemCategory(int typeId) {
      Item item = Item.create(1, typeId);
      String name = item.getText(0);
      // The name suffix is tested before the table column, so a stone whose column 3 is 1 still
      // returns 1.
      if (name.endsWith("\u77f3")) {
         return 1;
      }
      if (ItemTable.itemData[item.typeId][3] == 1) {
         return 2;
      }
      return 0;
   }

   // --- 根据类别过滤 items ---
   public static final int filterItemsByCategory(int category) {
      bagMatches.removeAllElements();
      matchCount = 0;
      for (int i = 0; i < items.size(); i++) {
         Item item = (Item)items.elementAt(i);
         // The category is recomputed per entry, creating a temporary Item each time.
         if (getItemCategory(item.typeId) == category) {
            bagMatches.addElement(item);
            int matchIdx = matchCount;
            matchCount++;
            bagIndices[matchIdx] = i;
         }
      }
      return matchCount;
   }

   // --- 使用物品 ---
   // 使用成功时数量减一, 回城卷另有使用限制
   public static final void useItem(int index) {
      Item item = getItem(1, index);
      // The return scroll is checked by name. Camera.bounded is cleared before the level test, so
      // it is cleared even when levels 0 to 3 reject the scroll with a notice.
      if (item.getText(0).endsWith("\u56de\u57ce\u5377")) {
         if (!canUse || Mob.stageLocked) {
            return;
         }
         Camera.bounded = false;
         if (GameData.currentLevel <= 3) {
            GameMenu.unusableNotice = true;
            return;
         }
         item.count -= 1;
         if (item.count > 0) {
            items.setElementAt(item, index);
         }
         else {
            items.removeElementAt(index);
            // Removing a row shortens the menu list, so the scroll position steps back one row if
            // it can.
            if (GameMenu.scrollOffset > 0) {
               GameMenu.scrollOffset--;
            }
         }
         // The scroll puts the hero into stage 3 at position 440, 440.
         GameData.setState(4);
         GameData.enterStage(3, 440, 440, 0, false);
         return;
      }
      // Types 6 to 9 are pet food and cannot be used here; types 0 to 2 are refused when stats[0]
      // equals heroStats[1], and types 3 to 5 when heroStats[2] equals heroStats[3].
      if (item.typeId <= 9 && item.typeId >= 6) {
         GameData.hero.addMessage(0, "\u5582\u517b\u5ba0\u7269\u624d\u53ef\u4f7f\u7528\uff01", (byte)0);  // 只能喂养宠物使用
         return;
      }
      if (item.typeId <= 2 && item.typeId >= 0 && GameData.hero.stats[0] == GameData.hero.heroStats[1]) {
         GameData.hero.addMessage(0, "\u751f\u547d\u503c\u6ee1\u72b6\u6001\uff01", (byte)0);  // 生命值满状态！
         return;
      }
      if (item.typeId <= 5 && item.typeId >= 3 && GameData.hero.heroStats[2] == GameData.hero.heroStats[3]) {
         GameData.hero.addMessage(0, "\u9b54\u6cd5\u503c\u6ee1\u72b6\u6001\uff01", (byte)0);  // 魔法值满状态！
         return;
      }

      // Only stat columns 0 and 2 of the item apply, to both stat arrays, and clampStats then
      // bounds the totals.
      GameData.hero.stats[0] += item.stats[0];
      GameData.hero.stats[2] += item.stats[2];
      GameData.hero.heroStats[0] += item.stats[0];
      GameData.hero.heroStats[2] += item.stats[2];
      GameData.hero.clampStats();
      item.count -= 1;

      if (item.count > 0) {
         items.setElementAt(item, index);
      }
      else {
         items.removeElementAt(index);
         if (GameMenu.scrollOffset > 0) {
            GameMenu.scrollOffset--;
         }
      }
   }

   // --- 合并装备 (石头镶嵌) ---
   // 返回 true 如果合并成功
   public static final boolean mergeInto(int bagIndex, int slotIndex, Item stone) {
      Item equip = getItem(0, bagIndex);
      // merge reports whether the stone was taken; if it was not, nothing in the inventory
      // changes.
      boolean consumed = equip.merge(slotIndex, stone);
      if (!consumed) {
         return consumed;
      }
      bag.setElementAt(equip, bagIndex);

      // Every items entry with the stone's type loses one.
      for (int i = 0; i < items.size(); i++) {
         Item candidate = getItem(1, i);
         if (candidate.typeId == stone.typeId) {
            consumeItem(1, i, 1);
         }
      }
      // The merged item's stats may now differ, so the totals are rebuilt before the hero
      // recalculates.
      refreshEquipStats();
      GameData.hero.recalcStats();
      return true;
   }

   // --- 收集魔晶 ---
   public static final int collectMagicCrystals() {
      crystals.removeAllElements();
      crystalCount = 0;

      for (int i = 0; i < items.size(); i++) {
         Item item = getItem(1, i);
         String name = item.getText(0);
         // Only stacks with a positive count are listed; crystalIndices holds 5 positions.
         if (name.endsWith("\u9b54\u6676") && item.count > 0) {
            crystals.addElement(item);
            crystalIndices[crystalCount++] = i;
         }
         else if (name.endsWith("\u9b54\u6676") && item.count == 0) {
            for (int j = crystalCount; j < crystalIndices.length; j++) {
               crystalIndices[j] = 0;
            }
            // A stack at zero is deleted, and i steps back so the entry that moved into position i
            // is checked next.
            items.removeElementAt(i);
            i--;
         }
      }
      return crystalCount;
   }

   // --- 收集指定类型的石头 ---
   public static final int collectStones(int stoneKind) {
      stones.removeAllElements();
      stoneCount = 0;

      for (int i = 0; i < items.size(); i++) {
         Item item = getItem(1, i);
         String name = item.getText(0);
         // Column 7 of the item row decides which kind of stone an entry is, and only entries with
         // a matching value are listed.
         if (name.endsWith("\u77f3") && ItemTable.itemData[item.typeId][7] == stoneKind) {
            stones.addElement(item);
            int idx = stoneCount;
            stoneCount++;
            stoneIndices[idx] = i;
         }
      }
      return stoneCount;
   }

   // --- 清空所有装备和背包 ---
   public static final void clearAll() {
      // Empties the item lists and bagMatches, clears every equipped slot and zeroes the stat
      // totals; match counts and index arrays keep their values.
      items.removeAllElements();
      bag.removeAllElements();
      bagMatches.removeAllElements();
      stones.removeAllElements();
      for (int i = 0; i < equipped.length; i++) {
         equipped[i] = null;
      }
      for (int i = 0; i < equipStats.length; i++) {
         equipStats[i] = 0;
      }
   }
}
