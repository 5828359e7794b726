/*
 * Runs the player hero: each update that the base class lets through reads keys, drives an action
 * state machine (idle, run, jump, attack, skill, hurt, landing, suit change, death, free movement)
 * and moves the actor. paint draws the sprite with per-suit part overrides from suitInfo, plus
 * ghost trails and one-shot effects. Equipment and skill objects live in string-keyed maps;
 * equipping adds each item's stat deltas to stats, and recalcStats derives heroStats from stats
 * plus Inventory.equipStats. Much of the state is static and shared across ticks and instances:
 * energy, petIndex, attackState, the summoned actor, tutorial triggers and suitInfo.
 */
package unnamed;

import game.CMIDlet;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

public final class BattleScene extends PlayerState implements ActionCodes {
    public GameData engine;
    /**
     * Derived stats rebuilt by recalcStats from stats plus equipment bonuses; index 0 is current
     * HP, compared with the maximum at index 1, and on level-up index 2 is refilled from index 3.
     */
    public int[] heroStats = new int[40];
    public int gold;
    public static boolean isAttacking;
    public static boolean oneHitKill;
    /**
     * Pool spent by the special attack and skill keys at energyCost per use; those spends never
     * leave it below zero.
     */
    public static int energy;
    public static boolean energyEnabled;
    public static int energyCost;
    private static boolean itemUsed;
    private static boolean itemReady;
    public static boolean lockedAction;
    public static boolean stageCleared;
    public static boolean lowHealth;
    public static boolean inTransition;
    private boolean jumped;
    private boolean jumpedRight;
    private boolean jumpedLeft;
    /**
     * One-shot animation drawn at the hero by drawEffect and disposed once it ends.
     */
    private static Menu effect;
    public static int extraLives;
    public static boolean castReady;
    /**
     * Actor spawned at the screen centre for a skill and for some special attacks; it stays
     * disabled until updateIdle, updateAttack or updateSkill re-enables it and drops this
     * reference.
     */
    public static PlayerState summon;
    public static int selectedSkill;
    /**
     * Selected companion, cycled by key 2048 through 0..petCount; it picks special-attack
     * animation 25 + petIndex and the status effect updateTargeting applies.
     */
    public static int petIndex;
    /**
     * 1 for the aimed shot, 2 for the special attack; updateAttack uses it to choose between
     * spawning a projectile and melee targeting.
     */
    public static int attackState;
    /**
     * Result of findAimDirection, 0 to 6, added to animation 18.
     */
    public static int aimDirection;
    public static int petCount;
    private static boolean airJumpUsed;
    private static boolean airJumped;
    /**
     * Reference height for the fall distance that handleAction compares in the landing case.
     */
    public int lastY;
    /**
     * Fall height, in 16-pixel tiles, beyond which a landing plays the hard animation.
     */
    public static byte hardFallTiles;
    public static final int[][] weightTable;
    public static boolean deathAnimDone;
    public Menu overlayEffect;
    public boolean overlayVisible;
    /**
     * Keyed by the decimal string of an item id, matching the lookups in equipItem and switchSuit.
     */
    public Hashtable equipMap = new Hashtable();
    public Hashtable skillMap = new Hashtable();
    /**
     * Two quick slots for the current suit; switchSuit trades the whole array with SaveManager's
     * set for the other suit.
     */
    public Equipment[] quickSlots = new Equipment[2];
    /**
     * Copy of the sprite's frame state whose entries each pack a major value in the high byte and
     * a minor in the low byte; every hero and ghost draw receives it.
     */
    public static short[] suitInfo;
    /**
     * Two trailing copies of the hero, slot 0 the older, used only while ghostEnabled.
     */
    public static Menu[] ghostSprites;
    public static boolean ghostEnabled;
    public Menu newestGhost;
    public int frameTick;

    /**
     * Copies all 40 base stats into heroStats, keeping heroStats[35] across the copy, then adds
     * equipment bonuses. Bonuses 1 and 3 are added before clampStats and 4 to 8 after it, so the
     * later ones are not clamped except index 6, capped at 100: a base of 80 plus a bonus of 30
     * gives 100. The bonus at index 3 is added to both index 3 and index 2.
     */
    public final void recalcStats() {
        int savedSlot = this.heroStats[35];
        for (int i = 0; i < 40; ++i) {
            this.heroStats[i] = this.stats[i];
        }
        this.heroStats[1] += Inventory.equipStats[1];
        this.heroStats[3] += Inventory.equipStats[3];
        this.heroStats[2] += Inventory.equipStats[3];
        this.heroStats[35] = savedSlot;
        this.clampStats();
        this.heroStats[4] += Inventory.equipStats[4];
        this.heroStats[5] += Inventory.equipStats[5];
        this.heroStats[6] += Inventory.equipStats[6];
        if (this.heroStats[6] >= 100) {
            this.heroStats[6] = 100;
        }
        this.heroStats[7] += Inventory.equipStats[7];
        this.heroStats[8] += Inventory.equipStats[8];
    }

    /**
     * Starts with linkedId 16754688, the value paint toggles against, and caches the engine that
     * handleTouch sends keys to.
     */
    public BattleScene() {
        this.linkedId = 16754688;
        this.engine = CMIDlet.engine;
    }

    /**
     * After the base reset, sets collision bits 0x1000001, drops the hero to the ground, enters
     * idle and rebuilds the ghosts; the overlay effect is dropped so renderOverlay creates a new
     * one when needed.
     */
    public final void reset() {
        super.reset();
        this.collisionFlags |= 0x1000001;
        this.dropToGround();
        this.handleAction(0, -1, true);
        this.initGhosts();
        this.overlayEffect = null;
    }

    /**
     * Returns the hero to a new game: empties both maps, zeroes stats, marks slots 20, 21, 22, 24
     * and 27 empty with -1, sets level 1, clears energy, gold and messages, selects suit 0 and
     * fills both quick slots from row 0 of ItemTable.suitItems. heroStats is zeroed before
     * recalcStats so the preserved index 35 starts at 0.
     */
    public final void resetGame() {
        this.equipMap.clear();
        this.skillMap.clear();
        this.quickSlots = new Equipment[2];
        for (int i = 0; i < this.stats.length; ++i) {
            this.stats[i] = 0;
        }
        this.stats[21] = -1;
        this.stats[22] = -1;
        this.stats[20] = -1;
        this.stats[24] = -1;
        this.stats[27] = -1;
        this.stats[31] = 1;
        this.stats[33] = 1;
        this.stats[34] = 0;
        this.setLevel(1);
        BattleScene.energy = 0;
        this.gold = 0;
        messages.removeAllElements();
        this.stats[37] = 0;
        this.animId = 0;
        this.quickSlots[0] = Equipment.create((short) 2, ItemTable.suitItems[0][3]);
        this.quickSlots[1] = Equipment.create((short) 2, ItemTable.suitItems[0][5]);
        for (int i = 0; i < this.heroStats.length; ++i) {
            this.heroStats[i] = 0;
        }
        this.recalcStats();
    }

    /**
     * Rebuilds the sprite from animation index at the hero's pixel position (fixed point shifted
     * right 8), takes a fresh suitInfo copy from it, enters idle, writes part 0 from selectedSkill
     * and rebuilds the ghosts. setSuitPart must follow the copy, since it writes into that new
     * array.
     */
    public final void loadMap(int index) {
        this.animId = index;
        this.sprite = new Menu(Assets.animations[this.animId], this.posX >> 8, this.posY >> 8);
        BattleScene.suitInfo = this.sprite.frames.copyState();
        this.handleAction(0, -1, true);
        this.setSuitPart(0, BattleScene.selectedSkill, 0);
        this.initGhosts();
    }

    /**
     * With animate, enters action 14 and plays actions[9][0] for suit 0 or actions[15][0]
     * otherwise; updateSuitChange finishes the sequence. When suit differs from stats[37], the
     * current weapon's deltas are removed, the other suit's weapon is equipped, the two weapon ids
     * swap with SaveManager.otherSuitId and the quick-slot arrays swap. The last equip of
     * stats[20] first unequips that same id inside equipItem when the item sits in slot 20, so its
     * deltas are not counted twice.
     */
    public final void switchSuit(int suit, boolean animate) {
        if (suit == 0) {
            this.animId = 0;
        }
        this.sprite = new Menu(Assets.animations[this.animId], this.posX >> 8, this.posY >> 8);
        BattleScene.suitInfo = this.sprite.frames.copyState();
        if (animate) {
            this.handleAction(14, -1, false);
            if (suit == 0) {
                this.playAnimation(actions[9][0]);
            } else {
                this.playAnimation(actions[15][0]);
            }
        } else {
            this.handleAction(0, -1, true);
        }
        if (this.stats[37] != suit) {
            this.stats[37] = (short) suit;
            short weaponId = this.stats[20];
            this.unequipByItem((Equipment) this.equipMap.get(weaponId + ""));
            this.equipByItem((Equipment) this.equipMap.get(SaveManager.otherSuitId + ""));
            this.stats[20] = SaveManager.otherSuitId;
            SaveManager.otherSuitId = weaponId;
            // the other suit keeps its own quick slots
            Equipment[] slots = this.quickSlots;
            this.quickSlots = SaveManager.otherQuickSlots;
            SaveManager.otherQuickSlots = slots;
        }
        this.equipByItem((Equipment) this.equipMap.get(this.stats[20] + ""));
    }

    /**
     * Shares, not copies, the maps, quick slots and both stat arrays of other, so later changes
     * through either instance show in both; gold is copied by value.
     */
    public final void copyFrom(BattleScene other) {
        this.equipMap = other.equipMap;
        this.skillMap = other.skillMap;
        this.quickSlots = other.quickSlots;
        this.stats = other.stats;
        this.heroStats = other.heroStats;
        this.gold = other.gold;
        BattleScene.petIndex = BattleScene.petIndex;
        BattleScene.selectedSkill = BattleScene.selectedSkill;
    }

    /**
     * Calls the base, then sets collision bit 0 only for actions 0, 1 and 2 while no actor is
     * linked, clearing it otherwise; camera flags return to 1293 on every call, and the result is
     * always true.
     */
    public final boolean setAction(int action) {
        super.setAction(action);
        if ((action == 1 || action == 0 || action == 2) && this.linkedActor == null) {
            this.collisionFlags |= 1;
        } else {
            this.collisionFlags &= 0xFFFFFFFE;
        }
        this.defaultCameraFlags = 1293;
        return true;
    }

    /**
     * Enters action and, when animate is set, plays that action's animation; actions 14, 18, 19
     * and 20 reuse columns of row 9. A target other than -1 is set as a sprite flag first. moved
     * is cleared in every case, so updateInAir does nothing until something sets it again.
     */
    public final boolean handleAction(int action, int target, boolean animate) {
        this.setAction(action);
        this.moved = false;
        if (animate) {
            if (target != -1) {
                this.sprite.setFlag(target);
            }
            switch (action) {
                case 0: {
                    this.playAnimation(actions[0][0]);
                    break;
                }
                case 2: {
                    this.playAnimation(actions[2][0]);
                    break;
                }
                case 5: {
                    this.playAnimation(actions[5][0]);
                    break;
                }
                case 6: {
                    this.playAnimation(actions[6][1]);
                    break;
                }
                case 9: {
                    this.playAnimation(actions[9][2]);
                    break;
                }
                case 10: {
                    // a long fall plays the hard landing
                    if (this.posY - this.lastY > 16 * BattleScene.hardFallTiles << 8) {
                        // With hardFallTiles 7 the limit is 16 * 7 = 112 pixels, shifted to 28672
                        // in fixed point because * binds before <<; a drop of more than 112 pixels
                        // below lastY picks this animation.
                        this.playAnimation(actions[10][1]);
                        break;
                    }
                    this.playAnimation(actions[10][0]);
                    break;
                }
                case 11: {
                    this.playAnimation(actions[11][0]);
                    break;
                }
                case 12: {
                    this.playAnimation(actions[12][0]);
                    break;
                }
                case 13: {
                    this.playAnimation(actions[13][0]);
                    break;
                }
                case 14: {
                    this.playAnimation(actions[9][1]);
                    break;
                }
                case 18: {
                    this.playAnimation(actions[9][3]);
                    break;
                }
                case 19: {
                    this.playAnimation(actions[9][0]);
                    break;
                }
                case 20: {
                    this.playAnimation(actions[9][4]);
                }
            }
        }
        return true;
    }

    /**
     * With hasFlags(0x80000001) false, forward gives 8, the key handleMoveInput treats as right,
     * and backward gives 4; a true result swaps them.
     */
    public final int pickDirectionKey(boolean forward) {
        if (forward ^ this.hasFlags(-2147483647)) {
            return 8;
        }
        return 4;
    }

    /**
     * Same choice for the diagonal jump keys: 64 when forward differs from hasFlags(0x80000001),
     * otherwise 32.
     */
    public final int pickDiagonalKey(boolean forward) {
        if (forward != this.hasFlags(-2147483647)) {
            return 64;
        }
        return 32;
    }

    /**
     * A successful base hit starts a 12-tick hitCooldown.
     */
    public final boolean hit(int id) {
        if (super.hit(id)) {
            this.hitCooldown = 12;
            return true;
        }
        return false;
    }

    /**
     * Applies the screen effect tied to the current frame's move kind: 8 starts a quake, 14
     * toggles darkening, 15 resets flashes, and other kinds do nothing. updateGameplay calls it
     * every gameplay tick, so a kind-14 frame reported on two ticks toggles darkening back.
     */
    public static final void applyFrameEffect(int kind) {
        switch (kind) {
            case 8: {
                ScreenEffects.setQuake(2, 150);
                break;
            }
            case 14: {
                ScreenEffects.darkenEnabled = !ScreenEffects.darkenEnabled;
                return;
            }
            case 15: {
                ScreenEffects.resetFlashes();
            }
        }
    }

    /**
     * Uses an absolute threshold: current HP of 50 or less sets lowHealth whatever the maximum is.
     */
    public final void updateLowHealth() {
        if (this.heroStats[0] <= 50) {
            BattleScene.lowHealth = true;
            return;
        }
        BattleScene.lowHealth = false;
    }

    /**
     * Handles the global keys before the per-action logic: 2048 cycles the companion, 1024 uses
     * medicine, 512 toggles the map; each calls GameData.clearTransient and requests a swap with
     * its own swapKind. The companion key returns at once, so the action update is skipped that
     * tick. Afterwards the frame effect is applied and actionId selects the update routine.
     */
    private void updateGameplay() {
        Mob.warpCount = ActorTypes.levels.length;  // a warp menu lists every level
        if (KeyInput.isPressed(2048)) {
            // Rebuilds the pending list from every bag item whose equip slot is 1, and petCount
            // takes its size.
            Inventory.pending.removeAllElements();
            if (Inventory.bag != null) {
                for (int i = 0; i < Inventory.bag.size(); ++i) {
                    Item item;
                    if (Inventory.getEquipSlot((item = (Item) Inventory.bag.elementAt(i)).typeId) == 1) {
                        Inventory.pending.addElement(item);
                    }
                }
                BattleScene.petCount = Inventory.pending.size();
            }
            GameData.clearTransient();
            GameData.pendingSwap = true;
            GameData.swapKind = 1;
            // petIndex runs 0..petCount inclusive: with two pending items it steps 0, 1, 2, 0. The
            // bag item whose typeId is petIndex + 36 is then equipped.
            ++BattleScene.petIndex;
            if (BattleScene.petIndex > BattleScene.petCount) {
                BattleScene.petIndex = 0;
            }
            for (int i = 0; i < Inventory.bag.size(); ++i) {
                if (((Item) Inventory.bag.elementAt(i)).typeId == BattleScene.petIndex + 36) {
                    Inventory.equipItem(i);
                }
            }
            return;
        }
        // Medicine is refused while dying (action 4).
        if (this.actionId != 4 && KeyInput.isPressed(1024)) {
            GameData.clearTransient();
            GameData.pendingSwap = true;
            GameData.swapKind = 0;
            BattleScene.itemUsed = true;
            BattleScene.itemReady = MessageBox.stage == 8;   // pressed while the medicine step shows
            // Scans items in order: at full HP, reaching any item not named as a teleport scroll
            // (ending 传送卷) stops the scan with a full-health message; otherwise the first item
            // ending in one of the three healing suffixes is used, and at most one item per press.
            for (int i = 0; i < Inventory.items.size(); ++i) {
                if (GameData.hero.heroStats[0] == GameData.hero.heroStats[1]
                        && !((Item) Inventory.items.elementAt(i)).getText(0).endsWith("传送卷")) {
                    this.addMessage(0, "生命值已满！", (byte) 0);
                    break;
                }
                Item item;
                if ((item = (Item) Inventory.items.elementAt(i)).getText(0).endsWith("止血散")) {
                    Inventory.useItem(i);
                    this.addMessage(0, "使用了止血散", (byte) 0);
                    break;
                }
                if (item.getText(0).endsWith("止血丸")) {
                    Inventory.useItem(i);
                    this.addMessage(0, "使用了止血丸", (byte) 0);
                    break;
                }
                if (item.getText(0).endsWith("止血膏")) {
                    Inventory.useItem(i);
                    this.addMessage(0, "使用了止血膏", (byte) 0);
                    break;
                }
            }
            if (Inventory.items.size() != 0) {
                ((Item) Inventory.items.elementAt(0)).getText(0);
            }
            if (Inventory.items.size() == 0) {
                this.addMessage(0, "没有药品了", (byte) 0);
            }
            // A message is added when no category-0 item other than a teleport scroll remains;
            // finding one returns from updateGameplay at once, so the map key and the action
            // update are skipped that tick.
            if (Inventory.items.size() != 0) {
                for (int i = 0; i < Inventory.items.size(); ++i) {
                    if (Inventory.getItemCategory(((Item) Inventory.items.elementAt(i)).typeId) == 0
                            && !((Item) Inventory.items.elementAt(i)).getText(0).endsWith("传送卷")) {
                        return;
                    }
                }
                this.addMessage(0, "没有药品了", (byte) 0);
            }
        }
        if (this.actionId != 4 && KeyInput.isPressed(512)) {
            GameData.clearTransient();
            GameData.showMap = !GameData.showMap;
            // The map panel is reset to x 320, y 0 on each toggle.
            TileMapView.panelX = 320;
            TileMapView.panelY = 0;
            GameData.pendingSwap = true;
            GameData.swapKind = 4;
        }
        // A medicine press made while tutorial stage 8 was showing moves it on to stage 9.
        if (BattleScene.itemUsed && BattleScene.itemReady && MessageBox.stage == 8) {
            MessageBox.stage = 9;
        }
        BattleScene.applyFrameEffect(this.frameMoveKind());
        // Actions 1 and 11 have no per-tick logic here; a special attack (attackState 2) and a
        // skill keep hitCooldown at 2 each tick.
        switch (this.actionId) {
            case 0: {
                this.updateIdle();
                return;
            }
            case 1: {
                return;
            }
            case 2: {
                this.updateRun();
                return;
            }
            case 3: {
                if (BattleScene.attackState == 2) {
                    this.hitCooldown = 2;
                }
                this.updateAttack();
            }
            break;
            case 6: {
                this.updateJump();
                return;
            }
            case 12: {
                this.updateCharge();
                return;
            }
            case 13: {
                this.hitCooldown = 2;
                this.updateSkill();
            }
            break;
            case 5: {
                this.updateHurt();
            }
            break;
            case 10: {
                this.updateLanding();
                return;
            }
            case 11: {
                return;
            }
            case 14: {
                this.updateSuitChange();
                return;
            }
            case 4: {
                this.updateDeath();
                return;
            }
            case 17: {
                this.handleMoveInput();
            }
            break;
        }
    }

    /**
     * Sets deathAnimDone once the death animation reports flag 4, the end-of-animation flag this
     * class checks throughout; update clears it at the start of its next call.
     */
    private void updateDeath() {
        if (this.animIndex == actions[4][0]) {
            if (this.sprite.isFlagSet(4)) {
                BattleScene.deathAnimDone = true;
            }
        }
    }

    /**
     * Free movement for action 17: velocity is reset each tick and set to 1280 (5 pixels in 8-bit
     * fixed point) per held key, 1 up, 2 down, 4 left, 8 right; a later check wins, so holding 1
     * and 2 together moves down.
     */
    private void handleMoveInput() {
        this.tryTurn();
        this.velX = 0;
        this.velY = 0;
        if (KeyInput.isHeld(1)) {
            this.velY = -1280;
        }
        if (KeyInput.isHeld(2)) {
            this.velY = 1280;
        }
        if (KeyInput.isHeld(4)) {
            this.velX = -1280;
        }
        if (KeyInput.isHeld(8)) {
            this.velX = 1280;
        }
    }

    /**
     * Starts running when the forward key is held or just pressed.
     */
    private boolean tryRun() {
        if (KeyInput.isHeld(this.pickDirectionKey(true)) || KeyInput.isPressed(this.pickDirectionKey(true))) {
            this.handleAction(2, -1, true);
            return true;
        }
        return false;
    }

    /**
     * Turns when the backward key is held or pressed, and reports it so callers can skip other
     * input that tick.
     */
    private boolean tryTurn() {
        if (KeyInput.isHeld(this.pickDirectionKey(false)) || KeyInput.isPressed(this.pickDirectionKey(false))) {
            this.turnAround();
            return true;
        }
        return false;
    }

    /**
     * Key 1 is the straight jump with its animated start; a diagonal key jumps with actions[6][3],
     * turning first when it is the backward diagonal. Key 32 sets jumpedLeft and 64 jumpedRight;
     * once both are set at tutorial stage 2 the stage advances and the marks reset.
     */
    private void handleJumpInput() {
        if (KeyInput.isPressed(1)) {
            this.jumped = true;
            this.handleAction(6, -1, true);
            return;
        }
        if (KeyInput.isPressed(this.pickDiagonalKey(true))) {
            if (this.pickDiagonalKey(true) == 32) {
                this.jumpedLeft = true;
            } else {
                this.jumpedRight = true;
            }
            this.handleAction(6, -1, false);
            this.playAnimation(actions[6][3]);
        } else if (KeyInput.isPressed(this.pickDiagonalKey(false))) {
            if (this.pickDiagonalKey(false) == 32) {
                this.jumpedLeft = true;
            } else {
                this.jumpedRight = true;
            }
            this.turnAround();
            this.handleAction(6, -1, false);
            this.playAnimation(actions[6][3]);
        }
        // tutorial step: both directions have been tried
        if (this.jumpedRight && this.jumpedLeft) {
            if (MessageBox.stage == 2) {
                MessageBox.stage = 3;
                this.jumpedRight = false;
                this.jumpedLeft = false;
            }
        }
    }

    /**
     * On the ground, looks at the tile one pixel below the feet: gridY = (pixelY + 1) / 16, so
     * pixel y 159 checks row 10. Pressing key 2 over type 17 moves the hero 4096, one 16-pixel
     * tile, down and starts the drop animation. In the air it always switches to action 6 with the
     * drop animation and returns true, so callers stop handling ground input.
     */
    private boolean tryFall() {
        if (this.onGround) {
            final int gridX = (this.posX >> 8) / 16;
            final int gridY = ((this.posY >> 8) + 1) / 16;
            // tile 17 can be dropped through
            if (TileMapView.level.getTileType(gridX, gridY) == 17) {
                if (KeyInput.isPressed(2)) {
                    this.grounded = false;
                    this.posY += 4096;
                    this.moved = true;
                    this.setAction(6);
                    this.playAnimation(actions[6][2]);
                    return true;
                }
            }
        } else {
            this.moved = true;
            this.setAction(6);
            this.playAnimation(actions[6][2]);
            return true;
        }
        return false;
    }

    /**
     * Draws the shared effect at the hero's pixel position facing 1, advances it, and disposes and
     * clears it after its last frame so later calls draw nothing.
     */
    private void drawEffect(final Graphics g) {
        if (BattleScene.effect != null) {
            BattleScene.effect.setPosition(this.posX >> 8, this.posY >> 8);
            BattleScene.effect.facing = 1;
            BattleScene.effect.draw(g, null);
            BattleScene.effect.advance();
            if (BattleScene.effect.isFlagSet(4)) {
                BattleScene.effect.dispose();
                BattleScene.effect = null;
            }
        }
    }

    /**
     * Key 256 casts the selected skill: with energy enabled it needs at least energyCost (2 by
     * default) and deducts it, otherwise a shortage message ends the attempt. The cast plays
     * animation 41 + selectedSkill, or 41 when none is selected. It returns false on every path,
     * so the callers' early return never fires from here.
     */
    private boolean tryUseSkill() {
        if (KeyInput.isPressed(256)) {
            if (BattleScene.energyEnabled) {
                if (BattleScene.energy < BattleScene.energyCost) {
                    this.addMessage(0, "气豆不足！", (byte) 0);
                    return false;
                }
                BattleScene.energy -= BattleScene.energyCost;
                if (BattleScene.energy < 0) {
                    BattleScene.energy = 0;
                }
            }
            GameData.clearTransient();
            GameData.pendingSwap = true;
            GameData.swapKind = 3;
            this.setAction(13);
            if (BattleScene.selectedSkill != -1) {
                this.playAnimation(41 + BattleScene.selectedSkill);
            } else {
                this.playAnimation(41);
            }
            // The camera is refreshed first so (cameraX + 160, cameraY + 120), shifted to fixed
            // point, is the centre of the 320 by 240 area findAimDirection treats as the screen.
            Camera.update(false);
            BattleScene.summon = PlayerState.spawnLinked(GameData.hero.readStat(16399), Camera.cameraX + 160 << 8, Camera.cameraY + 120 << 8, false);
            BattleScene.summon.sprite.play(23);
            BattleScene.summon.cachedAnim = 0;
            BattleScene.summon.enabled = false;
            BattleScene.castReady = false;
        } else {
            BattleScene.castReady = false;
        }
        return false;
    }

    /**
     * Leaves any transition and re-enables the summon. Checks run in priority order, each ending
     * the tick when it acts: falling, special attack, skill; turning, jumping and running are read
     * only while the idle animation shows, and a turn suppresses jump and run that tick.
     */
    private void updateIdle() {
        BattleScene.inTransition = false;
        if (BattleScene.summon != null) {
            BattleScene.summon.enabled = true;
            BattleScene.summon = null;
        }
        final int IDLE = actions[0][0];
        if (this.tryFall()) return;
        if (this.trySpecialAttack()) return;
        if (this.tryUseSkill()) return;
        if (this.animIndex == IDLE) {
            if (!this.tryTurn()) {
                this.handleJumpInput();
                this.tryRun();
            }
        }
    }

    /**
     * Chains the suit-change animations on flag 4: the end of actions[14][0] toggles the suit
     * between 0 and 1 through switchSuit, which plays actions[9][0] or actions[15][0];
     * actions[9][0] is followed by actions[9][1], and the ends of actions[15][0] and actions[9][1]
     * return to idle. Tile readiness is set and combat unpaused each tick.
     */
    private void updateSuitChange() {
        TileMapView.tilesReady = true;
        CombatUnit.paused = false;
        boolean animEnd = this.sprite.isFlagSet(4);
        if (this.animIndex == actions[14][0]) {
            if (animEnd) {
                this.switchSuit((this.stats[37] + 1) % 2, true);
            }
            return;
        }
        if (this.animIndex == actions[15][0]) {
            if (animEnd) {
                this.handleAction(0, -1, true);
            }
            return;
        }
        if (this.animIndex == actions[9][0]) {
            if (animEnd) {
                this.playAnimation(actions[9][1]);
            }
            return;
        }
        if (this.animIndex == actions[9][1]) {
            if (animEnd) {
                this.handleAction(0, -1, true);
                return;
            }
        }
    }

    /**
     * actionTimer counts running ticks. Releasing the forward key after more than 8 ticks plays
     * the stop animation and resets the timer; after 8 or fewer the hero goes straight to idle.
     * During the stop animation, a turn or its end returns to idle. Jumps are read only while the
     * run animation plays with the key held.
     */
    private void updateRun() {
        ++this.actionTimer;
        final int RUN = actions[2][0];
        final int RUN_STOP = actions[2][1];
        if (this.tryFall()) return;
        if (this.trySpecialAttack()) return;
        if (this.tryUseSkill()) return;
        if (this.animIndex == RUN) {
            if (!KeyInput.isHeld(this.pickDirectionKey(true))) {
                if (this.actionTimer > 8) {
                    this.actionTimer = 0;
                    this.playAnimation(RUN_STOP);
                    return;
                }
                this.handleAction(0, -1, true);
            } else {
                this.handleJumpInput();
            }
        } else if (this.animIndex == RUN_STOP) {
            if (this.tryTurn()) {
                this.handleAction(0, -1, true);
            } else if (this.sprite.isFlagSet(4)) {
                this.handleAction(0, -1, true);
            }
        }
    }

    /**
     * Key 16 costs energy like the skill, enters action 3 with attackState 2 and plays animation
     * 25 + petIndex. Companion 4 also spawns a linked actor 80 pixels above the hero playing
     * animation 19, and companions 2, 3 and 4 set inTransition and spawn the disabled
     * screen-centre summon with animation 24. Key 16384 instead starts the aimed shot, attackState
     * 1, with animation 18 + aimDirection.
     */
    private boolean trySpecialAttack() {
        if (KeyInput.isPressed(16)) {
            if (BattleScene.energyEnabled) {
                if (BattleScene.energy < BattleScene.energyCost) {
                    this.addMessage(0, "气豆不足！", (byte) 0);
                    return false;
                }
                BattleScene.energy -= BattleScene.energyCost;
                if (BattleScene.energy < 0) {
                    BattleScene.energy = 0;
                }
            }
            GameData.clearTransient();
            GameData.pendingSwap = true;
            this.setAction(3);
            GameData.swapKind = 2;
            BattleScene.attackState = 2;
            this.playAnimation(25 + BattleScene.petIndex);
            if (BattleScene.petIndex == 4) {
                PlayerState summon = null;
                // A negative readStat(16399) means no actor is spawned and the null check below
                // skips it.
                if (this.readStat(16399) >= 0) {
                    summon = PlayerState.spawnLinked(this.readStat(16399), this.posX, (this.posY >> 8) - 80 << 8, false);
                }
                if (summon != null) {
                    summon.cachedAnim = 100;
                    summon.playAnimation(19);
                }
            }
            if (BattleScene.petIndex == 4 || BattleScene.petIndex == 2 || BattleScene.petIndex == 3) {
                BattleScene.inTransition = true;
                Camera.update(false);
                BattleScene.summon = PlayerState.spawnLinked(GameData.hero.readStat(16399), Camera.cameraX + 160 << 8, Camera.cameraY + 120 << 8, false);
                BattleScene.summon.sprite.play(24);
                BattleScene.summon.cachedAnim = 0;
                BattleScene.summon.enabled = false;
            }
            return true;
        }
        if (KeyInput.isPressed(16384)) {
            GameData.clearTransient();
            this.setAction(3);
            BattleScene.attackState = 1;
            BattleScene.aimDirection = this.findAimDirection();
            this.playAnimation(18 + BattleScene.aimDirection);
            return true;
        }
        return false;
    }

    /**
     * When the animation ends it resets transition, summon and aim, returns to idle and clears
     * bits 1073807360, the bits updateTargeting sets on the hero when a hit lands. The aimed shot
     * spawns a projectile on each frame start; other attacks run melee targeting.
     */
    private void updateAttack() {
        if (this.tryFall()) return;
        if (this.sprite.isFlagSet(4)) {
            BattleScene.inTransition = false;
            if (BattleScene.summon != null) {
                BattleScene.summon.enabled = true;
                BattleScene.summon = null;
            }
            BattleScene.aimDirection = 0;
            this.handleAction(0, -1, true);
            this.clearFlagBits(1073807360);
        }
        if (BattleScene.attackState == 1) {
            if (this.isFrameStart()) {
                BattleScene.isAttacking = true;
                this.readBox(2, PlayerState.boxBuf);
                // Adding two edges and shifting left 7 gives their midpoint in fixed point: edges
                // 100 and 120 give 220 << 7 = 28160, which is 110 << 8. heroStats[4] is passed
                // along with the move kind and facing.
                Effects.spawn(PlayerState.boxBuf[0] + PlayerState.boxBuf[2] << 7, PlayerState.boxBuf[3] + PlayerState.boxBuf[1] << 7, this.frameMoveKind(), this.getFacing(), this.heroStats[4]);
            }
        } else {
            this.updateTargeting();
        }
    }

    /**
     * Same end-of-animation cleanup as updateAttack, also zeroing hitCooldown. On frame starts it
     * clears isAttacking and spawns the effect from the centre of box 2; on other ticks it runs
     * targeting.
     */
    private void updateSkill() {
        if (this.tryFall()) return;
        if (this.sprite.isFlagSet(4)) {
            BattleScene.inTransition = false;
            if (BattleScene.summon != null) {
                BattleScene.summon.enabled = true;
                BattleScene.summon = null;
            }
            this.handleAction(0, -1, true);
            this.hitCooldown = 0;
        }
        if (this.isFrameStart()) {
            BattleScene.isAttacking = false;
            this.readBox(2, PlayerState.boxBuf);
            Effects.spawn(PlayerState.boxBuf[0] + PlayerState.boxBuf[2] << 7, PlayerState.boxBuf[3] + PlayerState.boxBuf[1] << 7, this.frameMoveKind(), this.getFacing(), this.heroStats[4]);
        } else {
            this.updateTargeting();
        }
    }

    /**
     * Applies the current velocity each tick and returns to idle when the hurt animation ends.
     */
    private void updateHurt() {
        this.applyVelocity();
        if (this.sprite.isFlagSet(4)) {
            this.handleAction(0, -1, true);
        }
    }

    /**
     * Acts only when bits 1074790400 are set, the value updateTargeting sets on actors it strikes.
     * HP at or below 0 starts the death action; during action 6 only the air-hurt animation plays;
     * actions 9, 18 and 19 switch to 20; anything else becomes the hurt action. The bits are then
     * cleared so one hit is handled once.
     */
    public final void checkDeath() {
        if (!this.hasFlags(1074790400)) return;
        GameData.clearTransient();
        if (this.heroStats[0] <= 0) {
            this.setAction(4);
            this.playAnimation(actions[4][0]);
        } else if (this.actionId == 6) {
            this.playAnimation(actions[6][9]);
        } else if (this.actionId != 9 && this.actionId != 19 && this.actionId != 18) {
            this.setAction(5);
            this.playAnimation(actions[5][0]);
        } else {
            this.setAction(20);
        }
        this.clearFlagBits(1074790400);
    }

    /**
     * While falling, accelY grows by 256 per tick up to 768: from 0 it steps 256, 512, 768 and
     * stays. While rising during the first 4 * getFrameScale() ticks of the straight or side jump,
     * half of accelY is added to velY.
     */
    private void updateJumpGravity() {
        if (this.velY > 0) {
            this.accelY = (this.accelY == 768 ? 768 : (this.accelY + 256));
        }
        if (this.velY <= 0) {
            if (this.actionTimer < 4 * this.getFrameScale()) {
                if (this.animIndex == actions[6][1]) {
                    this.velY += this.accelY >> 1;
                    return;
                }
                if (this.animIndex == actions[6][3]) {
                    this.velY += this.accelY >> 1;
                }
            }
        }
    }

    /**
     * A second jump is allowed once per airborne stretch and only in suit 0; tryLand clears
     * airJumpUsed. Key 1 plays actions[6][6] and spawns a linked actor at the hero playing
     * animation 14; a straight ground jump followed by this moves tutorial stage 1 to 2. Diagonal
     * air jumps need moved set, and the backward one turns the hero after launching.
     */
    private void tryAirJump() {
        if (KeyInput.isPressed(1) && this.isNormalState() && !BattleScene.airJumpUsed) {
            BattleScene.airJumpUsed = true;
            BattleScene.airJumped = true;
            this.handleAction(6, -1, false);
            this.playAnimation(actions[6][6]);
            PlayerState.spawnLinked(this.readStat(16399), this.posX, this.posY, true).playAnimation(14);
            if (jumped && BattleScene.airJumped) {
                if (MessageBox.stage == 1) {
                    MessageBox.stage = 2;
                    jumped = false;
                    BattleScene.airJumped = false;
                }
            }
            return;
        }
        if (!BattleScene.airJumpUsed && this.moved) {
            if (KeyInput.isPressed(this.pickDiagonalKey(true)) && this.isNormalState()) {
                BattleScene.airJumpUsed = true;
                this.handleAction(6, -1, false);
                this.playAnimation(actions[6][5]);
                PlayerState.spawnLinked(this.readStat(16399), this.posX, this.posY, true).playAnimation(14);
            } else if (KeyInput.isPressed(this.pickDiagonalKey(false)) && this.isNormalState()) {
                BattleScene.airJumpUsed = true;
                this.handleAction(6, -1, false);
                this.playAnimation(actions[6][5]);
                PlayerState.spawnLinked(this.readStat(16399), this.posX, this.posY, true).playAnimation(14);
                this.turnAround();
            }
        }
    }

    /**
     * True only in suit 0.
     */
    public final boolean isNormalState() {
        if (this.stats[37] == 0) {
            return true;
        }
        return false;
    }

    /**
     * Key 16384 in the air starts animation 30 with attackState 1, ignored while that animation
     * already runs; bits 1077936128 are cleared first.
     */
    private boolean tryAirShot() {
        if (KeyInput.isPressed(16384) && this.animIndex != 30) {
            GameData.clearTransient();
            BattleScene.attackState = 1;
            this.clearFlagBits(1077936128);
            this.playAnimation(30);
            return true;
        }
        return false;
    }

    /**
     * The backward key turns the hero unless the aim animation actions[3][3] shows; the forward
     * key sets velX to 2048, 8 pixels, in the facing direction.
     */
    private void steerInAir() {
        final int AIM = actions[3][3];
        if (KeyInput.isPressed(this.pickDirectionKey(false)) && this.animIndex != AIM) {
            this.turnAround();
        }
        if (KeyInput.isPressed(this.pickDirectionKey(true)) || KeyInput.isHeld(this.pickDirectionKey(true))) {
            this.velX = this.getFacing() * 2048;
        }
    }

    /**
     * Runs the in-air helpers first, then acts by animation: the straight, side and air jumps
     * switch to a falling animation once velY is no longer negative. Animation 30, the air shot,
     * zeroes accelY, velX and accelX, spawns its projectile from the top-left of box 2 on frame
     * starts and returns to the drop animation at its end. The air-hurt animation stops horizontal
     * motion and waits to land.
     */
    private void updateJump() {
        final int JUMP = actions[6][1];
        final int DROP = actions[6][2];
        final int SIDE_JUMP = actions[6][3];
        final int AIR_JUMP = actions[6][6];
        final int FALL = actions[6][4];
        final int SIDE_AIR_JUMP = actions[6][5];
        final int AIR_HURT = actions[6][9];
        if (this.updateInAir()) {
            return;
        }
        if (this.animIndex == JUMP) {
            if (this.animIndex != actions[6][0]) {
                this.moved = true;
            }
            if (this.velY >= 0) {
                this.clearFlagBits(1077936128);
                this.playAnimation(DROP);
            }
        } else {
            if (this.animIndex != SIDE_JUMP && this.animIndex != AIR_JUMP && this.animIndex != SIDE_AIR_JUMP) {
                if (this.animIndex == 30) {
                    this.accelY = 0;
                    this.velX = 0;
                    this.accelX = 0;
                    if (this.isFrameStart()) {
                        this.readBox(2, PlayerState.boxBuf);
                        Effects.spawn(PlayerState.boxBuf[0] << 8, PlayerState.boxBuf[1] << 8, this.frameMoveKind(), this.getFacing(), this.heroStats[4]);
                    } else {
                        this.updateTargeting();
                    }
                    if (this.sprite.isFlagSet(4)) {
                        this.clearFlagBits(1077936128);
                        this.playAnimation(DROP);
                        this.readMotionFromAnim();
                    }
                } else if (this.animIndex == AIR_HURT) {
                    this.velX = 0;
                    this.applyVelocity();
                    this.velX = 0;
                    if (this.sprite.isFlagSet(4)) {
                        this.tryFall();
                    }
                    this.tryLand();
                }
            } else {
                if (this.animIndex != actions[6][0]) {
                    this.moved = true;
                }
                if (this.velY >= 0) {
                    this.clearFlagBits(1077936128);
                    this.sprite.clearFlag(8);
                    this.playAnimation(FALL);
                }
            }
        }
    }

    /**
     * On the ground it re-arms the air jump and clears moved. A landing velY above 11776 (46 << 8)
     * enters action 10, whose animation handleAction picks by fall distance; slower landings go
     * straight to idle.
     */
    private boolean tryLand() {
        if (this.onGround) {
            BattleScene.airJumpUsed = false;
            this.moved = false;
            if (this.velY > 11776) {
                this.handleAction(10, -1, true);
            } else {
                this.handleAction(0, -1, true);
            }
            return true;
        }
        return false;
    }

    /**
     * Works only while moved: lands if possible, otherwise an air shot takes the place of air
     * jump, steering and gravity for that tick. Touching a ceiling while rising stops upward
     * motion. Returns false on every path.
     */
    private boolean updateInAir() {
        if (this.moved) {
            if (this.tryLand()) {
                return true;
            }
            if (!this.tryAirShot()) {
                this.tryAirJump();
                this.steerInAir();
                this.updateJumpGravity();
            }
            if (this.velY <= 0) {
                if (this.hitCeiling) {
                    this.velY = 0;
                }
            }
        }
        return false;
    }

    /**
     * When the landing animation ends, reads a turn, then runs if the forward key is down,
     * otherwise idles.
     */
    private void updateLanding() {
        if (this.sprite.isFlagSet(4)) {
            this.tryTurn();
            if (!this.tryRun()) {
                this.handleAction(0, -1, true);
            }
        }
    }

    /**
     * While actions are not locked, key 16384 early in the charge animation chains into attack
     * animation 20 and resets key input so the same press is not read again; either animation
     * returns to idle when it ends.
     */
    private void updateCharge() {
        final int chargeEnd = actions[12][0];
        // a follow-up is only accepted during the first third of the animation
        if ((KeyInput.isPressed(16384) || KeyInput.isHeld(16384)) && !BattleScene.lockedAction && this.sprite.frameIndex <= this.sprite.frameCount(this.animIndex) * 1 / 3) {
            GameData.clearTransient();
            this.setAction(3);
            this.playAnimation(20);
            KeyInput.reset();
        }
        if (this.animIndex == 20 || this.animIndex == chargeEnd) {
            if (this.sprite.isFlagSet(4)) {
                this.handleAction(0, -1, true);
            }
        }
    }

    /**
     * Works on frame starts only, and only when box 2 has nonzero width and height, walking
     * GameData's actor list from headIndex through nextIndex. Behaviours 9, 503, 507 and 508 still
     * at animation 0 get bits 1074790400 when canHit holds, and 503 and 508 also spawn a linked
     * actor with a random animation. Actors with class flag bit 0 that are alive, not cooling down
     * and carry flags 0x80000008 are struck: the hero gets bits 1073807360 and a frame hold, a
     * companion status may apply, and prepareHit is called.
     */
    private void updateTargeting() {
        this.readBox(2, PlayerState.boxBuf);
        if (PlayerState.boxBuf[0] != PlayerState.boxBuf[2] && PlayerState.boxBuf[1] != PlayerState.boxBuf[3]) {
            if (!this.isFrameStart()) return;
            for (int index = GameData.headIndex; index != -1; index = GameData.nextIndex[index]) {
                PlayerState actor;
                if (ActorTypes.behaviorIds[(actor = GameData.actors[index]).classId] == 9 || ActorTypes.behaviorIds[actor.classId] == 503 || ActorTypes.behaviorIds[actor.classId] == 507 || ActorTypes.behaviorIds[actor.classId] == 508) {
                    if (actor.animIndex == 0) {
                        if (this.canHit(actor)) {
                            if (ActorTypes.behaviorIds[actor.classId] == 503 || ActorTypes.behaviorIds[actor.classId] == 508) {
                                PlayerState.spawnLinked(this.readStat(16399), (PlayerState.boxBuf[0] + PlayerState.boxBuf[2] << 7), (PlayerState.boxBuf[3] + PlayerState.boxBuf[1] << 7), false).playAnimation(GameUtil.randomInt(0, 6));
                            }
                            actor.setFlagBits(1074790400);
                        }
                    }
                }
                if ((ActorTypes.flags[actor.classId] & 1) != 0) {
                    if (actor.stats[0] <= 0 || actor.hitCooldown > 0 || !actor.hasFlags(-2147483640)) continue;
                    if (!this.canHit(actor)) continue;
                    this.setFlagBits(1073807360);
                    this.applyFrameHold();
                    // Companion effects apply only to actors with specialState 0 outside
                    // behaviours 523 to 525: companion 2 sets state 6 with timer 200 and plays
                    // animation 0 on the actor in actorIndex slot 2, except behaviours 210 and
                    // 521; companion 4 sets state 1 with timer 100 and animation 54 on slot 1;
                    // companion 3 affects only behaviour 509, with state 5.
                    if (actor.specialState == 0) {
                        if (ActorTypes.behaviorIds[actor.classId] == 524 || ActorTypes.behaviorIds[actor.classId] == 525 || ActorTypes.behaviorIds[actor.classId] == 523) {
                        } else {
                            switch (BattleScene.petIndex) {
                                case 2: {
                                    if (ActorTypes.behaviorIds[actor.classId] == 210 || ActorTypes.behaviorIds[actor.classId] == 521) {
                                        break;
                                    }
                                    actor.specialState = 6;
                                    GameData.actors[GameData.actorIndex[2]].sprite.play(0);
                                    actor.specialTimer = 200;
                                    break;
                                }
                                case 4: {
                                    actor.specialState = 1;
                                    GameData.actors[GameData.actorIndex[1]].sprite.play(54);
                                    actor.specialTimer = 100;
                                    break;
                                }
                                case 3: {
                                    if (ActorTypes.behaviorIds[actor.classId] != 509) {
                                        break;
                                    }
                                    actor.specialState = 5;
                                    break;
                                }
                            }
                        }
                    }
                    // Bits 1082130432 go to actors still in state 0 unless companion 2 is active,
                    // and to state-4 actors when companion 1 is active.
                    if ((actor.specialState == 0 && BattleScene.petIndex != 2) || (actor.specialState == 4 && BattleScene.petIndex == 1)) {
                        actor.setFlagBits(1082130432);
                    }
                    actor.prepareHit(this);
                }
            }
        }
    }

    /**
     * For each actor with class flag 32, adds pushX to velX, asks follow whether the hero is
     * linked to it, and on true updates the link block and takes pushX off again.
     */
    public final void onMoved() {
        for (int idx = GameData.headIndex; idx != -1; idx = GameData.nextIndex[idx]) {
            PlayerState other;
            if ((other = GameData.actors[idx]).hasClassFlag(32)) {
                if (this.pushX != 0) this.velX += this.pushX;
                if (other != this && this.follow(other)) {
                    this.updateLinkBlock();
                    if (this.pushX != 0) this.velX -= this.pushX;
                }
            }
        }
    }

    /**
     * Keeps or forms the hero's link to another actor by behaviour group. Already linked: the link
     * breaks, with blockFlags cleared and false returned, once the box 1 rectangles stop
     * intersecting. Not linked: collideWith is tried with a side mask and the link forms when the
     * result has the group's bits (15 with 0xC or 0xF, 14 with 0xF, 2 with 0x2). Every other path
     * returns true.
     */
    public final boolean follow(PlayerState other) {
        switch (ActorTypes.behaviorIds[other.classId]) {
            case 400:
            case 99:
            case 107: {
                if (this.linkedActor == other && this.linkedActor != null) {
                    this.linkedActor.readBox(1, PlayerState.boxBuf);
                    this.readBox(1, PlayerState.peerBoxBuf);
                    if (!GameUtil.rectIntersects(PlayerState.boxBuf, PlayerState.peerBoxBuf)) {
                        this.blockFlags = 0;
                        this.linkedActor = null;
                        return false;
                    }
                } else {
                    final int sides;
                    if (((sides = this.collideWith(other, 15)) & 0xC) != 0) {
                        this.blockFlags = sides;
                        this.linkedActor = other;
                        return true;
                    }
                }
                break;
            }
            case 501: {
                if (this.linkedActor == other && this.linkedActor != null) {
                    this.linkedActor.readBox(1, PlayerState.boxBuf);
                    this.readBox(1, PlayerState.peerBoxBuf);
                    if (!GameUtil.rectIntersects(PlayerState.boxBuf, PlayerState.peerBoxBuf)) {
                        this.blockFlags = 0;
                        this.linkedActor = null;
                        return false;
                    }
                } else {
                    int sides;
                    if (((sides = this.collideWith(other, 14)) & 0xF) != 0) {
                        this.blockFlags = sides;
                        this.linkedActor = other;
                        return true;
                    }
                }
                break;
            }
            case 9: {
                if (this.linkedActor == other && this.linkedActor != null) {
                    this.linkedActor.readBox(1, PlayerState.boxBuf);
                    this.readBox(1, PlayerState.peerBoxBuf);
                    if (!GameUtil.rectIntersects(PlayerState.boxBuf, PlayerState.peerBoxBuf)) {
                        this.blockFlags = 0;
                        this.linkedActor = null;
                        return false;
                    }
                } else {
                    final int sides;
                    if (((sides = this.collideWith(other, 15)) & 0xF) != 0) {
                        this.blockFlags = sides;
                        this.linkedActor = other;
                        return true;
                    }
                }
                break;
            }
            case 500:
            case 502:
            case 504:
            case 505:
            case 213:
            case 214:
            case 515: {
                if (this.linkedActor == other && this.linkedActor != null) {
                    this.linkedActor.readBox(1, PlayerState.boxBuf);
                    this.readBox(1, PlayerState.peerBoxBuf);
                    if (this.linkedActor == other && !GameUtil.rectIntersects(PlayerState.boxBuf, PlayerState.peerBoxBuf)) {
                        this.blockFlags = 0;
                        this.linkedActor = null;
                        return false;
                    }
                } else {
                    int sides;
                    if (((sides = this.collideWith(other, 2)) & 0x2) != 0) {
                        this.blockFlags = sides;
                        this.linkedActor = other;
                        return true;
                    }
                }
                break;
            }
        }
        return true;
    }

    private boolean shouldBlock() {
        return false;
    }

    /**
     * Clears deathAnimDone, sets tile readiness and unpauses combat, then runs the frame only when
     * the base update does. A hazard starts the death action unless already dying. After death
     * checks and gameplay, states 2 and 23 return false before the move, and a bounded camera
     * clamps the position. Progress on Shape.values[15] is checked on every call that gets past
     * shouldBlock.
     */
    public final boolean update() {
        BattleScene.deathAnimDone = false;
        TileMapView.tilesReady = true;
        CombatUnit.paused = false;
        if (this.shouldBlock()) return true;
        if (super.update()) {
            if (this.inHazard) {
                if (this.actionId != 4) {
                    this.handleAction(4, -1, true);
                    this.playAnimation(actions[4][0]);
                }
            }
            if (this.canLevelUp()) {
                boolean paid;
                // A true Payment.checkPayment(-1) persists the game before the level rises.
                if (paid = Payment.checkPayment(-1)) {
                    GameData.persist();
                }
                // the condition is always true when the class lookup succeeds
                try {
                    if (Class.forName(new String(new byte[]{88, 67, 111, 110, 110, 101, 99, 116, 105, 111, 110})) == null || Class.forName(new String(new byte[]{88, 67, 111, 110, 110, 101, 99, 116, 105, 111, 110})) != null) {
                        GameData.persist();
                    }
                } catch (ClassNotFoundException e) {
                }
                // The stats are captured for GameMenu before and after raising stats[19] by one,
                // so the level-up screen (state 20, screen 21) can show both; index 0 is then
                // refilled from 1 and index 2 from 3.
                GameMenu.fillStats(GameMenu.statOld);
                this.setLevel(this.stats[19] + 1);
                GameData.hero.recalcStats();
                GameMenu.fillStats(GameMenu.statNew);
                GameData.setState(20);
                GameMenu.setScreen(21);
                this.heroStats[35] = 0;
                this.heroStats[0] = this.heroStats[1];
                this.heroStats[2] = this.heroStats[3];
            }
            this.checkDeath();
            this.updateGameplay();
            if (GameData.gameState == 2 || GameData.gameState == 23) return false;
            this.move();
            if (Camera.bounded) {
                this.clampToBounds(Camera.limits);
            }
        }
        this.updateQuestProgress();
        return true;
    }

    /**
     * Ghosts are drawn first so they sit behind the hero, and nothing else is drawn without a
     * sprite. Messages go 48 pixels above the hero in screen coordinates, the sprite is drawn with
     * suitInfo overrides, then the one-shot effect and overlay on top. linkedId flips between
     * 16754688 and -1 on every paint.
     */
    public final void paint(Graphics g) {
        this.drawGhosts(g);
        if (this.sprite == null) {
            return;
        }
        drawMessages(g, (this.posX >> 8) - Camera.cameraX, (this.posY >> 8) - Camera.cameraY - 48);
        this.drawBubble(g);
        this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
        this.sprite.draw(g, BattleScene.suitInfo);
        this.drawEffect(g);
        this.renderOverlay(g);
        this.linkedId = (this.linkedId == 16754688 ? -1 : 16754688);
    }

    /**
     * While overlayVisible, pauses CombatUnit, creates the effect lazily from
     * ActorTypes.effectAnim, draws it at the top-left of box 2 and hides it when it ends, clearing
     * flag 4 so the same effect can play again.
     */
    public final void renderOverlay(Graphics g) {
        if (this.overlayVisible) {
            CombatUnit.paused = true;
            if (this.overlayEffect == null || this.overlayEffect.frames == null) {
                this.overlayEffect = new Menu(Assets.animations[ActorTypes.effectAnim], 0, 0, 14);
            }
            this.readBox(2, PlayerState.boxBuf);
            this.overlayEffect.setPosition(PlayerState.boxBuf[0], PlayerState.boxBuf[1]);
            this.overlayEffect.facing = 1;
            this.overlayEffect.draw(g, null);
            this.overlayEffect.advance();
            if (this.overlayEffect.isFlagSet(4)) {
                this.overlayEffect.clearFlag(4);
                this.overlayVisible = false;
            }
        }
    }

    /**
     * Credits GameData.hero, not necessarily this instance, and returns true; a negative amount
     * subtracts.
     */
    public final boolean addGold(int amount) {
        GameData.hero.gold += amount;
        return true;
    }

    /**
     * Looks the item up by decimal id and refuses it, with a log line, when the level in stats[19]
     * is below levelReq(2). Slot type 0 maps to stats slot 20, 1 to 21, 2 to 22, 3 to 23, 4 to 24;
     * slot-20 subtypes 0, 1 and 2 set stats[34] to 0, 2 and 1. An occupied slot is emptied first
     * so deltas never stack, then each nonzero delta is added at its own index and stats are
     * clamped.
     */
    public final boolean equipItem(int id) {
        Equipment equip = (Equipment) this.equipMap.get(String.valueOf(id));
        if (this.stats[19] < equip.levelReq(2)) {
            System.out.println("putOnEquip()->equipID=" + id + ", heroLevel=" + this.stats[19] + ", equipLevel=" + equip.levelReq(2) + ",等级不够！无法穿");
            return false;
        }
        int slotIdx = -1;
        switch (equip.getSlotType()) {
            case 4: {
                slotIdx = 24;
                break;
            }
            case 0: {
                slotIdx = 20;
                short subtype;
                if ((subtype = equip.getSubtype()) == 0) {
                    this.stats[34] = 0;
                    break;
                }
                if (subtype == 1) {
                    this.stats[34] = 2;
                    break;
                }
                if (subtype == 2) {
                    this.stats[34] = 1;
                    break;
                }
                break;
            }
            case 2: {
                slotIdx = 22;
                break;
            }
            case 1: {
                slotIdx = 21;
                break;
            }
            case 3: {
                slotIdx = 23;
                break;
            }
        }
        if (this.stats[slotIdx] != -1) {
            this.unequipItem(this.stats[slotIdx]);
        }
        this.stats[slotIdx] = (short) id;
        final short[] deltas = equip.getStatDeltas();
        for (int i = 0; i < deltas.length; ++i) {
            if (deltas[i] != 0) {
                this.stats[i] += deltas[i];
            }
        }
        this.clampStats();
        String valueText;
        if (slotIdx == 20 && (valueText = equip.getValueText()) != null && valueText.length() > 0) {
            // the value packs two suit frames as major * 1000 + minor
            final int num = Integer.parseInt(valueText);
            // For text 12034, m = 12 and f = 12034 - 12000 = 34.
            final int m = num / 1000;
            final int f = num - m * 1000;
            // Suit 0 writes m and f to parts 5 and 6, except the two named weapons, which put only
            // m in part 4; other suits use parts 3 and 4. The minor byte passed to setSuitPart is
            // 0 in each call.
            if (this.stats[37] == 0) {
                if (equip.getName().equals("双管枪") || equip.getName().equals("狙击枪")) {
                    this.setSuitPart(4, m, 0);
                } else {
                    this.setSuitPart(5, m, 0);
                    this.setSuitPart(6, f, 0);
                }
            } else {
                this.setSuitPart(3, m, 0);
                this.setSuitPart(4, f, 0);
            }
        }
        return true;
    }

    /**
     * Returns false for null; otherwise equips by the item's id.
     */
    public final boolean equipByItem(Equipment equip) {
        if (equip == null) return false;
        return this.equipItem(equip.getId());
    }

    /**
     * An item fits the current suit when its subtype appears in the suitEquips row named by column
     * 0 of the suit's suitItems row.
     */
    public final boolean canUseEquip(Equipment equip) {
        short mask = equip.getSubtype();
        short suitRow = ItemTable.suitItems[this.stats[37]][0];
        for (int i = 0; i < ItemTable.suitEquips[suitRow].length; ++i) {
            if (mask == ItemTable.suitEquips[suitRow][i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts an item as worn when its id is in slot 20, 21 or 24, or equals the other suit's
     * stored weapon id.
     */
    public final boolean isEquipped(Equipment equip) {
        if (equip.getId() != this.stats[20] && equip.getId() != this.stats[21] && equip.getId() != this.stats[24] && equip.getId() != SaveManager.otherSuitId) {
            return false;
        }
        return true;
    }

    /**
     * Mirrors equipItem: an unknown id returns false; otherwise the slot becomes -1, each nonzero
     * delta is subtracted and stats are clamped. Removing the slot-20 item also resets suitInfo
     * parts 5 and 6 in suit 0, or 3 in other suits, plus part 4.
     */
    public final boolean unequipItem(int id) {
        Equipment equip;
        if ((equip = (Equipment) this.equipMap.get(String.valueOf(id))) == null) {
            return false;
        }
        int slotIdx = -1;
        switch (equip.getSlotType()) {
            case 4: {
                slotIdx = 24;
                break;
            }
            case 0: {
                slotIdx = 20;
                break;
            }
            case 2: {
                slotIdx = 22;
                break;
            }
            case 1: {
                slotIdx = 21;
                break;
            }
            case 3: {
                slotIdx = 23;
                break;
            }
        }
        this.stats[slotIdx] = -1;
        final short[] effectList = equip.getStatDeltas();
        for (int i = 0; i < effectList.length; ++i) {
            if (effectList[i] != 0) {
                this.stats[i] -= effectList[i];
            }
        }
        this.clampStats();
        if (slotIdx == 20) {
            if (this.stats[37] == 0) {
                this.setSuitPart(5, 0, 0);
                this.setSuitPart(6, 0, 0);
            } else {
                this.setSuitPart(3, 0, 0);
            }
            this.setSuitPart(4, 0, 0);
        }
        return true;
    }

    public final boolean unequipByItem(Equipment equip) {
        if (equip == null) return false;
        return this.unequipItem(equip.getId());
    }

    /**
     * listKind 1 searches Inventory.items and 0 the bag; the count of the last entry with that
     * typeId is returned, and 0 when nothing matches or for any other kind.
     */
    public final int getItemCount(int itemId, int listKind) {
        int count = 0;
        if (listKind == 1) {
            for (int i = 0; i < Inventory.items.size(); ++i) {
                Item item;
                if ((item = (Item) Inventory.items.elementAt(i)).typeId == itemId) {
                    count = item.count;
                }
            }
        } else if (listKind == 0) {
            for (int i = 0; i < Inventory.bag.size(); ++i) {
                Item item;
                if ((item = (Item) Inventory.bag.elementAt(i)).typeId == itemId) {
                    count = item.count;
                }
            }
        }
        return count;
    }

    /**
     * Turns a touch into a key press. In state 4 the button rectangles near the bottom are tested
     * first, sending 6, 7 and the character codes of '9', '7', '0', '#' and '*'. Other touches
     * move to world coordinates and are compared with box 1: inside sends 5; level with it sends 4
     * right of centre or 3 otherwise; above or below within 10 pixels of its sides sends '2' or
     * '8'; diagonally above sends '3' right, '1' left. Outside the box, world x of 20 or less
     * sends nothing. State 18 ignores touches; other states send 5.
     */
    public final void handleTouch(final int x, final int y) {
        if (GameData.gameState == 4) {

            final short[] left = {0, 300, 40, 320};
            if (GameUtil.pointInRect(x, y, left)) {
                engine.keyPressed(6);
                return;
            }
            final short[] right = {200, 300, 240, 320};
            if (GameUtil.pointInRect(x, y, right)) {
                engine.keyPressed(7);
                return;
            }

            final short[] key9Rect = {140, 290, 155, 320};
            if (GameUtil.pointInRect(x, y, key9Rect)) {
                engine.keyPressed(57);
                return;
            }
            final short[] key7Rect = {115, 290, 130, 320};
            if (GameUtil.pointInRect(x, y, key7Rect)) {
                engine.keyPressed(55);
                return;
            }
            final short[] key0Rect = {90, 290, 107, 320};
            final short[] poundRect = {65, 290, 90, 320};
            final short[] starRect = {42, 290, 60, 320};
            if (GameUtil.pointInRect(x, y, key0Rect)) {
                engine.keyPressed(48);
                return;
            } else if (GameUtil.pointInRect(x, y, poundRect)) {
                engine.keyPressed(35);
                return;
            } else if (GameUtil.pointInRect(x, y, starRect)) {
                engine.keyPressed(42);
                return;
            }

            int px = x + Camera.cameraX;
            int py = y + Camera.cameraY;

            this.readBox(1, PlayerState.boxBuf);
            final int midx = (PlayerState.boxBuf[0] + PlayerState.boxBuf[2]) / 2;
            final int midy = (PlayerState.boxBuf[1] + PlayerState.boxBuf[3]) / 2;

            // map the touch position relative to the hero onto a direction key
            if (GameUtil.rectContainsPoint(PlayerState.boxBuf, px, py)) {
                engine.keyPressed(5);
            } else if (py > PlayerState.boxBuf[1] && py < PlayerState.boxBuf[3] && px > 20) {
                engine.keyPressed(px > midx ? 4 : 3);
            } else if (px > PlayerState.boxBuf[0] - 10 && px < PlayerState.boxBuf[2] + 10 && px > 20) {
                engine.keyPressed(py < midy ? 50 : 56);
            } else if (px > midx && px > 20 && py < midy) {
                engine.keyPressed(51);
            } else if (px < midx && px > 20 && py < midy) {
                engine.keyPressed(49);
            }
        } else if (GameData.gameState == 18) {
            return;
        } else {
            engine.keyPressed(5);
        }
    }

    /**
     * Copies the sprite's frame state when suitInfo is null and an animation is set, logs and
     * stops if it is still null, and otherwise packs m into the high byte and f into the low: m 12
     * and f 34 give 12 << 8 | 34 = 3106. Only the low 8 bits of f are kept.
     */
    public final void setSuitPart(final int index, final int m, final int f) {
        if (BattleScene.suitInfo == null && this.animId != -1) {
            BattleScene.suitInfo = this.sprite.frames.copyState();
        }
        if (BattleScene.suitInfo == null) {
            if (Logger.enabled) {
                System.out.println("setSuit() -> suitInfo = null!!");
            }
            return;
        }
        BattleScene.suitInfo[index] = (short) (m << 8 | (f & 0xFF));
    }

    /**
     * Creates both ghost sprites from the current animation at the hero's pixel position; nothing
     * happens while ghosts are off.
     */
    public final void initGhosts() {
        if (!BattleScene.ghostEnabled) {
            return;
        }
        BattleScene.ghostSprites[0] = new Menu(Assets.animations[this.animId], this.posX >> 8, this.posY >> 8);
        BattleScene.ghostSprites[1] = new Menu(Assets.animations[this.animId], this.posX >> 8, this.posY >> 8);
    }

    /**
     * Recycles the older ghost as the newest: it takes the hero's animation, frame, position and
     * facing, gets lifetime 2 and moves to slot 1, while the previous newest shifts to slot 0.
     */
    public final void rotateGhosts() {
        if (!BattleScene.ghostEnabled) {
            return;
        }
        this.newestGhost = BattleScene.ghostSprites[0];
        BattleScene.ghostSprites[0] = BattleScene.ghostSprites[1];
        this.newestGhost.play(this.animIndex);
        this.newestGhost.frameIndex = this.sprite.frameIndex;
        this.newestGhost.setPosition(this.posX >> 8, this.posY >> 8);
        this.newestGhost.facing = this.sprite.facing;
        this.newestGhost.lifetime = 2;
        BattleScene.ghostSprites[1] = this.newestGhost;
    }

    /**
     * Every ghost's lifetime is decremented after the test, so a lifetime of 2 shows the ghost on
     * two paints.
     */
    public final void drawGhosts(final Graphics g) {
        if (!BattleScene.ghostEnabled) {
            return;
        }
        for (int i = 0; i < BattleScene.ghostSprites.length; ++i) {
            if (BattleScene.ghostSprites[i].lifetime-- > 0) {
                BattleScene.ghostSprites[i].draw(g, BattleScene.suitInfo);
            }
        }
    }

    /**
     * Acts only while Shape.values[15] lies between 1 and 99: holding 10 or more of skill entry
     * "4097" raises it to 99, and dropping below 10 at 99 moves it back to 98, so the step can be
     * lost and regained.
     */
    public final void updateQuestProgress() {
        if (Shape.values[15] > 0 && Shape.values[15] < 100) {
            short count = 0;
            Equipment equip;
            if ((equip = (Equipment) this.skillMap.get("4097")) != null) {
                count = equip.getCount();
            }
            if (count >= 10 && Shape.values[15] < 99) {
                Shape.values[15] = 99;
            } else {
                if (count < 10 && Shape.values[15] == 99) {
                    Shape.values[15] = 98;
                }
            }
        }
    }

    static {
        // Starting values for the shared state: energy use enabled at a cost of 2, the hard
        // landing after 7 tiles, ghosts off with two slots allocated, and every weightTable entry
        // holding 16384.
        BattleScene.isAttacking = false;
        BattleScene.energy = 0;
        BattleScene.energyEnabled = true;
        BattleScene.energyCost = 2;
        BattleScene.itemUsed = false;
        BattleScene.itemReady = false;
        BattleScene.lockedAction = false;
        BattleScene.stageCleared = false;
        BattleScene.lowHealth = false;
        BattleScene.inTransition = false;
        BattleScene.effect = null;
        BattleScene.extraLives = 0;
        BattleScene.castReady = false;
        BattleScene.summon = null;
        BattleScene.selectedSkill = 0;
        BattleScene.petIndex = 0;
        BattleScene.attackState = 0;
        BattleScene.aimDirection = 0;
        BattleScene.petCount = 0;
        BattleScene.airJumped = false;
        BattleScene.hardFallTiles = 7;
        weightTable = new int[][]{{16384, 16384, 16384}, {16384, 16384, 16384}, {16384, 16384, 16384}};
        BattleScene.ghostSprites = new Menu[2];
        BattleScene.ghostEnabled = false;
    }

    /**
     * Candidates are actors named in GameData.actorIndex that are alive, have class flag bit 0 and
     * flags 0x80000008, lie inside the 320 by 240 screen and are on the facing side. Their
     * approximate distances are tried from nearest; one computeDirection cannot aim at is dropped
     * and the next is tried. With none aimable, a live CombatUnit.target is tried, else 0 is
     * returned.
     */
    private int findAimDirection() {
        int found = 0;
        int[] targetX = new int[GameData.actorIndex.length];
        int[] targetY = new int[GameData.actorIndex.length];
        int[] distance = new int[GameData.actorIndex.length];
        this.fillNegative(targetX);
        this.fillNegative(targetY);
        this.fillNegative(distance);
        int selfX = (this.posX >> 8) - Camera.cameraX;
        int selfY = (this.posY >> 8) - Camera.cameraY;
        for (int i = 0; i < GameData.actorIndex.length; ++i) {
            if (GameData.actorIndex[i] != -1 && GameData.actors.length > GameData.actorIndex[i] && (ActorTypes.flags[GameData.actors[GameData.actorIndex[i]].classId] & 1) != 0 && GameData.actors[GameData.actorIndex[i]].stats[0] > 0 && GameData.actors[GameData.actorIndex[i]].hasFlags(-2147483640)) {
                int screenX = (GameData.actors[GameData.actorIndex[i]].posX >> 8) - Camera.cameraX;
                int screenY = (GameData.actors[GameData.actorIndex[i]].posY >> 8) - Camera.cameraY;
                int facing;
                // only targets on screen and in front of the hero count
                if (GameUtil.pointInRect(screenX, screenY, new short[]{0, 0, 320, 240}) && ((facing = this.getFacing()) == 1 && screenX >= selfX || facing == -1 && screenX <= selfX)) {
                    ++found;
                    targetX[i] = screenX;
                    targetY[i] = screenY;
                    distance[i] = GameUtil.approxDistance(Math.abs(selfX - screenX), Math.abs(selfY - screenY));
                }
            }
        }

        // try the candidates from nearest to farthest
        for (int i = 0; i < found; ++i) {
            int nearest;
            if ((nearest = this.indexOfMin(distance)) == -1) {
                return 0;
            }
            int direction;
            if ((direction = this.computeDirection(selfX, selfY, targetX[nearest], targetY[nearest])) != -1) {
                return direction;
            }
            // Setting -1 removes this candidate, so indexOfMin yields the next nearest on the
            // following pass.
            distance[nearest] = -1;
        }

        if (CombatUnit.target != null && CombatUnit.target.stats[0] > 0) {
            int direction;
            if ((direction = this.computeDirection(selfX, selfY, (CombatUnit.target.posX >> 8) - Camera.cameraX, (CombatUnit.target.posY >> 8) - Camera.cameraY)) != -1) {
                return direction;
            }
        }
        return 0;
    }

    /**
     * Maps the offset to one of seven aims. A target at (-1, -1) or a vertical gap of 20 pixels or
     * less gives 0. Otherwise the origin is raised 25 pixels and dy against dx picks a band: over
     * dx/5 up to 3dx/5 gives 4 below or 1 above, up to 6dx/5 gives 5 or 2, up to 3dx gives 6 or 3;
     * anything else gives -1. From (100, 100) to (200, 160), dy becomes 85 and dx 100, between 60
     * and 120 with the target below, so 5.
     */
    private int computeDirection(int fromX, int fromY, int toX, int toY) {
        int direction = -1;
        if (toX == -1 && toY == -1) {
            return 0;
        }
        if (Math.abs(fromY - toY) <= 20) {
            direction = 0;
        } else {
            fromY -= 25;
            if (Math.abs(fromX - toX) / 5 < Math.abs(fromY - toY) && Math.abs(fromY - toY) <= Math.abs(fromX - toX) * 3 / 5) {
                if (fromY < toY) {
                    direction = 4;
                } else {
                    direction = 1;
                }
            } else if (Math.abs(fromX - toX) * 3 / 5 < Math.abs(fromY - toY) && Math.abs(fromY - toY) <= Math.abs(fromX - toX) * 6 / 5) {
                if (fromY < toY) {
                    direction = 5;
                } else {
                    direction = 2;
                }
            } else if (Math.abs(fromX - toX) * 6 / 5 < Math.abs(fromY - toY) && Math.abs(fromY - toY) <= Math.abs(fromX - toX) * 3) {
                if (fromY < toY) {
                    direction = 6;
                } else {
                    direction = 3;
                }
            }
        }
        return direction;
    }

    /**
     * -1 is the empty mark that findAimDirection and indexOfMin test for.
     */
    private void fillNegative(int[] values) {
        for (int i = 0; i < values.length; ++i) {
            values[i] = -1;
        }
    }

    /**
     * Returns the index of the smallest entry other than -1, or -1 if none; the starting bound of
     * 500 means values of 500 or more are never chosen, and ties keep the earlier index.
     */
    private int indexOfMin(int[] values) {
        int min = 500;
        int index = -1;

        for (int i = 0; i < values.length; ++i) {
            if (values[i] != -1 && min > values[i]) {
                min = values[i];
                index = i;
            }
        }

        return index;
    }

}
