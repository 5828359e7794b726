/*
 * Runs every non-hero combat actor in a stage: patrolling and charging enemies, exploding runners,
 * flyers, traps, draining pickups and several multi-phase bosses with a health bar. Each tick
 * update() picks one state machine from ActorTypes.behaviorIds[classId]. Most machines follow the
 * same shape: a one-time setup pass while flag 0x40080000 is set, a reaction to the hit flag
 * 0x40100000, then a switch on actionId that usually advances when sprite flag 4 is raised.
 * Positions and speeds are fixed point with 8 fraction bits, so 4096 is 16 pixels. Static fields
 * carry state that cooperating actors share, such as boss sequence counters, spawn and kill
 * tallies, the stage lock and one boss's fade countdown.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Damage to the hero from every behavior goes through attackNearby, which hits GameData.hero
 * directly.
 */
public final class CombatUnit extends PlayerState {
	public static boolean paused; //Stops the whole stage from updating.
	public static int sequenceStep = 0; //Counts the boss fight sequences.
	public int flipState = 0; //Phase of bosses whose image changes.
	/**
	 * Set when the sequenced boss finishes its entrance action 10; only after that can its idle
	 * state pick the image-swapping heal.
	 */
	public boolean entranceDone = false;
	/**
	 * Shared stage counter for the sequenced boss: value 1 teleports it in and moves it to 2, and
	 * its removal after death increments it again.
	 */
	public static int spawnStage = 0;
	private static short savedHp = 0; //Hit points of the boss from the first sequence.
	private static short savedAttack = 0;
	private static short savedArmor = 0;
	/**
	 * Sidekick spawned at half health; set back to the boss itself once the sidekick's hit points
	 * reach zero while the boss still lives.
	 */
	public static PlayerState target = null;
	/**
	 * Cleared when the sequenced boss teleports in at spawnStage 1.
	 */
	public static boolean playerControl = true;
	/**
	 * Defeats of the respawning enemy so far; when it equals maxSpawns the finishing step runs and
	 * bumps it past maxSpawns so that step fires only once.
	 */
	public int spawnCount = 0;
	public int maxSpawns = 0;
	/**
	 * Shared tally for the respawning enemy, reset on its setup pass; reaching 2 raises allSpawned
	 * and destroys it.
	 */
	public static int killCount = 0;
	/**
	 * Ticks the knocked-down respawning enemy must still wait before reviving; refilled to 60 at
	 * each revival.
	 */
	public int respawnTimer = 60;
	/**
	 * Raised when the respawning enemy is finished; companions in updateFollow then play their
	 * exit and clear it before removing themselves.
	 */
	private static boolean allSpawned = false;
	/**
	 * Attack from the latest setup pass of the respawning or guarding enemy; updateRetreat copies
	 * it into its strike, or uses 100 when it is negative.
	 */
	public static short baseAttack = 0;
	public int attackTimer = 0;
	public int waitTimer = 0;
	public int attackMode = 0;
	public int projectileId = 0;
	private int tickCount = 0;
	/**
	 * Four configuration values loaded on boss setup passes, from stat ids 0x4018 to 0x401B, or
	 * 0x401E to 0x4021 for the spawner.
	 */
	private int[] extraParams;
	/**
	 * Charging boss phase: 1 at start, 2 once hit points fall below a third, which doubles attack,
	 * speeds the dash and halves the shot interval.
	 */
	private int attackType;
	/**
	 * Finished dash-and-turn cycles of the charging boss; the third sends it to its firing state,
	 * which sets the count back to 0.
	 */
	private int chargeCount;
	/**
	 * Ticks spent in the firing animation; a shot leaves whenever it is a multiple of 10, or of 5
	 * in phase 2.
	 */
	private int fireTick;
	/**
	 * Flying boss phase; 2 after hit points drop below a third, adding a third attack choice and
	 * alternate animations.
	 */
	private int phaseLevel;
	/**
	 * Point the flying boss glides to over moveDuration ticks, counted by moveElapsed.
	 */
	private int targetX;
	private int targetY;
	private int moveDuration;
	private int moveElapsed;
	/**
	 * Teleport-strike counter of the flying boss: stays 0 until the vanish animation ends, then
	 * counts up and puts the boss onto the hero at 30.
	 */
	private int waitTicks;
	/**
	 * Shared: cleared when the flying boss finishes dying, and while false every actor running
	 * updateRush removes itself.
	 */
	public static boolean stageOpen = true;
	public static boolean stackedBars;
	public int barIndex;
	private int attackVariant;
	private boolean aggressive;
	/**
	 * Pixels moved per tick in the vertical descent moves; stepsLeft holds how many such steps
	 * remain.
	 */
	private int stepSize;
	private int distance;
	private int stepsLeft;
	/**
	 * True while the fading boss runs its end-of-fight fade.
	 */
	public static boolean fading = false;
	/**
	 * Shared fade countdown: the fade starts at 210, fadeMidpoint is raised at 175, and at 0 the
	 * next stage is entered.
	 */
	private static int fadeCounter = 210;
	/**
	 * 0 for a resident tentacle that returns to rest after striking, 1 for a clone spawned by
	 * updateSpawner, which destroys itself after one strike.
	 */
	public int mode;
	/**
	 * Shared count of hits taken by tentacles in updateHit; at 5 the spawner boss is stunned and
	 * the count restarts at 0.
	 */
	private static int hitsReceived = 0;
	private int stateTimer;
	private int restTimer;
	private int homeX;
	private int homeY;
	private boolean isRanged;
	/**
	 * Row of Tables.statTable used for the stats; row 5 makes a chaser wait before attacking and
	 * return to idle after each attack.
	 */
	public int levelType;
	/**
	 * Static, so ticks in range by any type-5 chaser add to the one count that must pass 5.
	 */
	private static int inRangeCount = 0;
	/**
	 * Length of one step of the draining actor: 0x300 is 3 pixels, since each step is scaled by
	 * the distance to its target.
	 */
	private int moveSpeed;
	private int destX;
	private int destY;
	/**
	 * 0 when the actor starts with animId 27, which targets the left spot 31 pixels from the
	 * camera edge and drains hit points; 1 targets the spot 209 pixels in and drains the stat held
	 * in heroStats[2].
	 */
	private int drainSide;
	private int actionTick;
	private int waveAmplitude;
	/**
	 * Set when the dasher or drainer reaches zero hit points; the dasher drops a gem and an effect
	 * on its exit only when this is set.
	 */
	private boolean killed;
	public Menu limbSprite; //Extra limb sprite drawn over the actor.

	public CombatUnit() {
		// Instance defaults; each behavior's setup pass overwrites the ones it uses.
		extraParams = new int[] { 0, 0, 0, 0 };
		attackType = 1;
		chargeCount = 0;
		fireTick = 0;
		phaseLevel = 1;
		moveDuration = 0;
		moveElapsed = 0;
		waitTicks = 0;
		attackVariant = 0;
		aggressive = false;
		stepSize = 8;
		stepsLeft = 0;
		mode = 0;
		stateTimer = 0;
		restTimer = 0;
		homeX = 0;
		homeY = 0;
		levelType = 0;
		moveSpeed = 0x300;
		actionTick = 0;
		waveAmplitude = 0x1400;
		killed = false;
		limbSprite = null;
	}

	/**
	 * Actors with class flag 8 get their collision rebuilt with bits 0x1000001 set; then every
	 * stat is zeroed before the base reset runs.
	 */
	public final void reset() {
		if (hasClassFlag(0x08)) {
			resetCollision();
			clearCollisionFlags();
			collisionFlags |= 0x1000001;
		}

		for (int i = 0; i < stats.length; ++i) {
			stats[i] = 0;
		}
		super.reset();
	}

	/**
	 * Forwards to the base action change but always reports false; changeAction makes the same
	 * call and reports true.
	 */
	public final boolean setAction(int id) {
		super.setAction(id);
		return false;
	}

	/**
	 * Returns false without running a behavior when the base update declines or the stage is
	 * paused. In the first case the three health-bar bosses still push their hit points to the bar
	 * so it stays current. critFired is cleared only after a behavior tick has run.
	 */
	public final boolean update() {
		if (!super.update()) {
			if (ActorTypes.behaviorIds[classId] == 125 || ActorTypes.behaviorIds[classId] == 521 || ActorTypes.behaviorIds[classId] == 522) {
				ScreenEffects.setSoulValue(stats[0]);
			}
			return false;
		}
		if (paused) {
			return false;
		}

		// Behavior ids 100 and 301 share updateWander, which treats 301 as a stage boss; unknown
		// ids do nothing.
		switch (ActorTypes.behaviorIds[classId]) {
			case 4:
			updateIdle();
			break;

			case 55:
			updateTrap();
			break;

			case 100:
			case 301:
			updateWander();
			break;

			case 101:
			updateDash();
			break;

			case 102:
			updateDrain();
			break;

			case 105:
			updateSpawner();
			break;

			case 106:
			updateHit();
			break;

			case 120:
			updateCharge();
			break;

			case 125:
			updateRush();
			break;

			case 210:
			updateFlyer();
			break;

			case 506:
			updateSiege();
			break;

			case 507:
			updateFlee();
			break;

			case 521:
			updateFade();
			break;

			case 522:
			updateGuard();
			break;

			case 523:
			updateRetreat();
			break;

			case 524:
			updateFollow();
			break;

			case 525:
			updateAttacker();
			break;

			case 527:
			updateDefender();
			break;

			case 600:
			updateMarch();
			break;

			default:
			break;
		}

		critFired = false;
		return true;
	}

	/**
	 * Sequenced boss. Every setup pass raises sequenceStep; the first stores hit points, attack
	 * and armor, and any later pass that arrives with zero hit points is refilled from them.
	 * Example: a first pass reading 2000 hit points makes a later pass at 0 start again at 2000.
	 */
	private void updateDefender() {
		if (hasFlags(0x40080000)) {
			stats[0] = stats[1] = readStat(0x401C);
			stats[4] = readStat(0x401D);
			stats[5] = readStat(0x401E);
			counters[0] = readStat(0x4015);

			clearFlagBits(0x40080000);
			++sequenceStep;

			if (sequenceStep == 1) { //1st sequence.
				savedHp = stats[0];
				savedAttack = stats[4];
				savedArmor = stats[5];
			}

			//Is set to 0 or 1 depending on if sequence is even or odd.
			if (sequenceStep % 2 == 0) {
				flipState = 1;
			} else {
				flipState = 0;
			}

			if (stats[0] == 0 && sequenceStep != 1) { //The boss is dead, but it's not the first sequence.
				stats[0] = stats[1] = savedHp;
				stats[4] = savedAttack;
				stats[5] = savedArmor;
			}

			setAction(0);
			playAnimation(4);

			// projectileId is reloaded on every pass, reservedLinkId only on the first, so the
			// sidekick id survives until the half-health spawn uses it.
			projectileId = readStat(0x4018);

			if (reservedLinkId == -1 && sequenceStep == 1) {
				reservedLinkId = readStat(0x4019);
			}
			return;
		}

		// Entrance: the boss is placed 160 pixels right of and below the camera origin; the sum is
		// taken before the shift by 8.
		if (spawnStage == 1) {
			playerControl = false;
			posX = Camera.cameraX + 0xa0 << 8;
			posY = Camera.cameraY + 0xa0 << 8;
			spawnStage = 2;
			setAction(10);
			playAnimation(13);
		}

		//Once the boss is at half health, it spawns its sidekick.
		if (sequenceStep == 1 && stats[0] <= stats[1] / 2) {
			readBox(1, boxBuf);
			// The sidekick starts at the middle of box 1: (left + right) << 7 is their average
			// shifted by 8, so edges 100 and 140 give 120 pixels.
			target = PlayerState.spawnLinked(readStat(0x4019), boxBuf[0] + boxBuf[2] << 7, boxBuf[3] + boxBuf[1] << 7, false);
			reservedLinkId = -1;
			target.sprite = new Menu(Assets.animations[59], posX >> 8, posY >> 8);
			target.sprite.frames.copyState();
		}

		//For when the boss is colliding against the player.
		readBox(1, boxBuf);
		GameData.hero.readBox(1, peerBoxBuf);
		if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
			attackNearby(stats[4]);
		}

		// On a hit, zero or fewer hit points start the death action 1; otherwise only the
		// animation changes, to 0 or 1 depending on the hero's hit animation, and the action
		// stays.
		if (hasFlags(0x40100000)) {
			if (stats[0] <= 0) {
				setAction(1);
				playAnimation(16);
			} else if (GameData.hero.hitAnimation() == 0) {
				playAnimation(0);
			} else {
				playAnimation(1);
			}
			clearFlagBits(0x40100000);
		}

		//Retargets the boss once its sidekick has died.
		if (target != null && target.stats[0] <= 0 && stats[0] > 0) {
			target = this;
		}

		switch (actionId) {
			// Two rolls of GameUtil.randomInt(0, 10): after the entrance a first roll above 6
			// heals. Otherwise a second roll above 4 vanishes for an aggressive attack, 3 or 4
			// descends toward the hero, and anything lower fires a projectile through actions 8
			// and 5.
			case 0:
			faceTowards(GameData.hero);

			if (entranceDone && GameUtil.randomInt(0, 10) > 6) {
				setAction(9);
				playAnimation(13);
			} else {
				int randomValue;

				if ((randomValue = GameUtil.randomInt(0, 10)) > 4) {
					aggressive = true;
					setAction(3);
					playAnimation(15);
				} else if (randomValue > 2 && randomValue <= 5) {
					setAction(6);
					playAnimation(6);

					distance = Math.abs(posY - GameData.hero.posY);
					// Number of 8-pixel steps covering the vertical gap, truncated: a 70-pixel gap
					// gives 8 steps, 64 pixels.
					stepsLeft = (distance >> 8) / stepSize;
				} else {
					setAction(8);
					playAnimation(10);
				}
			}
			break;

			// Dying takes two ticks past the animation: sprite flag 4 raises 0x40200000, and the
			// next tick removes the boss, advances spawnStage and hides the health bar.
			case 1:
			if (hasFlags(0x40200000)) {
				++spawnStage;
				destroy(false);
				ScreenEffects.effectLevels[14] = 0;
				break;
			}

			if (sprite.isFlagSet(4)) {
				setFlagBits(0x40200000);
			}
			break;

			case 2:
			// After reappearing, an aggressive boss turns straight into its attack; otherwise it
			// returns to choosing a move.
			if (sprite.isFlagSet(4)) {
				if (aggressive) { //Boss will charge at player.
					faceTowards(GameData.hero);
					setAction(4);
					playAnimation(9);
				} else {
					setAction(0);
					playAnimation(4);
				}
				break;
			}
			break;

			case 3:
			// When the vanish animation ends the boss is moved, then reappears in action 2.
			if (sprite.isFlagSet(4)) {
				setAction(2);
				playAnimation(14);
				faceTowards(GameData.hero);
				if (!aggressive) { //Positions boss randomly around the screen.
					// x is 160 pixels from the camera origin moved by a multiple of 16 pixels; y
					// is 140 pixels down.
					posX = Camera.cameraX + 0xa0 - (GameUtil.randomInt(0, 14) - 7) * 16 << 8;
					posY = Camera.cameraY + 0x8c << 8;
				} else { //Moves next to the player when aggressive.
					posY = GameData.hero.posY;
					// Lands on the hero's row, a multiple of 16 pixels from the hero's x.
					posX = GameData.hero.posX + ((GameUtil.randomInt(0, 3) - 1) * 16 << 8);
				}
			}
			break;

			case 4:
			// Melee attack: when it ends the boss vanishes again with aggressive cleared. At a
			// frame start an effect is spawned at the middle of box 2 with the frame's move kind
			// and the boss's attack; otherwise attackIfFrameStart is called.
			if (sprite.isFlagSet(4)) {
				aggressive = false;
				setAction(3);
				playAnimation(15);
			}
			if (isFrameStart()) {
				readBox(2, boxBuf);

				Effects.spawn(boxBuf[0] + boxBuf[2] << 7,
				boxBuf[3] + boxBuf[1] << 7, frameMoveKind(), getFacing(), stats[4]);
			} else {
				attackIfFrameStart();
			}
			break;

			case 5:
			if (sprite.isFlagSet(4)) {
				aggressive = false;
				setAction(3);
				playAnimation(15);
				break;
			}

			// boxBuf still holds the boss's box 1 from the contact check above, so the shot starts
			// at the boss's middle.
			if (isFrameStart() && projectileId >= 0) {
				PlayerState.spawnLinked(projectileId, boxBuf[0] + boxBuf[2] << 7, boxBuf[3] + boxBuf[1] << 7, false);
			}
			break;

			case 6:
			if (stepsLeft > 0) {  // down to the hero's height, not into the floor it then pulls the hero to
				posY += stepSize << 8;
				--stepsLeft;
				break;
			}

			// Once the steps are used up, the boss waits for sprite flag 4 before trying the grab.
			if (sprite.isFlagSet(4)) {
				stepsLeft = 0;
				setAction(7);
				playAnimation(5);
			}
			break;

			case 7:
			if (sprite.isFlagSet(4)) { //Catches the player unless the player is in one of these actions.
				if (GameData.hero.actionId != 0 && GameData.hero.actionId != 1 && GameData.hero.actionId != 2
				&& GameData.hero.actionId != 6 && GameData.hero.actionId != 5) {
					setAction(3);
					playAnimation(15);
				} else {
					// The hero is pulled onto the boss and the camera updated before the boss
					// turns into its attack action 4.
					GameData.hero.posX = posX;
					GameData.hero.posY = posY;
					Camera.update(false);

					faceTowards(GameData.hero);
					setAction(4);
					playAnimation(9);
				}
			}
			break;

			case 8:
			if (sprite.isFlagSet(4)) {
				setAction(5);
				playAnimation(11);
			}
			break;

			case 9:
			// Swaps between animation sets 59 and 58 by flipState, then heals 30 capped at the
			// maximum: 990 of 1000 becomes 1000.
			if (sprite.isFlagSet(4)) {
				if (flipState == 0) {
					sprite = new Menu(Assets.animations[59], posX >> 8, posY >> 8);
					sprite.frames.copyState();
					flipState = 1;
				} else if (flipState == 1) {
					sprite = new Menu(Assets.animations[58], posX >> 8, posY >> 8);
					sprite.frames.copyState();
					flipState = 0;
				}

				stats[0] += 30;

				if (stats[0] > stats[1]) {
					stats[0] = stats[1];
				}

				setAction(0);
				playAnimation(4);
			}
			break;

			case 10:
			if (sprite.isFlagSet(4)) {
				entranceDone = true;
				setAction(0);
				playAnimation(4);
			}
			break;

			default:
			break;
		}
	}

	/**
	 * Respawning enemy. Its setup pass loads counters from stat ids 0x400F to 0x4014 and 0x4017 to
	 * 0x401C, then derives hit points, attack and armor from a cubic in statLevel.
	 */
	public final void updateAttacker() {
		if (hasFlags(0x40080000)) {
			killCount = 0;

			counters[0] = readStat(0x400F);
			counters[1] = readStat(0x4010);
			counters[2] = readStat(0x4011);
			counters[3] = readStat(0x4012);
			counters[4] = readStat(0x4013);
			counters[5] = readStat(0x4014);

			isRanged = readStat(0x4016) == 1;

			for (int i = 0; i < 6; ++i) {
				// 8 + i + 0xf is summed before | 0x4000, so i = 0 reads 0x4017 and i = 5 reads
				// 0x401C.
				counters[6 + i] = readStat(8 + i + 0xf | 0x4000);
			}

			short monsterType = readStat(0x401D);
			levelType = monsterType;
			int statLevel = counters[6] + GameData.playerLevel * 40; //The player's level is multiplied by 40.
			maxSpawns = counters[8];

			// Each stat is a cubic from Tables.statTable[type][stat]: a*L*L*L/100 + b*L*L/100 +
			// c*L/100 + d/100, each term truncated and the sum cut to short. With counters[6] = 2
			// and player level 3, L is 122.
			stats[0] = stats[1] = (short) (Tables.statTable[monsterType][0][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][0][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][0][2] * statLevel / 100 + Tables.statTable[monsterType][0][3] / 100);
			stats[4] = (short) (Tables.statTable[monsterType][4][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][4][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][4][2] * statLevel / 100 + Tables.statTable[monsterType][4][3] / 100);
			stats[5] = (short) (Tables.statTable[monsterType][5][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][5][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][5][2] * statLevel / 100 + Tables.statTable[monsterType][5][3] / 100);

			baseAttack = stats[4];

			clearFlagBits(0x40080000);
			clampStats();

			setAction(20);
			playAnimation(0);
			return;
		}

		readBox(1, boxBuf);
		GameData.hero.readBox(1, peerBoxBuf);

		move();

		// When the defeats reach maxSpawns, the actor found through counters[9] is sent to action
		// 1 and killCount rises; spawnCount then passes maxSpawns so this runs once.
		if (spawnCount == maxSpawns) {
			PlayerState defender = GameData.actors[GameData.actorIndex[counters[9]]];

			defender.setAction(1);
			defender.playAnimation(1);
			++spawnCount;
			++killCount;
		}

		if (killCount == 2) {
			allSpawned = true;
			destroy(false);
		}

		// A blow that empties hit points does not kill: hit points stay at 1, the enemy turns
		// invulnerable and lies down in action 26 for at least 20 ticks, counting one more defeat.
		if (hasFlags(0x40100000)) {
			if (stats[0] <= 0) {
				++spawnCount;
				stats[0] = 1;
				invulnerable = true;
				waitTimer = 20;

				setAction(26);
				playAnimation(6);
			} else if (actionId < 23) {
				// Stance follows hit points while not attacking: with 1000 maximum, 800 or more
				// gives 20, 500 to 799 gives 21, 1 to 499 gives 22; each stance attacks with its
				// own action, 23 to 25.
				if (stats[0] >= stats[1] * 4 / 5) { //At least 80% hp.
					setAction(20);
					playAnimation(0);
				} else if (stats[0] < stats[1] * 4 / 5 && stats[0] >= stats[1] / 2) {
					setAction(21);
					playAnimation(1);
				} else if (stats[0] < stats[1] / 2 && stats[0] > 0) {
					setAction(22);
					playAnimation(2);
				}
			}

			clearFlagBits(0x40100000);
		}

		switch (actionId) {
			case 20:
			case 21:
			case 22:
			// Cooldown after an attack; no new attack starts while it runs.
			if (waitTimer > 0) {
				--waitTimer;

				if (waitTimer < 0) {
					waitTimer = 0;
					return;
				}
				break;
			}

			// Attacks when the hero is within counters[1] pixels horizontally, without checking
			// facing.
			if (Math.abs(posX - GameData.hero.posX) <= counters[1] << 8) {
				if (actionId == 20) {
					setAction(23);
					playAnimation(3);
				} else if (actionId == 21) {
					setAction(24);
					playAnimation(4);
				} else {
					setAction(25);
					playAnimation(5);
				}
			}
			break;

			case 23:
			case 24:
			case 25:
			// When the attack ends, back to the matching stance with a 20-tick cooldown.
			if (sprite.isFlagSet(4)) {
				waitTimer = 20;

				if (actionId == 23) {
					setAction(20);
					playAnimation(0);
				} else if (actionId == 24) {
					setAction(21);
					playAnimation(1);
				} else {
					setAction(22);
					playAnimation(2);
				}
				break;
			}

			attackIfFrameStart();
			break;

			case 26:
			if (waitTimer > 0) {
				--waitTimer;

				if (waitTimer < 0) {
					waitTimer = 0;
					return;
				}
				break;
			}

			// respawnTimer only counts down once the 20-tick wait is over; revival also needs
			// sprite flag 4 and spawnCount below maxSpawns.
			--respawnTimer;

			if (killCount == 2) {
				destroy(false);
				break;
			}

			if (sprite.isFlagSet(4) && spawnCount < maxSpawns && respawnTimer <= 0) {
				respawnTimer = 60;
				setAction(27);
				playAnimation(7);
			}
			break;

			case 27:
			if (sprite.isFlagSet(4)) {
				// Revives at full hit points and vulnerable again.
				stats[0] = stats[1];
				invulnerable = false;
				setAction(20);
				playAnimation(0);
			}
			break;

			default:
			break;
		}
	}

	/**
	 * Companion of the respawning enemy: rests in action 1 with animation 7 and, once allSpawned
	 * is raised, plays animation 10 and removes itself one tick after it ends.
	 */
	public final void updateFollow() {
		if (hasFlags(0x40080000)) {
			clearFlagBits(0x40080000);
			clampStats();
			setAction(1);
			playAnimation(7);

			return;
		}

		if (allSpawned && actionId != 2) {
			playAnimation(10);
			// actionId is set directly, without setAction.
			actionId = 2;
		}

		switch (actionId) {
			case 0:
			// Sets the animation index field only; playAnimation is not called.
			if (animIndex != 6) {
				animIndex = 6;
			}
			break;

			case 1:
			if (animIndex != 7) {
				animIndex = 7;
			}
			break;

			case 2:
			if (hasFlags(0x40200000)) {
				allSpawned = false;
				destroy(false);
				break;
			}

			if (sprite != null && sprite.isFlagSet(4)) {
				setFlagBits(0x40200000);
			}
			break;

			default:
			break;
		}
	}

	/**
	 * One-shot strike placed on the hero, carrying the latest stored attack; it hits at frame
	 * starts and removes itself when sprite flag 4 is raised.
	 */
	public final void updateRetreat() {
		if (hasFlags(0x40080000)) {
			clearFlagBits(0x40080000);
			if (baseAttack >= 0) {
				stats[4] = baseAttack;
			} else {
				stats[4] = 100;
			}

			setAction(0);
			playAnimation(0);
			posX = GameData.hero.posX;
			posY = GameData.hero.posY;
			return;
		}

		if (sprite.isFlagSet(4)) {
			destroy(false);
			return;
		}

		attackIfFrameStart();
	}

	/**
	 * Guarding enemy with a health bar. Setup matches the respawning enemy, also taking
	 * projectileId from counters[10], recording its home point and showing the bar sized to its
	 * maximum hit points.
	 */
	public final void updateGuard() {
		if (hasFlags(0x40080000)) {
			counters[0] = readStat(0x400F);
			counters[1] = readStat(0x4010);
			counters[2] = readStat(0x4011);
			counters[3] = readStat(0x4012);
			counters[4] = readStat(0x4013);
			counters[5] = readStat(0x4014);

			this.isRanged = readStat(0x4016) == 1;

			for (int i = 0; i < 6; ++i) {
				counters[6 + i] = readStat(8 + i + 0xf | 0x4000);
			}

			short monsterType;

			this.levelType = monsterType = readStat(0x401D);
			int statLevel = counters[6];
			this.projectileId = counters[10];
			statLevel += GameData.playerLevel * 40; //The player's level is multiplied by 40.
			this.stats[0] = stats[1] = (short) (Tables.statTable[monsterType][0][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][0][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][0][2] * statLevel / 100 + Tables.statTable[monsterType][0][3] / 100);
			this.stats[4] = (short) (Tables.statTable[monsterType][4][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][4][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][4][2] * statLevel / 100 + Tables.statTable[monsterType][4][3] / 100);
			this.stats[5] = (short) (Tables.statTable[monsterType][5][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][5][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][5][2] * statLevel / 100 + Tables.statTable[monsterType][5][3] / 100);

			baseAttack = stats[4];

			clearFlagBits(0x40080000);
			clampStats();
			setAction(0);
			playAnimation(4);
			homeX = posX;
			homeY = posY;

			ScreenEffects.effectLevels[14] = 1;
			ScreenEffects.initSoulBar(stats[1]);
			return;
		}

		// Refreshed every tick so the bar tracks damage from any source.
		ScreenEffects.setSoulValue(stats[0]);
		ScreenEffects.effectLevels[14] = 1;

		move();
		checkTiles(boxBuf, getFacing(), 0);

		if (hasFlags(0x40100000)) { //If damaged.
			// At zero hit points pending attack state is cleared and dying (39) starts; otherwise
			// it flinches in action 34.
			if (stats[0] <= 0) {
				waitTimer = 0;
				attackMode = 0;
				projectileId = 0;
				setAction(39);
				playAnimation(21);
			} else {
				setAction(34);

				if (GameData.hero.hitAnimation() == 0) {
					playAnimation(0);
				} else {
					playAnimation(1);
				}
			}

			clearFlagBits(0x40100000);
		}

		switch (actionId) {
			case 0:
			// Turns only when the hero is more than 16 pixels away horizontally, so it does not
			// flip back and forth while the hero is nearly on top of it.
			if (!isFacing(GameData.hero)) {
				if (Math.abs(posX - GameData.hero.posX) > 4096) {
					turnAround();
				}
			}

			// Engages once the hero is within 480 pixels horizontally and 320 vertically.
			if (Math.abs(posX - GameData.hero.posX) > 122880 || Math.abs(posY - GameData.hero.posY) > 81920) {
				break;
			}

			setAction(30);
			playAnimation(6);
			break;

			case 30: //Begin combat.
			// Within counters[1] pixels and facing the hero, a roll below 5 of randomInt(0, 10)
			// fires a projectile (32); otherwise a two-swing combo starts (31).
			if (Math.abs(posX - GameData.hero.posX) <= counters[1] << 8) {
				if (isFacing(GameData.hero)) {
					if (GameUtil.randomInt(0, 10) < 5) {
						setAction(32);
						playAnimation(9);
					} else {
						attackTimer = 20;
						attackMode = 1;

						setAction(31);
						playAnimation(8);
					}
				}
				else if (Math.abs(posX - GameData.hero.posX) > 4096) {
					turnAround(); //Turns the enemy towards the player once it is near.
				}
			}
			break;

			case 31:
			// Each swing keeps attacking at frame starts for 20 ticks of attackTimer, then waits
			// for sprite flag 4. attackMode 1 leads to a second swing in mode 2; after that the
			// enemy rests in action 33 for 30 ticks.
			if (attackTimer > 0) {
				--attackTimer;

				if (attackTimer < 0) {
					attackTimer = 0;
				}

				attackIfFrameStart();
				break;
			}

			if (sprite.isFlagSet(4)) {
				if (attackMode == 2) {
					attackMode = 0;
					waitTimer = 30;
					if (!isFacing(GameData.hero)) {
						if (Math.abs(posX - GameData.hero.posX) > 4096) {
							turnAround();
						}
					}

					setAction(33);
					playAnimation(4);

					break;
				}

				if (!isFacing(GameData.hero)) {
					if (Math.abs(posX - GameData.hero.posX) > 4096) {
						turnAround();
					}
				}

				attackMode = 2;
				attackTimer = 20;

				setAction(31);
				playAnimation(8);
			}
			break;

			case 32:
			if (sprite.isFlagSet(4)) {
				setAction(0);
				playAnimation(4);
				break;
			}

			// Spawns the projectile from the middle of box 1 at each frame start, unless
			// projectileId is negative.
			if (isFrameStart() && projectileId >= 0) {
				readBox(1, boxBuf);
				PlayerState.spawnLinked(projectileId, boxBuf[0] + boxBuf[2] << 7, boxBuf[3] + boxBuf[1] << 7, false);
			}
			break;

			case 33: //Waiting state.
			if (waitTimer > 0) {
				--waitTimer;

				if (waitTimer < 0) {
					waitTimer = 0;
					return;
				}
				break;
			}

			if (sprite.isFlagSet(4)) {
				setAction(0);
				playAnimation(4);
			}
			break;

			case 34:
			if (sprite.isFlagSet(4)) {
				setAction(0);
				playAnimation(4);
			}
			break;

			case 39: //Dying state.
			if (hasFlags(0x40200000)) {
				destroy(false);
				ScreenEffects.effectLevels[14] = 0;
				break;
			}

			// Removal happens one tick after sprite flag 4, through flag 0x40200000.
			if (sprite.isFlagSet(4)) {
				ScreenEffects.effectLevels[14] = 0;
				setFlagBits(0x40200000);
			}
			break;

			default:
			break;
		}
	}

	/**
	 * Marching enemy that uses specialState 4 as a guard stance: while in it, it turns toward the
	 * hero and cannot be flinched. When the hero enters a box around it, it may drop the stance
	 * and attack; shared states then run in updateByState.
	 */
	private void updateMarch() {
		tickCount++;

		if (hasFlags(0x40080000)) {
			this.homeX = posX;
			this.homeY = posY;

			// Starts in the guard stance.
			specialState = 4;
			counters[0] = readStat(0x400F);
			counters[1] = readStat(0x4010);
			counters[2] = readStat(0x4011);
			counters[3] = readStat(0x4012);
			counters[4] = readStat(0x4013);
			counters[5] = readStat(0x4014);

			isRanged = readStat(0x4016) == 1;

			for (int i = 0; i < 6; ++i) {
				counters[6 + i] = readStat(8 + i + 0xf | 0x4000);
			}

			short monsterType = readStat(0x401D);
			int statLevel = counters[6] + GameData.playerLevel * 40; //The player's level is multiplied by 40.

			stats[0] = stats[1] = (short) (Tables.statTable[monsterType][0][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][0][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][0][2] * statLevel / 100 + Tables.statTable[monsterType][0][3] / 100);
			stats[4] = (short) (Tables.statTable[monsterType][4][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][4][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][4][2] * statLevel / 100 + Tables.statTable[monsterType][4][3] / 100);
			stats[5] = (short) (Tables.statTable[monsterType][5][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][5][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][5][2] * statLevel / 100 + Tables.statTable[monsterType][5][3] / 100);

			clearFlagBits(0x40080000);
			clampStats();
			setAction(7);
			playAnimation(14);

			this.homeX = posX;
			this.homeY = posY;
			return;
		}

		if (specialState == 4 && !isFacing(GameData.hero)) {
			if (Math.abs(this.posX - GameData.hero.posX) > 4096) {
				turnAround();
			}
		}

		readBox(1, boxBuf);
		GameData.hero.readBox(1, peerBoxBuf);

		//Checks whether the player is inside a box around the enemy.
		if (GameUtil.rectIntersects(new short[] {
		(short) ((this.posX >> 8) - 50), (short) ((this.posY >> 8) - 20), (short) ((this.posX >> 8) + 50), (short) (this.posY >> 8) }, peerBoxBuf)) {
			// Even chance of randomInt(0, 10) below 5, tested only on ticks where tickCount is a
			// multiple of 20.
			if (specialState == 4 && GameUtil.randomInt(0, 10) < 5 && tickCount % 20 == 0) {
				specialState = 0;

				faceTowards(GameData.hero);
				setAction(3);
				playAnimation(8);
			}
		}

		if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
			attackNearby(stats[4]);
		}

		checkPlayerContact();
		move();

		switch (actionId) {
			case 20:
			// Action 20 is the counter stance set by checkPlayerContact; when it ends the enemy
			// faces the hero and returns to guarding in action 7.
			if (sprite.isFlagSet(4)) {
				faceTowards(GameData.hero);
				specialState = 4;
				setAction(7);
				playAnimation(14);
			}
			break;

			default:
			break;
		}

		checkTiles(boxBuf, getFacing(), 0);

		if (hitWall) {
			turnAround();
			setAction(0);
			playAnimation(5);
		}

		// 1000 is a multiple of 20, so wrapping keeps the every-20-ticks test regular.
		if (tickCount >= 1000) {
			tickCount = 0;
		}
		updateByState();
	}

	/**
	 * Fixed boss whose stats come straight from counters: hit points from counters[6], armor
	 * counters[7], attack counters[8]. It locks the stage, shows the health bar and keeps
	 * attacking with animation 8 or 9 at random.
	 */
	private void updateSiege() {
		if (hasFlags(0x40080000)) {
			counters[0] = readStat(0x400F);
			counters[1] = readStat(0x4010);
			counters[2] = readStat(0x4011);
			counters[3] = readStat(0x4012);
			counters[4] = readStat(0x4013);
			counters[5] = readStat(0x4014);

			isRanged = readStat(0x4016) == 1;

			for (int i = 0; i < 6; ++i) {
				counters[6 + i] = readStat(8 + i + 0xf | 0x4000);
			}

			stats[0] = stats[1] = (short) counters[6];
			stats[4] = (short) counters[8];
			stats[5] = (short) counters[7];

			Mob.stageLocked = true;
			ScreenEffects.initSoulBar(stats[1]);
			setAction(3);
			playAnimation(GameUtil.randomInt(8, 9));

			clearFlagBits(0x40080000);
			return;
		}

		ScreenEffects.effectLevels[14] = 1;
		ScreenEffects.setSoulValue(stats[0]);

		switch (actionId) {
			case 3:
			attackIfFrameStart();

			// Besides attackIfFrameStart, each frame start checks box 2 against the hero's box 1
			// for direct damage.
			if (isFrameStart()) {
				readBox(2, boxBuf);
				GameData.hero.readBox(1, peerBoxBuf);
				if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
					attackNearby(stats[4]);
				}
			}

			if (sprite.isFlagSet(4)) {
				setAction(3);
				playAnimation(GameUtil.randomInt(8, 9));
			}

			// Zero hit points move it to the death action 4 after this tick's attack checks.
			if (stats[0] <= 0) {
				changeAction(4, true);
				playAnimation(21); //Dying animation.
				return;
			}
			break;

			case 4: //Death.
			// When the death animation ends: the stage is unlocked and marked inactive, effect
			// counters[11] plays unless it is -1, gold counters[4] drops when above 0, and the
			// boss is removed at once.
			if (sprite.isFlagSet(4)) {
				setFlagBits(0x40200000);
				ScreenEffects.effectLevels[14] = 0;
				Mob.stageLocked = false;
				GameData.stageActive = false;

				if (counters[11] != -1) {
					Effects.spawn(posX, posY, counters[11], GameData.hero.getFacing(), 0);
				}

				if (counters[4] > 0 && GameUtil.randomInt(0, 100) <= 100) {
					Mob droppedItem = (Mob) PlayerState.spawnLinked(counters[5], posX, posY, true);

					droppedItem.goldAmount = counters[4];
				}
				destroy(false);
			}
			break;

			default:
			break;
		}
	}

	/**
	 * Walker that reads the same counters as updateWander but skips contact damage and wall
	 * checks; isOutOfRange instead sends it back to idle. Ranged ones start in action 9 with
	 * animation 24.
	 */
	private void updateFlee() {
		if (hasFlags(0x40080000)) {
			counters[0] = readStat(0x400F);
			counters[1] = readStat(0x4010);
			counters[2] = readStat(0x4011);
			counters[3] = readStat(0x4012);
			counters[4] = readStat(0x4013);
			counters[5] = readStat(0x4014);

			isRanged = readStat(0x4016) == 1;

			for (int i = 0; i < 6; ++i) {
				counters[6 + i] = readStat(8 + i + 0xf | 0x4000);
			}

			clearFlagBits(0x40080000);

			if (isRanged) {
				setAction(9);
				playAnimation(24);
			} else {
				setAction(0);
				playAnimation(4);
			}
			homeX = posX;
			homeY = posY;
			return;
		}

		move();

		if (isOutOfRange(counters[0])) {
			turnAround();
			setAction(0);
			playAnimation(4);
		}
		updateByState();
	}

	/**
	 * True when the actor has moved more than range pixels past prevPosX in the way it faces, or,
	 * for class flag 8, when it hit a wall or the tile ahead and below is of type 0 to 9 other
	 * than 2. A range of zero or less returns false before either test.
	 */
	public final boolean isOutOfRange(int range) {
		if (range <= 0) {
			return false;
		}

		int x = posX >> 8;
		int anchor = prevPosX >> 8;
		readBox(1, boxBuf);
		// Row just under the box: bottom 95 gives 95 / 16 + 1 = 6. The column is taken at the
		// leading edge, the left one when facing -1.
		int row = boxBuf[3] / 16 + 1;
		int column = (getFacing() == -1 ? boxBuf[0] : boxBuf[2]) / 16;
		int tile;
		int solid = (tile = TileMapView.level.getTileType(column, row)) < 10 && tile != 2 ? 0 : 1;

		// && binds before ||. Example with range 40, facing 1, x 150 and anchor 100: 50 > 40 and
		// (100 - 150) * 1 < 0, so true.
		if (Math.abs(x - anchor) > range && (anchor - x) * getFacing() < 0 || hasClassFlag(8) && (hitWall || solid == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Same base action change as setAction but reports true.
	 */
	public final boolean changeAction(int id, boolean flag) {
		super.setAction(id);
		return true;
	}

	//Drops coins worth the given total and one item.
	private void dropLoot(int coinId, int total, int itemActorId) {
		// One coin per full 100, each worth 100: a total of 350 gives three coins and the
		// remaining 50 is not dropped. Coins fly with a random sideways speed, an upward throw and
		// gravity 512.
		for (int i = 0; i < total / 100; ++i) {
			Mob coin;

			// A spawn that returns null skips just that coin.
			if ((coin = (Mob) PlayerState.spawnLinked(coinId, posX, posY, getFacing() == -1)) != null) {
				coin.goldAmount = 100;
				coin.velX = GameUtil.randomInt(-5, 5) << 8;
				coin.velY = GameUtil.randomInt(-16, -9) << 8;
				coin.accelY = 512;
			}
		}

		// The item is always variant 62, shown with its icon from ItemTable.
		Mob item = (Mob) PlayerState.spawnLinked(itemActorId, posX, posY, getFacing() == -1);
		item.itemType = 1;
		item.itemVariant = 62;
		Item def = Item.create(item.itemType, item.itemVariant);
		def.iconId = ItemTable.itemData[item.itemVariant][0];
		item.sprite.play(def.iconId);
	}

	/**
	 * Charging boss, removed as soon as the stage turns inactive. Its stats depend on player
	 * level: at level 2 it gets 15500 hit points, 160 attack and 145 armor. It dashes, turns, and
	 * after three dashes rises to rain shots.
	 */
	private void updateCharge() {
		if (!GameData.stageActive) {
			destroy(false);
			return;
		}

		if (hasFlags(0x40080000)) {
			stats[0] = stats[1] = (short) (7500 + GameData.playerLevel * 4000);
			stats[4] = (short) (100 + GameData.playerLevel * 30);
			stats[5] = (short) (45 + GameData.playerLevel * 50);
			counters[0] = readStat(0x400F);
			attackType = 1;
			setAction(0);
			playAnimation(4);
			Mob.stageLocked = true;
			extraParams[0] = readStat(0x4018);
			extraParams[1] = readStat(0x4019);
			extraParams[2] = readStat(0x401A);
			extraParams[3] = readStat(0x401B);
			ScreenEffects.effectLevels[14] = 1;
			ScreenEffects.initSoulBar(stats[1]);
			clearFlagBits(0x40080000);
		}

		ScreenEffects.setSoulValue(stats[0]);
		ScreenEffects.effectLevels[14] = 1;

		readBox(1, boxBuf);
		GameData.hero.readBox(1, peerBoxBuf);
		if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
			attackNearby(stats[4]);
		}

		if (hasFlags(0x40100000)) {
			if (stats[0] <= 0) {
				setAction(7);
				playAnimation(21);
				Mob.stageLocked = false;
			}
			clearFlagBits(0x40100000);
		}

		// Only horizontal movement is applied here; the states set velX.
		posX += velX;

		switch (actionId) {
			case 0:
			if (attackType != 2 && stats[0] < stats[1] / 3) { //Second phase below a third of the hit points.
				attackType = 2;
				stats[4] *= 2;
			}

			// Phase 1 winds up in action 1 and then dashes in action 2 at 5 pixels a tick; phase 2
			// dashes straight away at 8 pixels a tick.
			if (sprite.isFlagSet(4)) {
				if (attackType == 1) {
					setAction(1);
					playAnimation(6);
					velX = getFacing() * 1280;
					return;
				}
				if (attackType == 2) {
					setAction(2);
					playAnimation(8);
					velX = getFacing() * 2048;
					return;
				}
			}
			break;

			case 1:
			if (sprite.isFlagSet(4)) {
				setAction(2);
				playAnimation(8);
				velX = getFacing() * 1280;
				return;
			}
			break;

			case 2:
			// Dash: when animation 8 ends it turns and plays 9 standing still; when 9 ends a cycle
			// is counted, and the third leads to firing (5).
			attackIfFrameStart();

			if (animIndex == 8 && sprite.isFlagSet(4)) {
				turnAround();
				playAnimation(9);
				velX = 0;
				return;
			}

			if (animIndex == 9 && sprite.isFlagSet(4)) {
				chargeCount++;

				if (chargeCount == 3) {
					setAction(5);
					playAnimation(25);
				} else {
					setAction(0);
					playAnimation(4);
				}
				velX = 0;
				return;
			}
			break;

			case 3:
			return;

			case 4:
			// After firing, when animation 25 ends it drops 144 pixels and plays 24, then returns
			// to idle.
			if (animIndex == 25 && sprite.isFlagSet(4)) {
				posY += 36864;
				playAnimation(24);
				return;
			}

			if (animIndex == 24 && sprite.isFlagSet(4)) {
				setAction(0);
				playAnimation(4);
				return;
			}
			break;

			case 5:
			// Firing: rises 144 pixels, then plays 10 and fires while it runs.
			chargeCount = 0;

			if (animIndex == 25 && sprite.isFlagSet(4)) {
				posY -= 36864;
				playAnimation(24);
				return;
			}

			if (animIndex == 24 && sprite.isFlagSet(4)) {
				playAnimation(10);
				fireTick = 0;
				return;
			}

			if (animIndex == 10) {
				if (sprite.isFlagSet(4)) {
					setAction(4);
					playAnimation(25);
					return;
				}

				if (fireTick++ % (attackType == 2 ? 5 : 10) == 0) {
					// Shots start at a random horizontal offset of randomInt(0, 300) - 150 pixels
					// and 80 pixels above, carrying the boss's current attack.
					Mob shot = (Mob) PlayerState.spawnLinked(counters[0], posX + (GameUtil.randomInt(0, 300) - 150 << 8), posY - 20480, getFacing() == 1);
					shot.stats[4] = stats[4];
					return;
				}
			}
			break;

			case 7:
			// The stage lock was already released when hit points ran out; here loot drops and the
			// boss is removed.
			if (sprite.isFlagSet(4)) {
				dropLoot(readStat(0x4015), readStat(0x4011), readStat(0x4010));
				Effects.spawn(posX, posY, 16, 0, 0);
				ScreenEffects.effectLevels[14] = 0;
				GameData.stageActive = false;
				destroy(false);
			}
			break;

			default:
			break;
		}
	}

	/**
	 * Flying boss. It glides to points above the hero and then leaps, strikes or teleports onto
	 * the hero; below a third of its hit points it transforms once and raises its attack by half.
	 */
	private void updateRush() {
		if (!stageOpen) {
			destroy(false);
			return;
		}

		if (hasFlags(0x40080000)) {
			stats[0] = stats[1] = readStat(0x401C);
			stats[4] = readStat(0x401D);
			stats[5] = readStat(0x401E);
			counters[0] = readStat(0x4015);
			clearFlagBits(0x40080000);
			setAction(0);
			playAnimation(4);
			Mob.stageLocked = true;
			extraParams[0] = readStat(0x4018);
			extraParams[1] = readStat(0x4019);
			extraParams[2] = readStat(0x401A);
			extraParams[3] = readStat(0x401B);
			ScreenEffects.effectLevels[14] = 1;
			ScreenEffects.initSoulBar(stats[1]);
			return;
		}

		ScreenEffects.setSoulValue(stats[0]);
		ScreenEffects.effectLevels[14] = 1;

		readBox(1, boxBuf);
		GameData.hero.readBox(1, peerBoxBuf);
		if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
			attackNearby(stats[4]);
		}

		if (hasFlags(0x40100000)) {
			if (stats[0] <= 0) {
				setAction(13);
				playAnimation(21);
				Mob.stageLocked = false;
			}
			clearFlagBits(0x40100000);
		}

		// Position moves by the old velocity before acceleration is added.
		posX += velX;
		velX += accelX;
		posY += velY;
		velY += accelY;

		switch (actionId) {
			case 0:
			if (phaseLevel != 2 && stats[0] < stats[1] / 3) {
				phaseLevel = 2;
				setAction(100);
				playAnimation(24);
				return;
			}

			// A new glide starts only when idle animation 4 or 25 finishes.
			if (animIndex != 4 && animIndex != 25 || !sprite.isFlagSet(4)) {
				break;
			}

			//Flies to a random point above the player.
			faceTowards(GameData.hero);
			// Target lies a multiple of 16 pixels above and to the side of the hero. Speed is the
			// gap divided by the duration, truncated: 240 pixels (61440) over 30 ticks gives 2048
			// per tick.
			targetY = GameData.hero.posY - (GameUtil.randomInt(6, 8) * 16 << 8);
			targetX = GameData.hero.posX + ((GameUtil.randomInt(0, 14) - 7) * 16 << 8);
			moveDuration = GameUtil.randomInt(20, 40);
			velX = (targetX - posX) / moveDuration;
			velY = (targetY - posY) / moveDuration;
			moveElapsed = 0;
			setAction(1);
			return;

			case 1:
			moveElapsed++;

			if (moveElapsed >= moveDuration) {
				faceTowards(GameData.hero);
				velY = 0;
				velX = 0;
				int roll = GameUtil.randomInt(0, 99);
				int choice;

				// roll % 3 in phase 2 allows the teleport (2); phase 1 only picks leap or strike.
				if ((choice = phaseLevel == 2 ? roll % 3 : roll % 2) == 0) {
					setAction(10);
					playAnimation(phaseLevel == 2 ? 29 : 8);
					// Leap toward the hero: velX covers the horizontal gap in 8 ticks. For a hero
					// 64 pixels below, accelY is 4096, 4096 >> 8 is 16, root becomes 4, so accelY
					// is -1024 and velY 8192. A hero above gives root 1.
					velX = (GameData.hero.posX - posX) / 8;
					accelY = (GameData.hero.posY - posY) * 2 / 8;
					int root;
					for (root = 1; root * root < accelY >> 8; root++) {}
					accelY = -(root << 8);
					velY = -(accelY * 8);
					return;
				}

				if (choice == 1) {
					setAction(11);
					playAnimation(phaseLevel == 2 ? 30 : 9);
				} else if (choice == 2) {
					setAction(12);
					playAnimation(27);
					sprite.setFlag(8);
					waitTicks = 0;
				}
				return;
			}
			break;

			case 10:
			if (sprite.isFlagSet(4)) {
				setAction(0);
				playAnimation(phaseLevel == 2 ? 25 : 4);
				accelY = 0;
				accelX = 0;
				velY = 0;
				velX = 0;
			}
			attackIfFrameStart();
			return;

			case 11:
			if (sprite.isFlagSet(4)) {
				setAction(0);
				playAnimation(phaseLevel == 2 ? 25 : 4);
				accelY = 0;
				accelX = 0;
				velY = 0;
				velX = 0;
			}

			if (isFrameStart()) {
				return;
			}
			break;

			case 12:
			// Teleport strike: waitTicks stays 0 until animation 27 ends with the sprite hidden by
			// flag 8; at 30 the boss moves onto the hero, plays 28 and shows again, attacking at
			// frame starts until it ends.
			if (animIndex == 27 && sprite.isFlagSet(4)) {
				waitTicks++;
			}

			if (waitTicks == 0) {
				return;
			}

			waitTicks++;

			if (waitTicks < 30) {
				return;
			}

			if (waitTicks == 30) {
				posX = GameData.hero.posX;
				posY = GameData.hero.posY;
				playAnimation(28);
				sprite.clearFlag(8);
				return;
			}

			if (waitTicks > 30) {
				if (sprite.isFlagSet(4)) {
					setAction(0);
					playAnimation(25);
				}
				attackIfFrameStart();
				return;
			}
			break;

			case 13:
			// Drops loot and closes the stage; the 0x40200000 flag is set here.
			if (sprite.isFlagSet(4)) {
				setFlagBits(0x40200000);
				dropLoot(readStat(0x400F), readStat(0x4011), readStat(0x4010));
				ScreenEffects.effectLevels[14] = 0;
				stageOpen = false;
			}
			break;

			case 100:
			// Transformation: attack rises by half, 200 becoming 300.
			if (sprite.isFlagSet(4)) {
				stats[4] = (short) (stats[4] * 3 / 2);
				setAction(0);
				playAnimation(25);
				return;
			}
			break;

			default:
			break;
		}
	}

	/**
	 * Boss that, on difficulty 1, ends at half health by fading out and entering stage 2.
	 * Otherwise it vanishes and reappears beside the hero for variant attacks, or descends onto
	 * the hero's row.
	 */
	private void updateFade() {
		if (hasFlags(0x40080000)) {
			stats[0] = stats[1] = readStat(0x401C);
			stats[4] = readStat(0x401D);
			stats[5] = readStat(0x401E);
			counters[0] = readStat(0x4015);
			clearFlagBits(0x40080000);
			setAction(0);
			playAnimation(4);
			ScreenEffects.effectLevels[14] = 1;
			ScreenEffects.initSoulBar(stats[1]);
			return;
		}

		//At half health on difficulty 1 the fight ends with a fade and a warp.
		if (stats[0] <= stats[1] / 2 && GameData.difficulty == 1) {
			// While fading, scripts stay locked and both message queues are emptied every tick.
			// fadeCounter falls by one per tick from 210, so stage 2 is entered about 210 ticks
			// after the fade starts.
			GameData.scriptLock = true;
			messages.removeAllElements();
			GameData.hero.messages.removeAllElements();

			if (fadeCounter > 0) {
				if (fadeCounter == 210) {
					fading = true;
					ScreenEffects.startFade((byte) 1, 0, 1000);
				}
			} else {
				fading = false;
				GameData.scriptLock = false;
				ScreenEffects.clearEffects();
				GameData.enterStage(2, 88, 344, 1, true);
			}

			if (fadeCounter == 175) {
				GameData.fadeMidpoint = true;
			}

			fadeCounter--;

			if (fadeCounter < 0) {
				fadeCounter = 0;
			}
			return;
		}

		ScreenEffects.setSoulValue(stats[0]);
		ScreenEffects.effectLevels[14] = 1;

		readBox(1, boxBuf);
		GameData.hero.readBox(1, peerBoxBuf);
		if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
			attackNearby(stats[4]);
		}

		if (hasFlags(0x40100000)) {
			if (stats[0] <= 0) {
				setAction(13);
				playAnimation(22);
			} else if (actionId != 104) {
				if (GameData.hero.hitAnimation() == 0) {
					playAnimation(0);
				} else {
					playAnimation(1);
				}
			}
			clearFlagBits(0x40100000);
		}

		switch (actionId) {
			case 0:
			{
				faceTowards(GameData.hero);
				int roll;

				// Roll above 4 vanishes to attack (102); 3 or 4 descends (105); 0 to 2 does
				// nothing and the roll repeats next tick.
				if ((roll = GameUtil.randomInt(0, 10)) > 4) {
					aggressive = true;
					setAction(102);
					playAnimation(26);
					return;
				}

				if (roll > 2 && roll <= 4) {
					setAction(105);
					playAnimation(7);
					distance = Math.abs(posY - GameData.hero.posY);
					// With the extra step and the >= 0 test, a 70-pixel gap gives stepsLeft 9 and
					// runs 10 steps, 80 pixels.
					stepsLeft = (distance >> 8) / stepSize + 1;
					return;
				}
				return;
			}

			case 13:
			if (hasFlags(0x40200000)) {
				destroy(false);
				ScreenEffects.effectLevels[14] = 0;
				return;
			}

			if (sprite.isFlagSet(4)) {
				ScreenEffects.effectLevels[14] = 0;
				setFlagBits(0x40200000);
				return;
			}
			break;

			case 101:
			if (sprite.isFlagSet(4)) {
				if (aggressive) {
					faceTowards(GameData.hero);
					setAction(103);
					// Animation 8 + variant - 1: variant 1 plays 8, 3 plays 10, 4 plays 11.
					playAnimation(8 + attackVariant - 1);
					return;
				}

				setAction(0);
				playAnimation(4);
				return;
			}
			break;

			case 102:
			if (sprite.isFlagSet(4)) {
				setAction(101);
				playAnimation(25);
				faceTowards(GameData.hero);

				if (!aggressive) {
					posX = Camera.cameraX + 160 - (GameUtil.randomInt(0, 14) - 7) * 16 << 8;
					posY = Camera.cameraY + 140 << 8;
					return;
				}

				int roll;

				// Of randomInt(0, 20), below 6 picks variant 1, 6 to 13 picks 3, the rest 4; all
				// land on the hero's row a multiple of 16 pixels from the hero.
				if ((roll = GameUtil.randomInt(0, 20)) < 6) {
					attackVariant = 1;
					posY = GameData.hero.posY;
					posX = GameData.hero.posX + ((GameUtil.randomInt(0, 3) - 1) * 16 << 8);
				} else if (roll < 14 && roll >= 6) {
					attackVariant = 3;
					posY = GameData.hero.posY;
					posX = GameData.hero.posX + ((GameUtil.randomInt(0, 3) - 1) * 16 << 8);
				} else {
					attackVariant = 4;
					posY = GameData.hero.posY;
					posX = GameData.hero.posX + ((GameUtil.randomInt(0, 3) - 1) * 16 << 8);
				}
				return;
			}
			break;

			case 103:
			if (sprite.isFlagSet(4)) {
				aggressive = false;
				setAction(102);
				playAnimation(26);
			}

			// Variant 1 grabs: on contact BattleScene.energy is emptied if positive, the frame is
			// held and the hero is forced into action 5 with animation 52.
			if (attackVariant == 1) {
				if (canHit(GameData.hero)) {
					if (BattleScene.energy > 0) {
						BattleScene.energy = 0;
					}
					applyFrameHold();
					GameData.hero.setAction(5);
					GameData.hero.playAnimation(52);
					return;
				}
				break;
			}

			attackIfFrameStart();
			return;

			case 104:
			if (sprite.isFlagSet(4)) {
				setAction(102);
				playAnimation(26);
			}

			// At frame starts an effect is spawned at the middle of box 2 with the frame's move
			// kind.
			if (isFrameStart()) {
				readBox(2, boxBuf);
				Effects.spawn(boxBuf[0] + boxBuf[2] << 7, boxBuf[3] + boxBuf[1] << 7, frameMoveKind(), getFacing(), stats[4]);
				return;
			}

			attackIfFrameStart();
			return;

			case 105:
			if (stepsLeft >= 0) {
				posY += stepSize << 8;
				stepsLeft--;
				return;
			}

			if (sprite.isFlagSet(4)) {
				stepsLeft = 0;
				setAction(104);
				playAnimation(9);
				return;
			}
			break;

			default:
			break;
		}
	}

	/**
	 * Tentacle. Its hit points are refilled to 30000 on every hit so it never dies, and each hit
	 * raises hitsReceived. Attack at player level 4 is 100 on difficulty 1, else 205. A resident
	 * tentacle rests in action 4 with animation 8 until woken.
	 */
	public final void updateHit() {
		if (hasFlags(0x40080000)) {
			System.out.println(new StringBuffer().append("::::::::::::->").append(animIndex).toString());
			setAction(4);
			playAnimation(8);
			clearFlagBits(0x40080000);
			stats[0] = stats[1] = 30000;
			stats[5] = 20;

			if (GameData.difficulty == 1) {
				stats[4] = (short) (40 + GameData.playerLevel * 15);
				return;
			}

			stats[4] = (short) (85 + GameData.playerLevel * 30);
			return;
		}

		readBox(1, boxBuf);
		GameData.hero.readBox(1, peerBoxBuf);
		if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
			attackNearby(stats[4]);
		}

		if (hasFlags(0x40100000)) {
			stats[0] = stats[1] = 30000;
			clearFlagBits(0x40100000);
			hitsReceived++;

			if (actionId != 3) {
				setAction(3);
				playAnimation(mode == 0 ? 7 : 3);
			}
			System.out.println(">>>>>>>>>>>>>->>>>> \u88ab\u653b\u51fb\u7684\u89e6\u624b");
		}

		// Strike chain from a wake with animation 4: action 0 ends and plays 6, action 2 attacks
		// and plays 7, action 3 ends in rest with 8. A clone started on animation 0 plays 2, then
		// 3, then is destroyed.
		switch (actionId) {
			case 0:
			if (sprite.isFlagSet(4)) {
				if (mode == 1) {
					faceTowards(GameData.hero);
				}
				setAction(2);
				playAnimation(animIndex + 2);
				return;
			}
			break;

			case 1:
			if (sprite.isFlagSet(4)) {
				setAction(2);
				playAnimation(animIndex + 1);
				return;
			}
			break;

			case 2:
			attackIfFrameStart();

			if (sprite.isFlagSet(4)) {
				setAction(3);
				playAnimation(animIndex + 1);
				return;
			}
			break;

			case 3:
			if (sprite.isFlagSet(4)) {
				if (mode == 1) {
					destroy(false);
					return;
				}
				setAction(4);
				playAnimation(8);
			}
			break;

			case 4:
			return;

			default:
			break;
		}
	}

	/**
	 * Spawner boss, removed once the stage turns inactive. It wakes resting tentacles from two
	 * groups, sends out short-lived clones at the hero, and is stunned after five tentacle hits.
	 */
	public final void updateSpawner() {
		if (!GameData.stageActive) {
			destroy(false);
			return;
		}

		if (hasFlags(0x40080000)) {
			if (GameData.difficulty == 1) {
				// Difficulty 1 uses player level: level 2 gives 7000 hit points and 60 armor.
				this.stats[0] = this.stats[1] = (short) (5000 + (short) (GameData.playerLevel * 1000));
				this.stats[5] = (short) (40 + GameData.playerLevel * 10);
			} else {
				this.stats[0] = this.stats[1] = readStat(0x4022);
				this.stats[5] = readStat(0x4024);
			}

			// Stat ids 0x400F to 0x4015: counters 0 to 2 and 3 to 5 are the two tentacle groups,
			// counters[6] the clone id.
			for (int i = 0; i < 7; ++i) {
				counters[i] = readStat(i + 0xf | 0x4000);
			}

			setAction(0);
			stateTimer = 0;
			extraParams[0] = readStat(0x401E);
			extraParams[1] = readStat(0x401F);
			extraParams[2] = readStat(0x4020);
			extraParams[3] = readStat(0x4021);
			ScreenEffects.effectLevels[14] = 1;
			ScreenEffects.initSoulBar(stats[1]);
			clearFlagBits(0x40080000);
			Mob.stageLocked = true;
		}

		ScreenEffects.setSoulValue(stats[0]);
		ScreenEffects.effectLevels[14] = 1;

		// Death goes to action 5, which runs in this same tick; it marks the stage inactive, so
		// the next tick's check removes the boss.
		if (hasFlags(0x40100000) && stats[0] <= 0) {
			setAction(5);
			Mob.stageLocked = false;
		}

		// Stun: resets the shared count and shows the sprite again.
		if (hitsReceived >= 5 && actionId != 4) {
			setAction(4);
			playAnimation(4);
			hitsReceived = 0;
			sprite.clearFlag(8);
		}

		switch (actionId) {
			case 0:
			{
				int roll;

				// Of randomInt(0, 100): up to 30 wakes from the first group, up to 60 the second,
				// up to 90 spawns clones; higher rolls stay in 0 and roll again.
				if ((roll = GameUtil.randomInt(0, 100)) <= 30) {
					setAction(1);
					playAnimation(3);
					sprite.setFlag(8);
					return;
				}

				if (roll <= 60) {
					setAction(2);
					playAnimation(2);
					sprite.setFlag(8);
					return;
				}

				if (roll <= 90) {
					setAction(3);
					playAnimation(1);
					return;
				}
				break;
			}

			case 1:
			if (!sprite.isFlagSet(4)) {
				return;
			}

			if (animIndex != 0) {
				playAnimation(0);
				sprite.clearFlag(8);
			}

			// At stateTimer 20 one tentacle of the group is woken if it rests on animation 8; the
			// state ends at 50.
			if (stateTimer == 20) {
				int pick = GameUtil.randomInt(0, 2);
				PlayerState tentacle;

				if ((tentacle = linkedArea(counters[pick])).animIndex == 8) {
					tentacle.setAction(0);
					tentacle.playAnimation(4);
				}
			}

			if (stateTimer >= 50) {
				setAction(0);
				playAnimation(0);
				stateTimer = 0;
			}
			stateTimer++;
			return;

			case 2:
			if (!sprite.isFlagSet(4)) {
				return;
			}

			if (animIndex != 0) {
				playAnimation(0);
				sprite.clearFlag(8);
			}

			if (stateTimer == 20) {
				int pick = GameUtil.randomInt(3, 5);
				PlayerState tentacle;

				if ((tentacle = linkedArea(counters[pick])).animIndex == 8) {
					tentacle.setAction(0);
					tentacle.playAnimation(4);
				}
			}

			if (stateTimer >= 50) {
				setAction(0);
				playAnimation(0);
				stateTimer = 0;
			}
			stateTimer++;
			return;

			case 3:
			if (!sprite.isFlagSet(4)) {
				return;
			}

			if (animIndex != 0) {
				playAnimation(0);
				sprite.clearFlag(8);
			}

			// A clone appears on the hero's x and the anchor's y at stateTimer 0, 40, 80 and 120;
			// the state then ends.
			if (stateTimer % 40 == 0) {
				CombatUnit clone = (CombatUnit) PlayerState.spawnLinked(counters[6], 0, 0, false);
				PlayerState anchor = linkedArea(counters[6]);
				clone.mode = 1;
				clone.posX = GameData.hero.posX;
				clone.posY = anchor.posY;
				clone.setAction(0);
				clone.playAnimation(0);
			}

			if (stateTimer >= 120) {
				setAction(0);
				playAnimation(0);
				stateTimer = 0;
			}
			stateTimer++;
			return;

			case 4:
			if (sprite.isFlagSet(4)) {
				// Rests more than 40 ticks before choosing again.
				if (restTimer > 40) {
					setAction(0);
					playAnimation(0);
					restTimer = 0;
				}
				restTimer++;
				return;
			}
			break;

			case 5:
			dropLoot(readStat(0x4016), readStat(0x4018), readStat(0x4017));
			setFlagBits(0x40200000);
			ScreenEffects.effectLevels[14] = 0;
			Effects.spawn(posX, posY, 16, 0, 0);
			GameData.stageActive = false;
			break;

			default:
			break;
		}
	}

	/**
	 * Ground walker. Behavior 301 also acts as a stage boss: it locks the stage, shows a health
	 * bar and is removed once the stage turns inactive. Stats come from the same cubic as the
	 * respawning enemy; shared states run in updateByState.
	 */
	public final void updateWander() {
		if (!GameData.stageActive && ActorTypes.behaviorIds[classId] == 301) {
			destroy(false);
			return;
		}

		if (hasFlags(0x40080000)) {
			counters[0] = readStat(0x400F);
			counters[1] = readStat(0x4010);
			counters[2] = readStat(0x4011);
			counters[3] = readStat(0x4012);
			counters[4] = readStat(0x4013);
			counters[5] = readStat(0x4014);

			isRanged = readStat(0x4016) == 1;

			for (int i = 0; i < 6; ++i) {
				counters[6 + i] = readStat(8 + i + 0xf | 0x4000);
			}

			short monsterType = readStat(0x401D);
			levelType = monsterType;
			int statLevel = counters[6] + GameData.playerLevel * 40; //The player's level is multiplied by 40.

			stats[0] = stats[1] = (short) (Tables.statTable[monsterType][0][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][0][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][0][2] * statLevel / 100 + Tables.statTable[monsterType][0][3] / 100);
			stats[4] = (short) (Tables.statTable[monsterType][4][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][4][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][4][2] * statLevel / 100 + Tables.statTable[monsterType][4][3] / 100);
			stats[5] = (short) (Tables.statTable[monsterType][5][0] * statLevel * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][5][1] * statLevel * statLevel / 100
					+ Tables.statTable[monsterType][5][2] * statLevel / 100 + Tables.statTable[monsterType][5][3] / 100);

			clearFlagBits(0x40080000);
			clampStats();

			if (isRanged) {
				setAction(9);
				playAnimation(24);
			} else {
				setAction(0);
				playAnimation(4);
			}
			homeX = posX;
			homeY = posY;

			if (ActorTypes.behaviorIds[classId] == 301) {
				Mob.stageLocked = true;
				ScreenEffects.effectLevels[14] = 1;
				ScreenEffects.initSoulBar(stats[1]);
			}
			return;
		}

		if (ActorTypes.behaviorIds[classId] == 301) {
			ScreenEffects.setSoulValue(stats[0]);
			ScreenEffects.effectLevels[14] = 1;
		}

		readBox(1, boxBuf);
		GameData.hero.readBox(1, peerBoxBuf);
		if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
			attackNearby(stats[4]);
		}

		checkPlayerContact();
		move();
		checkTiles(boxBuf, getFacing(), 0);

		// A wall turns the walker around and back to idle.
		if (hitWall) {
			turnAround();
			setAction(0);
			playAnimation(4);
		}
		updateByState();
	}

	/**
	 * Shared states of the walkers; specialState 6 forces idle in every action except dying (4).
	 */
	private void updateByState() {
		if (specialState == 6 && actionId != 4) {
			if (actionId != 0) {
				setAction(0);
				playAnimation(4);
			}
			return;
		}

		switch (actionId) {
			case 0:
			checkApproach();
			return;

			case 1:
			recoverFromHit();
			return;

			case 2:
			return;

			case 3:
			attackPlayer();
			return;

			case 4:
			if (ActorTypes.behaviorIds[classId] == 507) {
				explode();
				return;
			}
			dieAndDrop();
			return;

			case 5:
			return;

			case 7:
			checkAmbush();
			return;

			case 8:
			return;

			case 9:
			resumeAfterAnim();
			return;

			case 10:
			chasePlayer();
			return;

			case 11:
			return;

			case 495:
			// After 200 ticks the actor returns home and runs its setup pass again.
			actionTick++;

			if (actionTick >= 200) {
				setAction(9);
				playAnimation(24);
				posX = homeX;
				posY = homeY;
				setFlagBits(0x40080000);
			}
			break;

			default:
			break;
		}
	}

	/**
	 * Runs in the dying action of behavior 507: at a frame start touching the hero it deals
	 * counters[6]; when sprite flag 4 is raised it is removed.
	 */
	private void explode() {
		if (isFrameStart() && intersects(GameData.hero)) {
			attackNearby(counters[6]);
		}

		if (sprite.isFlagSet(4)) {
			frameTarget = -1;
			destroy(true);
		}
	}

	private void resumeAfterAnim() {
		if (sprite.isFlagSet(4)) {
			setAction(0);
			playAnimation(4);
		}
	}

	/**
	 * Starts chasing (10) once the hero is within 240 pixels horizontally and 320 vertically.
	 */
	private void checkApproach() {
		if (Math.abs(posX - GameData.hero.posX) <= 61440 && Math.abs(posY - GameData.hero.posY) <= 81920) {
			setAction(10);
			playAnimation(6);
		}
	}

	private void chasePlayer() {
		// Behavior 507 switches to its explosion when hit or when touching the hero.
		if (ActorTypes.behaviorIds[classId] == 507) {
			if (hasFlags(0x40100000)) {
				playAnimation(21);
				setAction(4);
			}

			readBox(1, boxBuf);
			GameData.hero.readBox(1, peerBoxBuf);

			if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
				playAnimation(21);
				setAction(4);
			}
		}

		// Acts when the hero is within counters[1] pixels horizontally and 20 vertically; facing
		// the hero it attacks (3), or 507 explodes; otherwise it turns when more than 16 pixels
		// away.
		if (Math.abs(posX - GameData.hero.posX) <= counters[1] << 8 && Math.abs(posY - GameData.hero.posY) <= 5120) {
			if (isFacing(GameData.hero)) {
				if (ActorTypes.behaviorIds[classId] != 507) {
					if (levelType == 5) {
						// Type 5 attacks only after the shared count passes 5, then resets it.
						inRangeCount++;

						if (inRangeCount > 5) {
							inRangeCount = 0;
							setAction(3);
							playAnimation(8);
							return;
						}
					} else {
						setAction(3);
						playAnimation(8);
					}
					return;
				}

				setAction(4);
				playAnimation(21);
			} else if (Math.abs(posX - GameData.hero.posX) > 4096) {
				turnAround();
			}
		}

		//Turns around at the edge of the patrol range.
		if (posX - homeX >= counters[0] << 8 && getFacing() == 1 || posX - homeX <= -(counters[0] << 8) && getFacing() == -1) {
			// With counters[0] at 64, the walker turns when 64 pixels or more from home while
			// still heading away.
			turnAround();
		}
	}

	private void recoverFromHit() {
		// Back to idle when hit animation 2 ends.
		if (animIndex == 2 && sprite.isFlagSet(4)) {
			setAction(0);
			playAnimation(4);
		}
	}

	private void attackPlayer() {
		if (sprite.isFlagSet(4)) {
			// Type 5 goes back to idle after each attack. Others keep attacking when the hero is
			// within 10 pixels, else resume chasing.
			if (levelType == 5) {
				setAction(0);
				playAnimation(5);
				return;
			}

			if (Math.abs(GameData.hero.posX - posX) <= 2560) {
				faceTowards(GameData.hero);
				playAnimation(8);
			} else {
				setAction(10);
				playAnimation(6);
			}
		}

		// Frame move kinds other than 0 and 1 spawn an effect at the top-left corner of box 2;
		// otherwise attackIfFrameStart is called.
		if (isFrameStart() && frameMoveKind() != 0 && frameMoveKind() != 1) {
			readBox(2, boxBuf);
			Effects.spawn(boxBuf[0] << 8, boxBuf[1] << 8, frameMoveKind(), getFacing(), stats[4]);
			return;
		}

		attackIfFrameStart();
	}

	private void checkAmbush() {
		// Leaves the ambush pose once the hero is within 100 pixels horizontally and 20
		// vertically.
		if (Math.abs(posX - GameData.hero.posX) <= 25600 && Math.abs(posY - GameData.hero.posY) <= 5120) {
			setAction(11);
			playAnimation(26);
		}
	}

	private void dieAndDrop() {
		// Removal comes one tick after the drops, through flag 0x40200000.
		if (hasFlags(0x40200000)) {
			destroy(true);
			return;
		}

		if (sprite.isFlagSet(4)) {
			frameTarget = -1;
			short coinId = GameData.hero.readStat(0x4010);
			short gemId = GameData.hero.readStat(0x4011);

			// A coin drops only when equipment slot 0 is filled with a type other than 32; the gem
			// always drops, worth counters[6].
			if (Inventory.equipped[0] != null && Inventory.equipped[0].typeId != 32) {
				PlayerState coin = PlayerState.spawnLinked(coinId, posX, posY - 7680, getFacing() == -1);
				coin.velX = -768;
				coin.velY = -2560;
				coin.accelY = 512;
			}

			Mob gem = (Mob) PlayerState.spawnLinked(gemId, posX, posY - 7680, getFacing() == -1);
			gem.velX = 768;
			gem.velY = -2560;
			gem.accelY = 512;
			gem.dropValue = counters[6];

			if (counters[11] != -1) {
				Effects.spawn(posX, posY, counters[11], GameData.hero.getFacing(), 0);
			}

			if (counters[4] > 0 && GameUtil.randomInt(0, 100) <= 100) {
				Mob gold = (Mob) PlayerState.spawnLinked(counters[5], posX, posY, true);
				gold.goldAmount = counters[4];
			}

			short itemSourceId = GameData.hero.readStat(0x4012);

			//Rare item drops.
			if (GameUtil.randomInt(0, 1000) <= 3) {
				Mob item = (Mob) PlayerState.spawnLinked(itemSourceId, posX, posY, true);
				item.itemType = 1;
				item.itemVariant = GameUtil.randomInt(24, 40);
				Item def = Item.create(item.itemType, item.itemVariant);
				def.iconId = ItemTable.itemData[item.itemVariant][0];
				item.sprite.play(def.iconId);
			} else if (GameUtil.randomInt(0, 1000) <= 10) {
				Mob item = (Mob) PlayerState.spawnLinked(itemSourceId, posX, posY, true);
				item.itemType = 1;
				item.itemVariant = GameUtil.randomInt(11, 23);
				Item def = Item.create(item.itemType, item.itemVariant);
				def.iconId = ItemTable.itemData[item.itemVariant][0];
				item.sprite.play(def.iconId);
			}

			// A 301 boss also unlocks the stage, hides the bar and marks the stage inactive.
			if (ActorTypes.behaviorIds[classId] == 301) {
				setFlagBits(0x40200000);
				ScreenEffects.effectLevels[14] = 0;
				Mob.stageLocked = false;
				GameData.stageActive = false;
				return;
			}

			setFlagBits(0x40200000);
		}
	}

	/**
	 * Common hit handling. A guarding actor (specialState 4) returns early with the hit flag still
	 * set, leaving the stance only for pet 1 with attackState 2. A 600 walker may answer an attack
	 * by countering instead of flinching.
	 */
	private void checkPlayerContact() {
		if ((animIndex == 1 || animIndex == 0) && sprite.isFlagSet(4)) {
			setAction(0);
			playAnimation(4);
		}

		if (hasFlags(0x40100000)) {
			if (specialState == 6 && BattleScene.attackState == 1) {
				specialState = 0;
			}

			if (specialState == 4) {
				if (BattleScene.petIndex == 1 && BattleScene.attackState == 2) {
					specialState = 0;
					return;
				}
				return;
			}

			// More than 5 on randomInt(0, 10), during attackState 1, while alive.
			if (BattleScene.attackState == 1 && ActorTypes.behaviorIds[classId] == 600 && GameUtil.randomInt(0, 10) > 5 && stats[0] > 0) {
				clearFlagBits(0x40100000);
				faceTowards(GameData.hero);
				specialState = 4;
				setAction(20);
				playAnimation(27);
				return;
			}

			// Otherwise: zero hit points start dying, facing away turns and attacks, facing
			// attacks with the animation picked by the hero's hit animation.
			if (stats[0] <= 0) {
				changeAction(4, true);
				specialState = 0;
				playAnimation(21);
			} else if (!isFacing(GameData.hero)) {
				faceTowards(GameData.hero);
				setAction(3);
				playAnimation(8);
			} else {
				setAction(3);
				playAnimation(8);

				if (GameData.hero.hitAnimation() == 0) {
					if (GameUtil.randomInt(0, 100) < 20) {
						playAnimation(0);
					}
				} else {
					playAnimation(1);
				}
			}

			clearFlagBits(0x40100000);
			// Clears sprite flag 4 so a finished animation does not trigger the next state.
			sprite.clearFlag(4);
		}
	}

	public final void updateIdle() {
		// Removed once off screen by more than the given margins.
		if (isOffScreen(10, 20)) {
			destroy(false);
		}
	}

	public final void updateTrap() {
		// Alternates animations 0 and 1; only during 1 does touching the hero deal
		// readStat(0x400F) and raise the hero's hit flag.
		if (animIndex == 0) {
			if (sprite.isFlagSet(4)) {
				playAnimation(1);
			}
		} else if (animIndex == 1) {
			if (intersects(GameData.hero) && GameData.hero.hit(readStat(0x400F))) {
				GameData.hero.setFlagBits(0x40100000);
			}

			if (sprite.isFlagSet(4)) {
				playAnimation(0);
			}
		}
		checkPlayerContact();
	}

	/**
	 * Draining actor: glides to a spot fixed to the camera bounds, drains the hero once per frame
	 * start there, then dies. One hit kills it, since hit points are 1.
	 */
	public final void updateDrain() {
		if (hasFlags(0x40080000)) {
			homeX = posX;
			homeY = posY;
			drainSide = animId == 27 ? 0 : 1;
			setAction(0);
			playAnimation(24);
			stats[0] = stats[1] = 1;
			stats[5] = 20;
			clearFlagBits(0x40080000);
		}

		if (hasFlags(0x40100000)) {
			if (stats[0] <= 0) {
				setAction(3);
				playAnimation(21);
				killed = true;
			}
			clearFlagBits(0x40100000);
		}

		if (drainSide == 0) {
			destX = (Camera.bounds[0] << 8) + 7936;
			destY = (Camera.bounds[1] << 8) + 14080;
		} else {
			destX = (Camera.bounds[0] << 8) + 53504;
			destY = (Camera.bounds[1] << 8) + 14080;
		}

		// Recomputed every tick because the spot follows the camera.
		int dist = GameUtil.approxDistance(destX - posX, destY - posY);

		switch (actionId) {
			case 0:
			if (sprite.isFlagSet(4)) {
				setAction(1);
				playAnimation(4);
				return;
			}
			break;

			case 1:
			// Snaps onto the spot when within 5 pixels on both axes.
			if (Math.abs(posX - destX) <= 1280 && Math.abs(posY - destY) <= 1280) {
				posX = destX;
				posY = destY;
				setAction(2);
				playAnimation(8);
				return;
			}

			// Each step is the direction scaled to moveSpeed; dist is not zero here, since the
			// snap above catches positions within 5 pixels.
			posX += (destX - posX) * moveSpeed / dist;
			posY += (destY - posY) * moveSpeed / dist;
			return;

			case 2:
			posX = destX;
			posY = destY;

			if (isFrameStart()) {
				if (drainSide == 0) {
					// Takes a fortieth of heroStats[1]: 400 loses 10; the hero's hit flag is
					// raised once heroStats[0] reaches 0.
					int amount = GameData.hero.heroStats[1] / 40;
					GameData.hero.stats[0] -= amount;
					GameData.hero.heroStats[0] -= amount;

					if (GameData.hero.heroStats[0] <= 0) {
						GameData.hero.setFlagBits(0x40100000);
					}
				} else {
					// The other side drains heroStats[2] and stats[2] by a fortieth of
					// heroStats[3], then the hero's stats are recomputed.
					int amount = GameData.hero.heroStats[3] / 40;
					GameData.hero.stats[2] -= amount;
					GameData.hero.heroStats[2] -= amount;
					GameData.hero.recalcStats();
				}
			}

			if (sprite.isFlagSet(4)) {
				setAction(3);
				playAnimation(21);
				posX = destX;
				posY = destY;
				return;
			}
			break;

			case 3:
			if (sprite.isFlagSet(4)) {
				destroy(true);
			}
			break;

			default:
			break;
		}
	}

	/**
	 * Flyer: homes on the hero at 4 pixels a tick, dives after 20 ticks nearby, strikes, then
	 * flies back to its start point and turns.
	 */
	public final void updateFlyer() {
		if (hasFlags(0x40080000)) {
			homeX = posX;
			homeY = posY;
			counters[0] = readStat(0x400F);
			stats[0] = 5;
			stats[1] = 5;
			stats[4] = readStat(0x4017);
			stats[5] = 20;
			setAction(0);
			playAnimation(24);
			actionTick = 0;
			clearFlagBits(0x40080000);
			setLevel(counters[6]);
			clearFlagBits(0x40080000);
			setAction(0);
			playAnimation(5);
			stats[0] = stats[1] = 10;
			return;
		}

		if (hasFlags(0x40100000)) {
			if (stats[0] <= 0) {
				setAction(4);
				playAnimation(21);
			} else {
				setAction(5);
			}
			clearFlagBits(0x40100000);
		}

		PlayerState player = GameData.hero;
		player.readBox(1, boxBuf);
		// Aim point: horizontal middle of the hero's box 1, 3 pixels below its top.
		int aimX = (boxBuf[0] + boxBuf[2]) / 2 << 8;
		int aimY = boxBuf[1] + 3 << 8;
		actionTimer++;

		switch (actionId) {
			case 0:
			{
				faceTowards(player);
				// Keeps homing until within one step plus 1 pixel; it stops while the hero is
				// below and moving up.
				if (GameUtil.approxDistance(aimX - posX, aimY - posY) > GameUtil.approxDistance(velX, velY) + 256) {
					if (player.posY > posY && player.velY < 0) {
						accelX = 0;
						velX = 0;
						accelY = 0;
						velY = 0;
						break;
					}

					int angle = GameUtil.atan2Angle(aimX - posX, aimY - posY);
					velX = GameUtil.scaledCos(4, angle) << 8;
					velY = GameUtil.scaledSin(4, angle) << 8;
					break;
				}

				// Waits at least 20 ticks near the hero before diving, and only while the hero has
				// hit points.
				if (player.stats[0] > 0 && actionTimer >= 20) {
					actionTimer = 0;
					setAction(9);
					playAnimation(7);
					velY = 0;
					velX = 0;
					accelY = 0;
					accelX = 0;
				}
				break;
			}

			case 3:
			if (sprite.isFlagSet(4)) {
				setAction(20);
				playAnimation(7);
				turnAround();
			}
			attackIfFrameStart();
			break;

			case 4:
			if (hasFlags(0x40200000)) {
				destroy(true);
				return;
			}

			if (sprite.isFlagSet(4)) {
				setFlagBits(0x40200000);
				return;
			}
			break;

			case 5:
			if (sprite.isFlagSet(4)) {
				setAction(0);
				playAnimation(5);
			}
			break;

			case 9:
			// Holds still until actionTimer reaches 15, then strikes.
			if (actionTimer >= 15) {
				setAction(3);
				playAnimation(8);
			}
			break;

			case 20: //Flies back to the start position.
			{
				if (GameUtil.approxDistance(homeX - posX, homeY - posY) > GameUtil.approxDistance(velX, velY) + 256) {
					if (homeX > posY && homeY < 0) {
						accelX = 0;
						velX = 0;
						accelY = 0;
						velY = 0;
						break;
					}

					int angle = GameUtil.atan2Angle(homeX - posX, homeY - posY);
					velX = GameUtil.scaledCos(4, angle) << 8;
					velY = GameUtil.scaledSin(4, angle) << 8;
					break;
				}

				if (actionTimer >= 20) {
					actionTimer = 0;
					setAction(0);
					turnAround();
					playAnimation(5);
					velY = 0;
					velX = 0;
					accelY = 0;
					accelX = 0;
				}
				break;
			}

			default:
			break;
		}

		// Velocity is updated before position, unlike updateRush.
		velX += accelX;
		velY += accelY;
		posX += velX;
		posY += velY;
	}

	/**
	 * Dasher: sweeps forward on a wave from its start, leaves after counters[0] pixels, waits off
	 * screen and starts again; damage rises with the player level.
	 */
	public final void updateDash() {
		if (hasFlags(0x40080000)) {
			homeX = posX;
			homeY = posY;
			counters[0] = readStat(0x400F);
			stats[0] = 5;
			stats[1] = 5;
			stats[4] = readStat(0x4017);
			stats[5] = 20;
			setAction(0);
			playAnimation(24);
			actionTick = 0;
			clearFlagBits(0x40080000);
		}

		if (hasFlags(0x40100000)) {
			if (stats[0] <= 0) {
				setAction(2);
				playAnimation(21);
				killed = true;
			}
			clearFlagBits(0x40100000);
		}

		switch (actionId) {
			case 0:
			if (sprite.isFlagSet(4)) {
				setAction(1);
				playAnimation(6);
				velX = 1280;
				return;
			}
			break;

			case 1:
			readBox(1, boxBuf);
			GameData.hero.readBox(1, peerBoxBuf);

			if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
				attackNearby(stats[4] + GameData.playerLevel * 20);
			}

			//Moves forward on a wave around the start height.
			posX += velX * getFacing();
			posY = homeY + GameUtil.scaledSin(waveAmplitude, actionTick);
			// actionTick wraps at 256 and advances 10 per tick.
			actionTick = (actionTick + 10) % 256;

			// The sweep ends once counters[0] pixels from home.
			if (Math.abs(posX - homeX) >= counters[0] << 8) {
				setAction(2);
				sprite.setFlag(2);
				sprite.setFlag(8);
				playAnimation(24);
				return;
			}
			break;

			case 2:
			if (sprite.isFlagSet(4)) {
				if (killed) {
					Mob gem = (Mob) PlayerState.spawnLinked(GameData.hero.readStat(0x4011), posX, posY - 7680, getFacing() == -1);
					gem.velX = 768;
					gem.velY = -2560;
					gem.accelY = 512;
					gem.dropValue = 1;
				}

				if (killed) {
					Effects.spawn(posX, posY, readStat(0x401C), 1, 0);
				}

				killed = false;
				playAnimation(24);
				sprite.clearFlag(2);
				sprite.clearFlag(8);
				// Parked at -50, -50 pixels while waiting to restart.
				posX = -50 << 8;
				posY = -50 << 8;
				setAction(3);
				return;
			}
			break;

			case 3:
			actionTick++;

			// After 200 ticks it returns home and raises the setup flag so the next tick starts a
			// fresh sweep.
			if (actionTick >= 200) {
				actionTick = 0;
				posX = homeX;
				posY = homeY;
				setFlagBits(0x40080000);
				setAction(0);
			}
			break;

			default:
			break;
		}
	}

	/**
	 * Walks the actor list from GameData.headIndex through nextIndex. For each other actor with
	 * class flag 32, pushX is added to velX and, as overlaps reports true, updateLinkBlock runs.
	 */
	public final void onMoved() {
		for (int index = GameData.headIndex; index != -1; index = GameData.nextIndex[index]) {
			PlayerState other;

			if ((other = GameData.actors[index]) != this && other.hasClassFlag(32)) {
				if (pushX != 0) {
					velX += pushX;
				}

				if (other != this && overlaps(other)) {
					updateLinkBlock();
				} else if (pushX != 0) {
					velX -= pushX;
				}
			}
		}
	}

	/**
	 * Reports an overlap for any actor.
	 */
	public final boolean overlaps(PlayerState other) {
		return true;
	}

	/**
	 * Behavior 301 also draws an extra limb sprite, made on first paint and advanced one frame per
	 * paint, at world pixels minus the camera bounds.
	 */
	public final void paint(Graphics graphics) {
		super.paint(graphics);

		if (ActorTypes.behaviorIds[classId] == 301) {
			if (limbSprite == null) {
				limbSprite = new Menu(Assets.animations[ActorTypes.limbAnim]);
				limbSprite.play(17);
			}

			limbSprite.setPosition((posX >> 8) - Camera.bounds[0], (posY >> 8) - Camera.bounds[1]);
			limbSprite.paint(graphics);
			limbSprite.advance();
		}
	}

	/**
	 * Skipped while the actor is in specialState 6 or the hero is invincible.
	 */
	public final void attackNearby(int damage) {
		if (specialState != 6 && !PlayerState.invincible) {
			GameData.hero.hit(damage);
		}
	}
}
