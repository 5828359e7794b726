/*
 * Saves and restores game progress in MIDP record stores named EE_GAME, EE_CONFIG, EE_CLEARGAME
 * and EE_JOIN, using the record id given by slot. saveRecord serializes static state from
 * GameData, Inventory, Shape, Player, BattleScene, Mob and CombatUnit, and writeRecord stores the
 * bytes. loadRecord reads them back through readRecord, and deserializeState restores fields in
 * exactly the write order, so a field added to one must be added at the same point in the other.
 * The hero's position, stats and gold are loaded into savedHero, not into GameData.hero. Only
 * EE_GAME and EE_CLEARGAME carry data; EE_CONFIG and EE_JOIN produce empty records.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;

import javax.microedition.rms.RecordStore;

public final class SaveManager{
    /**
     * One 16-byte buffer per save slot. An EE_GAME save copies the first 16 serialized bytes into
     * saveSlots[slot - 1], so game slots are 1 or 2.
     */
    public static byte[][] saveSlots = new byte[2][16];
    /**
     * Receives the loaded position, stats, heroStats and gold; nothing here copies them into
     * GameData.hero.
     */
    public static BattleScene savedHero = new BattleScene();
    public static short currentSlot;
    public static Equipment[] otherQuickSlots = new Equipment[2];
    public static short otherSuitId;

    /**
     * The caller owns both streams. This method writes through dos and returns a snapshot of baos,
     * or null for an unknown store name.
     */
    private static byte[] serializeState(String recordStore, int slot, ByteArrayOutputStream baos, DataOutputStream dos) throws Exception {
        byte[] result = null;

        if (recordStore.equals("EE_GAME")) {
            System.out.println("-------write DB_NAME_GAME--------");
            dos.writeInt(GameData.currentLevel);

            // Hashtable enumeration order is unspecified, which does no harm because loading puts
            // each table back by its key.
            Enumeration keys = GameData.shortTables.keys();
            dos.writeShort(GameData.shortTables.size());

            while (keys.hasMoreElements()) {
                String s = (String) keys.nextElement();
                short[] arr = (short[]) GameData.shortTables.get(s);
                dos.writeUTF(s);
                GameUtil.writeShortArray(arr, dos);
            }

            GameUtil.writeShortArray(Shape.values, dos);
                GameUtil.writeShortArray(Shape.secondary, dos);

                int i;
                // The count is the array length, but only non-null slots write a level. Loading
                // skips the same null indices, so the set of null Player.slots must match between
                // save and load.
                dos.writeInt(Player.slots.length);

            for (i = 0; i < Player.slots.length; ++i) {
                if (Player.slots[i] != null) {
                    dos.writeShort(Player.slots[i].level);
                }
            }

            dos.writeInt(GameData.hero.posX);

            dos.writeInt(GameData.hero.posY);



            // pairTable and mapVisited carry no length prefix, so their lengths must be the same
            // at load time.
            for (i = 0; i < GameData.pairTable.length; ++i) {
                dos.writeInt(GameData.pairTable[i][0]);
                dos.writeInt(GameData.pairTable[i][1]);
            }

            for (i = 0; i < GameData.mapVisited.length; ++i) {
                dos.writeInt(GameData.mapVisited[i]);
            }

            Item item;
            // An empty slot is written as -1. Slot 0 also stores xp, then level, then four pairs
            // of an open flag and a gem id, with -1 for no gem.
            for (i = 0; i < Inventory.equipped.length; ++i) {
                if ((item = Inventory.equipped[i]) == null) {
                    dos.writeInt(-1);
                } else {
                    dos.writeInt(item.typeId);
                    if (i == 0) {
                        dos.writeInt(item.xp);
                        dos.writeInt(item.level);

                        for (int j = 0; j < 4; ++j) {
                            dos.writeBoolean(item.slotOpen[j]);
                            if (item.gems[j] == null) {
                                dos.writeInt(-1);
                            } else {
                                dos.writeInt(item.gems[j].typeId);
                            }
                        }
                    }
                }
            }

            // Bag entries whose equip slot is 0 store the four flag/gem pairs before xp and level.
            // This is the reverse of the equipped slot 0 order above.
            dos.writeInt(Inventory.bag.size());

            for (i = 0; i < Inventory.bag.size(); ++i) {
                item = (Item) Inventory.bag.elementAt(i);
                dos.writeInt(item.typeId);
                if (Inventory.getEquipSlot(item.typeId) == 0) {
                    for (int j = 0; j < 4; ++j) {
                        dos.writeBoolean(item.slotOpen[j]);
                        if (item.gems[j] == null) {
                            dos.writeInt(-1);
                        } else {
                            dos.writeInt(item.gems[j].typeId);
                        }
                    }

                    dos.writeInt(item.xp);
                    dos.writeInt(item.level);
                }
            }

            // Stackable items are stored as type id and count pairs.
            dos.writeInt(Inventory.items.size());

            for (i = 0; i < Inventory.items.size(); ++i) {
                item = (Item) Inventory.items.elementAt(i);
                dos.writeInt(item.typeId);
                dos.writeInt(item.count);
            }

            for (i = 0; i < GameData.hero.stats.length; ++i) {
                dos.writeShort(GameData.hero.stats[i]);
            }

            for (i = 0; i < GameData.hero.heroStats.length; ++i) {
                dos.writeInt(GameData.hero.heroStats[i]);
            }

            for (i = 0; i < Inventory.equipStats.length; ++i) {
                dos.writeInt(Inventory.equipStats[i]);
            }

            dos.writeInt(BattleScene.selectedSkill);
            dos.writeInt(BattleScene.petIndex);
            dos.writeInt(GameData.hero.gold);
            dos.writeBoolean(GameData.flagEnabled);
            dos.writeBoolean(BattleScene.stageCleared);
            dos.writeBoolean(BattleScene.lockedAction);

            for (i = 0; i < Mob.openedDoors.length; ++i) {
                dos.writeBoolean(Mob.openedDoors[i]);
            }

            dos.writeInt(Mob.warpCount);

            for (i = 0; i < 4; ++i) {
                dos.writeInt(Mob.bought[i]);
            }

            dos.writeBoolean(CombatUnit.stageOpen);
            dos.writeBoolean(GameData.boolFlag);
            dos.writeInt(Mob.lastZoneId);
            dos.writeInt(GameData.playerLevel);
            System.out.println("-------write rms end--------");
            result = baos.toByteArray();
            // Only the 16-byte header of the save is kept in memory as well.
            System.arraycopy(result, 0, saveSlots[slot - 1], 0, saveSlots[slot - 1].length);
        } else if (recordStore.equals("EE_CONFIG")) {
            result = baos.toByteArray();
        } else if (recordStore.equals("EE_CLEARGAME")) {
            // The clear-game record holds only the hero's gold.
            dos.writeInt(GameData.hero.gold);
            result = baos.toByteArray();
        } else if (recordStore.equals("EE_JOIN")) {
            result = baos.toByteArray();
        }

        return result;
    }

    /**
     * The return value is always true. Malformed or truncated data throws, and loadRecord catches
     * it.
     */
    private static boolean deserializeState(String recordStore, int slot, DataInputStream dis) throws Exception {
        if (recordStore.equals("EE_GAME")) {
            System.out.println("-------read DB_NAME_GAME--------");
            GameData.currentLevel = dis.readInt();

            // The map is cleared first so that tables missing from the save do not survive from
            // the current session.
            GameData.shortTables.clear();
            short tableCount = dis.readShort();

            int j;
            for (j = 0; j < tableCount; ++j) {
                String k = dis.readUTF();
                short[] table = GameUtil.readShortArray(dis);
                GameData.shortTables.put(k, table);
            }

            Shape.values = GameUtil.readShortArray(dis);
            Shape.secondary = GameUtil.readShortArray(dis);

            int itemCount = dis.readInt();

            for (j = 0; j < itemCount; ++j) {
                // itemCount comes from the save, so it must not exceed the current Player.slots
                // length.
                if (Player.slots[j] != null) {
                    Player.slots[j].level = dis.readShort();
                }
            }

            savedHero.posX = savedHero.posX = dis.readInt();
            savedHero.posY = savedHero.posY = dis.readInt();



            for (j = 0; j < GameData.pairTable.length; ++j) {
                GameData.pairTable[j][0] = dis.readInt();
                GameData.pairTable[j][1] = dis.readInt();
            }

            for (j = 0; j < GameData.mapVisited.length; ++j) {
                GameData.mapVisited[j] = dis.readInt();
            }

            Item item;
            for (j = 0; j < Inventory.equipped.length; ++j) {
                int equippedId = dis.readInt();
                if (equippedId != -1) {
                    // Equipment is rebuilt from its type id with category 0, the same category as
                    // bag entries.
                    item = Item.create(0, equippedId);
                    if (j == 0) {
                        item.xp = dis.readInt();
                        item.level = dis.readInt();
                        // stats[4] gains 5 per level on top of the value Item.create gives, so
                        // level 3 adds 15.
                        item.stats[4] += item.level * 5;

                        for (int slotIndex = 0; slotIndex < 4; ++slotIndex) {
                            item.slotOpen[slotIndex] = dis.readBoolean();
                            int slotItemId = dis.readInt();
                            if (slotItemId != -1) {
                                item.setSlot(slotIndex, Item.create(1, slotItemId));
                            }
                        }
                    }

                    Inventory.equipped[j] = item;
                }
            }

            itemCount = dis.readInt();

            for (j = 0; j < itemCount; ++j) {
                int itemId = dis.readInt();
                // This relies on each addItem call appending to bag, so that the new item sits at
                // index j. The bag must therefore be empty when loading starts.
                Inventory.addItem(0, itemId, 1);
                if (Inventory.getEquipSlot(itemId) == 0) {
                    item = (Item) Inventory.bag.elementAt(j);

                    for (int slotIndex = 0; slotIndex < 4; ++slotIndex) {
                        item.slotOpen[slotIndex] = dis.readBoolean();
                        int slotItemId = dis.readInt();
                        if (slotItemId != -1) {
                            item.setSlot(slotIndex, Item.create(1, slotItemId));
                        }
                    }

                    item.xp = dis.readInt();
                    item.level = dis.readInt();
                    item.stats[4] += item.level * 5;
                    Inventory.bag.setElementAt(item, j);
                }
            }

            itemCount = dis.readInt();

            for (j = 0; j < itemCount; ++j) {
                int itemId = dis.readInt();
                int count = dis.readInt();
                // Stackable items go back in under category 1 with their saved counts.
                Inventory.addItem(1, itemId, count);
            }

            for (j = 0; j < savedHero.stats.length; ++j) {
                savedHero.stats[j] = dis.readShort();
            }

            for (j = 0; j < savedHero.stats.length; ++j) {
                savedHero.heroStats[j] = dis.readInt();
            }

            for (j = 0; j < Inventory.equipStats.length; ++j) {
                Inventory.equipStats[j] = dis.readInt();
            }

            BattleScene.selectedSkill = dis.readInt();
            BattleScene.petIndex = dis.readInt();
            savedHero.gold = dis.readInt();
            GameData.flagEnabled = dis.readBoolean();
            BattleScene.stageCleared = dis.readBoolean();
            BattleScene.lockedAction = dis.readBoolean();

            for (j = 0; j < Mob.openedDoors.length; ++j) {
                Mob.openedDoors[j] = dis.readBoolean();
            }

            Mob.warpCount = dis.readInt();

            for (j = 0; j < 4; ++j) {
                Mob.bought[j] = dis.readInt();
            }

            CombatUnit.stageOpen = dis.readBoolean();
            GameData.boolFlag = dis.readBoolean();
            Mob.lastZoneId = dis.readInt();
            GameData.playerLevel = dis.readInt();
            System.out.println("-------read rms end--------");
        } else if (recordStore.equals("EE_CONFIG")) {
        }else if(recordStore.equals("EE_CLEARGAME")){
            savedHero.gold = dis.readInt();
        }else if(recordStore.equals("EE_JOIN")){
        }

        return true;
    }

    /**
     * Opening with create=false throws for a missing store, which returns false. Padding
     * placeholders count as records, so true does not prove that any slot holds a real save.
     */
    public static final boolean hasSavedGame() {
        try {
            RecordStore rs = RecordStore.openRecordStore("EE_GAME", false);
            if (rs != null && rs.getNumRecords() > 0) {
                rs.closeRecordStore();
                return true;
            }

            rs.closeRecordStore();
        } catch (Exception ex) {
        }

        return false;
    }

    /**
     * The outcome of writeRecord is not checked: true only means that serialization finished
     * without an exception.
     */
    public static final boolean saveRecord(String recordStore, int slot) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            byte[] data = serializeState(recordStore, slot, baos, dos);
            writeRecord(recordStore, slot, data);
            baos.close();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Record ids start at 1, so slot is used directly as the record id.
     */
    private static boolean writeRecord(String recordStore, int slot, byte[] data) {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStore, true);
            if (rs == null) {
                return false;
            }

            // pad the store with placeholder records until the slot exists
            while(rs.getNumRecords() < slot) {
                rs.addRecord(new byte[]{0}, 0, 1);
            }

            rs.setRecord(slot, data, 0, data.length);
            rs.closeRecordStore();
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false when no record exists or when deserialization throws, for example on a
     * one-byte placeholder record.
     */
    public static final boolean loadRecord(String recordStore, int slot) {
        try {
            byte[] data = readRecord(recordStore, slot);
            if (data == null) {
                return false;
            } else {
                DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
                deserializeState(recordStore, slot, dis);
                dis.close();
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Opening with create=true means a missing store is created empty, and then null is returned.
     * A slot beyond the record count also returns null.
     */
    private static byte[] readRecord(String recordStore, int slot) {
        try {
            RecordStore rs = RecordStore.openRecordStore(recordStore, true);
            if (rs == null || rs.getNumRecords() < slot) {
                if (rs != null) {
                    rs.closeRecordStore();
                }
                return null;
            } else {
                byte[] record = rs.getRecord(slot);
                rs.closeRecordStore();
                return record;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Only the progress stores are removed; EE_CONFIG and EE_JOIN are kept.
     */
    public static final void resetGameData() {
        try {
            deleteRecordStore("EE_GAME");
            deleteRecordStore("EE_CLEARGAME");
        } catch (Exception ex) {
        }

    }

    /**
     * Failures, including a store that does not exist, are only logged, so callers never see an
     * exception.
     */
    public static final void deleteRecordStore(String recordStore) {
        try {
            RecordStore.deleteRecordStore(recordStore);
        } catch (Exception ex) {
            System.out.println(">>deleteRMS()-> 删除记录集出错 或 没有找到记录dbName=" + recordStore);
        }

    }
}
