package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// One image sheet and its module (frame piece) table.
public final class FrameSet {
	public short[] modules;           // 4 shorts per module: x, y, w, h in the sheet
	private byte[] png;               // encoded sheet, kept until prepare()
	private Image image;

	public static final FrameSet load(DataInputStream dis) throws Exception {
		// Record layout (big-endian):
		//   short moduleCount
		//   moduleCount x { short x; short y; short w; short h }   // module rect in the PNG
		//   int   pngLength
		//   byte[pngLength] PNG file
		// No palettes: suit palette numbers are ignored.
		FrameSet fs = new FrameSet();
		fs.modules = new short[dis.readShort() << 2];
		for (int i = 0; i < fs.modules.length; i++) {
			fs.modules[i] = dis.readShort();
		}
		fs.png = new byte[dis.readInt()];
		dis.readFully(fs.png);
		return fs;
	}

	// Decodes the sheet; release drops the encoded bytes.
	public final void prepare(boolean release) {
		if (image == null) {
			image = Image.createImage(png, 0, png.length);
		}
		if (release) {
			png = null;
		}
	}

	public final void release() {
		image = null;
		png = null;
		modules = null;
	}

	public final void drawFrame(Graphics g, int module, int x, int y, int anchor, int transform) {
		if (image == null) {
			prepare(true);
		}
		int m = module << 2;
		ImageTransformer.getInstance().drawTransformedImage(g, image, modules[m], modules[m + 1],
				modules[m + 2], modules[m + 3], x, y, anchor, transform);
	}
}
