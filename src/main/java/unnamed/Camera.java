package unnamed;

/**
 * Tracks a 320x240 viewport with top-left at cameraX, cameraY. viewX, viewY is the point to
 * center.
 */
public final class Camera {
	public static int viewX = 160;  // target focus X
	public static int viewY = 120;  // target focus Y
	public static int cameraX;       // smoothed position X
	public static int cameraY;       // smoothed position Y

	public static short[] bounds = new short[4];  // visible region {x,y,x+w,y+h}
	public static short[] limits = new short[4];  // scroll limits {left,top,right,bottom}

	public static boolean bounded; // limits active

	public static PlayerState target;

	// Move camera toward the focus point, clamped to the level, and scroll the background layer
	public static final void update(boolean smooth) {
		int desiredX, desiredY;
		int dx, dy;
		int absDx, absDy;

		// Desired position
		desiredX = viewX - 160;
		// Converts the center to the top-left corner: a focus of (160, 120) gives (0, 0).
		desiredY = viewY - 120;

		int oldCameraX = cameraX;

		if (bounded) {
			// Clamp to scroll limits
			if (desiredX < limits[0]) {
				desiredX = limits[0];
			}
			// These clamps keep the value strictly below limit minus viewport size, so a limit of
			// 640 allows at most 319.
			if (desiredX >= limits[2] - 320) {
				desiredX = limits[2] - 320 - 1;
			}
			if (desiredY < limits[1]) {
				desiredY = limits[1];
			}
			if (desiredY >= limits[3] - 240) {
				desiredY = limits[3] - 240 - 1;
			}
			// Global level clamp
			if (desiredX < 0) {
				desiredX = 0;
			}
			// The level clamp runs after the limits clamp, so the level edges win.
			if (desiredX >= TileMapView.level.pixelWidth - 320) {
				desiredX = TileMapView.level.pixelWidth - 320 - 1;
			}
			if (desiredY < 0) {
				desiredY = 0;
			}
			if (desiredY >= TileMapView.level.pixelHeight - 240) {
				desiredY = TileMapView.level.pixelHeight - 240 - 1;
			}
		} else {
			// Free camera, still clamp to level bounds
			if (desiredX < 0) {
				desiredX = 0;
			}
			if (desiredX >= TileMapView.level.pixelWidth - 320) {
				desiredX = TileMapView.level.pixelWidth - 320 - 1;
			}
			if (desiredY < 0) {
				desiredY = 0;
			}
			if (desiredY >= TileMapView.level.pixelHeight - 240) {
				desiredY = TileMapView.level.pixelHeight - 240 - 1;
			}
		}

		// Smooth pan toward desired position
		if (smooth) {
			dx = desiredX - cameraX;
			dy = desiredY - cameraY;

			absDx = dx >= 0 ? dx : -dx;
			absDy = dy >= 0 ? dy : -dy;

			// Limit camera panning speed
			if (absDx >= absDy) {
				if (absDx > 20) {
					// X-axis dominant
					int slope = dy * 256 / dx;
					dx = dx > 0 ? 20 : -20;
					dy = dx * slope >> 8;
				}
			} else if (absDx < absDy) {
				// Pans are capped at 20 pixels per update horizontally and 80 vertically.
				if (absDy > 80) {
					// Y-axis dominant
					int slope = dx * 256 / dy;
					dy = dy > 0 ? 80 : -80;
					dx = dy * slope >> 8;
				}
			}

			if (Math.abs(dx) > 5) {
				cameraX += dx;
			} else {
				cameraX += dx;
			}
			cameraY += dy;
		} else {
			// Instant snap
			cameraX = desiredX;
			cameraY = desiredY;
			// A snap also recenters the focus on the clamped camera.
			viewX = cameraX + 160;
			viewY = cameraY + 120;
		}

		// Update visible rectangle bounds (320x240 viewport)
		bounds[0] = (short) cameraX;
		bounds[1] = (short) cameraY;
		bounds[2] = (short) (cameraX + 320);
		bounds[3] = (short) (cameraY + 240);

		// Scroll parallax layers with the camera
		if (GameData.isMode((byte) 2) || GameData.isMode((byte) 4)) {
			int scrollDelta;
			if (Math.abs(oldCameraX - cameraX) < 2) {
				scrollDelta = oldCameraX - cameraX;
			} else {
				// Moves under 2 pixels pass through whole so integer halving does not drop them.
				// Larger moves scroll the layer at half speed.
				scrollDelta = (oldCameraX - cameraX) / 2;
			}

			TileMapView.layerOffset += scrollDelta;

			if (TileMapView.layerImage != null) {
				// Java's % keeps the sign, so the offset stays strictly between minus and plus the
				// image width.
				TileMapView.layerOffset %= TileMapView.layerImage.getWidth();
			}
		}
	}

	public static final void setCenter(int x, int y) {
		viewX = x;
		viewY = y;
	}
}
