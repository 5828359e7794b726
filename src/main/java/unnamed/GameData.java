package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

// The engine and the game Canvas: start-up, the fixed-time loop, levels, the actor pool, keys and painting.
public final class GameData extends Canvas implements Runnable {
	public static final int FRAME_TIME = 50;
	public static final String MAP_FILE = "/bin/map.bin";
	public static final String ANIMATION_FILE = "/bin/animation.bin";

	public static BattleScene hero;
	public static int gameState = -1;
	public static int pendingState;
	public static int currentLevel;                 // current level id (saved)
	public static int sceneFlags;           // 2, 4: parallax layers of the current level
	public static int tickCounter;
	public static boolean running;

	public static boolean showMap;
	public static boolean stageActive = true;
	public static boolean scriptLock;
	public static boolean fadeMidpoint;
	public static boolean screenFlag = true;
	public static boolean pendingSwap;
	public static int swapKind = -1;
	public static int transitionMode;
	public static int difficulty;
	public static int playerLevel;
	public static int rowCount;
	public static boolean flagEnabled;
	public static boolean boolFlag;
	public static boolean debugEnabled;

	public static Graphics screenGraphics;
	public static DirectGraphics directGraphics;
	public static Image[] frameImages = new Image[6];
	public static Image rsImage, bsImage, numImage;

	public static Hashtable shortTables = new Hashtable();
	public static int[][] pairTable = new int[0][2];

	public static String[] mapNames = { "序章", "山洞", "古庙", "小镇", "竹林" };
	/**
	 * There are five names and three visit flags (the length is 5 - 3 = 2). Index 0 is level 3 and
	 * index 1 is level 4. enterStage marks only those.
	 */
	public static int[] mapVisited = new int[mapNames.length - 3];
	public static short[][] mapEntrances = { { 440, 440 }, { 40, 271 } };
	// per level: the ScreenEffects slot it switches on (5 snow, 6 rain, 15 fireflies, 16 ghost fires; 0 falling
	// flowers, which paint draws itself)
	public static final byte[] levelEffects = { 0, 15, 16, 5, 6, 16, 16 };

	// actor pool: slots, the active list through nextIndex, and placed actor id -> slot
	public static PlayerState[] actors = new PlayerState[64];
	/**
	 * nextIndex[i] is the slot after slot i in the active list, and -1 ends it. headIndex -1 means
	 * no actor is active.
	 */
	public static int[] nextIndex = new int[64];
	public static int headIndex = -1;
	public static int focusActor = -1;
	public static int[] actorIndex = new int[0];
	public static Object[] actorSnapshot = new Object[0];
	public static int linkClass = -1;

	// cut-scene
	public static int sceneKind = -1;
	public static int ownerId = -1;
	public static int clock;
	public static PlayerState focusedPlayer;

	public static TileMapView view;
	private static Thread thread;

	public GameData() {
		setFullScreenMode(true);
	}

	public static final void start() {
		// Slot 0 of frameImages is never loaded and stays null.
		for (int i = 1; i < 6; i++) {  // the window-frame pieces (ScreenEffects.drawWindowFrame)
			frameImages[i] = GameUtil.loadImage("frame" + i);
		}
		try {
			// Only the counts are read here. The arrays are filled per level by
			// Animation.loadAnimations. On a read error start goes on with whatever was set.
			DataInputStream dis = new DataInputStream(GameData.class.getResourceAsStream(ANIMATION_FILE));
			Assets.animationCount = dis.readShort();
			Assets.animations = new Animation[Assets.animationCount];
			Assets.frameSets = new FrameSet[dis.readShort()];
			dis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		TileMap.objects = new FrameSet[ActorTypes.tileSetCount];
		TileMap.loadedFlags = null;  // none of them loaded yet
		ScreenEffects.effectLevels = ScreenEffects.getEffects();
		TileMapView.initBuffer();
		hero = new BattleScene();
		newGame();
	}

	// Continue the saved game if there is one, else a new game on level 0.
	public static final void newGame() {
		// This must come before loadRecord, or the tables a save brings in would be wiped.
		shortTables.clear();   // the levels as placed, unless the saved game brings its own
		MessageBox.stage = 0;
		mapVisited = new int[mapVisited.length];
		CombatUnit.stageOpen = true;   // the 125 not beaten yet, unless the saved game says so
		Mob.openedDoors = new boolean[50];  // doors shut, shop stands back
		Mob.bought = new int[4];
		Inventory.clearAll();
		hero.resetGame();
		if (SaveManager.hasSavedGame() && SaveManager.loadRecord("EE_GAME", 1)) {
			// This is set before copyFrom, so the copy gives the hero back its own quick slots.
			SaveManager.savedHero.quickSlots = hero.quickSlots;  // skills are not saved: the hero keeps its first two
			hero.copyFrom(SaveManager.savedHero);
			// Saved positions are in 1/256 px. The >> 8 gives pixels, and enterStage shifts them
			// back: 40 px = 10240.
			enterStage(currentLevel, SaveManager.savedHero.posX >> 8, SaveManager.savedHero.posY >> 8, 1, false);
		} else {
			enterStage(0, -1, -1, 1, false);
		}
	}

	public static final void persist() {
		SaveManager.saveRecord("EE_GAME", 1);
	}

	public static final boolean isMode(byte m) {
		return (sceneFlags & m) != 0;
	}

	public static final void setState(int s) {
		pendingState = gameState;
		gameState = s;
	}

	public static final void resetState() {
		KeyInput.reset();
	}

	public static final void clearTransient() {
		pendingSwap = false;
		swapKind = -1;
	}

	// Load a level and put the hero at (x,y) px; x < 0 keeps the position the level places it at.
	public static final void enterStage(int level, int x, int y, int dir, boolean fade) {
		setState(3);
		// Every active slot is marked free before the list is dropped, so acquireActor can reuse
		// it.
		for (int i = headIndex; i != -1; i = nextIndex[i]) {
			actors[i].state = -1;
		}
		headIndex = -1;
		focusActor = -1;
		sceneKind = -1;
		focusedPlayer = null;
		Camera.target = null;
		Camera.bounded = false;
		ScreenEffects.clearEffects();
		ScreenEffects.closeAllWindows();
		ScreenEffects.setEffectFlag(false);
		ScreenEffects.releaseFlowers();
		ScreenEffects.setEffect(1, levelEffects[level]);
		currentLevel = level;
		stageActive = true;       // the level's boss is alive until it falls
		Mob.stageLocked = false;
		CombatUnit.sequenceStep = CombatUnit.spawnStage = 0;  // the 527's fight starts over
		if (level - 3 >= 0 && level - 3 < mapVisited.length) {
			mapVisited[level - 3] = 1;
		}
		TileMap map = TileMap.getInstance();
		map.reset(false);  // loadLevel itself swaps the tile sheets the new level needs (TileMap.loadedFlags)
		map.loadLevel(level, MAP_FILE);
		view = new TileMapView(map);
		Animation.loadAnimations(ANIMATION_FILE, Animation.usedSlots(level), Assets.animations, Assets.frameSets);
		Animation.setFrameSets(Assets.frameSets);
		TileMapView.loadLayer(level);
		view.setupViewport();

		ActorTypes.enterLevel(level);
		actorIndex = new int[ActorTypes.statOffsets.length];
		actorSnapshot = new Object[actorIndex.length];
		for (int i = 0; i < actorIndex.length; i++) {
			actorIndex[i] = -1;
		}
		// the hero is placed actor 0 of every level
		hero.state = -1;
		hero.create(0, 0, true);
		link(0, hero);
		actorIndex[0] = 0;
		if (x >= 0) {
			// x and y are in pixels, stored shifted by 8: x 40 gives posX 10240.
			hero.posX = x << 8;
			hero.posY = y << 8;
		}
		hero.loadMap(hero.animId);
		hero.setFacing(dir);
		hero.reset();
		hero.updateCamera();  // the view first: the actors' first update tests what is off-screen
		Camera.update(false);
		wakeActors();
		hero.updateCamera();  // again: the level's camera zones now bound it
		Camera.update(false);
		view.updateVisibleTiles(Camera.cameraX, Camera.cameraY, true);
		TileMapView.tilesReady = true;
		if (fade) {
			ScreenEffects.startFade((byte) 0, 0, 1000);
		} else {
			ScreenEffects.startWipe((byte) 0);
		}
		setState(4);
	}

	// A free (state -1) actor of the class's kind.
	public static final PlayerState newActor(int classId) {
		PlayerState a;
		// A negative class, from prepareLink(-1), makes a plain Mob.
		switch (classId < 0 ? -1 : ActorTypes.behaviorIds[classId]) {
		case 55: case 100: case 101: case 102: case 105: case 106: case 120: case 125: case 210: case 301:
		case 506: case 507: case 521: case 522: case 523: case 524: case 525: case 527: case 600:
			a = new CombatUnit();
			break;
		case 4:  // a projectile, or a CombatUnit decor when its class has flag 2
			a = (ActorTypes.flags[classId] & 2) != 0 ? new CombatUnit() : new Mob();
			break;
		default:
			a = new Mob();
		}
		a.state = -1;
		return a;
	}

	private static final void link(int slot, PlayerState a) {
		actors[slot] = a;
		// New actors go to the head, so they are updated first and painted under older ones.
		nextIndex[slot] = headIndex;
		headIndex = slot;
	}

	/**
	 * If the slot is not in the list, nothing changes.
	 */
	private static final void unlink(int slot) {
		if (headIndex == slot) {
			headIndex = nextIndex[slot];
			return;
		}
		for (int i = headIndex; i != -1; i = nextIndex[i]) {
			if (nextIndex[i] == slot) {
				nextIndex[i] = nextIndex[slot];
				return;
			}
		}
	}

	public static final Object findOwner(int slot) {
		for (int i = headIndex; i != -1; i = nextIndex[i]) {
			if (i == slot) {
				return actors[i];
			}
		}
		return null;
	}

	public static final void prepareLink(int actorId) {
		// Word 0 of the actor's block is its class.
		linkClass = actorId < 0 ? -1 : ActorTypes.statValues[ActorTypes.statOffsets[actorId]];
	}

	// A free slot with a new actor of the class prepareLink named; actorId -1 = anonymous.
	public static final PlayerState acquireActor(int actorId, boolean force) {
		// A slot counts as free when it is not in the active list. The list is walked once per
		// slot, at most 64 times each.
		for (int slot = 1; slot < actors.length; slot++) {
			if (findOwner(slot) == null) {
				PlayerState a = newActor(linkClass);
				// A failed create leaves the slot unlinked and free, and no id is recorded.
				if (!a.create(slot, actorId, force)) {
					return null;
				}
				link(slot, a);
				// Anonymous actors (actorId -1) get no actorIndex entry, so wakeActors never sees
				// them.
				if (actorId >= 0) {
					actorIndex[actorId] = slot;
				}
				return a;
			}
		}
		return null;
	}

	// Activate a placed actor of the level. A placed hazard (121, 126) hits with stats[4], which its creator sets: here
	// its parameter 15.
	public static final PlayerState allocActor(int actorId) {
		prepareLink(actorId);
		PlayerState a = acquireActor(actorId, false);
		if (a != null) {
			a.stats[4] = a.readStat(15);
			a.reset();
		}
		return a;
	}

	// The placed actors come to life when the view reaches their place (32 px around it); the templates (flag 0x20,
	// kept off the map) and the camera zones (behaviour 3) at once. Those removed for good (flag 2) stay away, and
	// those made only on request too.
	private static final void wakeActors() {
		short[] v = ActorTypes.statValues;
		// This starts at 1 because the hero, actor 0, is placed by enterStage.
		for (int id = 1; id < actorIndex.length; id++) {
			int o = ActorTypes.statOffsets[id];
			// An actor is woken if it is not alive, not flag 2, and either a template, a camera
			// zone, or strictly within 32 px of the camera bounds.
			if (actorIndex[id] < 0 && (v[o + 2] & 2) == 0 && ((v[o + 2] & 0x20) != 0 || ActorTypes.behaviorIds[v[o]] == 3
					|| v[o + 8] > Camera.bounds[0] - 32 && v[o + 8] < Camera.bounds[2] + 32
					&& v[o + 9] > Camera.bounds[1] - 32 && v[o + 9] < Camera.bounds[3] + 32)) {
				allocActor(id);
			}
		}
	}

	public static final Object snapshotBox(short[] box) {
		short[] copy = new short[box.length];
		System.arraycopy(box, 0, copy, 0, box.length);
		return copy;
	}

	public static final int sceneOf(int actorId) {
		return ActorTypes.statValues[ActorTypes.statOffsets[actorId] + 15];
	}

	// A speech bubble moves the tutorial on from where its scene begins (ActorTypes.sceneStages), past the hero's
	// steps the player has not done yet.
	public static final void advanceHud() {
		// The stage never goes back, and each bubble adds one. With stage 1 and scene 1, max(1, 3)
		// + 1 = 4.
		MessageBox.stage = Math.max(MessageBox.stage, ActorTypes.sceneStages[sceneKind]) + 1;
	}

	// Draw and step a one-shot sprite: screen coordinates in the menu, level coordinates in play.
	public static final boolean drawSprite(Graphics g, Menu sprite) {
		if (gameState == 20) {
			sprite.paint(g);
		} else {
			sprite.draw(g, null);
		}
		sprite.advance();
		// The sprite reports flag 4 after its step, and that flag is the caller's signal that it
		// is done.
		return sprite.isFlagSet(4);
	}

	public static final void paintBackground(Graphics g, int color) {
		GameUtil.fillBand(g, color, 0, 240);
	}

	// The level behind the menu: map and actors.
	public static final void paintLayers(Graphics g) {
		g.setClip(0, 0, 320, 240);
		TileMapView.drawBackgroundLayers(g);
		view.paintMap(g, Camera.cameraX, Camera.cameraY);
		g.setClip(0, 0, 320, 240);
		for (int i = headIndex; i != -1; i = nextIndex[i]) {
			if (actors[i] != hero) {
				actors[i].paint(g);
			}
		}
		hero.paint(g);
	}

	public static final void drawSoftKeys(Graphics g, String left, String right, int color, int stroke) {
		GameUtil.drawOutlinedText(g, left, 2, 238, 36, color, stroke);
		GameUtil.drawOutlinedText(g, right, 318, 238, 40, color, stroke);
	}

	public void run() {
		while (running) {
			long start = System.currentTimeMillis();
			tick();
			repaint();
			serviceRepaints();
			long spent = System.currentTimeMillis() - start;
			try {
				// This sleeps out the rest of the 50 ms frame: a 30 ms tick sleeps 20. An overrun
				// still sleeps 1 ms so other threads get to run.
				Thread.sleep(spent < FRAME_TIME ? FRAME_TIME - spent : 1);
			} catch (InterruptedException e) {
			}
		}
	}

	public final void startThread() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public static final void tick() {
		KeyInput.update();
		if (gameState == 4) {
			tickCounter++;  // the cut-scene clock: it stands while the menu is open
			if (sceneKind >= 0) {
				runScene();
			}
			// focusActor is global so that an update which restarts the level (enterStage sets it
			// to -1) ends this walk. Otherwise the next slot is taken from the list as it stands.
			focusActor = headIndex;
			while (focusActor != -1) {
				int cur = focusActor;
				PlayerState a = actors[cur];
				if (sceneKind >= 0 && a.frameTarget >= 0) {
					a.advanceFrame();
				}
				if ((!CombatUnit.paused || a == hero) && !a.hasFlags(0x80)) {  // not once destroyed
					a.update();
					a.stepAnimation();
					a.tickInvincible();
				}
				if (focusActor == cur) {
					focusActor = nextIndex[cur];
				}
				// The next slot is already chosen, so unlinking cur here is harmless. The id
				// mapping is cleared only if it still points at this slot.
				if (a.hasFlags(0x80) && a.release()) {
					unlink(cur);
					if (a.actorId >= 0 && a.actorId < actorIndex.length && actorIndex[a.actorId] == cur) {
						actorIndex[a.actorId] = -1;
					}
				}
			}
			for (int i = 0; i < Mob.slotTimers.length; i++) {  // the levers' timers (ms) run out: they reset
				// The timers count down 50 ms per tick: 6000 ms ends after 120 ticks.
				if (Mob.slotTimers[i] > 0 && (Mob.slotTimers[i] -= FRAME_TIME) <= 0) {
					Mob.slotTimers[i] = 0;
					Mob.clearPending = true;
				}
			}
			if (Mob.warpChosen) {                                 // the warp menu's choice: the level of that entry
				Mob.warpChosen = false;
				// enterStage has rebuilt the pool and the camera, so the rest of this tick must
				// not run on the old level.
				enterStage(Mob.menuIndex, -1, -1, 1, true);
				return;
			}
			if (KeyInput.isPressed(4096)) {                     // F1: the menu, unless a warp menu took it
				setState(20);
				GameMenu.setScreen(0);
				return;
			}
			hero.updateLowHealth();
			(Camera.target != null ? Camera.target : hero).updateCamera();
			Camera.update(true);
			ScreenEffects.updateQuake();
			view.updateVisibleTiles(Camera.cameraX, Camera.cameraY, false);
			wakeActors();
			if (BattleScene.deathAnimDone) {
				BattleScene.deathAnimDone = false;
				// The hero's death reloads the save or restarts level 0.
				newGame();
			}
		} else if (gameState == 20) {
			GameMenu.update();
		}
	}

	// The cut-scene focusedPlayer started (PlayerState.tryAcquireTarget): its first tick gives track i to the owner
	// (i = 0) or to the placed actor of the owner's parameter 15+i, and the clock counts thirds of ticks from there.
	// The player's keys do nothing meanwhile; once no actor plays a track, the scene is over and they work again.
	private static final void runScene() {
		KeyInput.reset();
		// A negative clock marks the scene's first tick. Each track's actor gets its track index
		// and starts at key 0.
		if (clock < 0) {
			tickCounter = 0;
			for (int i = 0; i < ActorTypes.scriptTable[sceneKind].length; i++) {
				PlayerState a = i == 0 ? focusedPlayer : focusedPlayer.linkedArea(focusedPlayer.readStat(15 + i));
				a.frameTarget = i;
				a.scriptIndex = 0;
			}
		} else {
			boolean playing = false;
			for (int i = headIndex; i != -1; i = nextIndex[i]) {
				playing |= actors[i].frameTarget >= 0;
			}
			if (!playing) {
				sceneKind = -1;
				focusedPlayer = null;
				return;
			}
		}
		// The clock counts thirds of ticks: tickCounter 42 gives clock 14, so key times are in
		// units of 3 ticks.
		clock = tickCounter / 3;
	}

	// HUD: HP and MP bars, then level, energy beans and gold.
	private static void drawHud(Graphics g) {
		int[] s = hero.heroStats;
		g.setColor(0x202020);
		g.fillRect(4, 4, 102, 12);
		g.setColor(0xE03030);
		// The bar is 100 px wide. 30 of 120 HP gives 25 px, and max(1, ...) keeps a zero maximum
		// from dividing by zero.
		g.fillRect(5, 5, 100 * s[0] / Math.max(1, s[1]), 5);
		g.setColor(0x3070F0);
		g.fillRect(5, 11, 100 * s[2] / Math.max(1, s[3]), 4);
		GameUtil.drawOutlinedText(g, "Lv" + s[19] + " 气" + BattleScene.energy + " 金" + hero.gold, 110, 2, 20, 0xFFFFFF, 0);
	}

	protected void paint(Graphics g) {
		screenGraphics = g;
		directGraphics = DirectUtils.getDirectGraphics(g);
		// The clip is reset first, because earlier draws may have narrowed it.
		g.setClip(0, 0, 320, 240);
		if (gameState == 4) {
			paintLayers(g);
			FloatingDigits.updateAndDraw(g);
			drawHud(g);
			if (showMap) {
				view.drawPanel(g);
			}
			g.setClip(0, 0, 320, 240);
			if (ScreenEffects.getEffects()[0] > 0) {
				ScreenEffects.drawFlowers(g);
			}
			ScreenEffects.drawEffects(g);
			ScreenEffects.drawFlash(g);
			ScreenEffects.drawWindows(g);
			MessageBox.paint(g);
		} else if (gameState == 20) {
			GameMenu.paint(g);
		} else {
			paintBackground(g, 0);
		}
	}

	public void keyPressed(int keyCode) {
		// keysDown is a bit mask of the held keys, and the whole mask is queued on each change.
		KeyInput.keysDown |= KeyInput.keyCodeToMask(keyCode);
		KeyInput.enqueue(KeyInput.keysDown);
	}

	protected void keyReleased(int keyCode) {
		KeyInput.keysDown &= ~KeyInput.keyCodeToMask(keyCode);
		KeyInput.enqueue(KeyInput.keysDown);
	}

	// a touch stands for a key press; its release lets the key go
	protected void pointerReleased(int x, int y) {
		// Any pointer release drops every held key, not just the one a touch stood for.
		KeyInput.keysDown = 0;
		KeyInput.enqueue(0);
	}

	protected void pointerPressed(int x, int y) {
		if (gameState == 4) {
			hero.handleTouch(x, y);
		} else if (gameState == 20) {
			GameMenu.onTouch(x, y);
		}
	}
}
