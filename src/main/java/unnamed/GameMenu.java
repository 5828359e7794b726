/*
 * Runs the in-game pause menu as a set of numbered screens (main menu 0, equipment 2, bag 3,
 * weapon list 4, skills 5, quests 6, map 10, shop 11, merchant offer 20, stat change 21 and
 * others), each with an init, an input handler and a painter chosen by switch statements.
 * setScreen pushes a screen id on stateStack, or pops back to it if it is already there, and then
 * runs that screen's init. update routes key input by screenState, and paint draws whichever
 * screen is on top of the stack. Most screens share the static cursor fields (scrollOffset,
 * cursorOffset, subState) and one cursorSprite for every icon, and a modal message set by
 * setMessage is answered through pollConfirm. onTouch turns touches into the same key codes
 * through hitTest and hitZones, and setScreen must run before the first update or paint because it
 * sets canvas and makes stackTop non-negative.
 */
package unnamed;

import game.CMIDlet;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds only static state and static methods; every screen reads and writes the same fields, so
 * values left by one screen stay until another screen's init resets them.
 */
public final class GameMenu {
    /**
     * The one skill tree used by handleSkills and paintSkills; initSkills opens it.
     */
    public static SkillTree skillTree = SkillTree.instance;
    /**
     * Screen whose input handler update runs; setScreen keeps it equal to the top of stateStack,
     * except handleMap, which writes 0 here directly before travelling and leaves the stack alone.
     */
    public static int screenState;
    /**
     * Back-navigation stack of screen ids in a fixed array of fifteen slots; setScreen only pushes
     * ids not already present, so each id appears at most once.
     */
    private static int[] stateStack = new int[15];
    /**
     * Index of the top entry, -1 when empty; paint indexes stateStack with it, so painting before
     * the first setScreen would fail.
     */
    private static int stackTop = -1;
    /**
     * One sprite shared by every item and gem icon: placeCursor moves it and picks the animation,
     * so each caller draws it with GameData.drawSprite at once, before the next placeCursor call
     * moves it again.
     */
    public static Menu cursorSprite;
    /**
     * Copied from CMIDlet.canvas on each setScreen; onTouch sends its synthetic key codes here.
     */
    public static GameData canvas;

    /**
     * Frame counter for the footer's alternating colour; paintScreen wraps it back to 0 once it
     * reaches 16.
     */
    private static int blinkTick = 0;
    /**
     * Per panel id, the item whose rectangle width paintPanel uses to centre that panel; for
     * example panel 19 uses item 7 and panel 0 uses item 0.
     */
    public static short[] boundsItems = new short[]{
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 1, 0,
        1, 0, 1, 7, 1, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0
    };

    /**
     * Left edge of the panel backdrop, recomputed by every paintPanel call as 160 minus half the
     * panel width.
     */
    private static int menuX = 0;

    /**
     * Text of the modal message; onTouch treats the message as showing whenever this is not the
     * empty literal, and pollConfirm resets it to that literal on either answer.
     */
    public static String messageText = "";

    /**
     * Accept label; when it is the empty literal, pollConfirm ignores the accept key and only
     * cancel can close the message.
     */
    public static String confirmText = "";

    /**
     * Cancel label drawn by paintMessage on panel 19 item 5.
     */
    public static String cancelText = "";
    /**
     * Selected main-menu entry, 0 to 3; keys wrap it and touch sets it directly.
     */
    public static int menuIndex = 0;
    /**
     * Stores the three message strings for paintMessage only; it does not change subState or
     * shopStage, so each caller switches to its own message mode itself.
     */
    private static void setMessage(String text, String confirm, String cancel) {
        messageText = text;
        confirmText = confirm;
        cancelText = cancel;
    }

    /**
     * Quest rows built by initQuests: column 0 is the name with a status suffix, column 1 the
     * description.
     */
    public static String[][] listRows;
    /**
     * First quest row shown in the four-row window.
     */
    public static int listScroll;
    /**
     * Selected row within the window, 0 to 3; the selected quest is listRows[listScroll +
     * listCursor].
     */
    public static int listCursor;
    /**
     * Centres cursorSprite on item itemId of panel panelId, converted to screen space by
     * subtracting the renderer offsets, and starts animation action; a rect of {100, 50, 20, 10}
     * with zero offsets puts the icon at (110, 55). An action of -1 leaves the sprite untouched,
     * so a following drawSprite repeats the previous icon. The sprite is built from the cursor
     * sheet on first use.
     */
    public static final void placeCursor(int panelId, int itemId, int action) {
        if (action == -1) {
            return;
        } else {
            short[] bounds;
            bounds = MenuRenderer.getRect(panelId, itemId);
            int cx;
            cx = bounds[0] + bounds[2] / 2 - MenuRenderer.offsetX;
            int cy;
            cy = bounds[1] + bounds[3] / 2 - MenuRenderer.offsetY;
            if (cursorSprite == null) {
                cursorSprite = new Menu(Assets.animations[Assets.cursorSheet], cx, cy, action);
                Animation.setFrameSets(Assets.frameSets);
            }

            cursorSprite.x = cx;
            cursorSprite.y = cy;
            cursorSprite.play(action);
            return;
        }
    }

    /**
     * Same as placeCursor, but takes screen coordinates directly instead of looking up a panel
     * rectangle.
     */
    public static final void placeCursorXY(int x, int y, int action) {
        if (action == -1) {
            return;
        } else {
            if (cursorSprite == null) {
                cursorSprite = new Menu(Assets.animations[Assets.cursorSheet], x, y, action);
                Animation.setFrameSets(Assets.frameSets);
            }

            cursorSprite.x = x;
            cursorSprite.y = y;
            cursorSprite.play(action);
            return;
        }
    }

    /**
     * One frame of input for the current screen; drawing happens separately in paint.
     */
    public static final void update() {
        handleInput(screenState);
    }
    /**
     * Five hero stats cached for the equipment screen (heroStats 1, 3, 4, 5 and 6), refreshed by
     * initEquip and after each equip, so the screen shows values as of the last change rather than
     * live ones.
     */
    private static int[] statValues = new int[20];

    /**
     * Panel 2 item ids: the first five place the cached stat values, the last five place the
     * comparison arrows that match the statKeys entries.
     */
    private static int[] statRows = new int[]{16, 15, 14, 13, 38, 36, 35, 34, 33, 39};

    /**
     * Draws the game scene as a backdrop, binds the shared frame sets, then paints the menu screen
     * on top of stateStack inside the 320 by 240 clip.
     */
    public static final void paint(Graphics g) {
        GameData.paintBackground(g, 0);
        Animation.setFrameSets(Assets.frameSets);
        GameData.paintLayers(g);
        g.setClip(0, 0, 320, 240);
        g.setFont(Tables.font);
        // Paints the stack top rather than screenState; the two differ only after handleMap writes
        // screenState directly.
        paintScreen(g, stateStack[stackTop]);
    }
    /**
     * Scroll-bar thumb image, loaded on first paint and then shared by the equipment, bag and shop
     * screens.
     */
    public static Image scrollGem = null;
    /**
     * Equipment slot shown, 0 to 4; initEquip does not reset it, so the screen reopens on the last
     * slot viewed.
     */
    private static int equipIndex = 0;

    /**
     * True while the equip confirmation box is up; handleEquip then reads only accept and cancel.
     */
    private static boolean confirmShown = false;
    /**
     * Indices into Item.stats compared between the worn and the candidate item; entry i draws its
     * arrow at statRows[i + 5].
     */
    private static int[] statKeys = new int[]{1, 3, 4, 5, 6};
    /**
     * Before and after values drawn by paintStatDiff on screen 21; this class only reads them,
     * drawing entry 4 first and then 0 to 3.
     */
    public static int[] statOld = new int[5];
    public static int[] statNew = new int[5];
    /**
     * Index of the first visible list entry, shared by the equipment, bag, weapon and shop lists
     * and reset by each screen's init; the weapon list starts it at -1 so its first entry appears
     * in the middle row.
     */
    public static byte scrollOffset = 0;
    /**
     * Selected row inside the visible window; on the equipment, bag and shop screens the selected
     * entry is scrollOffset + cursorOffset.
     */
    private static byte cursorOffset = 0;

    /**
     * Large item animation on the socket panel, rebuilt by setupPreviewSprite each time the
     * sockets open.
     */
    private static Menu previewSprite = null;
    /**
     * Bag index, not filtered position, of the item whose sockets are being edited.
     */
    private static int socketItemIndex = 0;
    /**
     * Socket selected on panel 16, clamped to 0..3.
     */
    private static int slotIndex = 0;
    /**
     * Gold price of opening the selected socket, shown by paintOpenSlot and charged by
     * handleOpenSlot.
     */
    private static int slotCost = 0;
    /**
     * Gem list window start; index gemScroll + 1 is the selected gem, so -1 selects the first
     * stone.
     */
    private static int gemScroll = 0;
    /**
     * Index into Inventory.items of the highlighted gem; paintGemInfo sets it every frame and
     * handleGemList inserts that gem, so the gem used is the one last painted.
     */
    private static int gemId = 0;
    /**
     * Weapon-screen mode: 0 list, 1 sockets, 2 gem choice, -1 socket-opening prompt, -100 plain
     * message, -101 gem-destroy prompt; any value below -99 shows paintMessage.
     */
    public static int subState = 0;
    /**
     * Mode restored when a -100 or -101 message is answered.
     */
    private static int savedSubState = 0;
    /**
     * Bag tab, 0 to 3: tab 0 uses filterItemsByCategory(0), tab 1 filterBagBySlot(5), tab 2
     * category 1 and tab 3 category 2.
     */
    private static byte bagTab = 0;
    /**
     * Cached emptiness of bagMatches; it must be recomputed after every refilter, because paintBag
     * reads the selected entry whenever this is false.
     */
    private static boolean listEmpty = false;
    /**
     * True while the use/sell chooser (panel 9) is open over the bag.
     */
    public static boolean choosingAction = false;
    /**
     * True while the sell-quantity panel (12) is open over the bag.
     */
    private static boolean sellPanel = false;
    /**
     * Modal notices over the bag; only the cancel key closes them, and handleBag ignores all other
     * input while either is set.
     */
    private static boolean unsellableNotice = false;
    public static boolean unusableNotice = false;
    /**
     * Chooser row: 0 uses the item, 1 opens the sell panel.
     */
    private static byte chosenAction = 0;
    /**
     * Units to sell, kept between 1 and the selected stack's count.
     */
    private static int sellCount = 1;

    /**
     * If newState is already on stateStack everything above it is dropped, otherwise it is pushed;
     * from {0, 3}, setScreen(10) gives {0, 3, 10} and a later setScreen(3) pops back to {0, 3}.
     * Either way the screen's init runs again, so returning to a screen resets its cursor.
     */
    public static final void setScreen(int newState) {
        // Leaving the weapon screen re-equips whatever is the last element of Inventory.bag and
        // clears the flag, so this happens once per visit.
        if (screenState == 4 && weaponOut) {
            weaponOut = false;
            Inventory.equipItem(Inventory.bag.size() - 1);
        }
        canvas = CMIDlet.canvas;
        // screenKind follows the requested state even on a pop; onTouch chooses its zones by it.
        screenKind = newState;
        boolean selected = false;
        for (int i = 0; i <= stackTop; i++) {
            if (stateStack[i] == newState) {
                stackTop = i;
                screenState = stateStack[stackTop];
                selected = true;
                break;
            }
        }
        if (!selected) {
            screenState = newState;
            stateStack[++stackTop] = screenState;
        }
        updateScreen(screenState);
    }

    /**
     * Runs the init for screens that have one; screens 0, 21, 22 and 24 keep their state as it is.
     */
    private static void updateScreen(int state) {
        switch (state) {
            case 0:
                break;
            case 2:
                initEquip();
                break;
            case 3:
                initBag();
                break;
            case 4:
                initWeaponList();
                break;
            case 5:
                initSkills();
                break;
            case 6:
                initQuests();
                break;
            case 10:
                initMap();
                break;
            case 11:
                initShop();
                break;
            case 20:
                initOffer();
                break;
            case 23:
                resetTabIndex();
                break;
            case 24:
                break;
            default:
                break;
        }

    }

    /**
     * The 16 key opens the shop from any screen except the shop and screens 21 and 22, which use
     * that key to leave; in that frame the current screen gets no other input.
     */
    private static void handleInput(int state) {
        if (KeyInput.isPressed(16) && screenState != 11 && screenState != 21 && screenState != 22) {
            setScreen(11);

        } else {
            switch (state) {
                case 0:
                    handleMainMenu();
                    break;
                case 6:
                    handleQuests();
                    break;
                case 20:
                    handleBuy();
                    break;
                case 2:
                    handleEquip();
                    break;
                case 23:
                    handleTab();
                    break;
                case 11:
                    handleShop();
                    break;
                case 5:
                    handleSkills();
                    break;
                case 3:
                    handleBag();
                    break;
                case 21:
                    handleConfirmBack();
                    break;
                case 4:
                    handleList();
                    break;
                case 10:
                    handleMap();
                    break;
                case 22:
                    handleBack();
                    break;
                case 24:
                    break;
                default:
                    break;
            }

        }


    }

    /**
     * Draws the screen, then, except on screen 21, a translucent footer bar with soft keys and the
     * shop prompt. On screen 4 the footer appears only in list mode (subState 0); the map screen
     * skips the soft keys and the shop skips the shop prompt.
     */
    private static void paintScreen(Graphics g, int state) {
        switch (state) {
            case 0:
                paintMainMenu(g);
                break;
            case 6:
                paintQuests(g);
                break;
            case 20:
                paintBuy(g);
                break;
            case 21:
                paintStatDiff(g);
                break;
            case 2:
                paintEquip(g);
                break;
            case 11:
                paintShop(g);
                break;
            case 4:
                paintList(g);
                break;
            case 23:
                paintTab(g);
                break;
            case 5:
                paintSkills(g);
                break;
            case 3:
                paintBag(g);
                break;
            case 10:
                paintMap(g);
                break;
            default:
                break;
        }

        if (state != 21) {
            if (state == 4) {
                if (subState == 0) {
                    g.setClip(0, 0, 320, 240);
                    GameUtil.fillRectPolygon(g, 0, 240 - Font.getDefaultFont().getHeight(), 320, Font.getDefaultFont().getHeight(), 0xa0000000);


                    // The colour on g alternates every four frames: blinkTick % 8 from 4 to 7
                    // picks purple and from 0 to 3 white, and the counter advances once per paint.
                    g.setColor(blinkTick++ % 8 > 3 ? 0x6e0cab : 0xffffff);
                    if (blinkTick >= 16) {
                        blinkTick = 0;
                    }
                    GameData.drawSoftKeys(g, "确定", "取消", 0xffff00, -1);
                }
            } else {
                g.setClip(0, 0, 320, 240);
                GameUtil.fillRectPolygon(g, 0, 240 - Font.getDefaultFont().getHeight(), 320, Font.getDefaultFont().getHeight(), 0xa0000000);

                g.setColor(blinkTick++ % 8 > 3 ? 0x6e0cab : 0xffffff);
                if (blinkTick >= 16) {
                    blinkTick = 0;
                }
                if (screenState != 10) {
                    GameData.drawSoftKeys(g, "确定", "取消", 0xffff00, -1);
                }
            }


            if (screenState != 11) {
                if (state == 4) {
                    if (subState == 0) {
                        g.drawString("0键进入随身商店", 160, 240, Graphics.BOTTOM | Graphics.HCENTER);
                    }
                } else {
                    g.drawString("0键进入随身商店", 160, 240, Graphics.BOTTOM | Graphics.HCENTER);
                }
            }
        }
    }

    /**
     * Draws every item of the panel after an optional translucent backdrop whose left edge centres
     * the width of the boundsItems item; width 200 gives menuX = 160 - 100 = 60. Panels 0, 2, 3,
     * 4, 6 and 17 get no backdrop, 21 and 22 a lighter one 10 px narrower and 14 px shorter, the
     * rest a dark one, each starting 16 px below the rect's top.
     */
    public static final void paintPanel(Graphics g, int panelId) {
        int boundsItem = boundsItems[panelId];
        short[] bounds = MenuRenderer.getRect(panelId, boundsItem);

        menuX = 160 - (bounds[2] / 2);

        if (panelId != 17 && panelId != 0 && panelId != 2 && panelId != 3 && panelId != 4 && panelId != 6) {
            if (panelId == 21 || panelId == 22) {
                GameUtil.fillRectPolygon(g, menuX, bounds[1] + 16, bounds[2] - 10, bounds[3] - 14, 0xB096B1B4);
            } else {
                GameUtil.fillRectPolygon(g, menuX, bounds[1] + 16, bounds[2], bounds[3], 0x88000000);
            }
        }

        for (int i = 0; i < MenuRenderer.panelItems[panelId].length; i++) {
            MenuRenderer.drawItem(g, panelId, i);
        }

    }


    /**
     * Modal box on panel 19 with the message, accept label and cancel label; it draws whatever is
     * stored, empty strings included.
     */
    private static void paintMessage(Graphics gs) {
        paintPanel(gs, 19);
        MenuRenderer.drawText(gs, messageText, 19,  6, 0, 0xff00, -1, 3);
        MenuRenderer.drawText(gs, confirmText, 19,  4, 36, 0xff00, -1, 4);
        MenuRenderer.drawText(gs, cancelText, 19,  5, 40, 0xff00, -1, 5);
    }

    /**
     * Returns 1 for accept, -1 for cancel and 0 when neither is pressed; accept counts only when
     * confirmText is not the empty literal. Both answers clear messageText but only cancel clears
     * insufficientGold, so after an accept the caller can still tell that the message was a
     * buy-gold offer.
     */
    private static int pollConfirm() {
        int res = 0;

        if (KeyInput.isPressed(20480) && confirmText != "") {
            res = 1;
            messageText = "";
        } else if (KeyInput.isPressed(8192)) {
            res = -1;
            insufficientGold = false;
            messageText = "";
        }

        return res;
    }

    public static int screenKind;
    /**
     * Keys 4 and 8 move through the four entries with wrap-around (going back from 0 gives 3),
     * accept opens screen 2, 3, 4 or 6 for entry 0 to 3, and 8192 closes the menu through
     * GameData.setState(4).
     */
    private static void handleMainMenu() {
        if (KeyInput.isPressed(4)) {
            if (menuIndex > 0) {
                menuIndex--;
            } else {
                menuIndex = 3;
            }
        }
        if (KeyInput.isPressed(8)) {

            if (menuIndex < 3) {
                menuIndex++;
            } else {
                menuIndex = 0;
            }
        }

        if (KeyInput.isPressed(20480)) {
            switch (menuIndex) {
                case 0:
                    setScreen(2);
                    break;
                case 1:
                    setScreen(3);
                    break;
                case 2:
                    setScreen(4);

                    break;
                case 3:
                    setScreen(6);
                    break;
            }
        }

        if (KeyInput.isPressed(8192)) {
            GameData.setState(4);
        }
    }

    /**
     * The selected entry's item (32 + menuIndex) is moved to its target position only for this
     * paintPanel call and then restored, so the highlight shows without changing the stored
     * layout. Hero stats, some as current/maximum pairs, and gold then fill items 24 to 31.
     */
    private static void paintMainMenu(Graphics g) {

        short prevX = 0, prevY = 0;

        int y = 32 + menuIndex;
        prevX = MenuRenderer.getX(0, y);
        prevY = MenuRenderer.getY(0, y);
        MenuRenderer.setX(0, y, (short) MenuRenderer.getTargetX(0, y));
        MenuRenderer.setY(0, y, (short) MenuRenderer.getTargetY(0, y));
        paintPanel(g, 0);
        MenuRenderer.setX(0, y, prevX);
        MenuRenderer.setY(0, y, prevY);

        MenuRenderer.drawText(g, (GameData.hero.heroStats[5]) + "",0, 26, 0, 0x6E0CAB, -1, 26);
        MenuRenderer.drawText(g, (GameData.hero.heroStats[4]) + "",0, 27, 0, 0x6E0CAB, -1, 27);
        MenuRenderer.drawText(g, GameData.hero.heroStats[6] + "%",0, 25, 0, 0x6E0CAB, -1, 25);

        MenuRenderer.drawText(g, (GameData.hero.heroStats[2]) + "/" + (GameData.hero.heroStats[3]),0, 28, 0, 0x6E0CAB, -1, 28);
        MenuRenderer.drawText(g, (GameData.hero.heroStats[0]) + "/" + (GameData.hero.heroStats[1]),0, 29, 0, 0x6E0CAB, -1, 29);
        MenuRenderer.drawText(g, (GameData.hero.heroStats[35]) + "/" + (GameData.hero.heroStats[11]),0, 30, 0, 0x6E0CAB, -1, 30);

        MenuRenderer.drawText(g, GameData.hero.heroStats[19] + "", 0, 31, 0, 0x6E0CAB, -1, -1);

        MenuRenderer.drawText(g, GameData.hero.gold + "", 0, 24, 0, 0x6E0CAB, -1, -1);

        MenuRenderer.drawMarker(g, 0, 3 + menuIndex, new short[]{0, 0});

    }

    /**
     * Builds listRows from the active quest ids: status 99 gets one suffix and any other status
     * the other, while column 1 keeps the description. Scroll and cursor return to the top and the
     * renderer selection to 0.
     */
    private static void initQuests() {
        int[] a = QuestLog.activeQuests();

        listRows = new String[a.length][2];
        for (int i = 0; i < a.length; i++) {
            listRows[i][0] = Quest.all[a[i]].name;
            if (Quest.all[a[i]].status == 99) {
                listRows[i][0] += "(未提交)";
            } else {
                listRows[i][0] += "(未完成)";
            }
            listRows[i][1] = Quest.all[a[i]].description;
        }
        listScroll = 0;
        listCursor = 0;
        MenuRenderer.focusIndex = -1;
        MenuRenderer.setSelection(0);

    }

    /**
     * Accept and cancel both return to the main menu. Up moves the cursor, then scrolls; down
     * moves the cursor up to row min(4, n) - 1, then scrolls while listScroll < n - 4. With 6
     * quests the cursor stops at 3 and the scroll at 2, selecting row 5; with none, nothing moves.
     */
    private static void handleQuests() {
        if (KeyInput.isPressed(8192) || KeyInput.isPressed(20480)) {
            setScreen(0);

        } else if (KeyInput.isPressed(1)) {
            if (listCursor > 0) listCursor--;
            else if (listScroll > 0) listScroll--;
            MenuRenderer.setSelection(listCursor + listScroll);
        } else if (KeyInput.isPressed(2)) {
            int maxCount = Math.min(4, listRows.length);
            if (listCursor < maxCount - 1) listCursor++;
            else if (listScroll < listRows.length - 4) listScroll++;
            MenuRenderer.setSelection(listCursor + listScroll);
        }
    }

    /**
     * Names fill up to four rect items (18 to 21) starting at listScroll; the marker is drawn only
     * when rows exist and the description only when the selected index is in range, so an empty
     * log shows a bare panel.
     */
    private static void paintQuests(Graphics g) {

        paintPanel(g, 6);

        if (listRows.length > 0)
            MenuRenderer.drawMarker(g, 6, 14 + listCursor, null);


        int maxCount = Math.min(4, listRows.length);
        for (int i = 0; i < maxCount; i++) {
            short[] bounds = MenuRenderer.getRect(6, 18 + i);

            Rect rect = new Rect(bounds[0]-MenuRenderer.offsetX,bounds[1]-MenuRenderer.offsetY,bounds[2],bounds[3]);
            MenuRenderer.drawText(g,listRows[i + listScroll][0] , rect, 0x6E0CAB, -1, i + listScroll );
        }

        if (listCursor + listScroll < listRows.length) {
            MenuRenderer.drawText(g, listRows[listCursor + listScroll][1], 6, 12, MenuRenderer.getAnchor(6, 12), 0x6E0CAB, -1, listCursor + listScroll);
        }
    }

    /**
     * Equipment screen (state 2).
     */
    private static void initEquip() {
        // Clears the equip prompt and two battle flags, rebuilds bagMatches for the remembered
        // slot, and snapshots the five stats the screen shows.
        confirmShown = false;

        BattleScene.lockedAction = false;
        BattleScene.stageCleared = false;

        scrollOffset = 0;
        cursorOffset = 0;
        Inventory.filterBagBySlot(equipIndex);

        statValues[0] = GameData.hero.heroStats[1];
        statValues[1] = GameData.hero.heroStats[3];
        statValues[2] = GameData.hero.heroStats[4];
        statValues[3] = GameData.hero.heroStats[5];
        statValues[4] = GameData.hero.heroStats[6];
    }
    /**
     * Shop tab item ids in panel 11 for shopTab 0, 1 and 2; initShop fills them, and until then
     * all three are 0.
     */
    private static int[] tabRows = new int[]{0, 0, 0};

    /**
     * Slot tab 40 + equipIndex is lifted to its target position the same way as the main-menu
     * entry, the five cached stats go to statRows[0..4] with a percent sign on the last, and up to
     * two bag matches are listed from scrollOffset.
     */
    private static void paintEquip(Graphics g) {
        short prevX = 0, prevY = 0;

        int y = 40 + equipIndex;
        prevX = MenuRenderer.getX(2, y);
        prevY = MenuRenderer.getY(2, y);
        MenuRenderer.setX(2, y, (short) MenuRenderer.getTargetX(2, y));
        MenuRenderer.setY(2, y, (short) MenuRenderer.getTargetY(2, y));
        paintPanel(g, 2);
        MenuRenderer.setX(2, y, prevX);
        MenuRenderer.setY(2, y, prevY);

        for (int i = 0; i < 5; i++) {
            String n = ("") + "";
            n += statValues[i];

            if (i == 4) n = n + "%";
            MenuRenderer.drawText(g, n, 2, statRows[i], 20, 0x6E0CAB, -1, statRows[i]);
        }
        if (scrollGem == null) {
            scrollGem = GameUtil.loadImage("ScrollGem");
        }
        int h = scrollGem.getHeight();
        short[] bounds = MenuRenderer.getRect(2, 31);
        int bx = bounds[0] + 72;
        int by = bounds[1] + 16;
        int scope = bounds[3] - h;
        int py = 0;
        if (Inventory.bagMatches.size() == 1) {
            py = 0;
        } else {
            // The thumb moves in proportion to the selected index: with scope 60, 4 matches and
            // index 2 it sits 60 * 2 / 3 = 40 px down. A single match is pinned at 0, which avoids
            // dividing by zero; with no matches the index is 0 and so is the result.
            py = (scope * (scrollOffset + cursorOffset)) / (Inventory.bagMatches.size() - 1);
        }
        g.drawImage(scrollGem, bx - 1, by + py, 0);
        if (Inventory.bagMatches.size() > 0) {
            MenuRenderer.drawMarker(g, 2, 20 + cursorOffset, null);
        }

        // The worn item, if any, gets its own row with name and icon.
        if (Inventory.equipped[equipIndex] != null) {
            Item item = Inventory.equipped[equipIndex];

            MenuRenderer.drawText(g, item.getText(0), 2, 24,  17, 0x11EBCF, 0x482EE3, 24);
            placeCursor(2, 22, item.iconId);
            GameData.drawSprite(g, cursorSprite);
        }

        Item selected = null;
        // At most two candidates are listed: row i draws its name at item 27 + 3i and its icon at
        // item 25 or 28, and the row equal to cursorOffset also shows its description and becomes
        // the comparison target.
        for (int i = 0; i < 2; i++) {
            if (scrollOffset + i >= Inventory.bagMatches.size()) {
                break;
            }

            Item iv = (Item) Inventory.bagMatches.elementAt(scrollOffset + i);

            MenuRenderer.drawText(g, iv.getText(0), 2, 27 + i * 3, 17, iv.getColor(), -1, 24 + i * 3);

            if (i == 0) {
                placeCursor(2, 25, iv.iconId);
                GameData.drawSprite(g, cursorSprite);

            } else {
                placeCursor(2, 28, iv.iconId);
                GameData.drawSprite(g, cursorSprite);
            }

            if (i == cursorOffset) {
                selected = iv;
                MenuRenderer.drawText(g, iv.getText(1), 2, 18, 17, 0x8000FF, -1, 18);

            }
        }

        // For each statKeys entry an up arrow marks a gain and a down arrow a loss against the
        // worn item, and equal values draw nothing; an empty slot is compared against a newly
        // created Item.
        if (selected != null) {
            Item worn = Inventory.equipped[equipIndex] != null ? Inventory.equipped[equipIndex] : new Item();
            for (int i = 0; i < statKeys.length; i++) {
                if (worn.stats[statKeys[i]] < selected.stats[statKeys[i]]) {
                    MenuRenderer.drawText(g, " ↑ ", 2, statRows[i + 5], 20, 0xff00, -1, statRows[i + 5]);
                } else if (worn.stats[statKeys[i]] > selected.stats[statKeys[i]]) {
                    MenuRenderer.drawText(g, " ↓ ", 2, statRows[i + 5], 20, 0xff0000, -1, statRows[i + 5]);
                }
            }
        }
        // Confirmation box drawn over the whole screen while confirmShown is set; handleEquip
        // answers it.
        if (confirmShown) {
            GameUtil.fillRectPolygon(g, 10, 90, 300, 60, 0x88000000);
            g.setColor(0xff00);
            g.drawString("是否装备?", 160 - 3 * Tables.charWidth, 95, Graphics.TOP | Graphics.LEFT);
            g.drawString("是", 15, 145, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("否", 300, 145, Graphics.BOTTOM | Graphics.RIGHT);
            g.setColor(0);
            g.drawRoundRect(10, 90, 300, 60, 2, 2);
        }
    }

    /**
     * With the prompt up, accept equips the selected match and recaches the stats, while cancel
     * just closes it. Otherwise 4 and 8 cycle equipIndex through 0..4 with wrap-around and reset
     * the list, and the bag is refiltered for the slot every frame before the list keys are read.
     */
    private static void handleEquip() {
        if (confirmShown) {
            if (KeyInput.isPressed(20480)) {
                confirmShown = false;

                // bagIndices maps the filtered position scrollOffset + cursorOffset back to the
                // item's index in the bag, which is what equipItem takes.
                Inventory.equipItem(Inventory.bagIndices[scrollOffset + cursorOffset]);
                statValues[0] = GameData.hero.heroStats[1];
                statValues[1] = GameData.hero.heroStats[3];
                statValues[2] = GameData.hero.heroStats[4];
                statValues[3] = GameData.hero.heroStats[5];
                statValues[4] = GameData.hero.heroStats[6];
            } else if (KeyInput.isPressed(8192)) {
                confirmShown = false;
            }
        } else {
            if (KeyInput.isPressed(4)) {
                scrollOffset = 0;
                cursorOffset = 0;
                equipIndex--;
                if (equipIndex < 0) {
                    equipIndex = 5 - 1;
                }
            }
            if (KeyInput.isPressed(8)) {
                scrollOffset = 0;
                cursorOffset = 0;
                equipIndex++;
                if (equipIndex >= 5) {
                    equipIndex = 0;
                }
            }
            Inventory.filterBagBySlot(equipIndex);
            // Down moves the cursor from row 0 to row 1, then scrolls; once the index reaches the
            // match count it wraps to the top. With 3 matches the steps are (0,0), (0,1), (1,1),
            // and then index 3 resets to (0,0).
            if (KeyInput.isPressed(2)) {
                if (cursorOffset == 0) {
                    cursorOffset++;
                } else {
                    scrollOffset++;
                }

                if (scrollOffset + cursorOffset >= Inventory.bagMatches.size()) {
                    scrollOffset = 0;
                    cursorOffset = 0;
                }
            } else if (KeyInput.isPressed(1)) {
                // Up moves row 1 to row 0, otherwise scrolls back, stopping at 0 without wrapping.
                if (cursorOffset == 1) {
                    cursorOffset--;
                } else {
                    scrollOffset--;
                }

                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }
            }
            // Accept opens the prompt only when the index names a real match, so an empty list
            // does nothing.
            if (KeyInput.isPressed(20480)) {
                if (scrollOffset + cursorOffset >= Inventory.bagMatches.size()) {
                    return;
                }
                confirmShown = true;
            }
            if (KeyInput.isPressed(8192)) {
                setScreen(0);

            }

        }
    }

    /**
     * Screen 22 waits for the 16 key and then returns the game to state 4.
     */
    private static void handleBack() {
        if (KeyInput.isPressed(16)) {
            GameData.setState(4);
        }
    }

    /**
     * Copies five of the player's stats into {@code values}.
     */
    public static final void fillStats(int[] values) {
        // The fifth entry here is heroStats[19], not heroStats[6] as on the equipment screen;
        // values needs room for at least five entries.
        values[0] = GameData.hero.heroStats[1];
        values[1] = GameData.hero.heroStats[3];
        values[2] = GameData.hero.heroStats[4];
        values[3] = GameData.hero.heroStats[5];
        values[4] = GameData.hero.heroStats[19];
    }

    /**
     * Screen 21 waits for the 16 key and then resumes GameData.pendingState.
     */
    private static void handleConfirmBack() {
        if (KeyInput.isPressed(16)) {
            GameData.setState(GameData.pendingState);
        }
    }

    /**
     * Each row pairs statOld[i] with an arrow and statNew[i], in the order 4, 0, 1, 2, 3, with a
     * continue hint on panel 22 item 6.
     */
    private static void paintStatDiff(Graphics g) {
        paintPanel(g, 21);

        MenuRenderer.drawText(g, statOld[4] + "", 21, 7, 20, 0x6E0CAB, -1, 7);
        MenuRenderer.drawText(g, " → " + statNew[4] + "", 21, 8, 20, 0x6E0CAB, -1, 8);

        MenuRenderer.drawText(g, statOld[0] + "", 21, 9, 20, 0x6E0CAB, -1, 9);
        MenuRenderer.drawText(g, " → " + statNew[0] + "", 21, 10, 20, 0x6E0CAB, -1, 10);

        MenuRenderer.drawText(g, statOld[1] + "", 21, 11, 20, 0x6E0CAB, -1, 11);
        MenuRenderer.drawText(g, " → " + statNew[1] + "", 21, 12, 20, 0x6E0CAB, -1, 12);

        MenuRenderer.drawText(g, statOld[2] + "", 21, 13, 20, 0x6E0CAB, -1, 13);
        MenuRenderer.drawText(g, " → " + statNew[2] + "", 21, 14, 20, 0x6E0CAB, -1, 14);

        MenuRenderer.drawText(g, statOld[3] + "", 21, 15, 20, 0x6E0CAB, -1, 15);
        MenuRenderer.drawText(g, " → " + statNew[3] + "", 21, 16, 20, 0x6E0CAB, -1, 16);

        MenuRenderer.drawText(g, "按0键继续", 22, 6, 17, 0x6E0CAB, -1, 6);
    }

    /**
     * Builds a new preview sprite on every call, because the field is cleared just before the null
     * check. The sprite plays action from frame 0 with flag 8 set and is centred 40 px below the
     * middle of panel 16 item 14, replacing the 160, 120 start position.
     */
    private static void setupPreviewSprite(int action) {
        previewSprite = null;
        if (previewSprite == null) {
            previewSprite = new Menu(Assets.animations[0]);
            Animation.setFrameSets(Assets.frameSets);
            previewSprite.setPosition(160, 120);
        }
        previewSprite.play(action);
        previewSprite.frameIndex = 0;
        previewSprite.frameTick = 0;
        previewSprite.setFlag(8);
        short[] bounds = MenuRenderer.getRect(16, 14);
        int cx = bounds[0] + bounds[2] / 2 - MenuRenderer.offsetX;
        int cy = bounds[1] + bounds[3] / 2 - MenuRenderer.offsetY + 40;
        previewSprite.setPosition(cx, cy);
    }

    /**
     * The preview advances one frame per paint. Each of the four sockets shows a closed label with
     * marker, an empty label, or the gem's name and icon, and the selected socket's gem also puts
     * its description in item 15.
     */
    private static void paintSockets(Graphics g) {
        paintPanel(g, 16);
        MenuRenderer.drawMarker(g, 16, 2 + slotIndex, null);
        Animation.setFrameSets(Assets.frameSets);
        previewSprite.paint(g);
        previewSprite.advance();
        Item item = Inventory.getItem(0, socketItemIndex);
        for (int i = 0; i < 4; i++) {
            if (!item.slotOpen[i]) {
                MenuRenderer.drawText(g, "(未开启)", 16, 10 + i, 0, 0xFFFFAB, -1, 10 + i);
                MenuRenderer.drawMarker(g, 16, 16 + i, null);
            } else if (item.gems[i] == null) {
                MenuRenderer.drawText(g, "(空)", 16, 10 + i, 0, 0xFFFFAB, -1, 10 + i);
            } else {
                MenuRenderer.drawText(g, item.gems[i].getText(0), 16, 10 + i, 0, 0xFF80FF, -1, 10 + i);
                placeCursor(16, 6 + i, item.gems[i].iconId);
                GameData.drawSprite(g, cursorSprite);
                if (i == slotIndex) {
                    MenuRenderer.drawText(g, item.gems[i].getText(1), 16, 15, 0, 0xFF80FF, -1, 15);
                }
            }
        }
    }

    /**
     * Keys 1 and 2 step by one socket and 4 and 8 by two, then the index is clamped to 0..3, so
     * from 1 a press of 8 gives 3 and from 3 it stays at 3. Accept on an open, empty socket opens
     * the gem chooser or a no-gem message; on a filled socket it asks to destroy the gem; on a
     * closed socket it offers opening when it is socket 0 or follows an open one, and otherwise
     * explains why not.
     */
    private static void handleSockets() {
        if (KeyInput.isPressed(1)) {
            slotIndex--;
        }
        if (KeyInput.isPressed(2)) {
            slotIndex++;
        }
        if (KeyInput.isPressed(4)) {
            slotIndex -= 2;
        }
        if (KeyInput.isPressed(8)) {
            slotIndex += 2;
        }
        if (slotIndex < 0) {
            slotIndex = 0;
        }
        if (slotIndex > 3) {
            slotIndex = 3;
        }
        if (KeyInput.isPressed(8192)) {
            subState = 0;
        }
        boolean open = false;
        Item item = Inventory.getItem(0, socketItemIndex);
        if (item.slotOpen[slotIndex]) {
            open = true;
        }
        if (KeyInput.isPressed(20480)) {
            if (open) {
                if (item.gems[slotIndex] == null) {
                    // loadGems fills Inventory.stones for this socket; the chooser opens only when
                    // at least one stone fits.
                    loadGems(slotIndex);
                    if (Inventory.stones.size() > 0) {
                        subState = 2;
                        return;
                    }
                    savedSubState = subState;
                    subState = -100;
                    setMessage("没有适合这个插槽的宝石！", "", "返回");
                    return;
                }
                setMessage("是否摧毁这个插槽的宝石？", "确定", "返回");
                savedSubState = subState;
                subState = -101;
                return;
            }
            if (slotIndex == 0 || item.slotOpen[slotIndex - 1]) {
                subState = -1;
                // Price by socket: 500 for 0 and 1000 for 1, the ternary gives 2000 for 2 and 3,
                // and socket 3 is then set to 4000.
                int cost = slotIndex == 0 ? 500 : slotIndex == 1 ? 1000 : 2000;
                if (slotIndex == 3) {
                    cost = 4000;
                }
                setSlotCost(cost);
                return;
            }
            if (slotIndex > 0 && !item.slotOpen[slotIndex - 1]) {
                savedSubState = subState;
                subState = -100;
                setMessage("前一个等级的插槽没有开启！", "确定", "返回");
            }
        }
    }

    private static void setSlotCost(int cost) {
        slotCost = cost;
    }

    /**
     * Socket-opening prompt on panel 19 showing the 1-based socket level and slotCost.
     */
    private static void paintOpenSlot(Graphics g) {
        paintPanel(g, 19);
        MenuRenderer.drawText(g, "确定开启", 19, 6, 0, 0xff00, -1, 6);
        MenuRenderer.drawText(g, (slotIndex + 1) + "级插槽", 19, 1, 0, 0xffff00, -1, 1);
        MenuRenderer.drawText(g, "吗？需要", 19, 2, 0, 0xff00, -1, 2);
        MenuRenderer.drawText(g, slotCost + "金", 19, 3, 0, 0xff00, -1, 3);
        MenuRenderer.drawText(g, "确定", 19, 4, 36, 0xFF80FF, -1, 4);
        MenuRenderer.drawText(g, "返回", 19, 5, 40, 0xFF80FF, -1, 5);
    }

    /**
     * pollConfirm is called for its side effects only: it clears messageText, and on cancel
     * insufficientGold. Accept then opens the socket when gold covers slotCost, writing the item
     * back at its bag index and charging the gold; otherwise it switches to a -100 buy-gold
     * message that handleList answers by calling Payment.enterLevel.
     */
    private static void handleOpenSlot() {
        pollConfirm();
        if (KeyInput.isPressed(20480)) {
            if (GameData.hero.gold >= slotCost) {
                Item item = Inventory.getItem(0, socketItemIndex);
                item.slotOpen[slotIndex] = true;
                Inventory.bag.setElementAt(item, socketItemIndex);
                subState = 1;
                GameData.hero.gold -= slotCost;
            } else {
                setMessage("金钱不足，是否购买？", "购买", "返回");
                savedSubState = subState;
                subState = -100;
                insufficientGold = true;
            }
        }
        if (KeyInput.isPressed(8192)) {
            subState = 1;
        }
    }

    /**
     * Collects stones that fit the socket and starts the window at -1, so the first stone lands in
     * the middle, selected row.
     */
    private static void loadGems(int slot) {
        Inventory.collectStones(slot);
        gemScroll = -1;
    }

    /**
     * Rows for indices gemScroll to gemScroll + 2 go to items 3 to 5 with icons at 6 to 8; indices
     * outside the stone list leave their row blank, and the selected index gemScroll + 1 is always
     * drawn at item 4.
     */
    private static void paintGemList(Graphics g) {
        new Item();
        paintPanel(g, 18);
        MenuRenderer.drawMarker(g, 18, 9, null);
        MenuRenderer.drawMarker(g, 18, 10, null);
        MenuRenderer.drawMarker(g, 18, 2, null);
        for (int i = gemScroll; i < gemScroll + 3; i++) {
            if (i >= 0 && i < Inventory.stones.size()) {
                Item gem = (Item) Inventory.stones.elementAt(i);
                placeCursor(18, 6 + i - gemScroll, gem.iconId);
                GameData.drawSprite(g, cursorSprite);
                MenuRenderer.drawText(g, gem.getText(0), 18, 3 + i - gemScroll, 0, 0x6E0CAB, -1, 3 + i - gemScroll);
            }
        }
    }

    /**
     * Up stops at -1 and down is undone when gemScroll + 2 exceeds the stone count, so the
     * selected index gemScroll + 1 stays within 0..size - 1; with 3 stones gemScroll runs from -1
     * to 1.
     */
    private static void handleGemList() {
        if (KeyInput.isPressed(8192)) {
            subState = 1;
        }
        if (KeyInput.isPressed(1)) {
            gemScroll--;
            if (gemScroll < -1) {
                gemScroll++;
            }
        }
        if (KeyInput.isPressed(2)) {
            gemScroll++;
            if (gemScroll + 2 > Inventory.stones.size()) {
                gemScroll--;
            }
        }
        if (KeyInput.isPressed(20480)) {
            // gemId comes from the last paintGemInfo call, so a paint must happen between opening
            // the chooser and accepting; the gem is merged into the chosen socket and the socket
            // panel returns.
            Item gem = Inventory.getItem(1, gemId);
            Inventory.mergeInto(socketItemIndex, slotIndex, gem);
            subState = 1;
        }
    }

    /**
     * Shows the selected stone, stoneIndices[gemScroll + 1] in Inventory.items, on panel 17 and
     * records it in gemId for handleGemList.
     */
    private static void paintGemInfo(Graphics g) {
        paintPanel(g, 17);
        gemId = Inventory.stoneIndices[gemScroll + 1];
        Item gem = (Item) Inventory.items.elementAt(gemId);
        placeCursor(17, 3, gem.iconId);
        GameData.drawSprite(g, cursorSprite);
        MenuRenderer.drawText(g, gem.getText(0), 17, 2, 17, 0x6E0CAB, -1, 2);
        MenuRenderer.drawText(g, gem.getText(1), 17, 4, 17, 0x6E0CAB, -1, 4);
    }

    /**
     * True while the weapon taken off by initWeaponList waits to be re-equipped by setScreen.
     */
    private static boolean weaponOut = false;
    /**
     * Takes the equipped slot-0 item off so it can be socketed from the list, lists the slot-0
     * matches, and starts scrollOffset at -1 so the first match is selected in the middle row.
     */
    private static void initWeaponList() {
        if (Inventory.equipped[0] != null) {
            Inventory.unequipItem(0);
            weaponOut = true;
        }
        Inventory.filterBagBySlot(0);
        scrollOffset = -1;
        cursorOffset = 0;
        subState = 0;
    }

    /**
     * Lists matches scrollOffset to scrollOffset + 2 at items 7, 9 and 10 with icons at 11 to 13,
     * the selected entry being scrollOffset + 1. Overlays stack by subState: sockets from 1 up,
     * chooser and gem info from 2, sockets with the open prompt at -1, and the message box below
     * -99.
     */
    private static void paintList(Graphics g) {
        paintPanel(g, 4);
        MenuRenderer.drawMarker(g, 4, 8, null);
        for (int i = scrollOffset; i < scrollOffset + 3; i++) {
            if (i >= 0 && i < Inventory.bagMatches.size()) {
                Item item = (Item) Inventory.bagMatches.elementAt(i);
                placeCursor(4, 11 + i - scrollOffset, item.iconId);
                GameData.drawSprite(g, cursorSprite);
                if (i - scrollOffset == 0) {
                    MenuRenderer.drawText(g, item.getText(0), 4, 7, 0, 0x6E0CAB, -1, 7);
                }
                if (i - scrollOffset == 1) {
                    MenuRenderer.drawText(g, item.getText(0), 4, 9, 0, 0x6E0CAB, -1, 9);
                }
                if (i - scrollOffset == 2) {
                    MenuRenderer.drawText(g, item.getText(0), 4, 10, 0, 0x6E0CAB, -1, 10);
                }
            }
        }
        if (subState >= 1) {
            paintSockets(g);
        }
        if (subState >= 2) {
            paintGemList(g);
            paintGemInfo(g);
        }
        if (subState == -1) {
            paintSockets(g);
            paintOpenSlot(g);
        }
        if (subState < -99) {
            paintMessage(g);
        }
    }

    /**
     * List mode keeps scrollOffset between -1 and size - 2, the same bounds as the gem chooser.
     * The other modes go to their own handlers, and both message modes return to savedSubState
     * once answered.
     */
    private static void handleList() {
        if (subState == 0) {
            if (KeyInput.isPressed(1)) {
                scrollOffset--;
                if (scrollOffset < -1) {
                    scrollOffset++;
                }
            }
            if (KeyInput.isPressed(2)) {
                scrollOffset++;
                if (scrollOffset + 2 > Inventory.bagMatches.size()) {
                    scrollOffset--;
                }
            }
            // Accept records the bag index of the middle-row match (scrollOffset + 1) and opens
            // its sockets with a preview, except for items of type 32, which stay in the list.
            if (KeyInput.isPressed(20480) && Inventory.bagMatches.size() > 0) {
                socketItemIndex = Inventory.bagIndices[scrollOffset + 1];
                Item item = (Item) Inventory.bagMatches.elementAt(scrollOffset + 1);
                if (item.typeId != 32) {
                    setupPreviewSprite(18);
                    subState = 1;
                }
            }
            if (KeyInput.isPressed(8192)) {
                setScreen(0);
                return;
            }
        } else {
            if (subState == 1) {
                handleSockets();
                return;
            }
            if (subState == 2) {
                handleGemList();
                return;
            }
            if (subState == -1) {
                handleOpenSlot();
                return;
            }
            if (subState < -99) {
                // Destroy prompt: accept removes the gem from the selected socket, and either
                // answer returns to the saved mode.
                if (subState == -101) {
                    if (pollConfirm() == 1) {
                        Item item = Inventory.getItem(0, socketItemIndex);
                        item.removeGem(slotIndex);
                        subState = savedSubState;
                        return;
                    }
                    if (pollConfirm() == -1) {
                        subState = savedSubState;
                    }
                    return;
                }
                int result;
                // Plain messages: accept while insufficientGold is still set calls
                // Payment.enterLevel, and any answer restores savedSubState.
                if ((result = pollConfirm()) != 0) {
                    if (result == 1 && insufficientGold) {
                        insufficientGold = false;
                        Payment.enterLevel((byte) 2, false);
                    }
                    subState = savedSubState;
                }
            }
        }
    }

    /**
     * Opens the bag on tab 0 with both overlays closed, calls Inventory.collectMagicCrystals, and
     * computes listEmpty from the tab-0 matches.
     */
    private static void initBag() {
        sellPanel = false;
        choosingAction = false;
        bagTab = 0;
        Inventory.filterItemsByCategory(0);
        Inventory.collectMagicCrystals();
        scrollOffset = 0;
        cursorOffset = 0;
        listEmpty = Inventory.bagMatches.size() == 0;
    }

    /**
     * Tab 5 + bagTab is lifted like the main-menu entry, and up to four matches from scrollOffset
     * get an icon, a name and, except on tab 1, a count in groups of three items starting at 29.
     * Items of kind 0 use their own colour and others purple, and the selected match's description
     * goes in item 21.
     */
    private static void paintBag(Graphics g) {
        int y = 5 + bagTab;
        Item item = new Item();
        short prevX = MenuRenderer.getX(3, y);
        short prevY = MenuRenderer.getY(3, y);
        MenuRenderer.setX(3, y, (short) MenuRenderer.getTargetX(3, y));
        MenuRenderer.setY(3, y, (short) MenuRenderer.getTargetY(3, y));
        paintPanel(g, 3);
        MenuRenderer.setX(3, y, prevX);
        MenuRenderer.setY(3, y, prevY);
        if (!listEmpty) {
            MenuRenderer.drawMarker(g, 3, 25 + cursorOffset, null);
        }
        int min = Math.min(4, Inventory.bagMatches.size());
        for (int i = 0; i < min; i++) {
            item = (Item) Inventory.bagMatches.elementAt(scrollOffset + i);
            placeCursor(3, 29 + i * 3, item.iconId);
            GameData.drawSprite(g, cursorSprite);
            MenuRenderer.drawText(g, item.getText(0), 3, 30 + i * 3, 0, item.kind == 0 ? item.getColor() : 0x6E0CAB, -1, 30);
            if (bagTab != 1) {
                MenuRenderer.drawText(g, item.count + "", 3, 31 + i * 3, 0, 0x6E0CAB, -1, 31);
            }
        }
        if (!listEmpty) {
            // item becomes the selected match here and the sell panel below prices that same item;
            // with an empty list it keeps the last drawn or newly created Item.
            item = (Item) Inventory.bagMatches.elementAt(scrollOffset + cursorOffset);
            MenuRenderer.drawText(g, item.getText(1), 3, 21, 17, 0x8000FF, -1, 21);
        }
        if (scrollGem == null) {
            scrollGem = GameUtil.loadImage("ScrollGem");
        }
        int h = scrollGem.getHeight();
        short[] bounds = MenuRenderer.getRect(3, 42);
        int bx = bounds[0] + 72;
        int by = bounds[1] + 16;
        int scope = bounds[3] - h;
        int py;
        if (Inventory.bagMatches.size() == 1) {
            py = 0;
        } else {
            py = (scope * (scrollOffset + cursorOffset)) / (Inventory.bagMatches.size() - 1);
        }
        g.drawImage(scrollGem, bx - 1, by + py, 0);
        if (choosingAction) {
            paintPanel(g, 9);
            MenuRenderer.drawMarker(g, 9, 2 + chosenAction, null);
        }
        if (sellPanel) {
            paintPanel(g, 12);
            MenuRenderer.drawText(g, "出售", 12, 5, 17, 0xff00, -1, 5);
            MenuRenderer.drawText(g, item.getText(0), 12, 7, 17, 0xffff00, -1, 7);
            MenuRenderer.drawText(g, sellCount + "", 12, 4, 17, 0xffff00, -1, 4);
            // Sale price is the table price times the count divided by 5 in integer arithmetic:
            // price 100 with count 3 gives 60.
            MenuRenderer.drawText(g,
                    "金钱：" + (item.kind == 0 ? ItemTable.equipData[item.typeId][1] * sellCount / 5
                            : ItemTable.itemData[item.typeId][1] * sellCount / 5), 12, 6, 17, 0xff00, -1, 6);
        }
        if (unsellableNotice) {
            GameUtil.fillRectPolygon(g, 10, 90, 300, 60, 0x88000000);
            g.setColor(0xff00);
            g.drawString("不可出售", 160 - 3 * Tables.charWidth, 95, Graphics.TOP | Graphics.LEFT);
            g.drawString("返回", 300, 145, Graphics.BOTTOM | Graphics.RIGHT);
            g.setColor(0);
            g.drawRoundRect(10, 90, 300, 60, 2, 2);
        }
        if (unusableNotice) {
            GameUtil.fillRectPolygon(g, 10, 90, 300, 60, 0x88000000);
            g.setColor(0xff00);
            g.drawString("不可使用", 160 - 3 * Tables.charWidth, 95, Graphics.TOP | Graphics.LEFT);
            g.drawString("返回", 300, 145, Graphics.BOTTOM | Graphics.RIGHT);
            g.setColor(0);
            g.drawRoundRect(10, 90, 300, 60, 2, 2);
        }
    }

    /**
     * Input is handled in priority order: an open notice, the use/sell chooser, the sell panel,
     * then the list itself. Each overlay returns after reading its keys, so the list never moves
     * while one is up.
     */
    private static void handleBag() {
        if (unsellableNotice) {
            if (KeyInput.isPressed(8192)) {
                unsellableNotice = false;
            }
            return;
        }
        if (unusableNotice) {
            if (KeyInput.isPressed(8192)) {
                unusableNotice = false;
            }
            return;
        }
        if (choosingAction) {
            if (KeyInput.isPressed(8192)) {
                choosingAction = false;
            }
            if (KeyInput.isPressed(1)) {
                chosenAction = 0;
            }
            if (KeyInput.isPressed(2)) {
                chosenAction = 1;
            }
            if (KeyInput.isPressed(20480)) {
                if (chosenAction == 0) {
                    // Use is refused while heroStats[0] equals heroStats[1] and the item's
                    // stats[0] is positive; a hero message appears and the chooser stays open.
                    if (GameData.hero.heroStats[0] == GameData.hero.heroStats[1]
                            && Inventory.getItem(1, Inventory.bagIndices[scrollOffset + cursorOffset]).stats[0] > 0) {
                        GameData.hero.addMessage(0, "生命值满状态！", (byte) 0);
                        return;
                    }
                    // Items whose name ends with this suffix go to the map screen instead;
                    // handleMap consumes the item at this same bag selection when a destination is
                    // chosen.
                    if (Inventory.getItem(1, Inventory.bagIndices[scrollOffset + cursorOffset]).getText(0).endsWith("传送卷")) {
                        setScreen(10);
                        return;
                    }
                    // After use the list is refiltered, and if the selection fell off the end the
                    // cursor steps back a row: 3 items at index 2 becoming 2 items selects index
                    // 1.
                    Inventory.useItem(Inventory.bagIndices[scrollOffset + cursorOffset]);
                    Inventory.filterItemsByCategory(0);
                    listEmpty = Inventory.bagMatches.size() == 0;
                    choosingAction = false;
                    if (scrollOffset + cursorOffset >= Inventory.bagMatches.size()) {
                        cursorOffset--;
                        return;
                    }
                } else {
                    choosingAction = false;
                    sellPanel = true;
                    sellCount = 1;
                }
            }
            return;
        }
        // Sell panel: 8 and 4 change sellCount between 1 and the selected stack's count.
        if (sellPanel) {
            if (KeyInput.isPressed(8192)) {
                sellPanel = false;
            }
            new Item();
            Item item = (Item) Inventory.bagMatches.elementAt(scrollOffset + cursorOffset);
            if (KeyInput.isPressed(8)) {
                sellCount++;
                if (sellCount > item.count) {
                    sellCount = item.count;
                }
            }
            if (KeyInput.isPressed(4)) {
                sellCount--;
                if (sellCount < 1) {
                    sellCount = 1;
                }
            }
            if (KeyInput.isPressed(20480)) {
                // Equipment cannot be sold if it fits slot 1, has type 45 to 47, or has table
                // price 0, and tab-0 items cannot if their price is 0; either case swaps the panel
                // for the unsellable notice.
                if (bagTab == 1) {
                    Item equip = (Item) Inventory.bag.elementAt(Inventory.bagIndices[scrollOffset + cursorOffset]);
                    if (Inventory.getEquipSlot(equip.typeId) == 1 || equip.typeId >= 45 && equip.typeId <= 47
                            || ItemTable.equipData[equip.typeId][1] == 0) {
                        sellPanel = false;
                        unsellableNotice = true;
                        return;
                    }
                }
                if (bagTab == 0) {
                    Item consumable = (Item) Inventory.items.elementAt(Inventory.bagIndices[scrollOffset + cursorOffset]);
                    if (ItemTable.itemData[consumable.typeId][1] == 0) {
                        sellPanel = false;
                        unsellableNotice = true;
                        return;
                    }
                }
                // sellItem takes 0 for the equipment bag or 1 for the item list, plus the bag
                // index and count, and returns the gold to add. The tab is then refiltered,
                // listEmpty recomputed and the view sent back to the top.
                int gold = Inventory.sellItem(bagTab == 1 ? 0 : 1, Inventory.bagIndices[scrollOffset + cursorOffset], sellCount);
                if (bagTab == 1) {
                    Inventory.filterBagBySlot(5);
                    listEmpty = Inventory.bagMatches.size() == 0;
                } else {
                    if (bagTab == 0) {
                        Inventory.filterItemsByCategory(0);
                    }
                    if (bagTab == 2) {
                        Inventory.filterItemsByCategory(1);
                    }
                    if (scrollOffset + cursorOffset > Inventory.bagMatches.size()) {
                        cursorOffset--;
                    }
                    listEmpty = Inventory.bagMatches.size() == 0;
                }
                GameData.hero.gold += gold;
                sellPanel = false;
                choosingAction = false;
                cursorOffset = 0;
                scrollOffset = 0;
            }
            return;
        }
        // Keys 4 and 8 move between tabs 0..3 without wrap-around, refilter for the tab and reset
        // the window; the renderer's text scroll is reset only when the tab actually changes.
        if (KeyInput.isPressed(4)) {
            bagTab--;
            if (bagTab < 0) {
                bagTab = 0;
            } else {
                MenuRenderer.scrollPos = 0;
            }
            switch (bagTab) {
                case 0:
                    Inventory.filterItemsByCategory(0);
                    break;
                case 1:
                    Inventory.filterBagBySlot(5);
                    break;
                case 2:
                    Inventory.filterItemsByCategory(1);
                    break;
                case 3:
                    Inventory.filterItemsByCategory(2);
                    break;
                default:
                    break;
            }
            scrollOffset = 0;
            cursorOffset = 0;
            listEmpty = Inventory.bagMatches.size() == 0;
        }
        if (KeyInput.isPressed(8)) {
            bagTab++;
            if (bagTab > 3) {
                bagTab = 3;
            } else {
                MenuRenderer.scrollPos = 0;
            }
            switch (bagTab) {
                case 0:
                    Inventory.filterItemsByCategory(0);
                    break;
                case 1:
                    Inventory.filterBagBySlot(5);
                    break;
                case 2:
                    Inventory.filterItemsByCategory(1);
                    break;
                case 3:
                    Inventory.filterItemsByCategory(2);
                    break;
                default:
                    break;
            }
            scrollOffset = 0;
            cursorOffset = 0;
            listEmpty = Inventory.bagMatches.size() == 0;
        }
        // Up moves the cursor, then scrolls, and stops at the top.
        if (KeyInput.isPressed(1)) {
            if (cursorOffset == 0) {
                scrollOffset--;
                if (scrollOffset < 0) {
                    scrollOffset = 0;
                } else {
                    MenuRenderer.scrollPos = 0;
                }
            } else {
                cursorOffset--;
                MenuRenderer.scrollPos = 0;
            }
        }
        // Down moves the cursor through rows 0 to 3 while a next entry exists, then scrolls,
        // undoing a scroll that would pass the last entry. With 5 items the cursor reaches row 3,
        // one scroll selects index 4, and the next is undone.
        if (KeyInput.isPressed(2)) {
            if (cursorOffset == 3) {
                scrollOffset++;
                if (scrollOffset + cursorOffset == Inventory.bagMatches.size()) {
                    scrollOffset--;
                } else {
                    MenuRenderer.scrollPos = 0;
                }
            } else if (scrollOffset + cursorOffset < Inventory.bagMatches.size() - 1) {
                cursorOffset++;
                MenuRenderer.scrollPos = 0;
            }
        }
        // Accept on a non-empty list opens the chooser on tab 0 and the sell panel on tabs 1 and
        // 2; tab 3 has no action.
        if (KeyInput.isPressed(20480)) {
            for (int i = 0; i < Inventory.bagMatches.size(); i++) {
                Inventory.bagMatches.elementAt(i);
            }
            if (Inventory.bagMatches.size() <= 0) {
                return;
            }
            if (bagTab == 0) {
                choosingAction = true;
                chosenAction = 0;
            } else if (bagTab != 3) {
                sellPanel = true;
                sellCount = 1;
            }
        }
        if (KeyInput.isPressed(8192)) {
            setScreen(0);
        }
        // Key 1024 also opens the shop from the bag.
        if (KeyInput.isPressed(1024)) {
            setScreen(11);
        }
    }

    /**
     * Opens the skill tree with arguments 10 and true, then resets KeyInput.
     */
    private static void initSkills() {
        skillTree.open(10, true);
        KeyInput.reset();
    }

    /**
     * Draws two icons with counters for hero.stats[38] and [39], the tab marker, a progress bar
     * and label for each visible skill, the selected skill's description, panel 14 or 15 depending
     * on hero.stats[37], and at most one result dialog.
     */
    private static void paintSkills(Graphics g) {
        paintPanel(g, 5);
        if (GameData.rsImage == null) {
            GameData.rsImage = GameUtil.loadImage("RS");
        }
        if (GameData.bsImage == null) {
            GameData.bsImage = GameUtil.loadImage("BS");
        }
        if (GameData.numImage == null) {
            GameData.numImage = GameUtil.loadImage("NUM");
        }
        g.drawImage(GameData.rsImage, 160, 50, 20);
        g.drawImage(GameData.bsImage, 160, 70, 20);
        // Cell 0 of the NUM strip is drawn right after each icon; anchor 6 is VCENTER | LEFT.
        g.drawRegion(GameData.numImage, 0, 0, 12, 13, 0, 160 + GameData.rsImage.getWidth(),
                50 + GameData.rsImage.getHeight() / 2, 6);
        g.drawRegion(GameData.numImage, 0, 0, 12, 13, 0, 160 + GameData.rsImage.getWidth(),
                70 + GameData.rsImage.getHeight() / 2, 6);
        // Digits are drawn right to left.
        int redCount = GameData.hero.stats[38];
        // Digit d comes from the strip cell at x = 12 * d + 12, and digit slots run leftward from
        // slot 3 in steps of 10 px: 47 puts 7 in slot 3 and 4 in slot 2. The do-while still draws
        // a single 0 for a count of 0.
        int digit = 3;
        do {
            g.drawRegion(GameData.numImage, 12 * (redCount % 10) + 12, 0, 12, 13, 0,
                    160 + GameData.rsImage.getWidth() + 10 * digit + 5, 50 + GameData.rsImage.getHeight() / 2, 6);
            digit--;
        } while ((redCount /= 10) > 0);
        int blueCount = GameData.hero.stats[39];
        int blueDigit = 3;
        do {
            g.drawRegion(GameData.numImage, 12 * (blueCount % 10) + 12, 0, 12, 13, 0,
                    160 + GameData.bsImage.getWidth() + 10 * blueDigit + 5, 70 + GameData.rsImage.getHeight() / 2, 6);
            blueDigit--;
        } while ((blueCount /= 10) > 0);
        MenuRenderer.drawMarker(g, 5, 8 + skillTree.tab, new short[]{0, 0});
        for (int i = 0; i < skillTree.visibleCount(); i++) {
            short[] bounds = MenuRenderer.getRect(5, 11 + i);
            Rect rect = new Rect(bounds[0] - MenuRenderer.offsetX, bounds[1] - MenuRenderer.offsetY, bounds[2], bounds[3]);
            // needExp is column 6 of the skill's table row and progress is values[4]; the bar is
            // the rect width times progress over needExp, so width 100 with 3 of 10 gives 30 px,
            // and no bar is drawn when needExp is 0 or less.
            short needExp = ItemTable.skillData[skillTree.skillAt(i + skillTree.scrollTop).getId()][6];
            short progress = skillTree.skillAt(i + skillTree.scrollTop).values[4];
            if (needExp > 0) {
                int barWidth = bounds[2] * progress / needExp;
                g.setClip(0, 0, 320, 240);
                g.setColor(0xFFCB00);
                g.fillRoundRect(bounds[0] - MenuRenderer.offsetX, bounds[1] - MenuRenderer.offsetY + 1, barWidth,
                        bounds[3] - 2, 3, 3);
            }
            MenuRenderer.drawText(g, skillTree.skillAt(i + skillTree.scrollTop).getName() + " " + progress + "/" + needExp,
                    rect, 0x6E0CAB, -1, i);
        }
        MenuRenderer.drawText(g, skillTree.selectedSkill().getDescription(), 5, 6, 17, 0x6E0CAB, -1, skillTree.selectedIndex());
        if (GameData.hero.stats[37] == 0) {
            paintPanel(g, 14);
        } else {
            paintPanel(g, 15);
        }
        // Only one dialog is drawn, checked in the order upgrade, no points, max level.
        if (upgradeShown) {
            GameUtil.drawDialog(g, successMsg, null, null, 0x6E0CAB, 0);
            return;
        }
        if (noPointShown) {
            GameUtil.drawDialog(g, noPointMsg, null, null, 0x6E0CAB, 0);
            return;
        }
        if (maxLevelShown) {
            GameUtil.drawDialog(g, maxLevelMsg, null, null, 0x6E0CAB, 0);
        }
    }

    /**
     * Row on the current map page, 0 to 6.
     */
    private static int mapRow = 0;
    /**
     * Page of seven map entries.
     */
    private static int mapPage = 0;
    /**
     * Number of listed maps; the first three names in GameData.mapNames are not listed, so entry i
     * shows mapNames[i + 3].
     */
    private static int mapCount = 0;

    private static void initMap() {
        mapRow = 0;
        mapPage = 0;
        mapNotice = false;
        mapCount = GameData.mapNames.length - 3;
    }

    /**
     * While the unexplored notice shows, only cancel works. Up moves a row or goes to the previous
     * page's last row; down moves a row while the next index exists, and from row 6 turns the page
     * when it has entries. With 10 maps, down from index 6 gives page 1, row 0 (index 7), and
     * stops at index 9.
     */
    private static void handleMap() {
        if (mapNotice) {
            if (KeyInput.isPressed(8192)) {
                mapNotice = false;
            }
            return;
        }
        if (KeyInput.isPressed(1)) {
            if (mapRow > 0) {
                mapRow--;
            } else if (mapRow == 0 && mapPage > 0) {
                mapPage--;
                mapRow = 6;
            }
        } else if (KeyInput.isPressed(2)) {
            if (mapRow < 6 && mapRow + mapPage * 7 < mapCount - 1) {
                mapRow++;
            } else if (mapRow == 6 && (mapPage + 1) * 7 < mapCount) {
                if (mapPage * 7 < mapCount) {
                    mapRow = 0;
                }
                mapPage++;
            }
        }
        // Cancel pops back to the bag, which initBag reopens on tab 0.
        if (KeyInput.isPressed(8192)) {
            MenuRenderer.scrollPos = 0;
            setScreen(3);
            return;
        }
        if (KeyInput.isPressed(20480)) {
            // mapVisited 0 shows the unexplored notice and 1 allows travel; other values do
            // nothing.
            if (GameData.mapVisited[mapPage * 7 + mapRow] == 0) {
                mapNotice = true;
                return;
            }
            if (GameData.mapVisited[mapPage * 7 + mapRow] == 1) {
                int entryX = GameData.mapEntrances[mapPage * 7 + mapRow][0];
                int entryY = GameData.mapEntrances[mapPage * 7 + mapRow][1];
                // Travel writes screenState directly, consumes one item at the bag's last
                // selection (scrollOffset + cursorOffset, which initMap leaves as the bag set
                // them), and enters stage index + 3 at the stored entrance.
                screenState = 0;
                Inventory.consumeItem(1, Inventory.bagIndices[scrollOffset + cursorOffset], 1);
                GameData.enterStage(mapPage * 7 + mapRow + 3, entryX, entryY, 1, false);
            }
        }
    }

    /**
     * Draws up to seven names from mapPage * 7, stopping at the end of the list, plus the page
     * arrows: a triangle pointing up from the bottom of rect 24 and one hanging below rect 25 to a
     * depth of its width.
     */
    private static void paintMap(Graphics g) {
        paintPanel(g, 10);
        MenuRenderer.drawMarker(g, 10, 10 + mapRow, null);
        g.setClip(0, 0, 320, 240);
        for (int i = mapPage * 7; i < mapPage * 7 + 7; i++) {
            short[] bounds = MenuRenderer.getRect(10, 17 + i - mapPage * 7);
            Rect rect = new Rect(bounds[0] - MenuRenderer.offsetX, bounds[1] - MenuRenderer.offsetY, bounds[2], bounds[3]);
            if (i + 3 >= GameData.mapNames.length) {
                break;
            }
            MenuRenderer.drawText(g, GameData.mapNames[i + 3], rect, 0x6E0CAB, -1, i + mapRow);
            g.setColor(0xffff00);
            g.setClip(0, 0, 320, 240);
            short[] upArrow = MenuRenderer.getRect(10, 24);
            upArrow[0] -= MenuRenderer.offsetX;
            upArrow[1] -= MenuRenderer.offsetY;
            g.fillTriangle(upArrow[0], upArrow[1] + upArrow[3], upArrow[0] + upArrow[2] / 2, upArrow[1],
                    upArrow[0] + upArrow[2], upArrow[1] + upArrow[3]);
            short[] downArrow = MenuRenderer.getRect(10, 25);
            downArrow[0] -= MenuRenderer.offsetX;
            downArrow[1] -= MenuRenderer.offsetY;
            g.fillTriangle(downArrow[0], downArrow[1] + downArrow[3], downArrow[0] + downArrow[2] / 2,
                    downArrow[1] + downArrow[3] + downArrow[2], downArrow[0] + downArrow[2], downArrow[1] + downArrow[3]);
        }
        if (mapNotice) {
            GameUtil.fillRectPolygon(g, 10, 90, 300, 60, 0x88000000);
            g.setColor(0xff00);
            g.drawString("地图未探索", 160 - 3 * Tables.charWidth, 95, Graphics.TOP | Graphics.LEFT);
            g.drawString("返回", 300, 145, Graphics.BOTTOM | Graphics.RIGHT);
            g.setColor(0);
            g.drawRoundRect(10, 90, 300, 60, 2, 2);
        }
    }

    /**
     * Equipment type offered by the merchant, copied from Mob.itemId by initOffer.
     */
    private static int offerItemId = 0;
    private static Menu offerSprite = null;
    /**
     * 0 while the offer is shown, 1 once accept was pressed and the result message is up.
     */
    private static int offerStage = 0;

    /**
     * Builds a new preview sprite and plays animation 18 + 3 * grade, where grade is the first
     * character of the item's getText(2) read as a digit, so '2' gives 24.
     */
    private static void initOffer() {
        offerSprite = null;
        offerItemId = Mob.itemId;
        if (offerSprite == null) {
            offerSprite = new Menu(Assets.animations[0]);
            Animation.setFrameSets(Assets.frameSets);
            offerSprite.setPosition(160, 120);
        }
        Item item = Item.create(0, offerItemId);
        int grade = item.getText(2).charAt(0) - 48;
        offerSprite.play(18 + grade * 3);
        offerStage = 0;
    }

    /**
     * Cancel on the offer returns to game state 4. Accept compares gold with the equipment table
     * price: enough buys one, takes the gold and marks Mob.bought[Mob.slot]; otherwise a message
     * without an accept label appears. In stage 1 either answer returns to state 4.
     */
    private static void handleBuy() {
        if (offerStage == 0) {
            if (KeyInput.isPressed(8192)) {
                GameData.setState(4);
            }
            if (KeyInput.isPressed(20480)) {
                offerStage = 1;
                Item item = Item.create(0, offerItemId);
                short price = ItemTable.equipData[item.typeId][1];
                if (GameData.hero.gold >= price) {
                    GameData.hero.gold -= price;
                    Inventory.addItem(0, offerItemId, 1);
                    Mob.bought[Mob.slot] = 1;
                    setMessage("已购买", "确定", "返回");
                } else {
                    setMessage("没有足够的金钱", "", "返回");
                    insufficientGold = true;
                }
                return;
            }
        } else {
            int result;
            if ((result = pollConfirm()) == 1) {
                GameData.setState(4);
                return;
            }
            if (result == -1) {
                GameData.setState(4);
            }
        }
    }

    /**
     * Offer panel 20: preview advancing one frame per paint, description, price, name in the
     * item's colour, and the result message in stage 1.
     */
    private static void paintBuy(Graphics g) {
        paintPanel(g, 20);
        offerSprite.paint(g);
        offerSprite.advance();
        Item item = Item.create(0, offerItemId);
        MenuRenderer.drawText(g, item.getText(1), 20, 3, 17, 0x6E0CAB, -1, 3);
        MenuRenderer.drawText(g, "是否花费", 20, 4, 17, 0x6E0CAB, -1, 4);
        MenuRenderer.drawText(g, ItemTable.equipData[item.typeId][1] + "金", 20, 5, 17, 0xE4CA89, -1, 5);
        MenuRenderer.drawText(g, "购买", 20, 6, 17, 0x6E0CAB, -1, 6);
        MenuRenderer.drawText(g, item.getText(0), 20, 7, 17, item.getColor(), -1, 7);
        MenuRenderer.drawText(g, "？", 20, 8, 17, 0x6E0CAB, -1, 8);
        MenuRenderer.drawText(g, "确定", 20, 9, 36, 0xff0000, -1, 9);
        MenuRenderer.drawText(g, "返回", 20, 10, 40, 0xff0000, -1, 10);
        if (offerStage == 1) {
            paintMessage(g);
        }
    }

    /**
     * Row of ItemTable.shopEquips and ItemTable.shopItems this shop sells from.
     */
    public static int shopIndex = 0;
    /**
     * Shop tab: 0 equipment, 1 items from index 32 on, 2 the first 32 items.
     */
    private static int shopTab = 0;
    /**
     * Item ids listed for the current tab, rebuilt by loadShopList.
     */
    private static int[] shopList = null;
    /**
     * 0 browsing, 1 choosing a quantity, 2 showing the result message.
     */
    private static int shopStage = 0;
    /**
     * Copies the current tab's ids from the shop tables into a fresh array. Tab 2 reads entries 0
     * to 31, so the row needs at least 32; tab 1 takes the rest and stays null if the table or row
     * is missing.
     */
    private static void loadShopList(int tab) {
        if (tab == 0) {
            shopList = null;
            shopList = new int[ItemTable.shopEquips[shopIndex].length];
            for (int i = 0; i < ItemTable.shopEquips[shopIndex].length; i++) {
                shopList[i] = ItemTable.shopEquips[shopIndex][i];
            }
        }
        if (tab == 2) {
            shopList = null;
            shopList = new int[32];
            for (int i = 0; i < 32; i++)
                shopList[i] = ItemTable.shopItems[shopIndex][i];
        }
        if (tab == 1) {
            shopList = null;
            if (ItemTable.shopItems != null && ItemTable.shopItems[shopIndex] != null) {
                shopList = new int[ItemTable.shopItems[shopIndex].length - 32];
                for (int i = 32; i < ItemTable.shopItems[shopIndex].length; i++)
                    shopList[i - 32] = ItemTable.shopItems[shopIndex][i];
            }
        }
    }
    /**
     * Sets the three tab items, starts at the top of the list on prevTab, then clears prevTab so
     * the next plain opening starts on tab 0.
     */
    private static void initShop() {
        tabRows[0] = 10;
        tabRows[1] = 11;
        tabRows[2] = 45;

        cursorOffset = 0;
        scrollOffset = 0;
        shopTab = prevTab;
        prevTab = 0;
        loadShopList(shopTab);
    }

    /**
     * Browsing: 4 and 8 change tabs, clamped to 0..2, and the list is reloaded every frame; up and
     * down move in a five-row window, except on tab 1, where only the cursor moves and it wraps
     * from the last entry to the first. Cancel leaves to game state 16 if openedExternally, else
     * to the main menu, and accept opens the quantity panel.
     */
    private static void handleShop() {
        if (shopStage == 0) {
            if (KeyInput.isPressed(4)) {
                shopTab--;
                cursorOffset = 0;
                scrollOffset = 0;
                MenuRenderer.scrollPos = 0;
            }
            if (KeyInput.isPressed(8)) {

                shopTab++;
                cursorOffset = 0;
                scrollOffset = 0;
                MenuRenderer.scrollPos = 0;
            }
            shopTab = (shopTab < 0 ? 0 : (shopTab > 2 ? 2 : shopTab));
            loadShopList(shopTab);

            if (KeyInput.isPressed(1)) {

                if (cursorOffset == 0) {
                    if (scrollOffset > 0) {
                        scrollOffset--;
                        MenuRenderer.scrollPos = 0;
                    }
                } else {
                    cursorOffset--;
                    MenuRenderer.scrollPos = 0;
                }
            }
            if (KeyInput.isPressed(2)) {
                if (shopTab == 1) {
                    if (cursorOffset == shopList.length - 1) {
                        cursorOffset = 0;
                    } else {
                        cursorOffset++;
                        MenuRenderer.scrollPos = 0;
                    }
                } else {
                    if (cursorOffset == 4) {
                        scrollOffset++;
                        if (scrollOffset + cursorOffset == shopList.length) {
                            scrollOffset--;
                        } else {
                            MenuRenderer.scrollPos = 0;
                        }
                    } else if (scrollOffset + cursorOffset < shopList.length - 1) {
                        cursorOffset++;
                        MenuRenderer.scrollPos = 0;
                    }
                }
            }
            if (KeyInput.isPressed(8192)) {
                if (openedExternally) {
                    openedExternally = false;
                    GameData.setState(16);
                } else {
                    setScreen(0);
                    // After popping to the main menu, a game state of 7 is set again through
                    // GameData.setState.
                    if (GameData.gameState == 7) {
                        GameData.setState(GameData.gameState);
                    }
                }

            }
            if (KeyInput.isPressed(20480)) {
                shopStage = 1;
                buyCount = 1;
                return;
            }
        } else if (shopStage == 1) {
            // Quantity panel: type 63 stays at one unit, others change with 4 and 8 and never go
            // below 1.
            Item iv = Item.create(shopTab == 0 ? 0 : 1, shopList[scrollOffset + cursorOffset]);
            if (iv.typeId != 63) {
                if (KeyInput.isPressed(4)) {
                    buyCount--;
                }
                if (KeyInput.isPressed(8)) {
                    buyCount++;
                }
            }
            if (buyCount < 1) {
                buyCount = 1;
            }
            if (KeyInput.isPressed(20480)) {
                iv = Item.create(shopTab == 0 ? 0 : 1, shopList[scrollOffset + cursorOffset]);
                // The total is price * buyCount as an int, e.g. 150 * 3 = 450. Too little gold
                // shows a buy-gold offer; otherwise the gold is taken and the goods added,
                // stackable items in one call (type 63 adds nothing) and equipment one piece per
                // call.
                short price = iv.kind == 0 ? ItemTable.equipData[iv.typeId][1] : ItemTable.itemData[iv.typeId][1];
                if (GameData.hero.gold < price * buyCount) {
                    shopStage = 2;
                    setMessage("金钱不够，是否购买？", "购买", "返回");
                    insufficientGold = true;

                } else {
                    GameData.hero.gold -= price * buyCount;
                    shopStage = 2;
                    setMessage("购买成功！", "", "返回");
                    if (shopTab >= 1) {
                        if (iv.typeId != 63) {
                            Inventory.addItem(1, iv.typeId, buyCount);
                        }
                    } else {
                        for (int i = 0; i < buyCount; i++) {
                            Inventory.addItem(0, iv.typeId, 1);
                        }
                    }
                }
            }
            if (KeyInput.isPressed(8192)) {
                shopStage = 0;
            }

        } else if (shopStage == 2) {
            // Accept acts only on the buy-gold offer, recognised by its text prefix, and calls
            // Payment.enterLevel; cancel closes any message. Both return to stage 0.
            if (KeyInput.isPressed(20480) && messageText.startsWith("金钱不够")) {
                Payment.enterLevel((byte) 2, false);

                shopStage = 0;
                messageText = "";
                return;
            }
            if (KeyInput.isPressed(8192)) {
                shopStage = 0;
                messageText = "";
            }
        }
    }
    private static int buyCount = 1;

    /**
     * Draws the current tab at its target position, gold in item 28, the marker on row 23 +
     * cursorOffset, up to five entries with icon 30 + 2i, name 31 + 2i and price 40 + i, the
     * selected description in 19, the thumb, and the quantity panel or message for stages 1 and 2.
     */
    private static void paintShop(Graphics g) {
        short prevX = MenuRenderer.getX(11, tabRows[shopTab]);
        short prevY = MenuRenderer.getY(11, tabRows[shopTab]);
        MenuRenderer.setX(11, tabRows[shopTab], (short) MenuRenderer.getTargetX(11, tabRows[shopTab]));
        MenuRenderer.setY(11, tabRows[shopTab], (short) MenuRenderer.getTargetY(11, tabRows[shopTab]));
        paintPanel(g, 11);
        MenuRenderer.setX(11, tabRows[shopTab], prevX);
        MenuRenderer.setY(11, tabRows[shopTab], prevY);
        MenuRenderer.drawText(g, GameData.hero.gold + "", 11, 28, 17, 0x6E0CAB, -1, 28);
        MenuRenderer.drawMarker(g, 11, 23 + cursorOffset, null);

        if (shopList != null) {
            for (int i = 0; i < 5; i++) {

                if (i + scrollOffset >= shopList.length) {
                    break;
                }
                Item iv = null;
                if (shopTab == 0) {
                    iv = Item.create(0, shopList[scrollOffset + i]);
                } else {
                    iv = Item.create(1, shopList[scrollOffset + i]);
                }
                placeCursor(11, 30 + i * 2, iv.iconId);
                GameData.drawSprite(g, cursorSprite);
                int color = 0;
                color = iv.kind == 0 ? iv.getColor() : 0x6E0CAB;
                MenuRenderer.drawText(g, iv.getText(0), 11, 31 + i * 2, 17, color, -1, 31 + i * 2);
                short price = iv.kind == 0 ? ItemTable.equipData[iv.typeId][1] : ItemTable.itemData[iv.typeId][1];
                MenuRenderer.drawText(g, price + "", 11, 40 + i, 17, 0x6E0CAB, -1, 40 + i);
                if (i == cursorOffset) {
                    MenuRenderer.drawText(g, iv.getText(1), 11, 19, 17, 0x6E0CAB, -1, 19);
                }
            }
        }
        if (scrollGem == null) {
            scrollGem = GameUtil.loadImage("ScrollGem");
        }
        int h = scrollGem.getHeight();
        short[] bounds = MenuRenderer.getRect(11, 29);
        int bx = bounds[0] + 72;
        int by = bounds[1] + 16;

        int scope = bounds[3] - h;
        if (shopList != null) {
            int py = 0;
            if (shopList.length == 1) {
                py = 0;
            } else {
                // Same thumb formula as the equipment screen, scaled by shopList.length - 1.
                py = (scope * (scrollOffset + cursorOffset)) / (shopList.length - 1);
            }
            g.drawImage(scrollGem, bx - 1, by + py, 0);
        }

        if (shopStage == 1) {
            paintPanel(g, 12);
            Item iv = Item.create(shopTab == 0 ? 0 : 1, shopList[scrollOffset + cursorOffset]);
            MenuRenderer.drawText(g, iv.getText(0), 12, 5, 17, 0xffff00, -1, 5);
            MenuRenderer.drawText(g, "购买数量", 12, 7, 17, 0x00ff00, -1, 7);
            MenuRenderer.drawText(g, buyCount + "", 12, 4, 17, 0xffff00, -1, 4);
            short price = iv.kind == 0 ? ItemTable.equipData[iv.typeId][1] : ItemTable.itemData[iv.typeId][1];
            MenuRenderer.drawText(g, "金钱：" + buyCount * price, 12, 6, 17, 0x00ff00, -1, 6);
        }
        if (shopStage == 2) {
            paintMessage(g);
        }
    }

    /**
     * A touch in the rectangle 40,300 to 180,320 sends key code 48 (the MIDP 0 key) except on the
     * shop, and checking continues. When a message shows, its two button zones send codes 6 and 7
     * and nothing else is checked; screens 21 and 22 take any touch as 48. Otherwise the zone in
     * hitZones[screenKind] picks an action, usually selecting on a first touch and sending code 5
     * on a second touch of the same entry.
     */
    public static final void onTouch(int x, int y) {
        if (screenState != 11 && GameUtil.pointInRect(x, y, new short[]{40, 300, 180, 320})) {
            canvas.keyPressed(48);
        }
        if (messageText != "") {
            if (GameUtil.pointInRect(x, y, new short[]{0, 150, 50, 180})) {
                canvas.keyPressed(6);
            } else if (GameUtil.pointInRect(x, y, new short[]{190, 150, 240, 180})) {
                canvas.keyPressed(7);
            }
            return;
        }
        if (screenKind == 21 || screenKind == 22) {
            canvas.keyPressed(48);
            return;
        }
        // hitTest gives the zone value or -1, and screens whose table is empty always get -1.
        int item = hitTest(x, y, hitZones[screenKind]);
        switch (screenKind) {
            case 0: {
                if (item == 0) {
                    if (menuIndex != item) {
                        menuIndex = item;
                    } else {
                        setScreen(2);
                    }
                } else if (item == 1) {
                    if (menuIndex != item) {
                        menuIndex = item;
                    } else {
                        setScreen(3);
                    }
                } else if (item == 2) {
                    if (menuIndex != item) {
                        menuIndex = item;
                    } else {
                        setScreen(4);
                    }
                } else if (item == 3) {
                    if (menuIndex != item) {
                        menuIndex = item;
                    } else {
                        setScreen(6);
                    }
                } else if (item == 4) {
                    canvas.keyPressed(6);
                } else if (item == 5) {
                    canvas.keyPressed(7);
                }
                return;
            }
            // Equipment: the two scroll arrows send codes 1 and 2, zones 9 and 10 answer the
            // prompt, zones 0 to 4 pick a slot directly, and zones 7 and 8 select or confirm the
            // two visible rows.
            case 2: {
                if (GameUtil.pointInRect(x, y, new short[]{194, 142, 210, 158})) {
                    canvas.keyPressed(1);
                    return;
                }
                if (GameUtil.pointInRect(x, y, new short[]{195, 190, 210, 205})) {
                    canvas.keyPressed(2);
                    return;
                }
                if (item == -1) {
                    return;
                }
                if (confirmShown) {
                    if (item == 9) {
                        canvas.keyPressed(6);
                    }
                    if (item == 10) {
                        canvas.keyPressed(7);
                    }
                    return;
                }
                if (item < 5 && item > -1) {
                    if (equipIndex != item) {
                        equipIndex = item;
                    }
                    return;
                }
                if (item == 5) {
                    canvas.keyPressed(6);
                } else if (item == 6) {
                    canvas.keyPressed(7);
                } else if (item == 7) {
                    if (cursorOffset != item - 7) {
                        cursorOffset = (byte) (item - 7);
                    } else {
                        canvas.keyPressed(5);
                    }
                } else if (item == 8) {
                    if (cursorOffset != item - 7) {
                        cursorOffset = (byte) (item - 7);
                    } else {
                        canvas.keyPressed(5);
                    }
                }
                break;
            }
            // Bag: soft keys first, then the open overlay's zones from hitZones[20], then tabs 2
            // to 5 (refiltered as on the key path) and rows 6 to 9; a row beyond the match count
            // is ignored.
            case 3: {
                if (GameUtil.pointInRect(x, y, new short[]{192, 88, 210, 100})) {
                    canvas.keyPressed(1);
                    return;
                }
                if (GameUtil.pointInRect(x, y, new short[]{192, 175, 210, 190})) {
                    canvas.keyPressed(2);
                    return;
                }
                if (item == 0) {
                    canvas.keyPressed(6);
                    return;
                }
                if (item == 1) {
                    canvas.keyPressed(7);
                    return;
                }
                // Touching the current choice confirms it, zones 0 and 1 switch the choice, and 2
                // and 3 send the soft keys.
                if (choosingAction) {
                    int ty = hitTest(x, y, hitZones[20]);
                    if (ty == chosenAction) {
                        canvas.keyPressed(5);
                    } else if (ty == 0) {
                        chosenAction = 0;
                    } else if (ty == 1) {
                        chosenAction = 1;
                    } else if (ty == 2) {
                        canvas.keyPressed(6);
                    } else if (ty == 3) {
                        canvas.keyPressed(7);
                    }
                    return;
                }
                // Zones 4 and 5 send codes 3 and 4 to change the count, and 6 and 7 send the soft
                // keys.
                if (sellPanel) {
                    int ty = hitTest(x, y, hitZones[20]);
                    if (ty == 4) {
                        canvas.keyPressed(3);
                    } else if (ty == 5) {
                        canvas.keyPressed(4);
                    } else if (ty == 6) {
                        canvas.keyPressed(6);
                    } else if (ty == 7) {
                        canvas.keyPressed(7);
                    }
                    return;
                }
                if (unsellableNotice || unusableNotice) {
                    int ty = hitTest(x, y, hitZones[20]);
                    if (ty == 8) {
                        canvas.keyPressed(6);
                    }
                    return;
                }
                if (item >= 2 && item <= 5) {
                    MenuRenderer.scrollPos = 0;
                    bagTab = (byte) (item - 2);
                    switch (bagTab) {
                        case 0: {
                            Inventory.filterItemsByCategory(0);
                            break;
                        }
                        case 1: {
                            Inventory.filterBagBySlot(5);
                            break;
                        }
                        case 2: {
                            Inventory.filterItemsByCategory(1);
                            break;
                        }
                        case 3: {
                            Inventory.filterItemsByCategory(2);
                        }
                    }
                    scrollOffset = 0;
                    cursorOffset = 0;
                    listEmpty = Inventory.bagMatches.size() == 0;
                    loadShopList(shopTab);
                    return;
                }
                if (item < 6 || item > 9) break;
                MenuRenderer.scrollPos = 0;
                if (cursorOffset == item - 6) {
                    canvas.keyPressed(5);
                    return;
                }
                if (scrollOffset + (item - 6) >= Inventory.bagMatches.size()) break;
                cursorOffset = (byte) (item - 6);
                return;
            }
            // Map uses hitZones[22]: zones 0 and 1 scroll, 9 and 10 are soft keys, and 2 to 8 are
            // the seven rows, where a first touch selects and a second sends code 5.
            case 10: {
                int ti = hitTest(x, y, hitZones[22]);
                if (mapNotice) {
                    if (ti == 11) {
                        canvas.keyPressed(6);
                    }
                    return;
                }
                if (ti == 0) {
                    canvas.keyPressed(1);
                } else if (ti == 1) {
                    canvas.keyPressed(2);
                } else if (ti == 9) {
                    canvas.keyPressed(6);
                } else if (ti == 10) {
                    canvas.keyPressed(7);
                }
                if (ti < 2 || ti > 8 || mapPage * 7 + ti - 2 >= mapCount) break;  // empty slots hold no map
                if (mapRow != ti - 2) {
                    mapRow = ti - 2;
                    return;
                }
                canvas.keyPressed(5);
                break;
            }
            // Weapon screen zones depend on subState: arrows and list controls in mode 0, sockets
            // 7 to 10 in mode 1, chooser controls 11 to 15 in mode 2, and only zones 16 and 17
            // otherwise.
            case 4: {
                if (subState == 0) {
                    if (GameUtil.pointInRect(x, y, new short[]{190, 86, 205, 98})) {
                        canvas.keyPressed(1);
                        return;
                    }
                    if (GameUtil.pointInRect(x, y, new short[]{191, 162, 205, 175})) {
                        canvas.keyPressed(2);
                        return;
                    }
                    if (item == 0) {
                        canvas.keyPressed(6);
                        return;
                    }
                    if (item == 1) {
                        canvas.keyPressed(7);
                        return;
                    }
                    if (item == 2) {
                        canvas.keyPressed(1);
                        return;
                    }
                    if (item == 3) {
                        canvas.keyPressed(2);
                        return;
                    }
                    if (item == 4) {
                        canvas.keyPressed(5);
                        return;
                    }
                    break;
                }
                if (subState == 1) {
                    if (item == 5) {
                        canvas.keyPressed(6);
                        return;
                    }
                    if (item == 6) {
                        canvas.keyPressed(7);
                        return;
                    }
                    if (item < 7 || item > 10) break;
                    if (slotIndex == item - 7) {
                        canvas.keyPressed(5);
                        return;
                    }
                    slotIndex = item - 7;
                    return;
                }
                if (subState == 2) {
                    if (item == 5) {
                        canvas.keyPressed(6);
                    } else if (item == 6) {
                        canvas.keyPressed(7);
                    } else if (item == 11) {
                        canvas.keyPressed(1);
                    } else if (item == 12) {
                        canvas.keyPressed(2);
                    } else if (item == 13) {
                        canvas.keyPressed(5);
                    } else if (item == 14) {
                        canvas.keyPressed(6);
                    } else if (item == 15) {
                        canvas.keyPressed(7);
                    }
                    break;
                }
                if (item == 16) {
                    canvas.keyPressed(6);
                    return;
                }
                if (item != 17) break;
                canvas.keyPressed(7);
                return;
            }
            case 6: {
                if (item == 0) {
                    canvas.keyPressed(6);
                    return;
                }
                if (item == 1) {
                    canvas.keyPressed(7);
                    return;
                }
                break;
            }
            case 5: {
                if (item == 0) {
                    canvas.keyPressed(6);
                    return;
                }
                if (item == 1) {
                    canvas.keyPressed(7);
                    return;
                }
                break;
            }
            // Screen 23 sets tabIndex from the zone value minus 2; handleTab clamps it to 0..3 on
            // its next run.
            case 23: {
                if (item == 0) {
                    canvas.keyPressed(6);
                    return;
                }
                if (item == 1) {
                    canvas.keyPressed(7);
                    return;
                }
                tabIndex = item - 2;
                break;
            }
            // Shop: zones 0 and 1 send soft keys in every stage; browsing adds tab zones 2 to 4,
            // rows 5 to 9 and the scroll zones, while the quantity and message stages use
            // hitZones[21].
            case 11: {
                if (item == 0) {
                    canvas.keyPressed(6);
                } else if (item == 1) {
                    canvas.keyPressed(7);
                }
                if (shopStage == 0) {
                    if (GameUtil.pointInRect(x, y, new short[]{195, 83, 210, 85})) {
                        canvas.keyPressed(1);
                        return;
                    }
                    if (GameUtil.pointInRect(x, y, new short[]{195, 172, 210, 185})) {
                        canvas.keyPressed(2);
                        return;
                    }
                    if (item >= 2 && item <= 4) {
                        if (item - 2 != shopTab) {
                            shopTab = item - 2;
                            cursorOffset = 0;
                            scrollOffset = 0;
                            MenuRenderer.scrollPos = 0;
                            loadShopList(shopTab);
                            return;
                        }
                        break;
                    }
                    if (item >= 5 && item <= 9) {
                        if (cursorOffset == item - 5) {
                            canvas.keyPressed(5);
                            return;
                        }
                        cursorOffset = (byte) (item - 5);
                        return;
                    }
                    if (item == 10) {
                        canvas.keyPressed(1);
                        return;
                    }
                    if (item != 11) break;
                    canvas.keyPressed(2);
                    return;
                }
                if (shopStage == 1) {
                    int bi = hitTest(x, y, hitZones[21]);
                    if (bi == 0) {
                        canvas.keyPressed(3);
                    } else if (bi == 1) {
                        canvas.keyPressed(4);
                    } else if (bi == 2) {
                        canvas.keyPressed(6);
                    } else if (bi == 3) {
                        canvas.keyPressed(7);
                    }
                    return;
                }
                if (shopStage != 2) break;
                int bi = hitTest(x, y, hitZones[21]);
                if (bi == 2) {
                    canvas.keyPressed(6);
                    return;
                }
                if (bi != 3) break;
                canvas.keyPressed(7);
                return;
            }
            default:
                break;
        }
    }
    /**
     * Returns the fifth value of the first rectangle that contains the point, scanning in order so
     * earlier zones win overlaps, or -1 for no hit or a null or empty table. On the main menu a
     * touch at (100, 220) falls in {89, 205, 120, 249, 1} and returns 1.
     */
    public static final int hitTest(int x, int y, short[][] arr) {
        short result = -1;
        if (arr == null || arr.length <= 0) {
            return -1;
        }
        for (int i = 0; i < arr.length; i++) {
            if (GameUtil.pointInRect(x, y, arr[i])) {
                result = arr[i][4];
                break;
            }
        }
        return result;
    }
    // Touch zones per screen: left, top, right, bottom, result value.
    private static final short[][][] hitZones = new short[][][]{
        new short[][]{
            new short[]{58, 205, 89, 249, 0},
            new short[]{89, 205, 120, 249, 1},
            new short[]{120, 205, 151, 249, 2},
            new short[]{151, 205, 182, 249, 3},
            new short[]{0, 301, 40, 320, 4},
            new short[]{200, 301, 240, 320, 5}
        },
        new short[][]{
            new short[]{30, 245, 60, 265, 0},
            new short[]{180, 245, 210, 265, 1}
        },
        new short[][]{
            new short[]{44, 116, 70, 132, 0},
            new short[]{72, 116, 98, 132, 1},
            new short[]{101, 116, 127, 132, 2},
            new short[]{130, 116, 156, 132, 3},
            new short[]{158, 116, 184, 132, 4},
            new short[]{0, 301, 40, 320, 5},
            new short[]{200, 301, 240, 320, 6},
            new short[]{43, 156, 188, 174, 7},
            new short[]{43, 176, 188, 194, 8},
            new short[]{11, 166, 56, 189, 9},
            new short[]{190, 166, 235, 189, 10}
        },
        new short[][]{
            new short[]{0, 301, 40, 320, 0},
            new short[]{200, 301, 240, 320, 1},
            new short[]{50, 74, 76, 99, 2},
            new short[]{79, 74, 105, 99, 3},
            new short[]{110, 74, 136, 99, 4},
            new short[]{140, 74, 166, 99, 5},
            new short[]{47, 102, 180, 119, 6},
            new short[]{47, 122, 180, 139, 7},
            new short[]{47, 142, 180, 159, 8},
            new short[]{47, 162, 180, 179, 9}
        },
        new short[][]{
            new short[]{0, 301, 40, 320, 0},
            new short[]{200, 301, 240, 320, 1},
            new short[]{182, 106, 192, 118, 2},
            new short[]{182, 143, 192, 154, 3},
            new short[]{54, 123, 154, 138, 4},
            new short[]{1, 295, 29, 307, 5},
            new short[]{213, 293, 237, 306, 6},
            new short[]{15, 239, 39, 263, 7},
            new short[]{15, 269, 39, 290, 8},
            new short[]{121, 239, 143, 263, 9},
            new short[]{121, 269, 143, 290, 10},
            new short[]{180, 52, 195, 56, 11},
            new short[]{190, 79, 195, 92, 12},
            new short[]{55, 59, 163, 75, 13},
            new short[]{41, 186, 68, 199, 14},
            new short[]{174, 185, 198, 199, 15},
            new short[]{0, 162, 28, 176, 16},
            new short[]{213, 162, 239, 176, 17}
        },
        new short[][]{
            new short[]{48, 70, 179, 153, 0},
            new short[]{48, 153, 179, 173, 1},
            new short[]{48, 173, 179, 193, 2}
        },
        new short[][]{
            new short[]{0, 301, 40, 320, 0},
            new short[]{200, 301, 240, 320, 1}
        },
        new short[][]{
            new short[]{72, 138, 168, 158, 0},
            new short[]{72, 178, 168, 198, 1}
        },
        new short[0][],
        new short[][]{
            new short[]{102, 122, 140, 141, 0},
            new short[]{102, 140, 140, 158, 1}
        },
        new short[0][],
        new short[][]{
            new short[]{0, 301, 40, 320, 0},
            new short[]{200, 301, 240, 320, 1},
            new short[]{45,  75,  75,  93, 2},
            new short[]{76,  75, 103,  93, 3},
            new short[]{104, 75, 135, 93, 4},
            new short[]{50, 96, 180, 116, 5},
            new short[]{50, 116, 180, 136, 6},
            new short[]{50, 136, 180, 156, 7},
            new short[]{50, 156, 180, 176, 8},
            new short[]{50, 176, 180, 196, 9},
            new short[]{195, 83, 204, 92, 10},
            new short[]{195, 199, 204, 208, 11},
            new short[]{40, 190, 75, 210, 12},
            new short[]{165, 190, 200, 210, 13}
        },
        new short[][]{
            new short[]{87, 156, 106, 170, 0},
            new short[]{133, 156, 152, 170, 0},
            new short[]{67, 191, 94, 204, 0},
            new short[]{148, 191, 175, 204, 0}
        },
        new short[0][],
        new short[0][],
        new short[0][],
        new short[0][],
        new short[][]{
            new short[]{73, 150, 168, 171, 0}
        },
        new short[][]{
            new short[]{11, 94, 42, 210, 0},
            new short[]{196, 94, 230, 210, 0},
            new short[]{195, 36, 211, 55, 2},
            new short[]{197, 80, 212, 96, 3},
            new short[]{46, 58, 194, 75, 4},
            new short[]{29, 246, 70, 269, 5},
            new short[]{171, 246, 211, 269, 6}
        },
        new short[][]{
            new short[]{34, 245, 65, 261, 0},
            new short[]{174, 245, 208, 261, 0}
        },
        new short[][]{
            new short[]{100, 125, 140, 144, 0},
            new short[]{100, 145, 140, 164, 1},
            new short[]{62, 165, 100, 185, 2},
            new short[]{140, 165, 180, 185, 3},
            new short[]{85, 155, 100, 170, 4},
            new short[]{135, 155, 150, 170, 5},
            new short[]{40, 190, 75, 210, 6},
            new short[]{165, 190, 200, 210, 7},
            new short[]{10, 167, 65, 190, 8}
        },
        new short[][]{
            new short[]{85, 155, 100, 170, 0},
            new short[]{135, 155, 150, 170, 1},
            new short[]{40, 190, 75, 210, 2},
            new short[]{165, 190, 200, 210, 3}
        },
        new short[][]{
            new short[]{112, 64, 127, 77, 0},
            new short[]{113, 246, 127, 260, 1},
            new short[]{46, 78, 194, 100, 2},
            new short[]{46, 100, 194, 122, 3},
            new short[]{46, 122, 194, 144, 4},
            new short[]{46, 144, 194, 166, 5},
            new short[]{46, 166, 194, 188, 6},
            new short[]{46, 188, 194, 210, 7},
            new short[]{46, 210, 194, 232, 8},
            new short[]{30, 240, 75, 260, 9},
            new short[]{170, 240, 210, 260, 10},
            new short[]{10, 167, 65, 190, 11}
        },
        new short[0][],
        new short[0][],
        new short[0][],
        new short[0][]
    };
    static {
        String[] slotNames = new String[]{"武器","护甲", "饰品"};
        int[] unusedCounters = {0, 0, 0, 0};
    }
    /**
     * True while the unexplored-map notice shows; only cancel closes it.
     */
    private static boolean mapNotice = false;
    /**
     * Tab screen 23: its panel with a marker on item 3 + tabIndex.
     */
    private static void paintTab(Graphics g) {
        paintPanel(g, 23);

        MenuRenderer.drawMarker(g, 23, 3 + tabIndex, null);
        g.setClip(0, 0, 320, 240);

    }
    private static int tabIndex = 0;
    private static void resetTabIndex() {

        tabIndex = 0;

    }
    /**
     * Accept or cancel returns to the main menu; up and down move tabIndex, which is then clamped
     * to 0..3, also after a touch set it.
     */
    private static void handleTab() {
        if (KeyInput.isPressed(8192) || KeyInput.isPressed(20480)) {

            setScreen(0);
        }
        if (KeyInput.isPressed(1)) {
            tabIndex--;
            MenuRenderer.scrollPos = 0;
        }
        if (KeyInput.isPressed(2)) {
            MenuRenderer.scrollPos = 0;
            tabIndex++;
        }

        if (tabIndex < 0) {
            tabIndex = 0;
        }
        if (tabIndex > 3) {
            tabIndex = 3;
        }

    }
    /**
     * Shop tab to start on the next time initShop runs; it is read once and reset to 0.
     */
    public static int prevTab = 0;
    /**
     * When set, leaving the shop goes to game state 16 instead of the main menu, and the flag is
     * cleared.
     */
    public static boolean openedExternally = false;
    /**
     * True while the shown message is a buy-gold offer; pollConfirm clears it on cancel, and
     * handleList clears it when it acts on the offer.
     */
    private static boolean insufficientGold = false;

    /**
     * Dialog texts and flags for skill upgrades; paintSkills shows one, and the next key press in
     * handleSkills dismisses it.
     */
    private static String successMsg = "恭喜，技能已升级！";
    private static boolean upgradeShown;
    private static String noPointMsg = "没有技能点了";
    private static boolean noPointShown;
    private static String maxLevelMsg = "技能已达最高等级";
    private static boolean maxLevelShown;
        /**
         * While a no-points or max-level dialog is up, any key only dismisses it. Otherwise any
         * key dismisses an upgrade dialog and refreshes the tree, the tree handles its own
         * navigation, and cancel leaves, to game state 16 from states 15, 16 or 18 and to the main
         * menu otherwise.
         */
        private static void handleSkills() {
        BattleScene hero = GameData.hero;
        if (!noPointShown && !maxLevelShown) {

            if (upgradeShown) {
                if (KeyInput.anyPressed()) {
                    maxLevelShown = false;

                    noPointShown = false;
                    upgradeShown = false;
                    KeyInput.reset();
                    skillTree.refresh();
                }
            }
            skillTree.update();

            if (KeyInput.isPressed(8192)) {

                if (GameData.gameState == 15 || GameData.gameState == 16 || GameData.gameState == 18) {
                    GameData.setState(16);
                } else {
                    setScreen(0);
                }
            } else if (KeyInput.isPressed(20480) || KeyInput.isHeld(20480)) {

                // A held accept also counts, so holding it spends one point per frame until a
                // dialog appears. Tab 0 draws on hero.stats[38] and tab 1 on hero.stats[39]; an
                // empty pool or a skill whose nextLevel is negative shows a dialog instead.
                if (skillTree.tab == 0&&hero.stats[38]<=0) {
                    noPointShown = true;
                    return;
                }
                if (skillTree.tab == 1&&hero.stats[39]<=0) {
                    noPointShown = true;
                    return;
                }
                if (skillTree.selectedSkill().nextLevel() < 0) {
                    maxLevelShown = true;
                    return;
                }
                // Each point adds one to values[4]; when it reaches column 6 of the skill's row (4
                // to 5 with needExp 5), the skill named in column 2 is created, replaces the old
                // object in every quick slot that holds it, and the upgrade dialog opens.
                short needExp = ItemTable.skillData[skillTree.selectedSkill().getId()][6];
                if (skillTree.tab == 0) {
                    hero.stats[38]--;
                } else {
                    hero.stats[39]--;
                }
                skillTree.selectedSkill().values[4]++;
                if (skillTree.selectedSkill().values[4] >= needExp) {
                    Equipment nextSkill = Equipment.create((short) 2, ItemTable.skillData[skillTree.selectedSkill().getId()][2]);
                    for(int i=0;i<hero.quickSlots.length;i++){
                        if(hero.quickSlots[i]==skillTree.selectedSkill()){
                            hero.quickSlots[i]=nextSkill;
                        }
                    }
                    upgradeShown = true;
                    KeyInput.reset();
                }
            }

        } else {
            // Dismissing these dialogs resets KeyInput without refreshing the tree.
            if (KeyInput.anyPressed()) {
                maxLevelShown = false;

                noPointShown = false;
                upgradeShown = false;
                KeyInput.reset();
            }

        }

    }

}
