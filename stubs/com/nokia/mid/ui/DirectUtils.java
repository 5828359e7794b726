// Stand-in for the Nokia UI API (com.nokia.mid.ui) for running under MicroEmulator.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public final class DirectUtils {
	public static final DirectGraphics getDirectGraphics(Graphics g) {
		return new DirectGraphics(g);
	}
}
