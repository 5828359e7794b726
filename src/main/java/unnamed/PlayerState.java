/*
 * Holds the runtime state of one game actor, the hero or any other, and steps it through spawning,
 * animation, scripted scene playback, tile collision, camera following, combat, status effects and
 * floating messages. Persistent per-actor values live in the shared ActorTypes.statValues table at
 * statOffsets[actorId]: create reads position, flags and action from it, and destroy and setAction
 * write back, so a removed actor's state survives until it is created again. A slot is claimed
 * with create, prepared with reset, driven each tick by update, move, stepAnimation and paint, and
 * given up through destroy, detach and release. Attacks flow from an attacker's attackHero or
 * attackIfFrameStart into the target's prepareHit, then on the target's update into
 * applyPendingHit, hit and changeHp. The static boxBuf and peerBoxBuf are scratch rectangles
 * shared by all instances, so a box read stays valid only until the next box query by any actor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class PlayerState {
	/**
	 * Single-entry byte table that dosTables returns paired with an empty array.
	 */
	public static final byte DosTable[] = { 2 };

	/**
	 * Allocates the scratch rectangles used by the collision sweep and the five-slot pendingHit
	 * buffer that prepareHit fills. The three status arrays are indexed by status number 0 and 1,
	 * the indices clearAllStatus, updateStatus and drawStatusEffect visit. bubbleType starts at
	 * -1, which showBubble treats as no bubble.
	 */
	public PlayerState() {
		new Vector();
		sweepFromBox = new short[4];
		limitBox = new short[4];
		sweepToEdges = new int[4];
		sweepFromEdges = new int[4];
		sweepToBox = new short[4];
		pendingHit = new int[5];
		critFlag = false;
		messages = new Vector();
		bubbleType = -1;
		statusEffects = new boolean[2];
		statusTimers = new int[2];
		statusDamage = new int[2];
	}

	/**
	 * Prepares an actor that create has claimed: zeroes motion and cooldown, clears links,
	 * counters and queued messages, builds the sprite if needed, starts animIndex, registers with
	 * Shape, clears statuses and runs one update. posX, posY, classId and animId must already be
	 * set, because the sprite is placed from the position and cachedAnim is looked up by classId.
	 */
	public void reset() {
		this.velX = this.velY = this.accelX = this.accelY = this.hitCooldown = 0;
		this.cachedAnim = ActorTypes.defaultAnims[this.classId];
		this.actionTimer = 0;
		// Setting bit 0x400000 before playAnimation makes that call load velocity and acceleration
		// from the animation's motion frame, since playAnimation reads motion only while this bit
		// is set.
		this.setFlagBits(1077936128);
		this.prevPosX = this.posX;
		this.prevPosY = this.posY;
		this.moved = false;
		this.linkedId = -1;
		this.knockback = false;
		this.dying = false;
		this.grounded = false;

		// The sprite is built once per object and kept across resets; an actor whose animId is -1
		// keeps a null sprite, so playAnimation prints a diagnostic and returns early.
		if ((this.sprite == null) && (this.animId != -1))
			this.sprite = new Menu(Assets.animations[this.animId], this.posX >> 8
					,this.posY >> 8);

		for (int i = 0; i < this.counters.length; i++)
			this.counters[i] = 0;
		this.frameTarget = -1;
		this.linkedActor = null;
		this.messages.removeAllElements();

		this.playAnimation(this.animIndex);
		Shape.register(this);

		this.setFlagBits(1074266112);
		this.activated = true;
		// Statuses are cleared before the trailing update so its updateStatus call starts with no
		// timers from an earlier life.
		this.clearAllStatus();
		this.update();
	}

	/**
	 * Frees the slot by setting state to -1 and returns true. Returns false instead when the slot
	 * is already free, while a scene script is assigned (sceneKind >= 0 and frameTarget >= 0), or
	 * while flag 0x100 is set; destroy clears that flag, so a destroyed actor can be released.
	 */
	public final boolean release() {
		if (this.state < 0)
			return false;
		if ((GameData.sceneKind >= 0) && (this.frameTarget >= 0))
			return false;
		if (this.hasFlags(-2147483392))
			return false;
		this.state = -1;
		return true;
	}

	/**
	 * Claims this object for slot if it is free (state < 0). For a non-negative actorId the stored
	 * flags, class, pixel position (shifted into fixed point), spawn index, animation and action
	 * come from the stat table; a negative actorId gets flags -2147483636, which hasFlags sees as
	 * 0xC, and reads nothing. Returns false without setting state when the object is busy, or when
	 * the stored flags hold 0x2 and force is false; 0x2 is the bit destroy and tryAcquireTarget
	 * persist.
	 */
	public final boolean create(int slot, int actorId, boolean force) {
		if (this.state >= 0) {
			return false;
		}
		this.actorId = actorId;
		if (this.actorId >= 0) {
			// Flags are loaded first so the test below sees what destroy last stored; e.g. a
			// stored 0x82 contains 0x2 and blocks an unforced create.
			this.flagBits = this.readStat(2);
			if (!force && this.hasFlags(-2147483646))
				return false;
			this.classId = this.readStat(0);
			this.posX = this.readStat(8) << 8;
			this.posY = this.readStat(9) << 8;

			this.spawnIndex = this.readStat(5);

			this.animId = ActorTypes.classAnimIds[this.classId];
			// Diagnostic only: printed when logging is on, flag 0x8 is set and the class's
			// animation asset is not loaded.
			if ((Logger.enabled) && (this.hasFlags(-2147483640)) && (this.animId > 0)
					&& (Assets.animations[this.animId] == null)) {
				System.out.println("I'm are a foolish pig~~~ToT");
				System.out.println("m_classID>>=" + this.classId
						+ "   Animationsi's flag is not seleceted");
			}
			this.animIndex = this.readStat(7);
			this.actionId = this.readStat(3);

		} else {
			this.flagBits = -2147483636;
		}
		// state records the slot only after every check has passed, so a refused create leaves the
		// object free.
		this.state = slot;

		return true;
	}

	/**
	 * Breaks every reference to this actor, its own link, the hero's, and that of each active
	 * actor reached from GameData.headIndex through nextIndex, then disposes and drops the sprite
	 * so a later reset builds a new one.
	 */
	public final void detach() {

		if (this.linkedActor != null) {
			this.linkedActor = null;
		}
		if (GameData.hero.linkedActor == this)
			GameData.hero.linkedActor = null;

		PlayerState other = null;

		for (int id = GameData.headIndex; id != -1; id = GameData.nextIndex[id]) {
			if ((other = GameData.actors[id]).linkedActor == this) {
				other.linkedActor = null;
			}
		}
		if (this.sprite != null) {
			this.sprite.dispose();
			this.sprite = null;
		}
	}

	/**
	 * Marks the actor as removed without freeing its slot: sets flags 0x80 and 0x2, plus 0x40 when
	 * par_e is true, clears 0x100 so release will accept it, and stops horizontal motion. The
	 * flags masked with 0x300000ff, keeping bits 28, 29 and the low byte, are written to stat 2,
	 * which create reads back. Does nothing for a free slot.
	 */
	public final void destroy(boolean par_e) {
		if (this.state < 0)
			return;
		this.setFlagBits(-2147483520);
		this.clearFlagBits(-2147483392);
		this.setFlagBits(-2147483646);
		if (par_e)
			this.setFlagBits(-2147483584);
		this.velX = 0;
		if (this.actorId >= 0)
			this.setStat((short) 2, this.flagBits & 0x300000ff);
		// The successor index is read up front so that, when this actor is GameData.focusActor,
		// focus can move on to the next actor in the list.
		int cur = this.state;
		int follow = GameData.nextIndex[cur];

		if (GameData.findOwner(this.state) != null) {
			this.detach();
			if (GameData.focusActor == cur)
				GameData.focusActor = follow;
		}
		// setStat ignores negative actor ids, so this store only repeats the first one for actors
		// that have a row.
		this.setStat((short) 2, this.flagBits & 0x300000ff);
	}

	/**
	 * Writes value, truncated to short, to statValues[statOffsets[actorId] + (index & 0xFF)]; e.g.
	 * offset 120 and index 3 write slot 123. An actor with a negative id has no row and nothing is
	 * written.
	 */
	public final void setStat(short index, int value) {
		if (this.actorId < 0)
			return;
		if (this.actorId >= 0)
			ActorTypes.statValues[(index & 0xFF) + ActorTypes.statOffsets[this.actorId]] = (short) value;
	}

	/**
	 * Same store as setStat for any actor id; a negative id is ignored.
	 */
	public static final void setStatOf(int actorID, short index, int value) {
		if (actorID < 0) {
			return;
		}
		ActorTypes.statValues[(index & 0xFF) + ActorTypes.statOffsets[actorID]] = (short) value;
	}

	/**
	 * True only when every bit of the masked argument is set. The mask drops the top two bits, so
	 * hasFlags(-2147483647), i.e. 0x80000001, tests bit 0x1 alone; an argument that masks to 0
	 * returns true.
	 */
	public final boolean hasFlags(int flags) {
		flags &= 0x3fffffff;
		if ((this.flagBits & flags) == flags)
			return true;
		else
			return false;
	}

	/**
	 * Facing left is flag bit 0x1: a negative dir sets it and mirrors the sprite to -1, a positive
	 * dir clears it and sets 1; dir 0 leaves both unchanged.
	 */
	public final void setFacing(int dir) {
		if (dir < 0) {
			this.setFlagBits(-2147483647);
			if (this.sprite != null)
				this.sprite.facing = -1;
		} else if (dir > 0) {
			this.clearFlagBits(-2147483647);
			if (this.sprite != null)
				this.sprite.facing = 1;
		}
	}

	/**
	 * Turns toward target by the sign of the x difference; at equal x the facing stays as it was.
	 */
	public final void faceTowards(PlayerState target) {
		this.setFacing(target.posX - this.posX);
	}

	/**
	 * Reads back the facing stored by setFacing: -1 when bit 0x1 is set, otherwise 1.
	 */
	public final int getFacing() {
		if (this.hasFlags(-2147483647))
			return -1;
		return 1;
	}

	/**
	 * Only 1 maps to 1; 0 and every other value map to -1.
	 */
	public final int dirSign(int dir) {
		if (dir == 1)
			return 1;
		return -1;
	}

	/**
	 * Takes whole pixels and stores them with 8 fraction bits, e.g. x = 10 gives posX 2560.
	 */
	public final void setPos(int x, int y) {
		this.posX = (x << 8);
		this.posY = (y << 8);
	}

	/**
	 * The x difference XOR the facing is negative exactly when their sign bits differ. Facing
	 * right (1) with the target to the right gives a negative difference that stays negative;
	 * facing left (-1, all bits set) with the target to the left gives a positive difference that
	 * flips negative. At equal x the result is true only when facing left, since 0 ^ -1 is -1.
	 */
	public final boolean isFacing(PlayerState n) {
		if ((this.posX - n.posX ^ this.getFacing()) < 0)
			return true;
		else
			return false;
	}

	/**
	 * Sets the given bits after dropping the top two, so this method never adds bits 30 or 31.
	 */
	public final void setFlagBits(int flags) {
		this.flagBits |= (flags & 0x3fffffff);
	}

	/**
	 * Clears the given bits with the same 0x3fffffff mask as setFlagBits.
	 */
	public final void clearFlagBits(int flags) {
		this.flagBits &= ~(flags & 0x3fffffff);
	}

	/**
	 * Tests the class-wide flag table and is true when any bit of mask is set, unlike hasFlags,
	 * which needs all of them.
	 */
	public final boolean hasClassFlag(int mask) {
		if ((ActorTypes.flags[this.classId] & mask) != 0)
			return true;
		else
			return false;
	}

	/**
	 * Compares both body boxes (part 1) in world pixels; both shared buffers are overwritten.
	 */
	public final boolean intersects(PlayerState other) {
		this.readBox(1, boxBuf);
		other.readBox(1, peerBoxBuf);
		return GameUtil.rectIntersects(boxBuf, peerBoxBuf);
	}

	/**
	 * Copies stats 10 to 13 of actorId, the rectangle setArea stores, into statBuf, which needs at
	 * least four slots.
	 */
	public static final short[] loadStatsFrom(int actorId, short[] statBuf) {
		System.arraycopy(ActorTypes.statValues, ActorTypes.statOffsets[actorId]
				+ 10, statBuf, 0, 4);
		return statBuf;
	}

	/**
	 * An actor without its own row, such as a copy made by spawnLinked, reads the row of the actor
	 * named by linkedId; readStatAt returns 0 when that id is negative too.
	 */
	public final short readStat(int statID) {
		if(this.actorId <0 ){
			return this.readStatAt(statID, this.linkedId);
		}
		return ActorTypes.statValues[(statID & 0xFF)
				+ ActorTypes.statOffsets[this.actorId]];
	}

	public final short readStatAt(int statID, int actorId) {
		if (actorId < 0) {
			return 0;
		}
		return ActorTypes.statValues[(statID & 0xFF)
				+ ActorTypes.statOffsets[actorId]];
	}

	/**
	 * Part 1 selects sprite.box[0..3] and any other part box[4..7]; the box is then shifted by the
	 * pixel position into world coordinates. Needs a non-null sprite.
	 */
	public final void readBox(int part, short[] result) {
		int offset = part == 1 ? 0 : 4;
		System.arraycopy(this.sprite.box, offset, result, 0, 4);
		GameUtil.offsetRect(result, this.posX >> 8, this.posY >> 8);
	}

	/**
	 * Same selection as readBox, left relative to the actor origin.
	 */
	public final void readLocalBox(int part, short[] result) {
		int offset = part == 1 ? 0 : 4;
		System.arraycopy(this.sprite.box, offset, result, 0, 4);
	}

	/**
	 * The motion frame holds velocity then acceleration as signed whole pixels, each shifted into
	 * fixed point; horizontal values are negated when facing left, e.g. a byte of 3 gives velX
	 * 768, or -768 facing left.
	 */
	public final void readMotionFromAnim() {
		byte[] motion = this.sprite.motionFrame();
		this.velX = motion[0] << 8;
		this.velY = motion[1] << 8;

		this.accelX = motion[2] << 8;
		this.accelY = motion[3] << 8;
		if (this.hasFlags(-2147483647)) {
			this.velX = -this.velX;
			this.accelX = -this.accelX;
		}
	}

	/**
	 * Switches to action, storing it as stat 3 so a later create restores it, keeping the previous
	 * one in lastAction and mirroring both into stats 25 and 26; clears sprite flag 15 and
	 * restarts actionTimer. Returns false and changes nothing for -1.
	 */
	public boolean setAction(int action) {
		if (action == -1)
			return false;
		this.setStat((short) 3, action);
		this.lastAction = this.actionId;
		this.actionId = action;
		this.sprite.clearFlag(15);
		this.setActionIds((short) this.lastAction, (short) this.actionId);
		this.actionTimer = 0;
		return true;
	}

	/**
	 * Starts animation anim after syncing the sprite's facing and position. animIndex is updated
	 * even when the call stops early: with no sprite or frames, while flag 0x1000000 is set, or in
	 * specialState 1 unless actionId is 4. Motion is then loaded from the new animation if bit
	 * 0x400000 was already set, the bit is set, and hitDir is reset so applyFrameMove falls back
	 * to facing.
	 */
	public final void playAnimation(int anim) {
		this.animIndex = anim;
		if ((this.sprite == null) || (this.sprite.frames == null)) {
			System.out.println("actorID>>>" + this.actorId + " , aiID>>>"
					+ ActorTypes.behaviorIds[this.classId] + ">>>>的动画数据为null");
			return;
		}
		if (this.hasFlags(1090519040))
			return;
		if ((this.specialState == 1) && (this.actionId != 4))
			return;
		this.sprite.facing = this.getFacing();
		this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
		try {
			// Exceptions from the sprite are printed and swallowed, so the motion and flag updates
			// below still run.
			this.sprite.play(anim);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (this.hasFlags(1077936128))
			this.readMotionFromAnim();

		this.setFlagBits(1077936128);

		hitDir = 0;

		// The hero's frameTick is set to 5 here and in applyMotion whenever it changes animation
		// or height.
		if (this == GameData.hero)
			GameData.hero.frameTick = 5;
	}

	/**
	 * Advances the status effect sprite each tick, then the body sprite unless it is frozen by
	 * specialState 1 or flag 0x1000000; in both cases action 4 still animates, matching
	 * playAnimation's checks.
	 */
	public final void stepAnimation() {
		if (this.sprite == null)
			return;
		if (this.effectSprite != null)
			this.effectSprite.advance();

		if ((this.specialState == 1) && (this.actionId != 4))
			return;
		if (((this.hasFlags(1090519040))) && (this.actionId != 4))
			return;
		this.sprite.advance();
	}

	/**
	 * Makes this actor the focused one while the hero has HP left: a different previous focus
	 * loses its script and is destroyed, this actor gains and persists flag 0x2, and GameData's
	 * scene, owner and focus are set from it with the clock restarted at -1.
	 */
	public final void tryAcquireTarget() {
		if (GameData.hero.heroStats[0] > 0) {
			if (GameData.focusedPlayer != null
					&& GameData.focusedPlayer != this) {
				GameData.focusedPlayer.frameTarget = -1;
				GameData.focusedPlayer.destroy(false);
			}
			this.setFlagBits(-2147483646);
			if (this.actorId >= 0)
				this.setStat((short) 2, this.flagBits & 0x300000ff);
			GameData.sceneKind = GameData.sceneOf(this.actorId);
			GameData.ownerId = this.actorId;
			GameData.focusedPlayer = this;
			GameData.clock = -1;
		}
	}

	// Each script entry is 9 bytes: time(2), anim(1), pad(1), x(2), y(2), flags(1).
	public final void advanceFrame() {

		// Plays the script row ActorTypes.scriptTable[sceneKind][frameTarget] against
		// GameData.clock, with scriptIndex as a cursor the loop moves back or forward until the
		// clock sits on an entry, between two entries or past the last. An entry whose time equals
		// the clock is applied only on ticks where tickCounter is a multiple of 3. After the loop
		// a motionless actor is placed by interpolating toward the next entry; one with velocity
		// or acceleration integrates them instead.
		int count = 0;
		byte[] cur = ActorTypes.scriptTable[GameData.sceneKind][frameTarget];
		count = cur.length / 9;

		int entry;
		byte entryFlags;
		for (;;) {
			entry = scriptIndex * 9;
			entryFlags = cur[entry + 8];

			if (GameData.clock == GameUtil.makeShort(cur[entry + 0], cur[entry
					+ 0 + 1])) {
				if (GameData.tickCounter % 3 == 0) {

					// Entry bit 2 clears actor flag 0x8, otherwise it is set; entry bit 1 picks
					// facing left.
					if ((entryFlags & 2) == 2) {
						clearFlagBits(-2147483640);
					} else {
						setFlagBits(-2147483640);
					}

					if ((entryFlags & 1) == 1) {
						setFlagBits(-2147483647);
					} else {
						clearFlagBits(-2147483647);
					}
					// Entry bit 8 ends the script for this actor; bit 4 ends it and destroys the
					// actor unless it is GameData.ownerId.
					if ((entryFlags & 8) == 8) {
						frameTarget = -1;
						return;
					}
					if (((entryFlags & 4) == 4)
							&& (actorId != GameData.ownerId)) {
						frameTarget = -1;
						destroy(false);
						return;
					}

					int anim = (cur[entry + 2] & 0xFF);

					// Entry coordinates are whole pixels and are stored shifted into fixed point.
					posX = GameUtil.makeShort(cur[entry + 4], cur[entry + 4 + 1]) << 8;
					posY = GameUtil.makeShort(cur[entry + 6], cur[entry + 6 + 1]) << 8;

					// For behavior 2 the entry's animation number also drives screen effects: 1
					// and 2 switch the effect flag on and off, 9, 10 and 11 start transitions 1, 2
					// and 0, and other values except 12 and 13 advance the HUD when animId is 3.
					if (ActorTypes.behaviorIds[classId] == 2) {
						if (anim == 1)
							ScreenEffects.setEffectFlag(true);
						else if (anim == 2)
							ScreenEffects.setEffectFlag(false);
						if (anim == 9)
							ScreenEffects.startTransition(1);
						else if (anim == 10)
							ScreenEffects.startTransition(2);
						else if (anim == 11)
							ScreenEffects.startTransition(0);
						else if ((anim != 12) && (anim != 13) && (animId == 3))
							GameData.advanceHud();
					}

					playAnimation(anim);

				}
				break;
			}

			// Searching stops when the clock is beyond the last entry's time, read unsigned, or
			// strictly between this entry and the next.
			if ((GameData.clock > (GameUtil.makeShort(cur[cur.length - 9 + 0]
					, cur[(cur.length) - 9 + 0 + 1]) & 0xFFFF))
					|| ((GameData.clock > GameUtil
							.makeShort(cur[entry + 0], cur[entry + 0 + 1])) && (GameData.clock < GameUtil
							.makeShort(cur[entry + 0 + 9], cur[entry + 0
									+ 1 + 9]))) ) {
				break;
			}
			// A clock before this entry steps the cursor back; running off the start clears flag
			// 0x8, parks the cursor at 0 and skips positioning for this tick.
			if (GameData.clock < GameUtil.makeShort(cur[entry + 0], cur[entry
					+ 0 + 1])) {
				scriptIndex--;
				if (scriptIndex < 0) {
					clearFlagBits(-2147483640);
					scriptIndex = 0;
					return;
				}
				continue;
			}

			// A clock at or past the next entry's time steps forward, and the loop repeats until
			// an exit above applies.
			if (GameData.clock >= GameUtil.makeShort(cur[entry + 0 + 9],
					cur[entry + 0 + 1 + 9])) {
				scriptIndex++;
			}

		}

		// Entry times are multiplied by 3 before comparing with tickCounter. Example: entries at
		// times 10 and 20 at x 0 and 30 span 30 ticks; at tickCounter 45 elapsed is 15 and x
		// becomes 0 + 30 * 15 / 30 = 15 pixels. On the last entry nothing is interpolated.
		if ((velX == 0) && (velY == 0) && (accelX == 0) && (accelY == 0)) {
			// Interpolate between this entry and the next one
			if (scriptIndex < (count - 1)) {
				short posx1 = GameUtil.makeShort(cur[entry + 4], cur[entry + 4 + 1]);
				short posy1 = GameUtil.makeShort(cur[entry + 6], cur[entry + 6 + 1]);
				short posx2 = GameUtil.makeShort(cur[entry + 4 + 9], cur[entry
						+ 4 + 9 + 1]);
				short posy2 = GameUtil.makeShort(cur[entry + 6 + 9], cur[entry
						+ 6 + 9 + 1]);
				int duration = (GameUtil.makeShort(cur[entry + 0 + 9],
						cur[entry + 0 + 1 + 9]) - GameUtil.makeShort(
						cur[entry + 0], cur[entry + 0 + 1]));
				duration *= 3;
				int elapsed = GameData.tickCounter - GameUtil
								.makeShort(cur[entry + 0], cur[entry + 0 + 1]) * 3;

				posX = (posx1 + ((posx2 - posx1) * elapsed / duration)) << 8;
				posY = (posy1 + ((posy2 - posy1) * elapsed / duration)) << 8;
			}
			return;
		} else {
			// Velocity is updated before position here, the reverse of applyVelocity, and both
			// steps are slowed by scaleByTick.
			this.velX += this.scaleByTick(this.accelX);
			this.velY += this.scaleByTick(this.accelY);
			this.posX += this.scaleByTick(this.velX);
			this.posY += this.scaleByTick(this.velY);
		}
	}

	/**
	 * In slow motion values shrink to a third with integer division toward zero, e.g. 256 becomes
	 * 85 and -2 becomes 0.
	 */
	public final int scaleByTick(int value) {
		if (ScreenEffects.slowMotion)
			return value / 3;
		else
			return value;
	}

	/**
	 * For an actor with a spawn index that is not link-locked, removes it from Shape's registry
	 * unless Shape is frozen, and sets stats 25 and 26 to -1.
	 */
	public final boolean tryUnlink() {

		if ((this.spawnIndex > -1)&& (!this.linkLocked)) {
			if (!Shape.frozen) {
				Shape.unregister(this);
				this.clearActionIds();

			}
			if(this.linkLocked)
				return true;
		}
		return false;
	}

	/**
	 * Stats 25 and 26 hold the current and previous action; setAction fills them and
	 * clearActionIds marks both -1.
	 */
	public final void setActionIds(short prevAction, short nextAction) {
		this.stats[25] = nextAction;
		this.stats[26] = prevAction;
	}

	public final void clearActionIds() {
		this.stats[25] = -1;
		this.stats[26] = -1;
	}

	/**
	 * Centers the camera on this actor. The mode keeps the top byte of the static cameraFlags and
	 * takes each of its two low bytes from cameraFlags when non-zero, else from
	 * defaultCameraFlags; bits 16 to 23 are dropped. By default the view sits ((mode & 0xff) - 8)
	 * * 15 pixels above the actor, e.g. 10 gives 30 above and 8 centers it, and leads 50 pixels
	 * for the hero or 12 for others in the facing direction.
	 */
	public final void updateCamera() {
		int mode = cameraFlags & ~0xffffff;
		mode |= ((cameraFlags & 0xff) != 0 ? cameraFlags : this.defaultCameraFlags) & 0xff;
		mode |= ((cameraFlags & 0xff00) != 0 ? cameraFlags : this.defaultCameraFlags) & 0xff00;
		if ((mode & 0x10000000) == 0 && (mode & 0x40000000) == 0) {
			this.cameraY = (this.posY >> 8) - ((mode & 0xff) - 8) * 15;
		} else if ((mode & 0x20000000) != 0) {
			this.cameraY = Camera.viewY;
		}
		int targetX;
		if (this == GameData.hero) {
			targetX = (this.posX >> 8) + 50 * this.getFacing();
		} else {
			targetX = (this.posX >> 8) + 12 * this.getFacing();
		}
		// Lock bits are tested in order and only the first present applies: 0x2000000 fixes x at
		// cameraFixedX and clamps the actor to the view, 0x4000000 fixes y at cameraFixedY,
		// 0x8000000 fixes both and clamps. 0x40000000 then overrides everything with the current
		// view, holding the camera still.
		if ((mode & 0x2000000) != 0) {
			targetX = cameraFixedX;
			this.clampToScreen();
		} else if ((mode & 0x4000000) != 0) {
			this.cameraY = cameraFixedY;
		} else if ((mode & 0x8000000) != 0) {
			targetX = cameraFixedX;
			this.cameraY = cameraFixedY;
			this.clampToScreen();
		}
		if ((mode & 0x40000000) != 0) {
			targetX = Camera.viewX;
			this.cameraY = Camera.viewY;
		}
		Camera.setCenter(targetX, this.cameraY);
		// Without any lock bit the static cameraFlags is reset, so a low-byte override lasts a
		// single call.
		if ((mode & 0x2000000) == 0 && (mode & 0x4000000) == 0 && (mode & 0x8000000) == 0
				&& (mode & 0x10000000) == 0 && (mode & 0x40000000) == 0 && (mode & 0x20000000) == 0) {
			cameraFlags = 0;
		}
	}

	/**
	 * Keeps the actor within 160 pixels either side of Camera.viewX, the right limit reduced by
	 * the absolute box edge on the facing side (box[0] facing right, box[2] facing left). It is
	 * snapped and stopped only at or past a limit while not moving back inward; e.g. viewX 500
	 * gives a left limit at pixel 340.
	 */
	public final void clampToScreen() {
		short width = this.getFacing() == 1 ? this.sprite.box[0] : this.sprite.box[2];
		if (this.posX <= (Camera.viewX - 160) << 8 && this.velX <= 0) {
			this.posX = (Camera.viewX - 160) << 8;
			this.accelX = 0;
			this.velX = 0;
			return;
		}
		if (this.posX >= (Camera.viewX + 160 - Math.abs(width)) << 8 && this.velX >= 0) {
			this.posX = (Camera.viewX + 160 - Math.abs(width)) << 8;
			this.accelX = 0;
			this.velX = 0;
		}
	}

	/**
	 * Clamps x between bounds[0] and bounds[2] only while moving toward or resting at the crossed
	 * side; unlike clampToScreen, velocity and acceleration are kept.
	 */
	public final void clampToBounds(short[] bounds) {
		if (this.posX <= (bounds[0] + Math.abs(0)) << 8 && this.velX <= 0) {
			this.posX = (bounds[0] + Math.abs(0)) << 8;
			return;
		}
		if (this.posX >= (bounds[2] - Math.abs(0)) << 8 && this.velX >= 0) {
			this.posX = (bounds[2] - Math.abs(0)) << 8;
		}
	}

	/**
	 * Counts hitCooldown down by one without going below 0; hit and changeHp refuse damage while
	 * it is positive.
	 */
	public final void tickInvincible() {
		this.hitCooldown--;
		if (this.hitCooldown <= 0)
			this.hitCooldown = 0;
	}

	/**
	 * Turns tile collision off (collisionFlags 0, so move uses plain velocity) and clears pushes,
	 * the last result and the limit box.
	 */
	public final void resetCollision() {
		this.collisionFlags = 0;
		this.pushX = 0;
		this.pushY = 0;
		this.collisionResult = 0;
		this.setLimitBox(null);
	}

	/**
	 * A null box opens the limits to ±32767; otherwise four values are copied. sweepTiles uses the
	 * limit for one sweep and then resets it through this method.
	 */
	public final void setLimitBox(short[] box) {
		if (box == null) {
			this.limitBox[0] = -32767;
			this.limitBox[1] = -32767;
			this.limitBox[2] = 32767;
			this.limitBox[3] = 32767;
			this.hasLimitBox = false;
			return;
		}
		System.arraycopy(box, 0, this.limitBox, 0, 4);
		this.hasLimitBox = true;
	}

	/**
	 * With collisionFlags bit 0x1000000, resolveCollision computes the clipped moveX and moveY,
	 * and checkTiles probes the body box shifted by that move to refresh the ground, wall, ceiling
	 * and edge flags; otherwise the move is the scaled velocity and collisionResult is cleared.
	 * applyMotion then commits, onMoved runs, and the pushes are reset so a push lasts one move.
	 */
	public final void move() {
		if ((this.collisionFlags & 0x1000000) != 0) {
			this.resolveCollision();
			this.readBox(1, boxBuf);
			if (this.moveX != 0) {
				boxBuf[0] += this.scaleByTick(this.moveX) >> 8;
				boxBuf[2] += this.scaleByTick(this.moveX) >> 8;
			}
			if (this.moveY != 0) {
				boxBuf[1] += this.scaleByTick(this.moveY) >> 8;
				boxBuf[3] += this.scaleByTick(this.moveY) >> 8;
			}
			this.checkTiles(boxBuf, this.getFacing(), 0);
		} else {
			this.collisionResult = 0;
			this.moveX = this.scaleByTick(this.velX);
			this.moveY = this.scaleByTick(this.velY);
		}
		this.applyMotion();
		this.onMoved();
		this.pushX = 0;
		this.pushY = 0;
	}

	/**
	 * Commits moveX and moveY and adds acceleration to velocity, both scaled for slow motion,
	 * unless collisionFlags bit 0x20 holds the actor; the moves are cleared either way.
	 */
	public final void applyMotion() {
		// When the hero's vertical velocity is about to turn from rising or still to falling, its
		// current y is kept as lastY.
		if (this == GameData.hero && this.velY <= 0 && this.velY + this.scaleByTick(this.accelY) > 0) {
			GameData.hero.lastY = this.posY;
		}
		int oldY = this.posY;
		if ((this.collisionFlags & 0x20) == 0) {
			this.posX += this.scaleByTick(this.moveX);
			this.posY += this.scaleByTick(this.moveY);
			this.velX += this.scaleByTick(this.accelX);
			this.velY += this.scaleByTick(this.accelY);
		}
		this.moveY = 0;
		this.moveX = 0;
		if (this == GameData.hero && this.posY != oldY) {
			GameData.hero.frameTick = 5;
		}
	}

	/**
	 * Integration without collision: position from the old velocity first, then velocity from
	 * acceleration.
	 */
	public final void applyVelocity() {
		this.posX += this.scaleByTick(this.velX);
		this.posY += this.scaleByTick(this.velY);
		this.velX += this.scaleByTick(this.accelX);
		this.velY += this.scaleByTick(this.accelY);
	}

	/**
	 * Sets a downward velocity of 25600, 100 pixels, for one move, then zero; with collision
	 * enabled the sweep stops the actor at the first blocking tile below.
	 */
	public final void dropToGround() {
		this.velY = 25600;
		this.move();
		this.velY = 0;
	}

	// Mirrors the sprite boxes and reverses facing and horizontal motion.
	public final void turnAround() {
		// Shifting posX by left + right keeps the body on the same world span after mirroring: a
		// box of -10..20 becomes -20..10 and posX moves 10 pixels right, so both cover x - 10 to x
		// + 20. Slots 8 and 9 are negated in place and the part 2 box in slots 4..7 is mirrored
		// like the body.
		short left = this.sprite.box[0];
		short right = this.sprite.box[2];
		this.posX += (left + right) << 8;
		this.sprite.setBox(0, -right);
		this.sprite.setBox(2, -left);
		short extra1 = this.sprite.box[8];
		short extra2 = this.sprite.box[9];
		this.sprite.setBox(8, -extra1);
		this.sprite.setBox(9, -extra2);
		short attackLeft = this.sprite.box[4];
		short attackRight = this.sprite.box[6];
		this.sprite.setBox(4, -attackRight);
		this.sprite.setBox(6, -attackLeft);
		this.setFacing(-this.getFacing());
		this.sprite.facing = this.getFacing();
		this.velX = -this.velX;
		this.accelX = -this.accelX;
	}

	/**
	 * Resets the five tile-contact flags that checkTiles recomputes.
	 */
	public final void clearCollisionFlags() {
		this.inHazard = false;
		this.hitCeiling = false;
		this.onGround = false;
		this.onEdge = false;
		this.hitWall = false;
	}

	// Tiles are 16 pixels; low 6/7 bits of a tile byte hold its type.
	public final void checkTiles(short[] box, int dir, int mode) {
		// box is a world-pixel rectangle and dir the direction for the scans (positive right,
		// otherwise left). A box whose bottom lies outside 1 to pixelHeight - 2 is reported as
		// inHazard without scanning.
		this.clearCollisionFlags();
		if (box[3] < TileMapView.level.pixelHeight - 1 && box[3] >= 1) {
			// The top is raised to at least 1 in the caller's array itself.
			if (box[1] < 1) {
				box[1] = 1;
			}
			// Level edges count as walls when dir points at them or is 0.
			if (box[0] <= 1 && dir <= 0) {
				this.hitWall = true;
			}
			if (box[2] >= TileMapView.level.pixelWidth - 1 && dir >= 0) {
				this.hitWall = true;
			}
			// Cells are 16 pixels; the outer values are the cells one pixel outside each side,
			// e.g. box[2] = 31 gives right 1 and outerRight 2.
			int left = box[0] / 16;
			int right = box[2] / 16;
			int top = box[1] / 16;
			int bottom = box[3] / 16;
			int centerX = (box[0] + box[2]) / 32;
			int centerY = (box[1] + box[3]) / 32;
			int outerLeft = (box[0] - 1) / 16;
			int outerRight = (box[2] + 1) / 16;
			int outerTop = (box[1] - 1) / 16;
			int outerBottom = (box[3] + 1) / 16;
			int front;
			int back;
			int ahead;
			if (dir > 0) {
				front = right;
				back = left;
				ahead = outerRight;
			} else {
				front = left;
				back = right;
				ahead = outerLeft;
			}
			int topRow = top * TileMapView.level.columns;
			int bottomRow;
			int centerIndex = (bottomRow = bottom * TileMapView.level.columns) + centerX;
			byte tile = 0;
			try {
				// A type-13 cell at the bottom center sets inHazard and ends the probe with every
				// other flag false.
				if (centerIndex >= 0 && centerIndex < TileMapView.level.tileTypes.length) {
					tile = TileMapView.level.tileTypes[centerIndex];
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if ((tile & 0x3f) == 13) {
				this.inHazard = true;
				return;
			}
			int row = top - 1;
			// Scans the column just ahead from the top row through the bottom row; a cell whose
			// low seven bits are exactly 10 sets hitWall.
			for (int index = topRow + ahead; row != bottom && index >= 0 && index < TileMapView.level.tileTypes.length; index += TileMapView.level.columns) {
				row++;
				byte cell;
				if (((cell = TileMapView.level.tileTypes[index]) & 0x7f) >= 10 && (cell & 0x7f) == 10) {
					this.hitWall = true;
				}
			}
			int edgeRow = top - 1;
			// Scans the same column from the top row to the center row; a type-11 cell whose cell
			// above is below type 10 sets onEdge. The index >= columns test keeps that upward
			// lookup inside the array.
			for (int index = topRow + ahead; edgeRow != centerY && index >= 0 && index < TileMapView.level.tileTypes.length; index += TileMapView.level.columns) {
				edgeRow++;
				byte cell;
				if (((cell = TileMapView.level.tileTypes[index]) & 0x3f) == 11 && index >= TileMapView.level.columns
						&& (TileMapView.level.tileTypes[index - TileMapView.level.columns] & 0x7f) < 10) {
					this.onEdge = true;
				}
			}
			// Floor scan along the bottom row, or the row below when the bottom sits on a cell's
			// last pixel, e.g. box[3] = 31 gives bottom 1 and outerBottom 2. For dir ±1 it visits
			// cells from front to back inclusive.
			int floorIndex = bottomRow + front;
			if (outerBottom > bottom) {
				floorIndex += TileMapView.level.columns;
			}
			int floorCol = front + dir;
			for (; floorCol != back && floorIndex >= 0 && floorIndex < TileMapView.level.tileTypes.length; floorIndex -= dir) {
				floorCol -= dir;
				byte cell;
				if (((cell = TileMapView.level.tileTypes[floorIndex]) & 0x3f) == 11) {
					// A type-11 floor cell records edgeDir: -dir when the next cell in dir is open
					// (below type 10), else dir.
					this.edgeDir = (TileMapView.level.tileTypes[floorIndex + dir] & 0x3f) < 10 ? -dir : dir;
				}
				// Types 10 and up except 17, slope types 4 to 9, or type 17 only while grounded
				// count as floor, making 17 a platform stood on from above; a type-13 floor also
				// sets inHazard.
				if ((cell & 0x7f) >= 10 && (cell & 0x7f) != 17 || isSlopeTile(cell) || this.grounded && (cell & 0x7f) == 17) {
					this.onGround = true;
					if ((cell & 0x3f) == 13) {
						this.inHazard = true;
					}
				}
			}
			// Ceiling scan along the top row, or the row above when the top is on a cell's first
			// pixel; type 17 never blocks from below.
			int ceilIndex = topRow + front;
			if (outerTop < top) {
				ceilIndex -= TileMapView.level.columns;
			}
			int ceilCol = front + dir;
			for (; ceilCol != back && ceilIndex >= 0 && ceilIndex < TileMapView.level.tileTypes.length; ceilIndex -= dir) {
				ceilCol -= dir;
				byte cell = TileMapView.level.tileTypes[ceilIndex];
				if ((cell & 0x3f) == 11 && (TileMapView.level.tileTypes[ceilIndex + dir] & 0x3f) >= 10 && ceilCol != back) {
					this.onEdge = true;
				}
				if ((cell & 0x7f) >= 10 && (cell & 0x7f) != 17) {
					this.hitCeiling = true;
				}
			}
			// After the loop ceilIndex + dir is the last ceiling cell visited; an edge under a
			// solid cell there is cancelled.
			if (this.hitCeiling && this.onEdge && (TileMapView.level.tileTypes[ceilIndex + dir] & 0x7f) >= 10) {
				this.onEdge = false;
			}
			return;
		}
		this.inHazard = true;
	}

	/**
	 * Slope types are 4 to 9 in the low six bits.
	 */
	public static final boolean isSlopeTile(int tile) {
		if ((tile & 0x3f) >= 4 && (tile & 0x3f) <= 9) {
			return true;
		}
		return false;
	}

	/**
	 * Sweeps the body box along this tick's velocity plus push, clips against tiles and the
	 * one-shot limit box, and leaves the allowed displacement in moveX and moveY with hit sides in
	 * collisionResult (4 horizontal, 8 vertical). A body box of zero width or height is not swept
	 * and the moves stay as they were.
	 */
	public final void resolveCollision() {
		this.collisionResult = 0;
		this.readBox(1, this.sweepFromBox);
		if (this.sweepFromBox[0] != this.sweepFromBox[2] && this.sweepFromBox[1] != this.sweepFromBox[3]) {
			int dx = this.velX + this.pushX;
			int dy = this.velY + this.pushY;
			// A resting actor with collisionFlags bit 1 probes 20 pixels down, or up when floatUp,
			// for the surface it stands on; result bit 1 marks the probe.
			if (this.velY == 0 && (this.collisionFlags & 1) != 0) {
				this.collisionResult |= 1;
				dy = this.floatUp ? -5120 : 5120;
			}
			// Only the leading sides move: right (2) for dx >= 0 else left (0), bottom (3) for dy
			// >= 0 else top (1), so the swept box spans start and end.
			int xSide = dx >= 0 ? 2 : 0;
			int ySide = dy >= 0 ? 3 : 1;
			System.arraycopy(this.sweepFromBox, 0, this.sweepToBox, 0, 4);
			this.sweepToBox[xSide] += dx >> 8;
			this.sweepToBox[ySide] += dy >> 8;
			int hit = this.sweepTiles(this.sweepFromBox, this.sweepToBox, xSide, ySide);
			this.collisionResult |= hit;
			this.sweepToEdges[0] = this.sweepToBox[0];
			this.sweepToEdges[1] = this.sweepToBox[1];
			this.sweepToEdges[2] = this.sweepToBox[2];
			this.sweepToEdges[3] = this.sweepToBox[3];
			if ((this.collisionFlags & 4) != 0) {
				this.collisionResult |= hit;
			}
			this.sweepFromEdges[0] = this.sweepFromBox[0];
			this.sweepFromEdges[1] = this.sweepFromBox[1];
			this.sweepFromEdges[2] = this.sweepFromBox[2];
			this.sweepFromEdges[3] = this.sweepFromBox[3];
			this.sweepToEdges[0] = this.sweepToBox[0];
			this.sweepToEdges[1] = this.sweepToBox[1];
			this.sweepToEdges[2] = this.sweepToBox[2];
			this.sweepToEdges[3] = this.sweepToBox[3];
			// stepX and stepY are the whole-pixel distances the leading edges may travel after
			// clipping.
			int stepX = this.sweepToEdges[xSide] - this.sweepFromEdges[xSide];
			int stepY = this.sweepToEdges[ySide] - this.sweepFromEdges[ySide];
			// With collisionFlags bit 0x10 a clipped move keeps its direction. Each ratio is
			// fixed-point distance per allowed pixel, 256 meaning unclipped, and the less-clipped
			// axis is cut to the other's ratio: dx 2560 with stepX 5 gives 512, dy 2560 with stepY
			// 2 gives 1280, so stepX becomes 2560 / 1280 = 2. If either ratio is 256 or less both
			// steps are zeroed.
			if ((this.collisionFlags & 0x10) != 0 && (this.collisionResult & 0xc) != 0) {
				if (stepX == 0) {
					stepY = 0;
				} else if (stepY == 0) {
					stepX = 0;
				} else {
					int ratioX = dx / stepX;
					int ratioY = dy / stepY;
					if (ratioX > 256 && ratioY > 256) {
						if (ratioX < ratioY) {
							stepX = dx / ratioY;
						} else if (ratioX > ratioY) {
							stepY = dy / ratioX;
						}
					} else {
						stepX = 0;
						stepY = 0;
					}
				}
			}
			// For the ground probe, travelling the full 20 pixels means nothing was found: with
			// collisionFlags bit 8 the actor stops and bit 1 becomes bit 2. A shortened probe
			// clears bit 1 and moveY carries the actor onto the surface.
			int falling = (this.collisionResult & 1) != 0 ? 1 : 0;
			if (falling != 0) {
				if (stepY == dy >> 8) {
					if ((this.collisionFlags & 8) != 0) {
						stepX = 0;
						stepY = 0;
						this.collisionResult &= ~1;
						this.collisionResult |= 2;
					}
				} else {
					this.collisionResult &= ~1;
				}
			}
			// Unless rising, the foot point after the step is checked for a ground height and
			// stepY is adjusted so the foot ends one pixel above it; e.g. foot y 40 and height 35
			// add -6, and result bit 8 is set.
			if (this.velY >= 0) {
				int footX = (this.posX >> 8) + stepX;
				int footY = (this.posY >> 8) + stepY;
				int ground;
				if ((ground = this.groundHeightAt(footX, footY)) >= 0) {
					stepY += ground - footY - 1;
					this.collisionResult |= 8;
				}
			}
			// An unclipped axis keeps the full fixed-point displacement; a clipped one is rounded
			// to whole pixels.
			if (dx >> 8 == stepX) {
				this.moveX = dx;
			} else {
				this.moveX = stepX << 8;
			}
			if (dy >> 8 == stepY) {
				this.moveY = dy;
				return;
			}
			this.moveY = stepY << 8;
			return;
		}
	}

	/**
	 * Walks the cells crossed by the leading edges from box from to box to, clipping to at the
	 * first blocking cell and returning 4 for a horizontal hit, 8 for a vertical one, or both; 0
	 * when neither leading side moves. The limit box is applied first and then cleared.
	 */
	public final int sweepTiles(short[] from, short[] to, int xSide, int ySide) {
		int result = 0;
		if (to[xSide] == from[xSide] && to[ySide] == from[ySide]) {
			return 0;
		}
		if (this.hasLimitBox) {
			if (to[xSide] < this.limitBox[0] || to[xSide] > this.limitBox[2]) {
				// Past a limit the leading edge snaps to the limit's same side, e.g. the right
				// edge to limitBox[2].
				to[xSide] = this.limitBox[xSide];
				result = 4;
			}
			if (to[ySide] < this.limitBox[1] || to[ySide] > this.limitBox[3]) {
				to[ySide] = this.limitBox[ySide];
				result |= 8;
			}
			this.setLimitBox(null);
		}
		// Moving down starts one pixel below the bottom edge so the cell under the box is tested;
		// backX and backY are the trailing edges, and stepX and stepY are ±1 in cells.
		int half = ySide >> 1;
		short fromX = from[xSide];
		int fromY = from[ySide] + half;
		short backX = from[2 - xSide];
		short backY = from[4 - ySide];
		short toX = to[xSide];
		short toY = to[ySide];
		int fromCol = fromX >> 4;
		int backCol = backX >> 4;
		int toCol = toX >> 4;
		int fromRow = fromY >> 4;
		int backRow = backY >> 4;
		int toRow = toY >> 4;
		int stepX = xSide - 1;
		int stepY = ySide - 2;
		int reachedX;
		// Columns behind the leading column are checked only for vertical hits on rows the box
		// newly enters; from the leading column on, the whole height from the trailing row is also
		// checked for horizontal hits. A move within one row starts at the leading column.
		int col = (reachedX = fromRow == toRow ? 1 : 0) != 0 ? fromCol : backCol;
		int endCol = toCol + stepX;
		int endRow = toRow + stepY;
		// grounded records only that this sweep goes down or not at all vertically (dy >= 0);
		// checkTiles then lets type 17 act as floor.
		this.grounded = stepY == 1;
		for (; col != endCol; col += stepX) {
			if (reachedX == 0) {
				reachedX = col == fromCol ? 1 : 0;
			}
			int reachedY = reachedX == 0 ? 1 : 0;
			for (int row = reachedX != 0 ? backRow : fromRow; row != endRow; row += stepY) {
				if (reachedY == 0) {
					reachedY = row == fromRow ? 1 : 0;
				}
				int block = this.tileBlockFlags(col, row, this.collisionFlags);
				// Ground-mask cells block vertically both ways, platform cells only going down.
				// Moving down into row 5 sets to[3] = 80 - 1 = 79; moving up into row 5 sets to[1]
				// = 96. endRow shrinks so later columns stop at the same row.
				if (reachedY != 0 && ((block & 8) != 0 || (block & 0x200) != 0 && stepY == 1)) {
					result |= 8;
					to[ySide] = (short) (((row + tileEdgeAdd[ySide]) << 4) + tileEdgeBias[ySide]);
					endRow = row + stepY;
					break;
				}
				// A wall cell in a leading column ends the sweep with its edge, e.g. moving right
				// into column 4 gives to[2] = 63.
				if (reachedX != 0 && (block & 4) != 0) {
					int hit = result | 4;
					to[xSide] = (short) (((col + tileEdgeAdd[xSide]) << 4) + tileEdgeBias[xSide]);
					return hit;
				}
			}
		}
		return result;
	}

	/**
	 * Maps the cell type to one bit (1 << type) and reports 4 for wall types, 8 for ground types
	 * and 0x200 for platform types.
	 */
	public final int tileBlockFlags(int col, int row, int flags) {
		int bit = 1 << TileMapView.level.getTileType(col, row);
		int result = 0;
		if ((bit & wallTileMask) != 0) {
			result = 4;
		}
		if ((bit & groundTileMask) != 0) {
			result |= 8;
		}
		if ((bit & platformTileMask) != 0) {
			result |= 0x200;
		}
		return result;
	}

	/**
	 * Returns the surface y in world pixels under x, y, or -1 when neither the cell at y nor the
	 * one a pixel lower is of type 4 to 9 or 12 (mask 0x13f0). Type 7 looks one row higher for a
	 * slope and otherwise gives the cell's top edge. Slopes use the x offset inside the cell,
	 * mirrored when TileMap.lastFlags lacks 0x80 after the lookup, with result bit 0x40 or 0x80
	 * showing which.
	 */
	public final int groundHeightAt(int x, int y) {
		int col = x >> 4;
		int row = y >> 4;
		int tile = TileMapView.level.getTileType(col, row);
		int bit;
		if (((bit = 1 << tile) & 0x13f0) == 0) {
			row = (y + 1) >> 4;
			tile = TileMapView.level.getTileType(col, row);
			if (((bit = 1 << tile) & 0x13f0) == 0) {
				return -1;
			}
		} else if ((bit & 0x80) != 0) {
			tile = TileMapView.level.getTileType(col, --row);
			if (((bit = 1 << tile) & 0x13f0) == 0) {
				row++;
				tile = TileMapView.level.getTileType(col, row);
				bit = 1 << tile;
			}
		}
		int height;
		if ((bit & 0x1370) != 0) {
			int offset = x & 0xf;
			if ((TileMap.lastFlags & 0x80) == 0) {
				offset = 16 - offset;
				this.collisionResult |= 0x40;
			} else {
				this.collisionResult |= 0x80;
			}
			// Types 4 to 6 rise 16 pixels over three cells, types 8 and 9 over two (also setting
			// bit 0x100), type 12 over one. Example: type 4 in row 2 at offset 8 gives 48 - (32 +
			// 8) / 3 = 35.
			if ((bit & 0x70) != 0) {
				height = ((row + 1) << 4) - (((6 - tile) << 4) + offset) / 3;
			} else if ((bit & 0x300) != 0) {
				height = ((row + 1) << 4) - (((9 - tile) << 4) + offset) / 2;
				this.collisionResult |= 0x100;
			} else {
				height = ((row + 1) << 4) - offset;
			}
		} else {
			height = row << 4;
		}
		return height;
	}

	/**
	 * During BattleScene.lockedAction a non-hero target inside Camera.bounds counts as hit;
	 * otherwise this actor's part 2 box must overlap the target's body. A null target is never
	 * hit.
	 */
	public final boolean canHit(PlayerState target) {
		if (target != null) {
			if (BattleScene.lockedAction && target != GameData.hero) {
				return GameUtil.pointInRect(target.posX >> 8, target.posY >> 8, Camera.bounds);
			}
			this.readBox(2, boxBuf);
			target.readBox(1, peerBoxBuf);
			return GameUtil.rectIntersects(boxBuf, peerBoxBuf);
		}
		return false;
	}

	/**
	 * Queues a hit from attacker: slot 0 the hit animation of the attacker's current frame, 3 the
	 * damage, 4 the attacker's facing; applyPendingHit consumes it. Returns whether a hero attack
	 * was a critical.
	 */
	public final boolean prepareHit(PlayerState attacker) {
		boolean crit = false;
		for (int i = 0; i < this.pendingHit.length; i++) {
			this.pendingHit[i] = 255;
		}
		this.pendingHit[0] = attacker.hitAnimation();
		this.pendingHit[1] = 0;
		this.pendingHit[2] = 0;
		int damage;
		if (attacker == GameData.hero) {
			// Hero action 13 deals 1.5 times heroStats[4] scaled by equipment stat 9 as a percent
			// and cannot crit, e.g. 40 with 20 gives 40 * 3 / 2 * 120 / 100 = 72.
			if (attacker.actionId == 13) {
				damage = GameData.hero.heroStats[4] * 3 / 2 * (100 + Inventory.equipStats[9]) / 100;
				this.critFlag = false;
			} else {
				// Other hero attacks crit when the roll is at most heroStats[6]; a crit multiplies
				// by (150 + heroStats[7]) / 100, e.g. 40 with bonus 10 gives 64, and shakes the
				// screen.
				crit = GameUtil.randomInt(0, 100) <= GameData.hero.heroStats[6];
				damage = GameData.hero.heroStats[4];
				int critBonus = GameData.hero.heroStats[7];
				if (crit) {
					damage = damage * (150 + critBonus) / 100;
				}
				this.critFlag = crit;
				if (this.critFlag) {
					ScreenEffects.setQuake(3, 150);
				}
			}
		} else {
			// Non-hero attackers deal their stat 4 and leave critFlag as it was.
			damage = attacker.stats[4];
		}
		this.pendingHit[3] = damage;
		this.pendingHit[4] = attacker.getFacing();
		return crit;
	}

	/**
	 * Data of the current animation frame read from the sprite tables: hit animation, hold length,
	 * move distance and move kind.
	 */
	public final int hitAnimation() {
		return sprite.hitAnimAt(animIndex, sprite.frameIndex);
	}

	public final int frameHold() {
		return sprite.holdAt(animIndex, sprite.frameIndex);
	}

	public final int frameMoveX() {
		return sprite.moveAt(animIndex, sprite.frameIndex);
	}

	public final int frameMoveKind() {
		return sprite.moveKindAt(animIndex, sprite.frameIndex);
	}

	public final boolean hasFrameMove() {
		if (frameMoveX() != 0)
			return true;
		else
			return false;
	}

	/**
	 * Holds the sprite on its frame for the frame's hold count.
	 */
	public final void applyFrameHold() {
		sprite.holdTicks = frameHold();
	}

	/**
	 * Applies the current frame's horizontal move in pixels. Kind 11 moves against the facing;
	 * others follow hitDir when a hit set it, else the facing. With class flag 8 the move becomes
	 * pushX for the next sweep, otherwise posX jumps; e.g. distance 4, facing right, kind 11 gives
	 * -1024.
	 */
	public final void applyFrameMove() {

		if (frameMoveKind() == 11)
		{
			if (this.hasClassFlag(8))
			{
				this.pushX = (frameMoveX() << 8) * -this.getFacing();
			} else {
				this.posX += (frameMoveX() << 8) * -this.getFacing();
			}
		} else {
			int dir = this.hitDir == 0 ? this.getFacing() : this.hitDir;
			if (this.hasClassFlag(8))
			{
				this.pushX = (frameMoveX() << 8) * dir;
			} else {
				this.posX += (frameMoveX() << 8) * dir;
			}
		}
	}

	/**
	 * Consumes a hit queued by prepareHit once flag 0x800000 is set. If hit accepts it and flag
	 * 0x1000000 is clear, the hit animation plays unless the static critFired is set or the
	 * behavior is 525, and hitDir takes the attacker's facing.
	 */
	public final void applyPendingHit() {
		if (this.hasFlags(1082130432)) {
			this.clearFlagBits(1082130432);
			if (this.hit(pendingHit[3]) && !this.hasFlags(1090519040))
			{
				if (!critFired && ActorTypes.behaviorIds[this.classId] != 525)
					this.playAnimation(pendingHit[0]);
				this.hitDir = pendingHit[4];
			}
		}
	}

	/**
	 * True on the tick a frame begins (frameBegins and frameTick 0), so per-frame actions fire
	 * once per frame; false without a sprite.
	 */
	public final boolean isFrameStart() {
		if (this.sprite == null)
			return false;
		if ((this.sprite.frameBegins(this.animIndex, this.sprite.frameIndex))
				&& (this.sprite.frameTick == 0))
			return true;
		return false;
	}

	/**
	 * Hook called by move after each committed step; empty here so subclasses can override it.
	 */
	public void onMoved() {

	}

	/**
	 * Tests enemy's body box against this actor's stored area rectangle (stats 10 to 13), not its
	 * sprite box.
	 */
	public final boolean overlapsActorBox(PlayerState enemy) {

		enemy.readBox(1, boxBuf);
		loadStatsFrom(this.actorId, peerBoxBuf);

		return GameUtil.rectIntersects(boxBuf, peerBoxBuf);

	}

	// Returns side bits (4/8 horizontal, 1/2 vertical) where the two actors touch.
	public final int collideWith(PlayerState other, int mask) {
		// boxBuf holds other's body and peerBoxBuf this body. Mask bit 0x10 runs each test even
		// when the actors are not closing in.
		int result = 0;
		if ((mask & 0xf) == 0) {
			return 0;
		}
		other.readBox(1, boxBuf);
		this.readBox(1, peerBoxBuf);
		int always = (mask & 0x10) != 0 ? 1 : 0;
		// Bit 4 tests the side this actor faces. When the two are closing in, both boxes are
		// stretched by one tick of velocity on the facing sides before the test and restored
		// after.
		if ((mask & 4) == 4) {
			int approaching;
			int otherSide;
			int ownSide;
			if (!this.hasFlags(-2147483647)) {
				approaching = other.velX >= 0 && this.velX <= 0 || other.posX < this.posX ? 0 : 1;
				otherSide = 0;
				ownSide = 2;
			} else {
				approaching = other.velX <= 0 && this.velX >= 0 || other.posX > this.posX ? 0 : 1;
				otherSide = 2;
				ownSide = 0;
			}
			if (always != 0 || approaching != 0) {
				if (approaching != 0) {
					boxBuf[otherSide] += other.velX >> 8;
					peerBoxBuf[ownSide] += this.velX >> 8;
				}
				if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
					result = 4;
				}
				if (approaching != 0) {
					boxBuf[otherSide] -= other.velX >> 8;
					peerBoxBuf[ownSide] -= this.velX >> 8;
				}
			}
		}
		// Bit 8 mirrors bit 4 for the side behind this actor.
		if ((mask & 8) == 8) {
			int approaching;
			int otherSide;
			int ownSide;
			if (!this.hasFlags(-2147483647)) {
				approaching = other.velX <= 0 && this.velX >= 0 || other.posX > this.posX ? 0 : 1;
				otherSide = 2;
				ownSide = 0;
			} else {
				approaching = other.velX >= 0 && this.velX <= 0 || other.posX < this.posX ? 0 : 1;
				otherSide = 0;
				ownSide = 2;
			}
			if (always != 0 || approaching != 0) {
				if (approaching != 0) {
					boxBuf[otherSide] += other.velX >> 8;
					peerBoxBuf[ownSide] += this.velX >> 8;
				}
				if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
					result |= 8;
				}
				if (approaching != 0) {
					boxBuf[otherSide] -= other.velX >> 8;
					peerBoxBuf[ownSide] -= this.velX >> 8;
				}
			}
		}
		// Bit 1 counts as closing in when one actor moves toward the other vertically and this
		// actor's center is not above other's bottom; other's bottom and this actor's top are
		// stretched by one tick of velocity.
		if ((mask & 1) == 1) {
			int approaching = other.velY <= 0 && this.velY >= 0
					|| (this.posY >> 8) + (this.sprite.box[1] + this.sprite.box[3]) / 2 < (other.posY >> 8) + other.sprite.box[3] ? 0 : 1;
			if (always != 0 || approaching != 0) {
				if (approaching != 0) {
					boxBuf[3] += other.velY >> 8;
					peerBoxBuf[1] += this.velY >> 8;
				}
				if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
					result |= 1;
				}
				if (approaching != 0) {
					boxBuf[3] -= other.velY >> 8;
					peerBoxBuf[1] -= this.velY >> 8;
				}
			}
		}
		// For bit 2, when closing in, this actor's velY is first capped at 3840 (15 pixels) once
		// it reaches 16 pixels per tick, a change that outlasts the call; the stretched boxes stay
		// in the shared buffers.
		if ((mask & 2) == 2) {
			int approaching = other.velY >= 0 && this.velY <= 0
					|| (this.posY >> 8) + (this.sprite.box[3] + this.sprite.box[1]) / 2 > (other.posY >> 8) + other.sprite.box[1] ? 0 : 1;
			if (always != 0 || approaching != 0) {
				if (approaching != 0) {
					boxBuf[1] += other.velY >> 8;
					if (this.velY >> 8 >= 16) {
						this.velY = 3840;
					}
					peerBoxBuf[3] += this.velY >> 8;
				}
				if (GameUtil.rectIntersects(boxBuf, peerBoxBuf)) {
					result |= 2;
				}
			}
		}
		return result;
	}

	/**
	 * Snaps this actor against chr's local body box according to blockFlags, marking the touched
	 * side with 10 in blockTop, blockBottom, blockLeft or blockRight after resetting all to -1.
	 * Returns false only for a null chr; every other path returns true, contact or not.
	 */
	public final boolean resolveBlock(PlayerState chr) {
		if (chr == null)
			return false;
		blockRight = -1;
		blockLeft = -1;
		blockBottom = -1;
		blockTop = -1;
		int preRelativePosY = (this.posY - chr.posY) >> 8;
		chr.readLocalBox(1, PlayerState.boxBuf);
		short[] chrBox = PlayerState.boxBuf;
		// Falling with blockFlags 2 lands on chr: posY goes to chr's top edge and all motion
		// stops. Rising with blockFlags 1 puts posY at chr's bottom edge and reverses vertical
		// velocity. Without vertical velocity an exact pixel contact of edges is reported without
		// moving.
		if (this.velY > 0)
		{
			if ((blockFlags & 0x02) != 0)
			{
				this.posY = chr.posY + (chrBox[1] << 8);
				this.blockTop = 10;
				this.moveX = 0;
				this.velX = 0;
				this.moveY = 0;
				this.velY = 0;
				this.accelY = 0;
				return true;
			}
		} else if (this.velY < 0)
		{
			if ((blockFlags & 0x01) != 0)
			{
				this.posY = chr.posY + (chrBox[3] << 8);
				this.velY = this.moveY = -this.velY;
				this.blockBottom = 10;
				return true;
			}
		} else {
			if ((preRelativePosY + this.sprite.box[3] == chrBox[1])) {
				this.blockTop = 10;
				return true;
			}
			else if ((preRelativePosY + this.sprite.box[1]) == chrBox[3]) {
				this.blockBottom = 10;
				return true;
			}
		}

		// blockFlags 4 puts the actor on chr's right when facing left, else on its left; 8 does
		// the reverse. A one-pixel gap is added, e.g. chr right edge 10 and own left edge -8 give
		// posX = chr.posX plus 18 pixels plus 1.
		if ((blockFlags & 0x04) != 0)
		{
			if(this.hasFlags(-2147483647)){
				this.blockRight = 10;
			}
			else{
				this.blockLeft = 10;
			}
			if(this.blockRight == 10){
				posX = chr.posX + ((chr.sprite.box[2] - this.sprite.box[0]) << 8);
				posX += 0x100;
			}else if(this.blockLeft == 10){

				posX = chr.posX + ((chr.sprite.box[0] - this.sprite.box[2]) << 8);
				posX -= 0x100;
			}

			return true;
		}
		else if ((blockFlags & 0x08) != 0) {
			if(!this.hasFlags(-2147483647)){
				this.blockRight = 10;
			}
			else{
				this.blockLeft = 10;
			}
			if(this.blockRight == 10){
				posX = chr.posX + ((chr.sprite.box[2] - this.sprite.box[0]) << 8);
				posX += 0x100;
			}else if(this.blockLeft == 10){

				posX = chr.posX + ((chr.sprite.box[0] - this.sprite.box[2]) << 8);
				posX -= 0x100;
			}
			return true;
		}
		return true;

	}

	/**
	 * Turns resolveBlock's contacts into tile flags, so standing on or bumping under linkedActor
	 * reads as ground or ceiling.
	 */
	public final void updateLinkBlock() {
		if ((linkedActor != null) && this.resolveBlock(linkedActor)) {
			if (this.blockBottom == 10) {
				this.hitCeiling = true;
			}
			if (this.blockTop == 10) {
				this.onGround = true;
			}
		}
	}

	/**
	 * Returns the actor for targetId, allocating it first when it has no slot; a new one gets an
	 * area built by GameUtil.unionRect from targetId's stored area and this actor's, saved in
	 * stats 10 to 13 and in GameData.actorSnapshot.
	 */
	public final PlayerState linkedArea(int targetId) {
		PlayerState tar;
		if ((GameData.actorIndex[targetId])<0) {
			tar = GameData.allocActor(targetId);
			loadStatsFrom(targetId, PlayerState.boxBuf);
			loadStatsFrom(this.actorId, peerBoxBuf);
			GameUtil.unionRect(PlayerState.boxBuf,
					peerBoxBuf);
			tar.setArea(PlayerState.boxBuf);
			GameData.actorSnapshot[tar.actorId] = GameData
					.snapshotBox(PlayerState.boxBuf);
		}
		return GameData.actors[GameData.actorIndex[targetId]];
	}

	/**
	 * Stores a four-value rectangle in stats 10 to 13, the slots loadStatsFrom reads.
	 */
	public final void setArea(short[] box) {
		this.setStat((short) 10, box[0]);
		this.setStat((short) 11, box[1]);
		this.setStat((short) 12, box[2]);
		this.setStat((short) 13, box[3]);
	}

	/**
	 * Shared per-tick logic that runs before an actor's own behavior and returns true only when it
	 * may act. Game state 2 and flag 0x20 stop it at once. Statuses and any queued hit are
	 * processed before the specialState countdown, and flags 0x1000000 and 0x2000000, the latter
	 * held by status 0, block acting.
	 */
	public boolean update() {
		if (GameData.gameState == 2)
			return false;
		// Outside game states 15 to 19, and while Shape has no locks or active effects, the actor
		// may leave the Shape registry.
		if ((GameData.gameState != 16) && (GameData.gameState != 19)
				&& (GameData.gameState != 15) && (GameData.gameState != 17)
				&& (GameData.gameState != 18) && (Shape.lockCount == 0)
				&& (Shape.activeEffects == 0))
			if (this.tryUnlink())
				return false;
		if (this.hasFlags(-2147483616))
			return false;
		this.updateStatus();
		this.applyPendingHit();

		// States 0, 4 and 5 have no timer; the others end when specialTimer reaches 0. State 1
		// blocks the tick unless actionId is 4, and state 2 costs 3 HP whenever the timer is a
		// multiple of 10.
		if ((this.specialState != 0) && (this.specialState != 4)
				&& (this.specialState != 5)) {
			this.specialTimer--;
			if (this.specialTimer <= 0) {
				this.specialState = 0;
				this.specialTimer = 0;
			}

			switch (this.specialState) {
			case 1:
				if (this.actionId != 4)
					return false;
				break;
			case 2:
				if (this.specialTimer % 10 == 0)
					this.changeHp(-3);
				break;
			default:
				break;
			}
		}
		if (this.isPaused()) {
			if (!this.activated)
				return false;
		}

		// Frame moves apply at frame starts unless BattleScene.lockedAction holds them.
		if (!this.hasFlags(1090519040) && !this.hasFlags(1107296256)) {
			if (!BattleScene.lockedAction) {
				if ((this.isFrameStart()) && (this.hasFrameMove())) {
					this.applyFrameMove();
				}
			}
			return true;
		}
		return false;
	}

	public final boolean isPaused() {
		return false ;
	}

	/**
	 * Hits the hero only at a frame start, when the part 2 box is non-empty and overlaps: the
	 * frame is held, and the hero gets flag 0x800000 and a queued hit for its next update.
	 */
	public final void attackIfFrameStart() {
		this.readBox(2, boxBuf);
		if ((boxBuf[0] != boxBuf[2]) &&
				(boxBuf[1] != boxBuf[3])) {
			if (!this.isFrameStart())
				return;
			if (this.canHit(GameData.hero)) {
				PlayerState hero = GameData.hero;
				this.applyFrameHold();
				hero.setFlagBits(1082130432);
				hero.prepareHit(this);
			}
		}
	}

	/**
	 * Same as attackIfFrameStart without the frame-start test, so a hit can be queued on every
	 * tick of overlap.
	 */
	public final void attackHero() {
		this.readBox(2, boxBuf);
		if ((boxBuf[0] != boxBuf[2]) &&
				(boxBuf[1] != boxBuf[3])) {
				if (this.canHit(GameData.hero)) {
					PlayerState hero = GameData.hero;
					this.applyFrameHold();

					hero.setFlagBits(1082130432);
					hero.prepareHit(this);
				}

		}
	}

	/**
	 * Draws nothing with flag 0x200000, during a BattleScene transition for classes without class
	 * flag 1 and behaviors other than 4 and 1000, for behavior 125 while CombatUnit.stageOpen is
	 * false, for behaviors 105, 120, 301 and 506 outside GameData.stageActive, for behavior 109
	 * while Mob.warpCount is not positive, or without a sprite. Otherwise draws the sprite,
	 * messages 48 pixels above it in screen coordinates, the bubble and the status effect.
	 */
	public void paint(Graphics graphics) {
		if (this.hasFlags(1075838976))
			return;
		if (BattleScene.inTransition && (ActorTypes.flags[this.classId] & 1) == 0
				&& ActorTypes.behaviorIds[this.classId] != 4 && ActorTypes.behaviorIds[this.classId] != 1000)
			return;
		if (ActorTypes.behaviorIds[this.classId] == 125 && !CombatUnit.stageOpen)
			return;
		if (ActorTypes.behaviorIds[this.classId] != 105 && ActorTypes.behaviorIds[this.classId] != 120
				&& ActorTypes.behaviorIds[this.classId] != 301 && ActorTypes.behaviorIds[this.classId] != 506
				|| GameData.stageActive) {
			if (ActorTypes.behaviorIds[this.classId] == 109 && Mob.warpCount <= 0)
				return;
			if (this.sprite == null)
				return;
			this.sprite.setPosition(this.posX >> 8, this.posY >> 8);
			this.sprite.draw(graphics, null);
			this.drawMessages(graphics, (this.posX >> 8) - Camera.cameraX, (this.posY >> 8) - Camera.cameraY - 48);
			this.drawBubble(graphics);
			this.drawStatusEffect(graphics);
			// Special states 1, 2, 3 and 6 draw the sprite of the actor in slot 1 (slot 2 for
			// state 6) over this one: 10 pixels above the origin, half the body height above, the
			// full height above, or half height plus 22.
			if (this.specialState != 0 && this.specialState != 4) {
				short[] box = new short[4];
				this.readBox(1, box);
				switch (this.specialState) {
				case 1:
					GameData.actors[GameData.actorIndex[1]].sprite.setPosition(this.posX >> 8, (this.posY >> 8) - 10);
					GameData.actors[GameData.actorIndex[1]].sprite.draw(graphics, null);
					break;
				case 2:
					GameData.actors[GameData.actorIndex[1]].sprite.setPosition(this.posX >> 8,
							(this.posY >> 8) - (box[3] - box[1]) / 2);
					GameData.actors[GameData.actorIndex[1]].sprite.draw(graphics, null);
					break;
				case 3:
					GameData.actors[GameData.actorIndex[1]].sprite.setPosition(this.posX >> 8,
							(this.posY >> 8) - box[3] + box[1]);
					GameData.actors[GameData.actorIndex[1]].sprite.draw(graphics, null);
					break;
				case 6:
					GameData.actors[GameData.actorIndex[2]].sprite.setPosition(this.posX >> 8,
							(this.posY >> 8) - (box[3] - box[1]) / 2 - 22);
					GameData.actors[GameData.actorIndex[2]].sprite.draw(graphics, null);
					break;
				default:
					break;
				}
			}
			// Boss health bar
			if (ActorTypes.behaviorIds[this.classId] == 527 && GameData.gameState == 4) {
				// Bar width scales 299 pixels by HP over max HP, e.g. 150 of 300 gives 149; with
				// CombatUnit.stackedBars each bar sits 10 pixels lower per barIndex, a path that
				// casts this to CombatUnit.
				int barWidth = 299 * this.stats[0] / this.stats[1];
				graphics.setColor(16777215);
				if (CombatUnit.stackedBars) {
					graphics.drawRect(10, 78 + ((CombatUnit) this).barIndex * 10, 300, 7);
					graphics.setColor(11474535);
					graphics.fillRect(11, 79 + ((CombatUnit) this).barIndex * 10, barWidth, 6);
					return;
				}
				graphics.drawRect(10, 78, 300, 7);
				graphics.setColor(11474535);
				graphics.fillRect(11, 79, barWidth, 6);
			}
			return;
		}
	}

	public static final byte[][] dosTables() {
		return new byte[][] { DosTable, new byte[0] };
	}

	/**
	 * Queues a message as {text, age "0", style}; without text the number is used, so a negative
	 * value becomes a "-N" string that drawMessages turns into floating damage digits.
	 */
	public final void addMessage(int value, String text, byte style) {
		if (text == null) {
			text = String.valueOf(value);
		}
		this.messages.addElement(new String[] { text, String.valueOf(0), String.valueOf(style) });
	}

	// Each message is {text, age, style}; messages starting with "-" are damage numbers.
	public final void drawMessages(Graphics graphics, int x, int y) {
		// Entries are strings parsed on each call. Damage entries spawn FloatingDigits (style 1
		// when style is non-zero) and are dropped at once, the index stepping back to stay on the
		// next entry. Others age one per call, rise 2 pixels per step up to 20, stack upward by
		// line height with the newest lowest, and are dropped at age 20.
		if (this.messages.size() == 0)
			return;
		for (int index = 0; index < this.messages.size(); index++) {
			String[] msg = (String[]) this.messages.elementAt(index);
			int line = this.messages.size() - index - 1;
			int age = Integer.parseInt(msg[1]);
			int style = Integer.parseInt(msg[2]);
			if (msg[0].startsWith("-")) {
				if (style == 0) {
					FloatingDigits.trySpawn(0, -Integer.parseInt(msg[0]), x, y, 0, 0);
				} else {
					FloatingDigits.trySpawn(0, -Integer.parseInt(msg[0]), x, y, 1, 0);
				}
				this.messages.removeElementAt(index--);
			} else {
				age++;
				// Messages with certain fixed prefixes or suffixes are drawn at screen points
				// (160, 40) or (160, 120) instead of above the actor.
				if (!msg[0].startsWith("\u4f7f\u7528\u4e86") && !msg[0].startsWith("\u5df2\u5b8c\u6210")) {
					if (msg[0].endsWith("\u6ee1\u72b6\u6001\uff01") || msg[0].startsWith("\u5582\u517b\u5ba0\u7269")) {
						x = 160;
						y = 40;
					}
				} else {
					x = 160;
					y = 120;
				}
				if (age > 0) {
					GameUtil.drawOutlinedText(graphics, msg[0], x,
							y - 0 - (age * 2 > 20 ? 20 : age * 2) - line * Tables.lineHeight, 33, 16764672,
							9262607);
				}
				// The entry is removed and reinserted at the same index with its new age, or left
				// out once it reaches 20.
				this.messages.removeElementAt(index);
				if (age < 20) {
					msg[1] = String.valueOf(age);
					msg[2] = String.valueOf(style);
					this.messages.insertElementAt(msg, index);
				} else {
					index--;
				}
			}
		}
	}

	/**
	 * Clamps stat 0 into 0 to stat 1 and stat 2 into 0 to stat 3, and for the hero the same pairs
	 * in heroStats.
	 */
	public final void clampStats() {
		if (this.stats[2] < 0)
			this.stats[2] = 0;
		else if (this.stats[2] > this.stats[3])
			this.stats[2] = this.stats[3];
		if (this.stats[0] < 0)
			this.stats[0] = 0;
		else if (this.stats[0] > this.stats[1])
			this.stats[0] = this.stats[1];
		if (this == GameData.hero) {
			if (GameData.hero.heroStats[0] <= 0)
				GameData.hero.heroStats[0] = 0;
			else if (GameData.hero.heroStats[0] > GameData.hero.heroStats[1])
				GameData.hero.heroStats[0] = GameData.hero.heroStats[1];
			if (GameData.hero.heroStats[2] <= 0) {
				GameData.hero.heroStats[2] = 0;
				return;
			}
			if (GameData.hero.heroStats[2] > GameData.hero.heroStats[3])
				GameData.hero.heroStats[2] = GameData.hero.heroStats[3];
		}
	}

	/**
	 * Shows a bubble only when type changes, so repeating the same type does not restart it.
	 */
	public final void setBubble(int type) {
		if (this.bubbleType != type) {
			this.bubbleType = type;
			this.showBubble(0);
		}
	}

	/**
	 * Builds the bubble sprite for kinds 0 to 3 from a shared animation, 20 pixels above the body
	 * top and centered on the body box. An existing bubble is kept, so a new type shows only after
	 * drawBubble clears the old one.
	 */
	public final void showBubble(int kind) {
		if (this.bubbleType != -1) {
			short anim = -1;
			switch (kind) {
			case 0:
				anim = ActorTypes.bubbleAnim0;
				break;
			case 1:
				anim = ActorTypes.bubbleAnim1;
				break;
			case 2:
				anim = ActorTypes.bubbleAnim2;
				break;
			case 3:
				anim = ActorTypes.bubbleAnim3;
				break;
			case 5:
				anim = -1;
				break;
			default:
				break;
			}
			if (anim < 0 || anim > Assets.animations.length) {
				System.out.println(">>\u516c\u5171\u52a8\u753b\u7ed8\u5236(): Public AnimationID=" + anim
						+ ", \u8bf7\u68c0\u6d4b\u516c\u5171\u52a8\u753b\u7684\u8bbe\u7f6e\u662f\u5426\u6b63\u786e\uff01\uff01\uff01\uff01\uff01");
			}
			if (this.bubbleSprite == null) {
				int bubbleX = (this.posX >> 8) + (this.sprite.box[0] + this.sprite.box[2]) / 2;
				int bubbleY = (this.posY >> 8) + this.sprite.box[1] - 20;
				this.bubbleSprite = new Menu(Assets.animations[anim], bubbleX, bubbleY, this.bubbleType);
			}
		}
	}

	/**
	 * When drawSprite returns true the bubble ends and bubbleType returns to -1, letting setBubble
	 * show the next one.
	 */
	public final void drawBubble(Graphics graphics) {
		if (this.bubbleSprite == null)
			return;
		if (GameData.drawSprite(graphics, this.bubbleSprite)) {
			this.bubbleSprite = null;
			this.bubbleType = -1;
		}
	}

	/**
	 * Knockback distances are used up by the absolute velocity each tick; an axis with zero
	 * velocity ends at once. When both reach zero knockback ends and Shape.activeEffects drops by
	 * one; while active the camera follows Camera.target, or the hero, and the actor moves.
	 * Example: knockbackX 2560 with velX -768 leaves 1792, 1024, 256, then 0 on the fourth tick.
	 */
	public final void updateKnockback() {

		if (velX == 0)
			this.knockbackX = 0;
		else
			this.knockbackX -= Math.abs(velX);
		if (this.knockbackX <= 0)
			this.knockbackX = 0;

		if (velY == 0)
			this.knockbackY = 0;
		else
			this.knockbackY -= Math.abs(velY);
		if (this.knockbackY <= 0)
			this.knockbackY = 0;

		if ((this.knockbackX <= 0) && (this.knockbackY <= 0)) {
			this.knockback = false;
			Shape.activeEffects--;
		}

		if (!this.knockback)
			return;
		if (Camera.target != null)
			Camera.target.updateCamera();
		else
			GameData.hero.updateCamera();

		this.move();
	}

	/**
	 * After deathDelay ticks the finishAction animation plays once (deathDelay -1 marks it
	 * played), then the sprite advances. stunFrames drops by one each time sprite flag 4 is
	 * raised, the flag being cleared to continue. At zero dying ends, Shape.lockCount drops by
	 * one, and the actor plays respawnAction or rests on the last frame of its animation.
	 */
	public final void updateDying() {
		if (!this.dying)
			return;

		if (this.deathDelay > 0) {
			this.deathDelay--;
			return;
		} else if ((this.finishAction > 0) && (this.deathDelay == 0)) {
			this.deathDelay = -1;
			this.sprite.clearFlag(15);
			this.playAnimation(this.finishAction);
		}

		this.stepAnimation();

		if (this.stunFrames > 0) {
			if (this.sprite.isFlagSet(4)) {
				this.stunFrames--;
				if (this.stunFrames > 0) {
					this.sprite.clearFlag(4);
				}
			}
		}

		if (this.stunFrames == 0) {
			this.dying = false;
			Shape.lockCount--;
			if (this.respawnFlag)
				this.playAnimation(this.respawnAction);
			else {
				int animFrameRange = this.sprite.frameCount(this.animIndex) - 1;
				this.sprite.setFrame(this.animIndex, animFrameRange, 1);
			}
		}
		if (Camera.target != null)
			Camera.target.updateCamera();
		else
			GameData.hero.updateCamera();
	}

	/**
	 * Returns 1 for actors inside the slow-motion scope and 3 otherwise: scope 1 covers all
	 * actors, scope 2 all classes but 0, scope 0 only class 0; outside the scope
	 * ScreenEffects.slowMotion still gives 1. E.g. scope 2, class 0, no slow motion gives 3.
	 */
	public final int getFrameScale() {
		if (ScreenEffects.slowScope == 1)
			return 1;
		else if (ScreenEffects.slowScope == 2) {
			if (this.classId != 0)
				return 1;
		} else if (ScreenEffects.slowScope == 0) {
			if (this.classId == 0)
				return 1;
		}
		if (ScreenEffects.slowMotion)
			return 1;
		return 3;
	}

	/**
	 * Copies the active actor sourceId to fixed-point x, y, facing left when faceLeft; the
	 * reserved slot is reused when sourceId is reservedLinkId. The copy takes class and animIndex
	 * from the source, gets spawnIndex -1 so tryUnlink leaves it, is reset and reads the source's
	 * stats through linkedId; flags 0x8 and 0x4 are set. Returns null when no actor is free, or,
	 * after destroying the claimed one, when the source is inactive.
	 */
	public static final PlayerState spawnLinked(int sourceId
			, int x, int y, boolean faceLeft) {
		GameData.prepareLink(sourceId);
		PlayerState pActor;
		if (reservedLinkId != -1 && sourceId == reservedLinkId)
			pActor = GameData.acquireActor(reservedLinkId, true);
		else
			pActor = GameData.acquireActor(-1, true);
		if (pActor == null) {
			System.out.println("****创建对象为null******");
			return null;
		}
		if ((GameData.actorIndex[sourceId]) != -1) {
			PlayerState source = GameData.actors[GameData.actorIndex[sourceId]];
			pActor.posX = x;
			pActor.posY = y;
			pActor.classId = source.classId;
			pActor.animIndex = source.animIndex;
			pActor.spawnIndex = -1;

			pActor.animId = pActor.classId < 0 ? -1
					: ActorTypes.classAnimIds[pActor.classId];
			pActor.setFacing(faceLeft ? -1 : 1);
			pActor.reset();
			pActor.linkedId = sourceId;
			if (pActor.animIndex != -1)
				pActor.playAnimation(pActor.animIndex);
			pActor.setFlagBits(-2147483640);
			pActor.setFlagBits(-2147483644);
			return pActor;
		}
		System.out.println("******关联对象的LinkID为null 或者 未被激活*******");
		pActor.destroy(false);
		return null;
	}

	/**
	 * Applies hp damage and returns whether the hit counted. Cooldown, a dead target or
	 * invulnerable refuse it; BattleScene.lockedAction forces non-hero damage to 1 and lowHealth
	 * triples it. In specialState 4 only attackState 2 with petIndex 1 counts, raising flag
	 * 0x100000 without damage. Otherwise changeHp takes the damage and flag 0x100000 is raised.
	 */
	public boolean hit(int hp) {
		if (this.hitCooldown > 0)
			return false;
		if ((this != GameData.hero) && (this.stats[0] <= 0))
			return false;
		if ((this == GameData.hero) && (GameData.hero.heroStats[0] <= 0))
			return false;
		if (BattleScene.lockedAction && (this != GameData.hero))
			hp = 1;
		if ((this != GameData.hero) && (BattleScene.lowHealth))
			hp *= 3;
		if (this.specialState == 4) {

			if (BattleScene.attackState == 2
					&& BattleScene.petIndex == 1) {
				this.setFlagBits(1074790400);

				return true;
			} else
				return false;
		}
		if (this.invulnerable == true)
			return false;
		changeHp(-hp);
		// The damage is rescaled with the hero's stat 5 as changeHp does; for the hero a result
		// within 5 percent of max HP sets the static critFired, which makes applyPendingHit skip
		// the hit animation. Example: 20 damage with stat 5 at 30 gives -23, within 50 for max HP
		// 1000.
		int judge = -hp;
		judge *= 230;
		judge /= 100;
		judge *= 15;
		judge /= GameData.hero.heroStats[5];
		if (judge >= 0)
			judge = -1;
		if ((this == GameData.hero) && (-judge <= (GameData.hero.heroStats[1]*5/100))){
			critFired = true;
			this.setFlagBits(1074790400);
			return true;
		}
		this.setFlagBits(1074790400);

		return true;
	}

	/**
	 * Changes HP by hp, returning false only when damage is refused because the actor is dead or
	 * in cooldown. Damage is reduced by defence, shown as a message, subtracted (or HP set to 0
	 * under oneHitKill), partly drained back to the hero and clamped; healing adds with a message
	 * and clamps; 0 changes nothing.
	 */
	public final boolean changeHp(int hp) {

		if (hp < 0) {
			if (this == GameData.hero) {
				if ((GameData.hero.heroStats[0] <= 0)||(this.hitCooldown > 0))
					return false;
			}
			else if ((this.stats[0] <= 0)||(this.hitCooldown > 0))
				return false;

			// With a positive stat 5, damage becomes hp * 230 / 100 * 15 / defence, heroStats[5]
			// being the defence for the hero, and at least 1; e.g. -40 with defence 50 gives -92,
			// -1380, then -27.
			if ((this.stats[5] > 0))
			{
				if (this == GameData.hero) {
					hp = hp * 230 / 100 * 15
							/ GameData.hero.heroStats[5];
				} else {
					hp = hp * 230 / 100 * 15
							/ this.stats[5];
				}
				if (hp >= 0)
					hp = -1;
			}

			// A critical shows the number in style 1 and critFlag is consumed here; a zero result
			// adds no message.
			if (critFlag){
				addMessage(hp, null, (byte) 1);
			}else{
				if(hp != 0){
					addMessage(hp, null, (byte) 0);
				}
			}
			critFlag = false;

			if (BattleScene.oneHitKill) {
				this.stats[0] = 0;
				if (this == GameData.hero) {
					GameData.hero.heroStats[0] = 0;
				}
			} else {

				this.stats[0] += hp;
				if (this == GameData.hero) {
					GameData.hero.heroStats[0] += hp;

				} else {
					// Damage to a non-hero heals the hero by heroStats[8] percent of it, at least
					// 1 when that percent is positive; e.g. 27 damage at 10 percent gives 2. Both
					// the stat 0 and stat 2 pools grow and are clamped.
					int valDrain = GameData.hero.heroStats[8];

					int drain = (-hp * valDrain / 100);
					if((valDrain > 0)&&(drain == 0))
					{
						drain = 1;
					}
					if(drain > 0)
					{
					GameData.hero.stats[0] += drain;
					GameData.hero.heroStats[0] += drain;
					GameData.hero.stats[2] += drain;
					GameData.hero.heroStats[2] += drain;
					GameData.hero.clampStats();

				}
				}
			}
			// At zero HP statuses and specialState are cleared and flag 0x100000 is raised.
			if(this.stats[0] <=0)
			{
				this.clearAllStatus();
				this.specialState = 0;
				this.setFlagBits(1074790400);
			}
			clampHp();

			return true;
		} else if (hp > 0)
		{
			addMessage(hp, "生命+" + hp, (byte) 1);
			this.stats[0] += hp;
			if (this == GameData.hero) {
				GameData.hero.heroStats[0] += hp;
			}
			clampHp();

			return true;
		}
		return true;
	}

	/**
	 * Clamps stat 0 into 0 to stat 1, and for the hero heroStats[0] into 0 to heroStats[1].
	 */
	public final void clampHp() {
		if (this.stats[0] < 0)
			this.stats[0] = 0;
		else if (this.stats[0] > this.stats[1])
			this.stats[0] = this.stats[1];
		if (this == GameData.hero) {
			if (GameData.hero.heroStats[0] <= 0)
				GameData.hero.heroStats[0] = 0;
			else if (GameData.hero.heroStats[0] > GameData.hero.heroStats[1])
				GameData.hero.heroStats[0] = GameData.hero.heroStats[1];
		}
	}

	/**
	 * Credits experience to the hero's stat 35 whichever actor this is called on, raised by
	 * equipment stat 11 as a percent, e.g. 50 with 20 gives 60. Nothing is added while tickCounter
	 * is 2 or less, or when this actor's level, stat 19, is 99 or more.
	 */
	public final void addExp(int exps) {
		if (this.stats[19] >= 99)
			return;
		int gain = exps * (Inventory.equipStats[11] + 100) / 100;

		if (GameData.tickCounter <= 2) {
			GameData.hero.heroStats[35] += 0;
			GameData.hero.stats[35] += 0;
		} else {
			GameData.hero.heroStats[35] += gain;
			GameData.hero.stats[35] += gain;
		}

	}

	/**
	 * True when the hero is below level 99 and its positive experience, stat 35, has reached the
	 * threshold in stat 11.
	 */
	public final boolean canLevelUp() {
		if (GameData.hero.heroStats[19] >= 99)
			return false;
		if ((GameData.hero.heroStats[35] >= GameData.hero.heroStats[11])
				&& (GameData.hero.heroStats[35] > 0))
			return true;
		else
			return false;
	}

	/**
	 * Moves the actor to level by adding the difference between the level tables of level and the
	 * current level: max pools 1 and 3 grow and current pools 0 and 2 are refilled to them, and
	 * stats 4 and 5 grow. The threshold in stat 11 is (L + 2)^2 * 3 with L the level before this
	 * call, e.g. 108 for L 4; experience resets, and the hero's level is capped at 99 with a
	 * message.
	 */
	public final void setLevel(int level) {

		short[] newStats = levelStats(level);
		short[] oldStats = levelStats(this.stats[19]);
		this.stats[0] = this.stats[1] += (newStats[0] - oldStats[0]);
		this.stats[2] = this.stats[3] += (newStats[2] - oldStats[2]);

		this.stats[4] += (newStats[4] - oldStats[4]);
		this.stats[5] += (newStats[5] - oldStats[5]);
		this.stats[11] = (short) ((this.stats[19] + 2) * (this.stats[19] + 2) * 3);
		this.stats[35] = 0;

		this.stats[19] = (short) level;
		if (this == GameData.hero) {
			if (this.stats[19] >= 99) {
				this.stats[19] = 99;
				addMessage(0, "已升至最高等级", (byte) 0);
			} else {
				addMessage(0, "升级", (byte) 0);
			}
		}
		new StringBuffer().append(this.stats[19]).append("").toString();
	}

	/**
	 * Computes 12 values from row ItemTable.levelTable[stats[37]], each A^3*n/100 + B^2*n/100 +
	 * C*n/100 + D/100 with n = level - 1 and integer division per term; e.g. A 0, B 10, C 100, D
	 * 500 at level 5 give 0 + 4 + 4 + 5 = 13. Levels below 1 or a negative row give zeros; results
	 * over 32767 are logged, then truncated by the cast.
	 */
	public final short[] levelStats(int level) {
		short[] values = new short[12];
		level-=1;
		if ((level < 0)||(this.stats[37] < 0))
			return values;

		for (int i = 0; i < values.length; i++) {
			short A = ItemTable.levelTable[this.stats[37]][i][0];
			short B = ItemTable.levelTable[this.stats[37]][i][1];
			short C = ItemTable.levelTable[this.stats[37]][i][2];
			short D = ItemTable.levelTable[this.stats[37]][i][3];
			int result = A * A * A * level / 100 + B * B * level / 100 + C
					* level / 100 + D / 100;
			if(result>32767)
			{
				System.out.println( "属性值大于short型范围，roleId = "+this.stats[37]+" ,propertyId = "+i+" , level = "+level );
			}
			values[i] = (short)result;
		}
		return values;
	}

	/**
	 * True when the pixel position lies outside Camera.bounds widened by marginX and marginY on
	 * each side.
	 */
	public final boolean isOffScreen(int marginX, int marginY) {
		int x = posX >> 8, y = posY >> 8;
		if ((x < (Camera.bounds[0] - marginX))
				|| (x > (Camera.bounds[2] + marginX))
				|| (y < (Camera.bounds[1] - marginY))
				|| (y > (Camera.bounds[3] + marginY)))
			return true;
		else
			return false;
	}

	/**
	 * A dead actor loses all statuses. Status 0 ends when its timer runs out. Status 1 at expiry
	 * switches its effect sprite from action 12 to 13 and ends only once the sprite raises flag 4;
	 * while active it deals statusDamage whenever the timer is a multiple of 60, e.g. from 180 at
	 * 120, 60 and 0.
	 */
	public final void updateStatus() {
		if (this.stats[0] <= 0) {
			this.clearAllStatus();
			return;
		}
		for (byte b = 0; b < this.statusEffects.length; b++) {
			if (this.statusEffects[b]) {
				if (--this.statusTimers[b] <= 0) {
					if (b == 1) {
						if (this.effectSprite.action == 12) {
							this.effectSprite.play(13);
						} else if (this.effectSprite.isFlagSet(4)) {
							this.clearStatus(b);
						}
					} else {
						this.clearStatus(b);
					}
				}
				if (!this.statusEffects[b]) {
					continue;
				}
				switch (b) {
				case 1:
					// Damage over time every 60 ticks
					if (this.statusTimers[b] % 60 != 0) {
						break;
					}
					this.changeHp(-this.statusDamage[b]);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Draws the shared effect sprite for the highest active status only: status 1 10 pixels above
	 * the body's middle, status 0 10 pixels above its top.
	 */
	public final void drawStatusEffect(Graphics graphics) {
		if (this.effectSprite == null)
			return;
		for (byte b = 1; b >= 0; b--) {
			if (this.statusEffects[b]) {
				if (this.effectSprite != null) {
					this.effectSprite.x = this.posX >> 8;
					this.readBox(1, boxBuf);
					if (b == 1) {
						this.effectSprite.y = ((boxBuf[1] + boxBuf[3]) >> 1) - 10;
					} else {
						this.effectSprite.y = boxBuf[1] - 10;
					}
					this.effectSprite.draw(graphics, null);
				}
				return;
			}
		}
	}

	/**
	 * Ends one status and zeroes its timer and damage; ending status 0 also clears flag 0x2000000,
	 * which blocks update, zeroes the pushes and returns to action 0.
	 */
	public final void clearStatus(int index) {
		if (!this.statusEffects[index])
			return;
		switch (index) {
		case 0:
			this.clearFlagBits(1107296256);
			this.pushY = 0;
			this.pushX = 0;
			this.setAction(0);
			break;
		default:
			break;
		}
		this.statusEffects[index] = false;
		this.statusTimers[index] = 0;
		this.statusDamage[index] = 0;
	}

	public final void clearAllStatus() {
		for (int i = 0; i < 2; i++) {
			if (this.statusEffects[i])
				this.clearStatus(i);
		}
	}

	/**
	 * Animation sprite; null for actors without an animation, and rebuilt by reset after detach
	 * disposes it.
	 */
	public Menu sprite;
	/**
	 * Slot index set by create; negative means free.
	 */
	public int state;
	/**
	 * Row in the shared stat table; negative for actors without one, such as spawnLinked copies.
	 */
	public int actorId;
	public int classId;
	/**
	 * Spawn index from stat 5; -1 keeps tryUnlink from unregistering the actor.
	 */
	public int spawnIndex;
	/**
	 * Actor whose stat row readStat uses when actorId is negative.
	 */
	public int linkedId = -1;
	// Positions, velocities and accelerations are fixed point with 8 fraction bits.
	public int posX;
	public int posY;
	public int prevPosX;
	public int prevPosY;
	public int velX;
	public int velY;
	public int accelX;
	public int accelY;
	public int cachedAnim;
	public int actionId;
	public int animId;
	public int animIndex;
	/**
	 * Ticks during which hit and changeHp refuse damage, counted down by tickInvincible.
	 */
	public int hitCooldown;
	public boolean moved;
	public int spareIndex = -1;
	/**
	 * Scratch rectangles shared by every actor; each box query overwrites them.
	 */
	public static short[] boxBuf = new short[4];
	public static short[] peerBoxBuf = new short[4];
	public int flagBits;
	public int actionTimer;
	public boolean knockback;
	/**
	 * Remaining knockback distance per axis in fixed point, used up by updateKnockback.
	 */
	public int knockbackX;
	public int knockbackY;
	public boolean dying;
	public int respawnAction;
	public int finishAction;
	public int deathDelay;
	public int stunFrames;
	public boolean respawnFlag;
	public boolean grounded;
	public boolean pendingFlag = false;
	public boolean holdFlag = false;
	public byte modeByte = 0;
	public byte subModeByte = 0;
	/**
	 * Timed state handled in update and paint: 1 freezes unless action 4, 2 drains HP, 4 limits
	 * which hits count; 0, 4 and 5 have no timer.
	 */
	public int specialState = 0;
	public int specialTimer = 0;
	public boolean enabled = true;
	public boolean invulnerable = false;
	/**
	 * Per-instance stats, by use: 0 and 1 HP and max, 2 and 3 a second pool and max, 4 damage
	 * dealt, 5 defence divisor, 11 experience threshold, 19 level, 25 and 26 current and previous
	 * action, 35 experience, 37 level-table row.
	 */
	public short[] stats = new short[40];
	public int[] counters = new int[23];
	public boolean activated;
	public int lastAction;
	/**
	 * Script row in scriptTable[sceneKind]; -1 when none.
	 */
	public int frameTarget;
	/**
	 * Cursor into that row's 9-byte entries, kept between advanceFrame calls.
	 */
	public int scriptIndex = 0;
	public byte[][] dataTable;
	public byte[][] extraTable;
	public short baseValue;
	public short extraValue = 0;
	public byte[] byteData;
	public boolean linkLocked;
	/**
	 * Camera mode shared by all actors; updateCamera resets it when no lock bit is set.
	 */
	public static int cameraFlags;
	public int defaultCameraFlags;
	public static int cameraFixedX;
	public static int cameraFixedY;
	public int cameraY;
	/**
	 * Displacement planned for the next applyMotion, cleared after each commit.
	 */
	public int moveX;
	public int moveY;
	public short[] sweepFromBox;
	/**
	 * One-shot clip rectangle for sweepTiles; ±32767 when unset.
	 */
	public short[] limitBox;
	public boolean hasLimitBox;
	/**
	 * Collision switches read by move and resolveCollision: 0x1000000 tile collision, 1 ground
	 * probe, 8 stop without ground, 0x10 direction-keeping clips, 0x20 frozen motion.
	 */
	public int collisionFlags;
	public int pushX;
	public int pushY;
	public boolean floatUp;
	/**
	 * Sweep outcome: 4 horizontal hit, 8 vertical hit or ground snap, 1 and 2 the ground probe,
	 * 0x40, 0x80 and 0x100 slope details.
	 */
	public int collisionResult;
	private int[] sweepToEdges;
	private int[] sweepFromEdges;
	private short[] sweepToBox;
	public boolean inHazard;
	public boolean hitWall;
	public boolean hitCeiling;
	public boolean onGround;
	public boolean onEdge;
	public int edgeDir;
	/**
	 * Masks tested against 1 << type: 131072 selects type 17, 101504 types 7, 10, 11, 15 and 16,
	 * and 101376 types 10, 11, 15 and 16.
	 */
	public static int platformTileMask = 131072;
	public static int groundTileMask = 101504;
	public static int wallTileMask = 101376;
	/**
	 * Per side, the cell offset and pixel bias that put a clipped edge just outside a blocking
	 * cell: sides 0 and 1 go to the next cell's first pixel, sides 2 and 3 to one pixel before the
	 * cell.
	 */
	private static final short[] tileEdgeAdd = { 1, 1, 0, 0 };
	private static final short[] tileEdgeBias = { 0, 0, -1, -1 };
	/**
	 * Hit queued by prepareHit: animation, two zeros, damage and attacker facing.
	 */
	public int[] pendingHit;
	public boolean critFlag;
	public int hitDir;
	/**
	 * Contact markers from resolveBlock: 10 for a touched side, -1 otherwise.
	 */
	public byte blockRight;
	public byte blockBottom;
	public byte blockLeft;
	public byte blockTop;
	/**
	 * Sides resolveBlock may snap on: 1 rising into, 2 landing on, 4 and 8 sideways.
	 */
	public int blockFlags;
	/**
	 * Actor this one stands on or is blocked by; detach clears it on every actor pointing at a
	 * removed one.
	 */
	public PlayerState linkedActor;
	/**
	 * Queued messages as {text, age, style} string arrays.
	 */
	public Vector messages;
	public int bubbleType;
	public Menu bubbleSprite;
	/**
	 * Slot id that spawnLinked reuses when copying that same source; -1 for none.
	 */
	public static int reservedLinkId = -1;
	/**
	 * Set by hit for small hero hits; suppresses the hit animation in applyPendingHit.
	 */
	public static boolean critFired = false;
	public static boolean invincible;
	/**
	 * Active flag, remaining ticks and per-pulse damage for statuses 0 and 1.
	 */
	public boolean[] statusEffects;
	public int[] statusTimers;
	public int[] statusDamage;
	/**
	 * Shared sprite for whichever status is shown.
	 */
	public Menu effectSprite;
	public static byte presetCount = 5;
}
