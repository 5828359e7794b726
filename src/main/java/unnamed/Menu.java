package unnamed;

import javax.microedition.lcdui.Graphics;

// Animation player: plays the actions of one Animation and draws their frames.
// Step s of action a is the pair steps[2*(actionOffsets[a]+s)], steps[2*(actionOffsets[a]+s)+1]:
//   first  short: bit15 event step | duration bits10-14 | frame id bits0-9
//   second short: hurt b0-2 | hold b3-5 | move b6-9 | move kind b10-15 (also the effect type a frame spawns)
// Flags: 1 hold (no advance), 2 play backwards, 4 end reached, 8 stop on the last step (no loop).
public final class Menu {
	// transform when mirrored: 0<->4, 2<->5, 1<->6, 3<->7
	private static final int[] MIRROR = {4, 6, 5, 7, 0, 2, 1, 3};

	public Animation frames;
	public int action;
	public int frameIndex;
	public int frameTick;
	public int holdTicks;
	public int facing = 1;
	public short[] box = new short[12];   // 0-3 collision l,t,r,b; 4-7 attack l,t,r,b; 8-11 free (setBox only)
	public int x;
	public int y;
	public int lifetime;
	private int flags;

	public Menu(Animation anim) {
		this(anim, 0, 0);
	}

	public Menu(Animation anim, int x, int y) {
		frames = anim;
		this.x = x;
		this.y = y;
	}

	public Menu(Animation anim, int x, int y, int action) {
		this(anim, x, y);
		play(action);
	}

	public final boolean isFlagSet(int f) {
		return (flags & f) != 0;
	}

	public final void setFlag(int f) {
		flags |= f;
	}

	public final void clearFlag(int f) {
		flags &= ~f;
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final void setBox(int i, int v) {
		box[i] = (short) v;
	}

	public final void play(int a) {
		action = a;
		// Backwards playback starts on the last step so that it runs down to step 0.
		frameIndex = (flags & 2) != 0 ? frameCount(a) - 1 : 0;
		frameTick = 0;
		holdTicks = 0;
		flags &= ~4;
		loadBoxes();
	}

	public final void setFrame(int a, int step, int flag) {
		action = a;
		frameIndex = step;
		frameTick = 0;
		holdTicks = 0;
		flags |= flag;
		loadBoxes();
	}

	public final void dispose() {
		flags = 0;
		frameIndex = 0;
		frameTick = 0;
		holdTicks = 0;
		facing = 1;
	}

	// One update: a step lasts (duration + holdTicks) updates, 3 times longer in slow motion.
	public final void advance() {
		if ((flags & 1) != 0) {
			return;
		}
		frameTick += ScreenEffects.slowMotion ? 1 : 3;
		// frameTick counts thirds of an update. A step with duration 4 lasts 4 updates at normal
		// speed (+3 each) and 12 in slow motion (+1 each).
		if (frameTick < (((stepWord(action, frameIndex) >> 10) & 0x1F) + holdTicks) * 3) {
			return;
		}
		boolean back = (flags & 2) != 0;
		int last = back ? 0 : frameCount(action) - 1;
		// The end flag 4 is set on every wrap. With flag 8 the step stays on the last frame and
		// frameTick keeps growing, so each later update returns here again.
		if (frameIndex == last) {
			flags |= 4;
			if ((flags & 8) != 0) {
				return;
			}
			frameIndex = back ? frameCount(action) - 1 : 0;
		} else {
			frameIndex += back ? -1 : 1;
		}
		frameTick = 0;
		holdTicks = 0;
		loadBoxes();
	}

	public final int frameCount(int a) {
		return frames.actionLengths[a] & 0xFF;
	}

	public final boolean frameBegins(int a, int step) {
		return (stepWord(a, step) & 0x8000) != 0;
	}

	public final int hitAnimAt(int a, int step) {
		return stepInfo(a, step) & 7;
	}

	public final int holdAt(int a, int step) {
		return (stepInfo(a, step) >> 3) & 7;
	}

	public final int moveAt(int a, int step) {
		return (stepInfo(a, step) >> 6) & 15;
	}

	public final int moveKindAt(int a, int step) {
		return (stepInfo(a, step) >> 10) & 63;
	}

	// {vx, vy, ax, ay} of the action's motion model
	public final byte[] motionFrame() {
		byte[] m = new byte[4];
		// Motion records are 5 bytes apart, and only the first 4 are copied.
		System.arraycopy(frames.motions, (frames.actionMotions[action] & 0xFF) * 5, m, 0, 4);
		return m;
	}

	private int stepWord(int a, int step) {
		return frames.steps[(frames.actionOffsets[a] + step) << 1];
	}

	private int stepInfo(int a, int step) {
		return frames.steps[((frames.actionOffsets[a] + step) << 1) + 1];
	}

	// Boxes of the current frame, mirrored when facing left.
	private void loadBoxes() {
		// frameBoxes holds two bytes per frame: the collision box index, then the attack box
		// index. Each box is 4 shorts (l, t, r, b).
		int f = (stepWord(action, frameIndex) & 0x3FF) << 1;
		copyRect(frames.collisionBoxes, (frames.frameBoxes[f] & 0xFF) << 2, 0);
		copyRect(frames.attackBoxes, (frames.frameBoxes[f + 1] & 0xFF) << 2, 4);
	}

	private void copyRect(short[] r, int i, int to) {
		box[to + 1] = r[i + 1];
		box[to + 3] = r[i + 3];
		// Facing is read only when a step loads. A change of facing reaches the boxes at the next
		// play, setFrame or step change.
		if (facing == -1) {
			// Left becomes -right and right becomes -left, so l <= r still holds after mirroring.
			box[to] = (short) -r[i + 2];
			box[to + 2] = (short) -r[i];
		} else {
			box[to] = r[i];
			box[to + 2] = r[i + 2];
		}
	}

	// Screen coordinates, no camera.
	public final void paint(Graphics g) {
		render(g, x, y, null);
	}

	// World coordinates; suit[i] = image<<8 | palette picks the sheet of slot i (0 = own, n = slotLinks[i][n-1]).
	public final void draw(Graphics g, short[] suit) {
		render(g, x - Camera.cameraX, y - Camera.cameraY, suit);
	}

	private void render(Graphics g, int sx, int sy, short[] suit) {
		Animation a = frames;
		short[] info = suit != null ? suit : a.state;
		for (int i = 0; i < a.count; i++) {
			// slotMap is rebuilt on every render, so a suit passed to draw affects only this one
			// draw.
			int img = (info[i] >> 8) & 0xFF;
			a.slotMap[i] = img == 0 ? a.slotIds[i] : a.slotLinks[i][img - 1];
		}
		int f = stepWord(action, frameIndex) & 0x3FF;
		for (int p = a.offsets[f]; p < a.offsets[f + 1]; p++) {
			int piece = a.pieces[p];
			// Bit layout: transform in bits 28-30, module reference in bits 18-27, dx as a signed
			// 9-bit value in bits 9-17, dy in bits 0-8.
			int t = (piece >> 28) & 7;
			int m = a.moduleRefs[(piece >> 18) & 0x3FF];
			// The high 16 bits of the module entry pick the sheet and the low 16 bits the module.
			FrameSet fs = a.findSlot(m >>> 16);
			m &= 0xFFFF;
			// Shifting left then arithmetic-shifting right sign-extends. A field value of 0x1FF
			// gives -1.
			int dx = (piece << 14) >> 23;
			int dy = (piece << 23) >> 23;
			if (facing == -1) {
				// mirror around x: subtract the drawn width (module height when rotated)
				dx = -dx - fs.modules[(m << 2) + (t == 1 || t == 3 || t >= 6 ? 3 : 2)];
				t = MIRROR[t];
			}
			// Anchor 20 is TOP | LEFT.
			fs.drawFrame(g, m, sx + dx, sy + dy, 20, t);
		}
	}
}
