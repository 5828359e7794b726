package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One on-screen digit that drifts and plays its animation until the sprite reports flag 4.
 */
public final class FloatingDigits {
	private Menu sprite = null; // digit sprite object
	private int delay = 0;  // initial wait frames
	private int hold = 0;   // frames the animation is held
	private int x = 0;
	private int y = 0;
	private int vx = 0;
	private int vy = 0;
	private int ax = 0;    // acceleration X
	private int ay = 0;    // acceleration Y

	// All active FloatingDigits items on screen
	public static Vector items = new Vector();

	// ── Creation ─────────────────────────────────────────────────────────

	// Create one floating sprite per decimal digit of a value
	private static void spawnDigits(
		int value,
		int baseX,
		int baseY,
		int style
	) {
		int digitCount = 0;
		int divisor = 1;

		// Zero or negative values have no digits, so nothing is spawned.
		for (int i = value; i > 0; i /= 10) {
			digitCount++;
		}

		// divisor is 10^(digits - 1). For 305 it is 100, giving digits 3, 0 and 5 placed 15 pixels
		// apart.
		for (int i = 0; i < digitCount - 1; i++) {
			divisor *= 10;
		}

		for (int i = 0; i < digitCount; i++) {
			int val = value / divisor;
			value %= divisor;
			divisor /= 10;

			FloatingDigits item = new FloatingDigits();
			item.x = baseX + i * 15;
			item.y = baseY;
			item.vx = 0;
			// Starts at vy -9 with gravity 3, so the digit rises 9, 6 and 3 pixels, reaches vy 0
			// and stays there.
			item.vy = -9;
			item.ax = 0;
			item.ay = 3;

			if (style == 1) {
				item.ay = 0;
				item.vy = 0;
			}

			item.delay = 0;
			item.hold = 0;

			if (item.sprite == null) {
				item.sprite = new Menu(Assets.animations[21]);
				Animation.setFrameSets(Assets.frameSets);
				item.sprite.setPosition(item.x, item.y);
			}

			if (style == 0) {
				item.sprite.action = val;
			} else {
				// Style 1 digits stay still and use actions 10 to 19.
				item.sprite.action = val + 10;
			}
			item.sprite.frameIndex = 0;
			item.sprite.frameTick = 0;

			items.addElement(item);
		}
	}

	// Only type 0 spawns digits
	public static final void trySpawn(
		int flag,
		int value,
		int baseX,
		int baseY,
		int style,
		int extra
	) {
		if (flag == 0) {
			spawnDigits(value, baseX, baseY, style);
		}
	}

	// ── Update & Render ──────────────────────────────────────────────────

	// Update animations and remove finished ones
	public static final void updateAndDraw(Graphics g) {

		for (int i = 0; i < items.size(); i++) {
			FloatingDigits item = (FloatingDigits) items.elementAt(i);

			// Apply physics
			item.x += item.vx;
			item.y += item.vy;
			item.vx += item.ax;
			item.vy += item.ay;

			// Stop acceleration when vertical velocity reaches 0 (gravity stop)
			if (item.vy == 0) {
				item.ay = 0;
			}

			item.sprite.setPosition(item.x, item.y);

			// Remove FloatingDigits item if its animation is complete
			if (item.sprite.isFlagSet(4)) {
				// Step back so the element shifted into slot i is not skipped.
				items.removeElementAt(i);
				i--;
			} else if (item.delay > 0) {
				item.delay--;
			} else {
				item.sprite.paint(g);

				// Keep the current frame while hold frames remain
				if (item.hold > 0) {
					item.hold--;
				} else {
					item.sprite.advance();
				}
			}
		}
	}
}
