// Stand-in for the Nokia UI API (com.nokia.mid.ui) for running under MicroEmulator.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * This stub is a final class built around a Graphics, whereas Nokia's DirectGraphics is an
 * interface that DirectUtils.getDirectGraphics returns.
 */
public final class DirectGraphics {
	public static final int FLIP_HORIZONTAL = 0x2000;
	public static final int FLIP_VERTICAL = 0x4000;
	public static final int ROTATE_90 = 90;
	public static final int ROTATE_180 = 180;
	public static final int ROTATE_270 = 270;
	public static final int TYPE_USHORT_4444_ARGB = 4444;

	// Nokia turns counter-clockwise and mirrors after turning; index = (mirrored ? 4 : 0) + quarter turns
	private static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_ROT270, Sprite.TRANS_ROT180, Sprite.TRANS_ROT90,
		Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270};

	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public final void drawImage(Image img, int x, int y, int anchor, int manipulation) {
		int turns = (manipulation & 0xFFF) / 90;
		boolean mirror = (manipulation & FLIP_HORIZONTAL) != 0;
		if ((manipulation & FLIP_VERTICAL) != 0) { // a vertical flip is a horizontal one after half a turn
			mirror = !mirror;
			turns += 2;
		}
		int w = img.getWidth();
		int h = img.getHeight();
		if ((turns & 1) != 0) {
			w = h;
			h = img.getWidth();
		}
		// drawRegion lands off by one with other anchors: place the top-left here
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= w / 2;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= w;
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= h / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= h;
		}
		g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), TRANSFORMS[(mirror ? 4 : 0) + (turns & 3)], x, y, Graphics.TOP | Graphics.LEFT);
	}

	// the callers pass manipulation 0 and TYPE_USHORT_4444_ARGB only
	public final void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength, int x, int y, int width, int height, int manipulation, int format) {
		// This stub ignores the manipulation and format arguments and reads every pixel as 4444
		// ARGB, unlike Nokia's DirectGraphics, which applies the flip or rotation and accepts
		// other pixel formats.
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = pixels[offset + row * scanlength + col];
				int a = transparency ? (p >> 12 & 15) * 0x11 : 0xFF;
				argb[row * width + col] = a << 24 | (p >> 8 & 15) * 0x110000 | (p >> 4 & 15) * 0x1100 | (p & 15) * 0x11;
			}
		}
		g.drawImage(Image.createRGBImage(argb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
	}

	// fills the polygon by scan lines into an ARGB buffer over its bounds (within the clip) and draws that with alpha
	public final void fillPolygon(int[] xs, int xOffset, int[] ys, int yOffset, int count, int argb) {
		int minX = xs[xOffset], maxX = minX, minY = ys[yOffset], maxY = minY;
		for (int i = 1; i < count; i++) {
			minX = Math.min(minX, xs[xOffset + i]);
			maxX = Math.max(maxX, xs[xOffset + i]);
			minY = Math.min(minY, ys[yOffset + i]);
			maxY = Math.max(maxY, ys[yOffset + i]);
		}
		minX = Math.max(minX, g.getClipX());
		minY = Math.max(minY, g.getClipY());
		maxX = Math.min(maxX, g.getClipX() + g.getClipWidth());
		maxY = Math.min(maxY, g.getClipY() + g.getClipHeight());
		int w = maxX - minX;
		int h = maxY - minY;
		if (w <= 0 || h <= 0) {
			return;
		}
		int[] buf = new int[w * h];
		double[] cross = new double[count];
		for (int row = 0; row < h; row++) {
			double yc = minY + row + 0.5; // pixel centres
			int k = 0;
			for (int i = 0; i < count; i++) {
				int j = (i + 1) % count;
				double ax = xs[xOffset + i], ay = ys[yOffset + i], bx = xs[xOffset + j], by = ys[yOffset + j];
				if ((ay <= yc) != (by <= yc)) {
					double c = ax + (yc - ay) * (bx - ax) / (by - ay);
					int m = k++;
					for (; m > 0 && cross[m - 1] > c; m--) {
						cross[m] = cross[m - 1];
					}
					cross[m] = c;
				}
			}
			for (int c = 0; c + 1 < k; c += 2) {
				int from = Math.max((int) Math.ceil(cross[c] - 0.5) - minX, 0);
				int to = Math.min((int) Math.ceil(cross[c + 1] - 0.5) - minX, w);
				for (int px = from; px < to; px++) {
					buf[row * w + px] = argb;
				}
			}
		}
		g.drawImage(Image.createRGBImage(buf, w, h, true), minX, minY, Graphics.TOP | Graphics.LEFT);
	}
}
