/*
 * Mob runs the per-tick behavior of actors other than the hero. update calls the base
 * PlayerState.update and, if that passes, uses ActorTypes.behaviorIds[classId] to choose one state
 * method. Most state methods follow one pattern: while hasFlags(0x40080000) is true they read
 * their parameters with readStat into fields or the inherited counters array and clear those bits,
 * and later ticks drive an action and animation machine through setAction, playAnimation and
 * sprite flag 4. Actors signal each other with flag bits 1074790400, which stateFall and
 * stateThorns set and switches, levers, traps and containers consume. Static fields carry lever
 * slots, the warp menu, shop purchases, opened doors and the camera zone between actors, and paint
 * draws the warp menu for behavior 109.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The class is final, so no subclass can change how update picks a behavior. The instance fields
 * hold the parameters that the various behaviors load on their setup tick.
 */
public final class Mob extends PlayerState {
    /**
     * Damage dealt to the hero when it touches a thorns actor, loaded from stat 16399 on the setup
     * tick.
     */
    private int contactDamage = 0;
    /**
     * Link id of the actor that a switch animates along with itself. It is resolved through
     * linkedArea and cast to Mob, so the linked actor must be a Mob.
     */
    private int partnerId = 0;
    /**
     * Link id of the actor a lever drives. Each trigger resolves it again and stores the result in
     * a free slot.
     */
    private int targetId = 0;
    /**
     * The three slot arrays below are sized from this value. Static initializers run in textual
     * order, so it must stay declared above them.
     */
    private static int slotCount = 5;
    /**
     * Shared by every lever. A slot counts as free while its timer is 0, and a trigger stores stat
     * 16403 times 1000 into it. Any lever's setup zeroes all of them.
     */
    public static int[] slotTimers = new int[slotCount];
    /**
     * Becomes true at the end of a lever's animation 2 when any slotted mob has finished its own
     * animation 2 and still has a positive timer. It is cleared again whenever a lever is
     * triggered.
     */
    public static boolean hasSlotReady = false;
    /**
     * Cleared on every lever trigger. When it is true at the end of a lever's animation 2, slots
     * whose timer is 0 are released and their mobs are reset to animation 0.
     */
    public static boolean clearPending = false;
    /**
     * Mob held by each slot, at the same index as its timer. A lever stores the entry when it
     * fills a slot and sets it back to null when it releases the slot.
     */
    public static Mob[] slotMobs = new Mob[slotCount];
    private int frameCounter = 0;
    /**
     * Rows of velX, velY pairs in 1/256 pixel per tick. fanKind picks the row and bulletIndex the
     * pair, so bulletIndex must stay below 3, 4 or 5 for rows 0, 1 and 2. For example, row 0 with
     * index 2 gives 0 and 2560, which moves 10 pixels per tick along Y only.
     */
    private static int[][] fanVelocities = { new int[] {-1280, 2048, 0, 2560, 1280, 2048}
                , new int[] {-1792, 1792, -662, 2472, 662, 2472, 1792, 1792}
                , new int[] {-2048, 1280, -1280, 2048, 0, 2560, 1280, 2048, 2048, 1280}};
    /**
     * Set from outside this file before a rush actor's first tick. stateRush reads its velocity
     * from fanVelocities with these two indexes on every tick.
     */
    public int fanKind, bulletIndex;
    /**
     * Per-tick diagonal step in 1/256 pixel units. For example, a roll of 15 becomes 3840, which
     * moves 15 pixels on each axis per tick.
     */
    private int swayAmount = 0;
    /**
     * Reused by several behaviors: stateFall and the pickups count ticks in it, and the platforms
     * add getFrameScale() to it each tick.
     */
    private int actionTimer = 0;
    /**
     * Counts the ticks a bouncer has spent at its turning point. It goes back to 0 when the
     * bouncer starts moving again.
     */
    private int bounceCount = 0;
    /**
     * Experience granted by stateDrop on pickup, except when animId is 19, where a soul is added
     * instead.
     */
    public int dropValue = 0;
    /**
     * Latches to true on the first tick the hero overlaps a trigger actor. After that the actor
     * keeps moving until it is destroyed.
     */
    private boolean triggered;
    /**
     * Number of consecutive ticks the hero has been linked to a spring. It is reset on any tick
     * the hero is not linked to it.
     */
    private int holdCounter = 0;
    /**
     * Indexed by a shop stand's animIndex, so stands must use animations 0 to 3. An entry of 1
     * makes every stand showing that animation destroy itself.
     */
    public static int[] bought = {0, 0, 0, 0};

    /**
     * Classes with class flag 8 get their collision reset and flag bits 0x1000001 added before the
     * base reset runs.
     */
    public final void reset() {
        if(hasClassFlag(8))
        { resetCollision();
          collisionFlags |= 0x1000001; }

        super.reset();
    }

    /**
     * When the base update returns false, this method returns false without running any behavior.
     * Otherwise the class's behavior id chooses one state method, ids not listed get nothing
     * beyond the base update, and the method returns true.
     */
    public final boolean update() {
        if(!super.update())
        return false;
        short state = ActorTypes.behaviorIds[classId];
        switch(state){
        default:
            break;

        case 2: // cut-scene director: starts its scene once, when the hero enters its area
            // The target is only acquired when GameData.sceneKind is negative and this actor's
            // flag 2 is clear, in addition to the hero overlapping its box.
            if(GameData.sceneKind < 0 && !hasFlags(2) && overlapsActorBox(GameData.hero))
                tryAcquireTarget();
            break;

        case 3:
            stateZoneWatch();
            break;

        case 4:
            stateFall();
            break;

        case 7:
            stateItemDrop();
            break;

        case 8:
            stateCoin();
            break;
        case 9:
            stateSpawnItem();
            break;
		case 107:
			stateKeyDoor();
			break;
        case 108:
            stateTimed();
            break;
       case 109:
            stateMenu();
            break;
		case 121:
            stateSway();
            break;

        case 126:
            stateRush();
            break;

        case 202:
            stateFallingTrap();
            break;

        case 204:
            stateTrigger();
            break;

        case 211:
            stateDrop();
            break;

        case 213:
            stateRisingPlatform();
            break;

        case 214:
            stateMovingPlatform();
            break;

        case 300:
            stateShopStand();
            break;

        case 444:
            stateProximityProp();
            break;

        case 500:
            stateBounce();
            break;

        case 501:
            stateElevator();
            break;

        case 503:
            stateLever();
            break;

        case 504:
            stateStandby();
            break;

        case 505:
            stateSpring();
            break;
		case 508:
			stateSwitch();
			break;
        case 509:
				stateThorns();
			 break;
        case 515:
			 stateRestingSpring();
			 break;

        case 526:
            stateGate();
            break;

        case 1000:
            stateEffectTemplate();
            break;
        }
        return true;
    }

    /**
     * Setup puts the gate at action 0 with animation 0. Only action 1 advances here: once sprite
     * flag 4 is set, it switches to action 2 with animation 2. Actions 0 and 2 do nothing in this
     * method.
     */
    public final void stateGate() {
        if(hasFlags(0x40080000))
        { setAction(0);
          playAnimation(0);
          clearFlagBits(0x40080000); return; }
        switch(actionId) {
        case 0:
            break;
        case 1:
            if(sprite.isFlagSet(4))
            { setAction(2);
              playAnimation(2); }
            break;
        }
    }

    /**
     * Runs a four-step cycle. Action 20 waits for the hero's box 1 to enter an area 40 pixels wide
     * and 20 pixels tall, ending at the actor's Y. Action 21 then plays animation 1 until sprite
     * flag 4 is set. Action 22 holds animation 2 while the hero stays in the area, and action 23
     * plays animation 3 before the cycle returns to 20.
     */
    public final void stateProximityProp() {
        if(hasFlags(0x40080000))
        { setAction(20);
          playAnimation(0);
          clearFlagBits(0x40080000); return; }
        switch(actionId) {
        case 20:
            // The area is rebuilt in pixels on every tick, as left, top, right and bottom. For
            // example, posX of 100 << 8 and posY of 50 << 8 give the rectangle 80, 30, 120, 50.
            GameData.hero.readBox(1, peerBoxBuf);
            // Hero inside the area around and above this actor
            if(GameUtil.rectIntersects(new short[] {
                    (short)((posX >> 8) - 20)
                    , (short)((posY >> 8) - 20)
                    , (short)((posX >> 8) + 20)
                    , (short)(posY >> 8)
                }, peerBoxBuf)){
                setAction(21);
                playAnimation(1);
            }
            break;
        case 21:
            if(sprite.isFlagSet(4))
            { setAction(22);
              playAnimation(2);}
            break;
        case 22:
            GameData.hero.readBox(1, peerBoxBuf);
            if(!GameUtil.rectIntersects(new short[] {
                (short)((posX >> 8) - 20)
                , (short)((posY >> 8) - 20)
                , (short)((posX >> 8) + 20)
                , (short)(posY >> 8)
            }, peerBoxBuf))
            { setAction(23);
              playAnimation(3); }
            break;
        case 23:
            if(sprite.isFlagSet(4))
            { setAction(20);
              playAnimation(0); }
            break;
        }
       
    }

    /**
     * Setup loads contactDamage. While specialState is not 5, the action machine runs and then the
     * pet check below. A tick that finds specialState at 5 instead resets it to 0, may turn the
     * actor around depending on which side of the hero it stands, and starts action 1.
     */
    private void stateThorns() {
		if(hasFlags(0x40080000))
		{
			setAction(0);
			playAnimation(0);
			contactDamage = readStat(16399);
			clearFlagBits(0x40080000);
			return;
		}
		if(specialState != 5)
			
		{
			switch(actionId)
			
			{
			default:
				break;
				
			case 0:
				// Bits are set on the hero only when hit returns true. A touch that does not
				// register leaves the hero's flags as they were.
				if(!intersects(GameData.hero) || !GameData.hero.hit(contactDamage))
					break;
					GameData.hero.setFlagBits(1074790400);
					break;
					
			case 1:
				if(animIndex == 1 && sprite.isFlagSet(4))
				
				{
					setAction(2);
					playAnimation(2);
				}
				break;
				
				
			// Action 2 restarts animation 2 each time sprite flag 4 is set, so it loops until
			// something outside this method changes the action.
			case 2:
				if(sprite.isFlagSet(4))
				
				{
					setAction(2);
					playAnimation(2);
				}
				break;
			}
			// This check runs after the action switch on every tick, whatever the action. It needs
			// this actor's box 1 to overlap the hero's box 2 while BattleScene.attackState is 2
			// and petIndex is 3.
			readBox(1, boxBuf);
			GameData.hero.readBox(2, peerBoxBuf);
			if(GameUtil.rectIntersects(boxBuf, peerBoxBuf) && BattleScene.attackState == 2 && BattleScene.petIndex
				== 3)
					specialState = 5;
			return;
		}
		// Putting specialState back to 0 means the turn and the restart of action 1 happen only
		// once for each time the pet check succeeds.
		specialState = 0;
		if(posX < GameData.hero.posX)
			turnAround();
		setAction(1);
		playAnimation(1);
    }

    /**
     * Setup loads partnerId. Action 0 waits for bits 1074790400, which stateFall sets on
     * behavior-508 actors it strikes while their animIndex is 0. The partner and the switch itself
     * then both start action 1, and the switch is destroyed at the end of its action 2.
     */
    private void stateSwitch() {
		if(hasFlags(0x40080000))
		{
			setAction(0);
			playAnimation(0);
			partnerId = readStat(16399);
			clearFlagBits(0x40080000);
			return;
		}
		switch(actionId)
		{
		case 0:
				if(hasFlags(1074790400))
				{
					// The cast requires linkedArea to return a Mob. The partner is only moved to
					// action 1 and animation 1, and what it does next depends on its own behavior.
					PlayerState target = (Mob)linkedArea(partnerId);
					target.setAction(1);
					target.playAnimation(1);
					setAction(1);
					playAnimation(1);
					clearFlagBits(1074790400);
			   }
				return;
				
		case 1: 
				if(sprite.isFlagSet(4))
				{
					setAction(2);
					playAnimation(2);
			   }	 
			 break;
			 
		case 2:
				if(sprite.isFlagSet(4))
					destroy(false);
			  break;
			  
		default:
			  break;
		}
	}

    /**
     * Animation 0 holds indefinitely. Animation 1 has to be started from outside, as stateLever
     * does for a slotted mob that is still at animation 0. When sprite flag 4 is set during
     * animation 1, it moves to animation 2 and stays there.
     */
    private void stateStandby() {//等待
		if(hasFlags(0x40080000))
		{
			playAnimation(0);
			clearFlagBits(0x40080000);
		}
		if(animIndex == 0)
			return;
		if(animIndex == 1)
		{
			if(sprite.isFlagSet(4))
				playAnimation(2);
		}
	}

    /**
     * A lever stores its target in the first free shared slot each time bits 1074790400 arrive. It
     * then plays animation 1 and then animation 2. At the end of animation 2 it raises
     * hasSlotReady for finished slots, and when clearPending is set it releases slots whose timer
     * is 0.
     */
    private void stateLever() {
        if(hasFlags(0x40080000))
        { playAnimation(0);
          targetId = readStat(16399);
          // The slot arrays are static, so this setup clears the timers of every lever's slots,
          // not just this one's.
          for(int i = 0; i < slotTimers.length; i++)
		  slotTimers[i] = 0;
          clearFlagBits(0x40080000); return; }
        // If all five slots are busy, the loop finds none and the bits stay set. The trigger is
        // then retried on each later tick until a timer returns to 0.
        if(hasFlags(1074790400))
        {
            clearPending = hasSlotReady = false;
            // Fill the first free slot
            for(int i = 0; i < slotTimers.length; i++)
            {
                if(slotTimers[i] != 0)
                    continue;
                // For example, stat 16403 equal to 3 gives a timer of 3000.
                slotTimers[i] = readStat(16403) * 1000;
                slotMobs[i] = (Mob)linkedArea(targetId);
                playAnimation(1);
                // Only a target that is idle at animation 0 gets nudged to animation 1. A target
                // already partway through its sequence is left alone.
                if(slotMobs[i].animIndex == 0)
                    slotMobs[i].playAnimation(1);
                clearFlagBits(1074790400);
                break;
            }
            return;
        }
        if(animIndex == 1 && sprite.isFlagSet(4))
        {
            playAnimation(2);
            return;
        }
        // This block repeats on every tick while animation 2 holds with sprite flag 4 set, so
        // hasSlotReady and the release step are re-evaluated each tick.
        if(animIndex == 2 && sprite.isFlagSet(4))
        {
            for(int i = 0; i < slotMobs.length; i++)
            {
                if(slotMobs[i] != null && slotMobs[i].sprite != null && slotMobs[i].animIndex == 2 && slotMobs[i].sprite.isFlagSet(4) && slotTimers[i] > 0)
                    hasSlotReady = true;
            }
            if(clearPending)
            {
                for(int i = 0; i < slotMobs.length; i++)
                {
                    if(slotMobs[i] != null && slotTimers[i] == 0)
                    {
                        playAnimation(0);
                        slotMobs[i].playAnimation(0);
                        slotMobs[i] = null;
                    }
                }
            }
        }
    }

    /**
     * counters[0] is the pause length in ticks, counters[1] the travel distance in 16-pixel units,
     * counters[2] the speed in pixels per tick, and counters[5] the direction. Setup sets the
     * direction to 1, so the first pass through action 0 heads toward smaller Y.
     */
    private void stateElevator() {
        if(hasFlags(0x40080000))
        {
            clearFlagBits(0x40080000);
            counters[0] = readStat(16399);
            counters[1] = readStat(16400);
            counters[2] = readStat(16401);
            counters[5] = 1;
            setAction(0);
            return;
        }
        GameData.hero.follow(this);
        switch(actionId) {
		        case 0:
            // Records the pixel Y where this leg starts. Action 2 compares against it.
            counters[4] = prevPosY >> 8;
            if(counters[5] == 1)
            { counters[5] = -1;
              // For example, a start Y of 200 with counters[1] equal to 4 puts the turning point
              // at 136. With a speed of 2, velY becomes -512.
              counters[3] = counters[4] - counters[1] * 16;
              setAction(1); }
            else if(counters[5] == 0)
            { counters[5] = 1;
              setAction(2); }
            // Math.abs means the sign of velY comes only from counters[5], whatever sign the
            // configured speed has.
            velY = (Math.abs(counters[2]) * counters[5]) << 8;
            break;

        case 1:
            if((posY >> 8) <= counters[3])
            {
                // Once past the bound, the platform stands still until frameCounter exceeds
                // counters[0]. Setting counters[5] to 0 makes action 0 pick action 2 on the next
                // tick.
                frameCounter++;
                if(frameCounter > counters[0])
                { counters[5] = 0;
                  frameCounter = 0;
                  setAction(0); }
                else 
                { velY = 0; }
            }
            // Velocity is applied after the bound check, so on the tick the bound is first reached
            // the platform still takes the full step.
            applyVelocity();
            if(GameData.hero.linkedActor != null && GameData.hero.linkedActor == this)
                GameData.hero.posY = posY + (sprite.box[1] << 8);
            break;

        case 2:
            if((posY >> 8) > counters[4])
            {
                frameCounter++;
                if(frameCounter > counters[0])
                { frameCounter = 0;
                  counters[5] = 1;
                  setAction(0); }
                else 
                { velY = 0; }
            }
            applyVelocity();
            if(GameData.hero.linkedActor != null && GameData.hero.linkedActor == this)
                GameData.hero.posY = posY + (sprite.box[1] << 8);
            break;
        }
    }

    /**
     * The setup branch does not return, so the first tick already moves. Velocity is reread from
     * fanVelocities on every tick, so changing fanKind or bulletIndex steers the actor. While
     * animIndex is 0, each overlapping tick calls hero.hit with stats[4].
     */
    private void stateRush() {
        if(hasFlags(0x40080000))
        clearFlagBits(0x40080000);
        velX = fanVelocities[fanKind][bulletIndex * 2];
        velY = fanVelocities[fanKind][bulletIndex * 2 + 1];
        posX += velX;
        posY += velY;
        if(isOffScreen(200, 200))
        { destroy(false);
          return; }
        if(animIndex == 0)
        { readBox(1, boxBuf);
          GameData.hero.readBox(1, peerBoxBuf);
          if(GameUtil.rectIntersects(boxBuf, peerBoxBuf))
              GameData.hero.hit(stats[4]);
       }
    }

    /**
     * Setup draws a random step once. Every tick moves the actor diagonally by that step on both
     * axes, toward negative X when getFacing() returns 1. It is destroyed once isOffScreen(200,
     * 200) is true, and while animIndex is 0 it damages the hero on overlap.
     */
    private void stateSway() {
        if(hasFlags(0x40080000))
        { clearFlagBits(0x40080000);
          playAnimation(0);
          swayAmount = GameUtil.randomInt(10, 20);
          swayAmount <<= 8; }
        if(getFacing() == 1)
        { posX += -swayAmount;
          posY += swayAmount; }
        else
        { posX += swayAmount;
          posY += swayAmount; }
        if(isOffScreen(200, 200))
        { destroy(false);
          return; }
        if(animIndex == 0)
        { readBox(1, boxBuf);
          GameData.hero.readBox(1, peerBoxBuf);
          if(GameUtil.rectIntersects(boxBuf, peerBoxBuf))
              GameData.hero.hit(stats[4]); }
    }

    /**
     * Moves a thrown or falling object with simple integration: position advances by the old
     * velocity, then velocity by the acceleration. Animations 16 and up search the actor list for
     * things to strike, while lower animations attack the hero. The object ends at a strike or
     * landing, at the end of its animation unless persistent, off screen, or after 50 ticks when
     * it has no damage.
     */
    private void stateFall() {
        if(hasFlags(0x40080000))
        {
            clearFlagBits(0x40080000);
            setAction(0);
            actionTimer = 0;
            return;
        }
        // Action 1 is the ending state set by a landing or a strike. It only waits for sprite flag
        // 4 and then destroys the actor.
        if(actionId == 1)
        {
            if(sprite.isFlagSet(4))
                destroy(false);
            return;
        }
        posX += velX;
        posY += velY;
        velX += accelX;
        velY += accelY;
        stepAnimation();
        readBox(1, boxBuf);
        checkTiles(boxBuf, getFacing(), 0);
        // On collision type 3, landing while falling bounces back at a quarter of the speed. For
        // example, velY of 1024 becomes -256.
        if(collisionType == 3 && velY > 0 && onGround)
            velY /= -4;
        if(animIndex >= 16 && animIndex < 51)
            sprite.play(BattleScene.petIndex * 7 + animIndex);
        if(stopOnLanding && velY >= 0 && onGround)
        {
            playAnimation(endAnimation);
            setAction(1);
        }
        if(animIndex >= 16)
        {
            readBox(2, boxBuf);
            // Walks every actor in the list that starts at GameData.headIndex and follows
            // nextIndex until -1.
            for(int actorIndex = GameData.headIndex; actorIndex != -1; actorIndex = GameData.nextIndex[actorIndex])
            {
                PlayerState other = GameData.actors[actorIndex];
               // Behaviors 9, 503, 507 and 508 are signalled with bits 1074790400, but only while
               // they sit at animation 0. This branch does not end the search, so one object can
               // signal several of them.
               if((ActorTypes.behaviorIds[other.classId] == 9 || ActorTypes.behaviorIds[other.classId] == 503 || ActorTypes.behaviorIds[other.classId] == 507 || ActorTypes.behaviorIds[other.classId] == 508) && other.animIndex == 0 && canHit(other))
                {
                    if(ActorTypes.behaviorIds[other.classId] == 503 || ActorTypes.behaviorIds[other.classId] == 508)
                    {
                        boolean hit = other.prepareHit(GameData.hero);
                        PlayerState spawned = null;
                        // Spawns from the hero's stat 16399 template. Here boxBuf still holds this
                        // object's box 2, and (a + b) << 7 is the fixed-point midpoint: left 100
                        // and right 120 give 110 << 8.
                        spawned = PlayerState.spawnLinked(GameData.hero.readStat(16399), (boxBuf[0] + boxBuf[2]) << 7, (boxBuf[3] + boxBuf[1]) << 7, false);
                        if(hit)
                            spawned.playAnimation(GameUtil.randomInt(7, 9));
                        else
                            spawned.playAnimation(GameUtil.randomInt(0, 4));
                    }
                    other.setFlagBits(1074790400);
                }
                // Enemies need class flag bit 1, positive stats[0], no hit cooldown, flags
                // -2147483640 and canHit. The first one found ends the search through the return
                // below, so one object strikes at most one enemy.
                if((ActorTypes.flags[other.classId] & 1) != 0 && other.stats[0] > 0 && other.hitCooldown <= 0 && other.hasFlags(-2147483640) && canHit(other))
                {
                    if(BattleScene.energyEnabled)
                    {
                        BattleScene.energy++;
                        // Energy grows by one per strike and is capped at 12.
                        if(BattleScene.energy >= 12)
                            BattleScene.energy = 12;
                    }
                    setFlagBits(1073807360);
                    other.setFlagBits(1082130432);
                    boolean hit = other.prepareHit(GameData.hero);
                    // boxBuf is overwritten with the target's box 1, so the effect is placed at
                    // the target's center rather than the object's.
                    other.readBox(1, boxBuf);
                    PlayerState spawned = null;
                    if(!hit)
                    {
                        if(other.specialState == 4)
                        {
                            // For a target in special state 4, the effect is shifted 20 pixels to
                            // the side of the target that faces the hero and is turned toward the
                            // hero.
                            if(other.posX < GameData.hero.posX)
                            {
                                // Whether an effect spawns depends on this object's own stat
                                // 16399, while the template comes from the hero's stat 16399.
                                if(readStat(16399) >= 0)
                                    spawned = PlayerState.spawnLinked(GameData.hero.readStat(16399), ((boxBuf[0] + boxBuf[2]) / 2 + 20) << 8, (boxBuf[3] + boxBuf[1]) << 7, false);
                            } else
                            if(readStat(16399) >= 0)
                                spawned = PlayerState.spawnLinked(GameData.hero.readStat(16399), ((boxBuf[0] + boxBuf[2]) / 2 - 20) << 8, (boxBuf[3] + boxBuf[1]) << 7, false);
                            if(spawned != null)
                            {
                                spawned.faceTowards(GameData.hero);
                                spawned.cachedAnim = 100;
                                spawned.playAnimation(5);
                            }
                        } else
                        {
                            if(readStat(16399) >= 0)
                                spawned = PlayerState.spawnLinked(GameData.hero.readStat(16399), (boxBuf[0] + boxBuf[2]) << 7, (boxBuf[3] + boxBuf[1]) << 7, false);
                            if(spawned != null)
                            {
                                spawned.cachedAnim = 100;
                                spawned.playAnimation(GameUtil.randomInt(0, 4));
                            }
                        }
                    } else
                    {
                        if(readStat(16399) >= 0)
                            spawned = PlayerState.spawnLinked(GameData.hero.readStat(16399), (boxBuf[0] + boxBuf[2]) << 7, (boxBuf[3] + boxBuf[1]) << 7, false);
                        if(spawned != null)
                        {
                            spawned.cachedAnim = 100;
                            spawned.playAnimation(GameUtil.randomInt(7, 9));
                        }
                    }
                    playAnimation(endAnimation);
                    setAction(1);
                    return;
                }
            }
        } else
        if(stats[4] > 0 && animIndex <= 6)
            attackHero();
        // These three endings are checked only when no strike returned early above.
        if(sprite.isFlagSet(4) && !persistent)
        { destroy(false); return; }
        if(isOffScreen(100, 100))
        { destroy(false); return; }
        actionTimer++;
        // Only objects with no damage time out, after 50 ticks; damaging ones rely on the other
        // endings.
        if(stats[4] <= 0 && actionTimer >= 50)
            destroy(false);
    }

    /**
     * Setup reads counters 0 to 4 from stats 16403 and 16399 to 16402. Only modes 0 and 1 set the
     * travel bounds: counters[5] is the start Y and counters[6] is counters[2] pixels above it.
     * For example, a start Y of 300 with counters[2] equal to 64 gives a top of 236.
     */
    private void stateRisingPlatform() {
        if(hasFlags(0x40080000))
        {
            clearFlagBits(0x40080000);
            counters[0] = readStat(16403);
            counters[1] = readStat(16399);
            counters[2] = readStat(16400);
            counters[3] = readStat(16401);
            counters[4] = readStat(16402);
            if(counters[3] == 0 || counters[3] == 1)
            {
                counters[7] = -1;
                counters[5] = prevPosY >> 8;
                counters[6] = (prevPosY >> 8) + counters[2] * counters[7];
            }
            setAction(1);
        } else
        {
            GameData.hero.follow(this);
            actionTimer += getFrameScale();
            switch(actionId) {
            case 1:
                // Clamp to the range between origin and the raised position
                if(counters[7] == 1)
                {
                    if(counters[3] == 1 || counters[3] == 0)
                    {
                        // The clamp uses the direction from the previous tick and runs before this
                        // tick's move. A step past a bound is therefore pulled back on the next
                        // tick.
                        if(posY >= counters[5] << 8)
                        {
                            posY = counters[5] << 8;
                        }
                    }
                }
				
                else if(counters[3] == 1 || counters[3] == 0)
                {
                    if(posY <= counters[6] << 8)
                    {
                        posY = counters[6] << 8;
                    }
                }
                break;
				
            case 0:
            default:
                break;
            }
            // Rises while the hero rides it, sinks back otherwise
            if(GameData.hero.linkedActor != null && GameData.hero.linkedActor == this)
            {
                // While ridden, the platform moves toward smaller Y at counters[1] pixels per tick
                // and carries the hero's Y with it.
                playAnimation(1);
                counters[7] = -1;
                velY = (Math.abs(counters[1]) * counters[7]) << 8;
                applyVelocity();
			    GameData.hero.posY = posY + (sprite.box[1] << 8);
                if(counters[3] == 2 || counters[3] == 3)
				    GameData.hero.pushX = velX;
                if(actionId == 0)
                    GameData.hero.pushX = 0;
            } else
            {
                // Without a rider, the direction becomes 1 and the platform moves back toward its
                // start, where the clamp stops it.
                playAnimation(0);
                counters[7] = 1;
                velY = (Math.abs(counters[1]) * counters[7]) << 8;
                applyVelocity();
            }
        }
    }

    /**
     * counters[0] selects the start rule, counters[1] the speed in pixels per tick, counters[2]
     * the range in pixels, counters[3] the axis and direction, and counters[4] the wait. The
     * platform waits in action 0, moves in action 1, and at either end snaps to the bound,
     * reverses direction and waits again.
     */
    private void stateMovingPlatform() {
        if(hasFlags(0x40080000))
        {
            clearFlagBits(0x40080000);
            counters[0] = readStat(16403);
            counters[1] = readStat(16399);
            counters[2] = readStat(16400);
            counters[3] = readStat(16401);
            counters[4] = readStat(16402);
            // Modes 0/1 move along Y, 2/3 along X
            if(counters[3] == 0)
            {
                // counters[5] always holds the larger end of the range and counters[6] the smaller
                // one, whichever side the start is on. For example, mode 3 starting at X 100 with
                // range 80 gives bounds 100 and 180, moving toward 180.
                counters[7] = -1;
                counters[5] = prevPosY >> 8;
                counters[6] = (prevPosY >> 8) + counters[2] * counters[7];
            } else
            if(counters[3] == 1)
            {
                counters[7] = 1;
                counters[6] = prevPosY >> 8;
                counters[5] = (prevPosY >> 8) + counters[2] * counters[7];
            } else
            if(counters[3] == 2)
            {
                counters[7] = -1;
                counters[5] = prevPosX >> 8;
                counters[6] = (prevPosX >> 8) + counters[2] * counters[7];
            } else
            if(counters[3] == 3)
            {
                counters[7] = 1;
                counters[6] = prevPosX >> 8;
                counters[5] = (prevPosX >> 8) + counters[2] * counters[7];
            }
            setAction(0);
        } else
        {
            GameData.hero.follow(this);
            actionTimer += getFrameScale();
            switch(actionId) {
            case 0:
                // Start rule 1 waits until the accumulated actionTimer exceeds counters[4] times
                // the frame scale.
                if(counters[0] == 1)
                {
                    if(actionTimer > counters[4] * getFrameScale())
                    {
                        setAction(1);
                        if(counters[3] == 1 || counters[3] == 0)
                            velY = (Math.abs(counters[1]) * counters[7]) << 8;
                        else
                            velX = (Math.abs(counters[1]) * counters[7]) << 8;
                    }
                } else
                if(counters[0] == 0)
                {
                    // Start rule 0 starts the platform when the hero rides it or when its position
                    // differs from the previous tick's.
                    if(GameData.hero.linkedActor == this || prevPosY != posY || prevPosX != posX)
                    {
                        setAction(1);
                        if(counters[3] == 1 || counters[3] == 0)
                            velY = (Math.abs(counters[1]) * counters[7]) << 8;
                        else
                            velX = (Math.abs(counters[1]) * counters[7]) << 8;
                    }
                }
                break;

            case 1:
                // The move happens before the bound test, so the snap removes any overshoot on the
                // same tick.
                applyVelocity();
                // Stop and reverse at the end of the range
                if(counters[7] == 1)
                {
                    if(counters[3] == 1 || counters[3] == 0)
                    {
                        if(posY >= counters[5] << 8)
                        {
						
                            posY = counters[5] << 8;
                            counters[7] *= -1;
                            setAction(0);
                        }
                    } else
                    if(posX >= counters[5] << 8)
                    {
                        posX = counters[5] << 8;
                        counters[7] *= -1;
                        setAction(0);
                    }
                } else
                if(counters[3] == 1 || counters[3] == 0)
                {
                    if(posY <= counters[6] << 8)
                    {
					
                        posY = counters[6] << 8;
                        counters[7] *= -1;
                        setAction(0);
					
                    }
                } else
                if(posX <= counters[6] << 8)
                {
                    posX = counters[6] << 8;
                    counters[7] *= -1;
                    setAction(0);
                }
                break;
            }
            // A rider's Y follows the platform on both axes. On horizontal modes the rider is also
            // pushed by velX, and the push is cleared while the platform waits.
            if(GameData.hero.linkedActor != null && GameData.hero.linkedActor == this)
            {
			    GameData.hero.posY = posY + (sprite.box[1] << 8);
                if(counters[3] == 2 || counters[3] == 3)
				    GameData.hero.pushX = velX;
                if(actionId == 0)
                    GameData.hero.pushX = 0;
            }
        }
    }
	
    /**
     * Action 0 lets the drop drift under acceleration until velY is no longer negative, then
     * freezes it. Once the hero is within 100 pixels, action 1 homes in on the hero, and touching
     * the hero grants the reward. Action 2 destroys the drop when sprite flag 4 is set.
     */
    public final void stateDrop() {
        if(hasFlags(0x40080000))
        { setAction(0);
          dropValue = readStat(16399);
          clearFlagBits(0x40080000); }
        else
        {
            switch(actionId){
	    	default:
			    break;
	    	case 0:
                posX += velX;
                posY += velY;
                velX += accelX;
                velY += accelY;
                if(velY >= 0)
                { velY = 0;
                  velX = 0; }
                int dx = (posX - GameData.hero.posX) >> 8;  // px: the squares of fixed point overflow
                int dy = (posY - GameData.hero.posY) >> 8;
                int distSq = dx * dx + dy * dy;
                // 10000 is 100 squared. For example, dx of 60 and dy of 80 give exactly 10000,
                // which starts homing.
                if(distSq <= 10000)
                { setAction(1); }
                break;

           case 1:
                // Fly toward the hero, at least 5 pixels per step on each axis
                int targetX = GameData.hero.posX;
                // The drop aims 32 pixels above the hero's position, written as 32 * 256 in fixed
                // point.
                int targetY = GameData.hero.posY - 32 * 256;
                int dxTo = targetX - posX;
                int dyTo = targetY - posY;
                // Each step covers a fifth of the remaining distance. For example, a gap of 20000
                // gives a step of 4000, while a gap of 3000 would give 600 and is raised to 1280.
                int stepX = dxTo / 5;
                if(stepX < 1280 && stepX >= 0)
                    stepX = 1280;
                if(stepX > -1280 && stepX < 0)
                    stepX = -1280;
                int stepY = dyTo / 5;
                if(stepY < 1280 && stepY >= 0)
                    stepY = 1280;
                if(stepY > -1280 && stepY < 0)
                    stepY = -1280;
                posX += stepX;
                posY += stepY;
                readBox(1, boxBuf);
               GameData.hero.readBox(1, peerBoxBuf);
                if(GameUtil.rectIntersects(boxBuf, peerBoxBuf))
                { setAction(2);
                  playAnimation(1);
                  // Animation set 19 adds one soul to the first equipped item unless that item's
                  // typeId is 32. Any other drop grants dropValue experience.
                  if(animId == 19)
                  {
                      if(Inventory.equipped[0].typeId != 32)
                          Inventory.equipped[0].addSouls(1);
                  } else
                  {
                      GameData.hero.addExp(dropValue);
                  }
                }
                break;
		
	     	case 2:
                if(sprite.isFlagSet(4))
                    destroy(false);
                break;
		     }
        }
    }

    /**
     * Setup clears the latch. Each tick, boxBuf is filled by loadStatsFrom for this actor and
     * tested against the hero's box 1. The first overlap plays animation 1 and latches triggered,
     * after which the actor moves under its acceleration and is destroyed when sprite flag 4 is
     * set.
     */
    public final void stateTrigger() {
        if(hasFlags(0x40080000))
        { clearFlagBits(0x40080000);
          triggered = false;
          return; }

        loadStatsFrom(actorId, boxBuf);
        GameData.hero.readBox(1, peerBoxBuf);
        if(GameUtil.rectIntersects(boxBuf, peerBoxBuf) && !triggered)
        { playAnimation(1);
          triggered = true; }
        if(triggered)
	    {posX += velX;
		  posY += velY;
		  velX += accelX;
		  velY += accelY; }
        if(sprite != null && triggered)
        {
          if(sprite.isFlagSet(4))
            destroy(false);
        }
    }

    /**
     * counters[0] is the horizontal launch speed and counters[1] the upward launch speed, both in
     * pixels per tick. For example, 4 and 12 give the hero velX 1024 and velY -3072. The launch
     * happens on the second consecutive tick the hero is linked to the spring.
     */
    public final void stateSpring() {
        if(hasFlags(0x40080000))
        { counters[0] = readStat(16399);
          counters[1] = readStat(16400);
          setAction(0);
          playAnimation(0);
          clearFlagBits(0x40080000); return; }
        switch(actionId) {
        case 0:
        // Launch the hero after standing on it for more than one tick
        if(GameData.hero.linkedActor != null && GameData.hero.linkedActor == this)
        {
            holdCounter++;
            if(holdCounter > 1)
            {
                setAction(1);
                playAnimation(1);
                // The hero's action is changed before the velocities are written, so the launch
                // velocity is set after that action change.
                GameData.hero.handleAction(6, -1, true);
                GameData.hero.velX = counters[0] << 8;
                GameData.hero.velY = -(counters[1] << 8);
                // Turns the hero to face the direction of its new horizontal velocity. A velX of 0
                // leaves the facing unchanged.
                if(GameData.hero.getFacing() == -1 && GameData.hero.velX > 0 || GameData.hero.getFacing() == 1 && GameData.hero.velX < 0)
                    GameData.hero.setFacing(-GameData.hero.getFacing());
                holdCounter = 0;
            }
        } else
        {
            holdCounter = 0;
        }

            break;

        case 1:
            if(sprite.isFlagSet(4))
            { setAction(0);
              playAnimation(0); }
            break;
        }
    }

    /**
     * Works like stateSpring, except that the hero only counts as standing on it while animIndex
     * is 0. The launch therefore waits until the spring's animation has returned to 0.
     */
    public final void stateRestingSpring() {
        if(hasFlags(0x40080000))
        {
			counters[0] = readStat(16399);
			counters[1] = readStat(16400);
			setAction(0);
			playAnimation(0);
			clearFlagBits(0x40080000);
			return;
		}
        switch(actionId){
        case 0:
        if(GameData.hero.linkedActor != null && GameData.hero.linkedActor == this && animIndex == 0)
        {
            holdCounter++;
            if(holdCounter > 1)
            {
                setAction(1);
                playAnimation(1);
                GameData.hero.handleAction(6, -1, true);
                GameData.hero.velX = counters[0] << 8;
                GameData.hero.velY = -(counters[1] << 8);
                if(GameData.hero.getFacing() == -1 && GameData.hero.velX > 0 || GameData.hero.getFacing() == 1 && GameData.hero.velX < 0)
                    GameData.hero.setFacing(-GameData.hero.getFacing());
               holdCounter = 0;
            }
        } else
        {
            holdCounter = 0;
        }

           break;

        case 1:
            if(sprite.isFlagSet(4))
            { setAction(0);
              playAnimation(0); }
            break;
        }
    }

    /**
     * Setup loads the item id offered by this stand. A stand whose animIndex slot in bought is 1
     * destroys itself. Pressing key 16384 while overlapping hands the item id and slot to the shop
     * screen through the static itemId and slot fields, then switches game state and menu screen
     * to 20.
     */
    public final void stateShopStand() {
        if(hasFlags(0x40080000))
        {
            counters[0] = readStat(16399);
            clearFlagBits(0x40080000);
        }
        if(bought[animIndex] == 1)
        {
            destroy(false);
            return;
        }
        readBox(1, boxBuf);
        GameData.hero.readBox(1, peerBoxBuf);
        if(GameUtil.rectIntersects(boxBuf, peerBoxBuf) && KeyInput.isPressed(16384))
        {
            itemId = counters[0];
            slot = animIndex;
            GameData.setState(20);
            GameMenu.setScreen(20);
            // Clears the input so the same press is not read again by the screen that opens.
            KeyInput.reset();
        }
    }

    /**
     * counters[0] and counters[1] give the zone origin and counters[2] and counters[3] its size,
     * all counted in 320 by 240 screens. For example, 2, 1, 3, 1 cover X 640 to 1599 and Y 240 to
     * 479.
     */
    public final void stateZoneWatch() {
        if(hasFlags(0x40080000))
        {
            counters[0] = readStat(16399);
            counters[1] = readStat(16400);
            counters[2] = readStat(16401);
            counters[3] = readStat(16402);
            clearFlagBits(0x40080000);
        }
        // The hero's next position, its position plus velocity, is converted to pixels, so the
        // camera switches one tick before the hero crosses the edge.
        int tileX = (GameData.hero.posX + GameData.hero.velX) >> 8;
        int tileY = (GameData.hero.posY + GameData.hero.velY) >> 8;
        boolean inX = tileX >= counters[0] * 320 && tileX <= (counters[0] + counters[2]) * 320 - 1;
        boolean inY = tileY >= counters[1] * 240 && tileY <= (counters[1] + counters[3]) * 240 - 1;
        // Bound the camera to this zone, measured in 320x240 screens
        if(!stageLocked && (lastZoneId == -1 || (inX && inY)))
        {
            Camera.bounded = true;
            // The limits are stored as shorts, so a value beyond 32767 wraps. Zone coordinates
            // times 320 must stay within that range.
            Camera.limits[0] = (short)(counters[0] * 320);
            Camera.limits[1] = (short)(counters[1] * 240);
            Camera.limits[2] = (short)(Camera.limits[0] + counters[2] * 320);
            Camera.limits[3] = (short)(Camera.limits[1] + counters[3] * 240);
            Camera.update(false);
            // transitionMode is set only when the zone differs from the last one, so staying in
            // the same zone does not retrigger it.
            if(lastZoneId != actorId)
                GameData.transitionMode = 2;
            lastZoneId = actorId;
        }
    }

    /**
     * Setup loads goldAmount. Each tick the coin moves and comes to rest on the ground. Touching
     * the hero scales the amount by the equipment bonus, shows a message and adds the gold.
     */
    public final void stateCoin() {
        if(hasFlags(0x40080000))
        {
            clearFlagBits(0x40080000);
            setAction(0);
            goldAmount = readStat(16399);
            return;
        }
        BattleScene hero = GameData.hero;
        
        move();
        if(onGround)
        { accelY = 0;
          velY = 0;
          accelX = 0;
          velX = 0; }
        if(intersects(hero))
        {
		    int bonus = Inventory.equipStats[10];
            // equipStats[10] is a percentage bonus with integer rounding down. For example, 50
            // gold with a bonus of 20 gives 60.
            goldAmount = (goldAmount * (bonus + 100)) / 100;
            GameData.hero.addMessage(goldAmount, (new StringBuffer()).append("金钱+").append(goldAmount).toString(), (byte)1);
            GameData.hero.addGold(goldAmount);
            destroy(false);
            // These flag bits are set after destroy(false) is called on the coin.
            setFlagBits(-2147483520);
            return;
        }
        // Only actors with a negative actorId time out. actionTimer advances only when that test
        // passes, and the coin disappears on the call where the old value already exceeds 300,
        // unless flags -2147483520 are set.
        if(actorId < 0 && actionTimer++ > 300 && !hasFlags(-2147483520))
            destroy(false);
    }

    /**
     * Setup stores the damage in stats[4]. The trap waits at animation 0 until the hero overlaps
     * it, then plays animation 1, falls with move() in animation 2 until it lands, and is
     * destroyed at the end of animation 3 or 4. attackIfFrameStart runs on every tick the setup
     * branch does not return.
     */
    public final void stateFallingTrap()
    {
        if(hasFlags(0x40080000))
        { stats[4] = readStat(16399);
          clearFlagBits(0x40080000);
          return; }
        // A strike while the trap is at animation 0 or 1 sends it to animation 4, turning it when
        // isFacing(hero) is true. The bits are cleared in every animation, so a strike during the
        // fall is simply discarded.
        if(hasFlags(1074790400))
        {
            if(animIndex == 0 || animIndex == 1)
			{
              playAnimation(4);
              if(isFacing(GameData.hero))
                  turnAround(); }
            clearFlagBits(1074790400);
        }
        BattleScene hero = GameData.hero;
        attackIfFrameStart();
        switch(animIndex) {
        case 0:
            if(overlapsActorBox(hero))
            { playAnimation(1);
              return; }
            break;
        
        case 1:
            if(sprite.isFlagSet(4))
            { playAnimation(2);
              return; }
            break;

        case 2:
           move();
            if(onGround)
            { playAnimation(3);
              return; }
            break;

        case 3:
        case 4:
            if(sprite.isFlagSet(4))
                destroy(false);
            break;
        }
    }

    /**
     * Setup loads the item type from stat 16399 and the variant from stat 16400. The pickup moves,
     * loses horizontal speed on the ground, and on touching the hero adds one of the item to the
     * inventory and shows its name. It uses the same 300-tick timeout as stateCoin.
     */
    private void stateItemDrop() {
        if(hasFlags(0x40080000))
        { clearFlagBits(0x40080000);
          itemVariant = readStat(16400);
          itemType = readStat(16399); return; }
        move();
        if(onGround)
            velX = 0;
        if(intersects(GameData.hero))
        {
            Inventory.addItem(itemType, itemVariant, 1);
            Item item = Item.create(itemType, itemVariant);
            GameData.hero.addMessage(0, item.getText(0), (byte)0);
            destroy(false);
        }
        if(actorId < 0 && actionTimer++ > 300 && !hasFlags(-2147483520))
            destroy(false);
    }

    /**
     * A warp point: pressing key 16384 while overlapping it at action 0 opens the menu as action
     * 1, provided warpCount is positive. In action 1, keys 1 and 2 move the shared menuIndex
     * within 0 to warpCount - 1, and key 8192 closes the menu. Key 16384 pressed or held, or key
     * 4096, sets warpChosen.
     */
    private void stateMenu() {
        if(hasFlags(0x40080000))
        { clearFlagBits(0x40080000);
          setAction(0); }
        loadStatsFrom(actorId, boxBuf);
        GameData.hero.readBox(1, peerBoxBuf);
        if(GameUtil.rectIntersects(boxBuf, peerBoxBuf) && actionId == 0 && KeyInput.isPressed(16384) && warpCount > 0)
        { GameData.screenFlag = false;
          setAction(1);
          KeyInput.reset(); return; }
        if(actionId == 1)
        {
            // Each handled key resets the input and returns, so at most one cursor move or cancel
            // happens per tick, checked in this order.
            if(KeyInput.isPressed(1))
            { menuIndex--;
              if(menuIndex < 0)
                  menuIndex = 0;
              KeyInput.reset(); return; }
            if(KeyInput.isPressed(2))
            { menuIndex++;
              if(menuIndex >= warpCount)
                  menuIndex = warpCount - 1;
              KeyInput.reset(); return; }
            if(KeyInput.isPressed(8192))
            { setAction(0);
              KeyInput.reset(); return; }
            if(KeyInput.isPressed(16384) || KeyInput.isHeld(16384) || KeyInput.isPressed(4096))
                warpChosen = true;
        }
    }

    /**
     * The timer restarts from 0 at setup and counts every tick after it, so the switch to action 1
     * happens only on the tick it equals duration. For example, a duration of 30 fires on the 31st
     * call, counting the setup tick. From then on, each frame start spawns an effect at the
     * actor's position.
     */
    private void stateTimed() {
        if(hasFlags(0x40080000))
        { duration = readStat(16399);
          timer = 0;
          setAction(0);
          clearFlagBits(0x40080000); }
        if(timer == duration)
        { setAction(1);
          playAnimation(0); }
        timer++;
        if(actionId == 1 && isFrameStart())
        {
            Effects.spawn(posX, posY, frameMoveKind(), getFacing(), 0);
        }
    }

    /**
     * counters[0] is the pause in ticks at each turning point, counters[1] the reach in 16-pixel
     * units, counters[2] the speed in pixels per tick, and counters[3] the next direction, 0 or 1.
     * The bouncer moves one way, waits, then starts again from where it stopped in the other
     * direction, pushing an overlapping hero by its velX.
     */
    private void stateBounce() {
        if(hasFlags(0x40080000))
        {
            clearFlagBits(0x40080000);
            counters[0] = readStat(16399);
            counters[1] = readStat(16400);
            counters[2] = readStat(16401);
            counters[3] = readStat(16402);
            setAction(0);
            return;
        }
        switch(actionId) {
        case 0:
            // Pick the turning point 16 pixels per step from the origin
            counters[7] = prevPosX >> 8;
            if(counters[3] == 0)
            { counters[4] = -1;
              // For example, an origin of 200 with a reach of 3 gives a turning point at 152, and
              // speed 2 gives velX -512.
              counters[5] = counters[7] + counters[1] * 16 * counters[4];
              setAction(1); }
            else if(counters[3] == 1)
            { counters[4] = 1;
              counters[6] = counters[7] + counters[1] * 16 * counters[4];
              setAction(2); }
            velX = (Math.abs(counters[2]) * counters[4]) << 8;
            break;

        case 1:
            applyVelocity();
            if((posX >> 8) <= counters[5])
            {
                // The direction is flipped as soon as the turning point is reached, so the next
                // pass through action 0 heads back. velX is zeroed for the pause, so the hero is
                // not pushed while the bouncer waits.
                counters[3] = 1;
                bounceCount++;
                if(bounceCount > counters[0])
                { counters[3] = 1;
                  setAction(0);
                  bounceCount = 0; }
                else
                { velX = 0; }
            }
            readBox(1, boxBuf);
            GameData.hero.readBox(1, peerBoxBuf);
            if(GameUtil.rectIntersects(boxBuf, peerBoxBuf))
                GameData.hero.pushX = velX;
            break;

        case 2:
            applyVelocity();
            if((posX >> 8) >= counters[6])
            {
                counters[3] = 0;
                bounceCount++;
                if(bounceCount > counters[0])
                { counters[3] = 0;
                  setAction(0);
                  bounceCount = 0; }
                else
                { velX = 0; }
            }
            readBox(1, boxBuf);
            GameData.hero.readBox(1, peerBoxBuf);
            if(GameUtil.rectIntersects(boxBuf, peerBoxBuf))
                GameData.hero.pushX = velX;
            break;

        default:
            break;
        }
    }

    /**
     * An actor with behavior 109 and warp entries draws only its menu while the menu is open, and
     * draws nothing while it is closed. Every other actor uses the base paint. The menu's cursor
     * animation advances here through stepAnimation, so it moves once per paint.
     */
    public final void paint(Graphics g) {
        if(ActorTypes.behaviorIds[classId] == 109 && warpCount > 0)
        {
          if(actionId == 1)
          {
            int offsetY = 20 + 20;
            int line = 0;
            if(warpCount <= 10)
            {
                // Lists of 10 or fewer entries use a frame that is 40 pixels plus 20 per entry
                // tall, with the two labels along its bottom. For example, 3 entries give a frame
                // 100 tall with the labels at Y 120.
                ScreenEffects.drawWindowFrame(g, 110, 20, 100, 40 + warpCount * 20, 0x80000000, 0);
                g.setColor(0xff00);
                g.drawString("返回", 210, 60 + warpCount * 20, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString("进入", 110, 60 + warpCount * 20, Graphics.BOTTOM | Graphics.LEFT);
                if(animIndex != 16)
                    playAnimation(16);
                sprite.setPosition(160, 40 + 20 * menuIndex);
                sprite.paint(g);
                stepAnimation();
                // Entry rows are frames of the same animation set as this actor, with frame index
                // equal to the entry index, drawn 20 pixels apart from Y 40. A new Menu is created
                // on every paint call.
                Menu menu = new Menu(Assets.animations[animId]);
                for(int item = 0; item <= warpCount - 1; item++)
                {
                    menu.play(item);
                    menu.setPosition(160, offsetY);
                    menu.paint(g);
                    offsetY += 20;
                }

            } else
            {
                ScreenEffects.drawWindowFrame(g, 110, 20, 110, 240, 0x80000000, 0);
                g.setColor(0xff00);
                g.drawString("返回", 220, 260, Graphics.BOTTOM | Graphics.RIGHT);
                g.drawString("进入", 110, 260, Graphics.BOTTOM | Graphics.LEFT);
                g.setColor(0xffcc77);
                int viewHeight = 10;
                int visiblePortion = 200;
                // The scroll track is 3 pixels wide and 199 tall. The thumb's top is 30 +
                // menuIndex * 200 / warpCount and its height is 200 / warpCount, both with integer
                // division. For example, 20 entries with menuIndex 10 give a thumb at Y 130 that
                // is 10 pixels tall.
                g.drawRect(170, 30, 3, viewHeight * 20 - 1);
                int scrollY = 30 + (menuIndex * 20) * viewHeight / warpCount;
                int thumbHeight = visiblePortion / warpCount;
                g.fillRect(170, scrollY, 3, thumbHeight);
                if(animIndex != 16)
                    playAnimation(16);
                // Within the first 10 entries the list stays at the top and the cursor moves down
                // with menuIndex.
                if(menuIndex < viewHeight)
                {
                    sprite.setPosition(160, (20+20) + 20 * menuIndex);
                    sprite.paint(g);
                    stepAnimation();
                    Menu menu = new Menu(Assets.animations[animId]);
                    for(int item = 0; item <= viewHeight - 1; item++)
                    {
                        menu.play(item);
                        menu.setPosition(160, offsetY);
                        menu.paint(g);
                        offsetY += 20;
                    }
                } else
                {
                    // Past the first 10 entries the cursor stays on the last row at Y 220. The ten
                    // entries ending at menuIndex are shown, so menuIndex 12 shows entries 3 to
                    // 12.
                    sprite.setPosition(160,  260 - 40);
                    sprite.paint(g);
                    stepAnimation();
                    Menu menu = new Menu(Assets.animations[animId]);
                    for(int item = (menuIndex - viewHeight) + 1; item <= menuIndex; item++)
                    {
                        menu.play(item);
                        menu.setPosition(160, offsetY);
                        menu.paint(g);
                        offsetY += 20;
                    }
                }
            }
          }
        } else
        {
            super.paint(g);
        }
    }

    /**
     * Set by a shop stand just before it opens screen 20, naming the item offered and the stand's
     * animation slot.
     */
    public static int itemId = 0;
    public static int slot = 0;
    /**
     * -1 means no zone has taken the camera yet. Otherwise it holds the actorId of the last zone
     * watcher that set the camera limits.
     */
    public static int lastZoneId = -1;
    public static boolean stageLocked = false;
    /**
     * When true, stateFall stops the object with endAnimation on the first tick it is on the
     * ground and not rising.
     */
    public boolean stopOnLanding;
    /**
     * When true, stateFall does not destroy the object when sprite flag 4 is set.
     */
    public boolean persistent;
    /**
     * Value 3 makes stateFall bounce the object upward when it lands while falling.
     */
    public int collisionType;
    public int endAnimation;
    /**
     * Gold given by a coin. It is loaded from stat 16399 at setup, and stateSpawnItem also writes
     * it into the coins it spawns.
     */
    public int goldAmount = 0;
    public int itemType = 0;
    public int itemVariant = 1;
    public static int[] dropTable = {
        6, 54, 8, 75, 8, 35, 247, 74, 6, 53, 
        6, 35, 4, 31, 6, 72, 7, 35, 4, 15, 
        68, 74, 7, 35, 6, 74, 5, 51, 6, 111, 
        8, 35
    };
    /**
     * Number of warp menu entries, shared by every warp point. A value of 0 disables both opening
     * the menu and drawing it.
     */
    public static int warpCount = 0;
    /**
     * Cursor position in the warp menu, kept within 0 to warpCount - 1 by stateMenu.
     */
    public static int menuIndex = 0;
    /**
     * Raised by stateMenu when a confirm key is pressed or held with the menu open. Nothing in
     * this class clears it again.
     */
    public static boolean warpChosen = false;
    public int timer = 0;
    private int duration = 0;
    /**
     * Static, so a door that is opened stays open when a door with the same index is set up again.
     * Each door's index comes from its stat 16399 and must be below 50.
     */
    public static boolean[] openedDoors = new boolean[50];
    private int flagIndex = 0;
    private int breakEffect = 0;

    /**
     * Setup shows an already opened door in its open state at action 1. At action 0, the hero must
     * be within 20 pixels horizontally and 40 vertically, facing the door, and press key 16384.
     * The first inventory item whose text ends with the key word is used up and the door opens;
     * without one, a message is shown instead.
     */
    private void stateKeyDoor() {
	    if(hasFlags(0x40080000)) {
		      flagIndex = readStat(16399);
		      if(openedDoors[flagIndex]) {
			        setAction(1);
              playAnimation(2);
              sprite.setFlag(8);
		      } else
        { setAction(0); }
		      clearFlagBits(0x40080000);
        return;
    }
    if(((actionId == 0) && (Math.abs((GameData.hero.posX - posX) >> 8) <= 20 &&
        GameData.hero.isFacing(this)) && KeyInput.isPressed(16384) && Math.abs((GameData.hero.posY - posY) >> 8) <= 40)) {
		      KeyInput.reset();
		      // Items are searched in inventory order and the loop returns after the first match,
		      // so only one key is used per opening.
		      for(int i = 0; i < Inventory.items.size(); i++) {
			        Item item;
              if((item = (Item)Inventory.items.elementAt(i)).getText(0).endsWith("钥匙")) {
				          Inventory.useItem(i);
				          setAction(1);
                playAnimation(1);
                sprite.setFlag(8);
				          openedDoors[flagIndex] = true;
                return;
            }
        }

		      GameData.hero.addMessage(0, "需要驴头钥匙", (byte)0);
    }
    }

       /**
        * Setup loads the effect id spawned when the container breaks. Bits 1074790400 start the
        * break: the container switches to action 4 and animation 1 and spawns the effect using the
        * hero's facing. When sprite flag 4 is set during animation 1, the container is destroyed
        * and releases its contents.
        */
       public final void stateSpawnItem() {
		       if(hasFlags(0x40080000))
		       { breakEffect = readStat(16408);
        clearFlagBits(0x40080000); }
       if(hasFlags(1074790400)) {
		         setFlagBits(1075838976);
          setAction(4);
          playAnimation(1);
          setFlagBits(-2147483392);
          clearFlagBits(1074790400);
          // The break effect uses the hero's facing, not the container's, so it points the way the
          // hero faces.
          Effects.spawn(posX, posY, breakEffect, GameData.hero.getFacing(), 0);
        return;
       }
      
       if(animIndex == 1 && sprite.isFlagSet(4)) {
		          destroy(false);
          // The stats are read after destroy(false) has already been called in this same call.
          short coinTemplateId = readStat(16406);
          short itemTemplateId = readStat(16407);
          // The loop runs at most once, so a container releases a single coin that carries the
          // whole stat 16400 amount.
          for(int i = 0; i < 1; i++) {
              if(readStat(16400) <= 0)
                  break;
              Mob mob = (Mob)PlayerState.spawnLinked(coinTemplateId, posX, posY, getFacing() == -1);
              if(mob != null) {
                  mob.goldAmount = readStat(16400);
                  // The coin flies with a random horizontal speed of -5 to 5 pixels per tick and
                  // an upward speed of 9 to 16, slowed by a gravity of 512, which is 2 pixels per
                  // tick squared.
                  mob.velX = GameUtil.randomInt(-5, 5) << 8;
                  mob.velY = GameUtil.randomInt(-16, -9) << 8;
                  mob.accelY = 512; }
          }

          if(readStat(16401) > 0 && itemTemplateId != -1) {
              Mob mob = (Mob)PlayerState.spawnLinked(itemTemplateId, posX, posY, getFacing() == -1);
              mob.itemType = readStat(16402);
              mob.itemVariant = readStat(16403);
              Item item = Item.create(mob.itemType, mob.itemVariant);
              // The spawned item's icon comes from row itemVariant of ItemTable.itemData, so the
              // variant must be a valid row index.
              item.iconId = ItemTable.itemData[mob.itemVariant][0];
              mob.sprite.play(item.iconId);
          }
        }
       
    }

    /**
     * Destroys the actor on the first tick that sprite flag 4 is set while the actor is enabled.
     */
    public final void stateEffectTemplate() {
        if(sprite.isFlagSet(4) && enabled)//消失
            destroy(false);
    }

}
