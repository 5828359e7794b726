/*
 * Static helpers for a 320x240 game screen. They cover fixed-point trigonometry on a 256-step
 * circle read from lookup tables in Tables, a cheap distance estimate, rectangle tests on short[4]
 * arrays laid out as left, top, right, bottom, big-endian byte decoding, short-array stream I/O,
 * and text and image drawing. The angle functions share one convention: 64 is a quarter turn. Text
 * output funnels through drawOutlinedText. drawScrollingText keeps its marquee position in two
 * static fields, so it only advances when it is called every frame with the same string.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtil{
    /**
     * Shared generator behind randomInt.
     */
    public static Random random = new Random();
    /**
     * Pixel offset of the marquee text; it returns to 0 whenever drawScrollingText receives a
     * different string.
     */
    private static int scrollOffset = 0;
    private static String scrollText = "";

    /**
     * Resources are looked up under /bin/ with .png appended. Any exception leaves img null, so
     * callers must cope with a null image.
     */
    public static final Image loadImage(String file) {
        Image img = null;

        try {
            img = Image.createImage("/bin/" + file + ".png");
        } catch (Exception ex) {
        }

        return img;
    }

    /**
     * Both bounds are inclusive and max must be at least min. For min 3 and max 5, the modulus is
     * 3, which gives 0..2, and adding 3 yields 3..5.
     */
    public static final int randomInt(int min, int max) {
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
    }

    // angle of the vector (dx, dy) in 256 steps per full turn
    public static final int atan2Angle(int dx, int dy) {
        // The zero vector has no direction, so it returns 0.
        if (dx == 0 && dy == 0) {
            return 0;
        } else {
            int absDx = dx >= 0 ? dx : -dx;
            int absDy = dy >= 0 ? dy : -dy;

            // This is the angle within one octant. The smaller component is divided by the larger
            // with 12 fractional bits, so the ratio stays at or below 4096, and it is matched to a
            // tangent index in 0..32, which covers up to an eighth turn. When dy dominates, the
            // index is mirrored about the eighth turn as 64 minus the index.
            int primary;
            if (absDx >= absDy) {
                primary = lookupIndex((absDy << 12) / absDx);
            } else {
                primary = 64 - lookupIndex((absDx << 12) / absDy);
            }

            // The octant angle is reflected into the quadrant given by the signs. For example, a
            // primary of 10 with dx >= 0 and dy < 0 returns 246, and the same primary with both
            // components negative returns 138.
            if (dx >= 0) {
                if (dy >= 0) {
                    return primary;
                } else {
                    return 256 - primary;
                }
            } else if (dy >= 0) {
                return 128 - primary;
            } else {
                return 128 + primary;
            }
        }
    }

    // binary search for the table entry closest to value
    public static final int lookupIndex(int value) {
        // The search runs over the 33 ascending entries of Tables.tanTable. step halves 8, 4, 2,
        // 1, 0, so the loop makes five comparisons, at mids 16, then ±8, ±4, ±2, ±1. It finishes
        // with start and end adjacent and bracketing value.
        int start = 0;
        int end = 32;
        int mid = 16;
        int step = 16;

        while(step > 0) {
            step >>= 1;
            if (Tables.tanTable[mid] > value) {
                end = mid;
                mid -= step;
            } else {
                start = mid;
                mid += step;
            }
        }

        // The nearer of the two neighbours wins, and a tie goes to start.
        if (Tables.tanTable[end] - value < value - Tables.tanTable[start]) {
            return end;
        } else {
            return start;
        }
    }

    /**
     * Valid angles are 0..255. The angle is folded to 0..64 by symmetry before indexing cosTable,
     * and the product with the radius drops 12 fractional bits. For angle 100, a becomes 128 - 100
     * = 28 and the result is negated because 100 lies in 65..191. For angle 200, a is 56 and stays
     * positive.
     */
    public static final int scaledCos(int radius, int angle) {
        int a = angle;
        if (angle >= 128) {
            a = 256 - angle;
        }

        if (a > 64) {
            a = 128 - a;
        }

        int result = radius * Tables.cosTable[a] >> 12;
        if (angle > 64 && angle < 192) {
            return -result;
        } else {
            return result;
        }
    }

    /**
     * The fold is the same as in scaledCos but the lookup uses sinTable, and the sign is negative
     * only above 128. For angle 160, a becomes 96 and then 32, and the result is negated.
     */
    public static final int scaledSin(int radius, int angle) {
        int a = angle;
        if (angle >= 128) {
            a = 256 - angle;
        }

        if (a > 64) {
            a = 128 - a;
        }

        int result = radius * Tables.sinTable[a] >> 12;
        if (angle <= 128) {
            return result;
        } else {
            return -result;
        }
    }

    /**
     * This approximates sqrt(dx²+dy²) as max + min - min/2 - min/4 + min/8, which is roughly max +
     * 0.375·min. For (30, 40): 70 - 15 - 7 + 3 = 51, against an exact 50.
     */
    public static final int approxDistance(int dx, int dy) {
        int absDx = dx >= 0 ? dx : -dx;
        int absDy = dy >= 0 ? dy : -dy;
        int diff = absDx > absDy ? absDy : absDx;
        return absDx + absDy - (diff >> 1) - (diff >> 2) + (diff >> 3);
    }

    /**
     * Edges are inclusive, so rectangles that only touch count as intersecting. A rectangle whose
     * left equals its right counts as empty and never intersects, but height is not checked this
     * way.
     */
    public static final boolean rectIntersects(short[] a, short[] b) {
        return a[0] != a[2] && b[0] != b[2] && a[0] <= b[2] && a[2] >= b[0] && a[1] <= b[3] && a[3] >= b[1];
    }

    /**
     * The rectangle is moved in place, and both corners shift so its size is kept.
     */
    public static final void offsetRect(short[] rect, int dx, int dy) {
        rect[0] += dx;
        rect[2] += dx;
        rect[1] += dy;
        rect[3] += dy;
    }

    /**
     * The band spans the full 320-pixel width. Afterwards the clip is reset to the whole 320x240
     * screen, not to whatever clip was set before.
     */
    public static final void fillBand(Graphics g, int color, int y, int height) {
        g.setClip(0, y, 320, height);
        g.setColor(color);
        g.fillRect(0, y, 320, height);
        g.setClip(0, 0, 320, 240);
    }

    /**
     * All four edges are inclusive. It gives the same result as pointInRect, with the arguments in
     * a different order.
     */
    public static final boolean rectContainsPoint(short[] rect, int x, int y) {
        return rect[0] <= x && rect[2] >= x && rect[1] <= y && rect[3] >= y;
    }

    /**
     * Filling through the Nokia DirectGraphics polygon call lets the top byte of color act as
     * alpha, which plain Graphics.fillRect ignores.
     */
    public static final void fillRectPolygon(Graphics g, int x, int y, int w, int h, int color) {
        int[] px = new int[]{x, x + w, x + w, x};
        int[] py = new int[]{y, y, y + h, y + h};
        DirectUtils.getDirectGraphics(g).fillPolygon(px, 0, py, 0, 4, color);
    }

    /**
     * alpha is a percentage, mapped to 0..255; for example 50 becomes 127. color is expected to
     * have an empty top byte, because the alpha is ORed into it.
     */
    public static final void fillRectAlpha(Graphics g, int color, int x, int y, int w, int h, int alpha) {
        alpha = alpha * 255 / 100;
        color = alpha << 24 | color;
        fillRectPolygon(g, x, y, w, h, color);
    }

    /**
     * The last byte lands at shift 0 and earlier bytes at higher shifts. Masking with 255 << shift
     * removes the sign extension of each Java byte. For example, bytes 0x01, 0x02 with a length of
     * 2 give 258.
     */
    public static final int readBigEndian(byte[] data, int offset, int bytes) {
        int val = 0;

        for (int i = bytes - 1; i >= 0; --i) {
            int shift = bytes - i - 1 << 3;
            val |= data[offset + i] << shift & 255 << shift;
        }

        // sign-extend values shorter than an int
        switch (bytes) {
            case 1: // byte
                val = (byte) val;
                break;
            case 2: // short
                val = (short) val;
                break;
            case 4: // int
                break;
            default:
                break;
        }

        return val;
    }

    /**
     * Each call draws one frame of a horizontal marquee clipped to the visible box. The clip is
     * narrowed by 3 pixels on the right, and anchor 20 is TOP|LEFT.
     */
    public static final void drawScrollingText(Graphics g, String text, int x, int y, int visibleW, int visibleH, int textColor, int strokeColor) {
        if (text != null && text != "") {
            if (!scrollText.equals(text)) {
                scrollOffset = 0;
                scrollText = text;
            }

            g.setClip(x, y, visibleW - 3, visibleH);
            drawOutlinedText(g, text, x - scrollOffset, y, 20, textColor, strokeColor);
            // The text moves 6 pixels per call. Once the offset passes the text width, it restarts
            // at -visibleW, so the text re-enters from the right edge of the box.
            scrollOffset += 6;
            if (scrollOffset > Tables.font.stringWidth(text)) {
                scrollOffset = -visibleW;
            }

            g.setClip(0, 0, 320, 240);
        }
    }

    /**
     * result grows in place to the bounding box of both rectangles.
     */
    public static final void unionRect(short[] result, short[] other) {
        result[0] = (short) (result[0] < other[0] ? result[0] : other[0]);
        result[1] = (short) (result[1] < other[1] ? result[1] : other[1]);
        result[2] = (short) (result[2] > other[2] ? result[2] : other[2]);
        result[3] = (short) (result[3] > other[3] ? result[3] : other[3]);
    }

    /**
     * This is the same max + 3/8·min estimate as approxDistance and gives identical results.
     */
    public static final int approxMagnitude(int x, int y) {
        if (x < 0) {
            x = -x;
        }

        if (y < 0) {
            y = -y;
        }

        int small = x;
        if (y < x) {
            small = y;
        }

        return x + y - (small >> 1) - (small >> 2) + (small >> 3);
    }

    /**
     * image is a strip of frameCount equal-width glyphs. Indices 0-9 are digits, then 10 ':', 11
     * '-', 12 '/', 13 '+', 14 '*' and 15 '#'; any other character is indexed by subtracting '0'.
     */
    public static final void drawImageNumbers(Graphics g, Image image, String str, int dx0, int dy0, int anchor, int frameCount) {
        int frameW = image.getWidth() / frameCount;
        int frameH = image.getHeight();
        int length = str.length();

        int i = 0;
        // Horizontal alignment is done by hand from the total width. RIGHT moves the string left
        // by frameW·length and HCENTER by half of that, and each glyph is then drawn LEFT-anchored
        // with the vertical anchor bits kept.
        if ((anchor & Graphics.RIGHT) != 0) {
            i = 0 - frameW * length;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            i = 0 - (frameW * length >> 1);
        }

        for (int j = 0; j != length; ++j) {
            int c = 0;
            switch (str.charAt(j)) {
                // A space draws nothing but still takes up a cell, because positions come from j.
                case ' ':
                    continue;
                case '*':
                    c = 14;
                    break;
                case '+':
                    c = 13;
                    break;
                case '-':
                    c = 11;
                    break;
                case '/':
                    c = 12;
                    break;
                case ':':
                    c = 10;
                    break;
                case '#':
                    c = 15;
                    break;
                default:
                    c = str.charAt(j) - 48;
            }

            g.drawRegion(image, frameW * c, 0, frameW, frameH, 0, dx0 + frameW * j + i, dy0, anchor & ~(Graphics.RIGHT | Graphics.HCENTER) | Graphics.LEFT);
        }

    }

    /**
     * The layout is a short length prefix followed by each element as a short, which is the layout
     * readShortArray expects.
     */
    public static final void writeShortArray(short[] arr, DataOutputStream dos) throws Exception {
        int length = arr.length;
        dos.writeShort(length);

        for (int i = 0; i < length; ++i) {
            dos.writeShort(arr[i]);
        }

    }

    /**
     * This mirrors writeShortArray: a short count, then that many shorts.
     */
    public static final short[] readShortArray(DataInputStream dis) throws Exception {
        short count = dis.readShort();
        short[] arr = new short[count];

        for (int i = 0; i < count; ++i) {
            arr[i] = dis.readShort();
        }

        return arr;
    }

    /**
     * low is masked so that its sign bit does not spread into the high byte. For example, 0x12 and
     * (byte)0xFF give 0x12FF.
     */
    public static final short makeShort(byte high, byte low) {
        return (short) (high << 8 | low & 255);
    }

    public static final void drawOutlinedText(Graphics g, String str, int x, int y, int anchor, int color, int strokeColor) {
        // An x of -1 centres the string on the 320-pixel screen using Tables.font, whatever the
        // anchor is.
        if (x == -1) {
            x = (320 - Tables.font.stringWidth(str)) / 2;
        }

        // A negative strokeColor skips the outline. Otherwise four copies offset by one pixel are
        // drawn first, and the fill colour is drawn over them.
        if (strokeColor >= 0) {
            TextRenderer.drawText(g, str, x + 1, y, anchor, strokeColor);
            TextRenderer.drawText(g, str, x - 1, y, anchor, strokeColor);
            TextRenderer.drawText(g, str, x, y + 1, anchor, strokeColor);
            TextRenderer.drawText(g, str, x, y - 1, anchor, strokeColor);
        }

        TextRenderer.drawText(g, str, x, y, anchor, color);
    }

    /**
     * The panel is 300x80 at (10, 80), drawn through fillRectPolygon, so its colour constant is
     * read as ARGB. The buttons sit on the panel's bottom edge at y=160: anchor 36 is BOTTOM|LEFT
     * and 40 is BOTTOM|RIGHT.
     */
    public static final void drawDialog(Graphics g, String title, String leftBtn, String rightBtn, int textColor, int strokeColor) {
        g.setClip(0, 0, 320, 240);
        fillRectPolygon(g, 10, 80, 300, 80, -1862270977);
        Dialog.draw(g, title, 0, 10, 90, 300, 90, 17, textColor, strokeColor);
        if (leftBtn != null) {
            drawOutlinedText(g, leftBtn, 15, 160, 36, textColor, strokeColor);
        }

        if (rightBtn != null) {
            drawOutlinedText(g, rightBtn, 305, 160, 40, textColor, strokeColor);
        }
    }

    /**
     * '|' and '&' force a line break and are dropped. Any other character starts a new line when
     * adding it would exceed maxWidth. Consecutive separators produce empty lines, and empty input
     * returns null instead of an empty array.
     */
    public static final String[] wrapText(String text, Font font, int maxWidth) {
        String[] strArr = null;
        Vector lines = new Vector(10, 5);
        StringBuffer line = new StringBuffer();
        int len = text.length();

        char c;
        int i;
        for(i = 0; i < len; ++i) {
            c = text.charAt(i);
            if (c == '|' || c == '&') {
                lines.addElement(line.toString());
                line.delete(0, line.length());
            } else {
                int width = font.stringWidth(line.toString());
                width += font.charWidth(c);
                if (width > maxWidth) {
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                }

                line.append(c);
            }
        }

        if (i == len && line.length() > 0) {
            lines.addElement(line.toString());
        }

        if ((i = lines.size()) > 0) {
            strArr = new String[i];

            for(c = 0; c < i; ++c) {
                strArr[c] = (String)lines.elementAt(c);
            }
        }

        return strArr;
    }

    /**
     * Lines are drawn onto GameData.screenGraphics, spaced Tables.lineHeight apart. An x of -1
     * centres each line separately.
     */
    public static final void drawLines(String[] lines, int x, int y, int textColor, int strokeColor, int anchor) {
        for(int i = 0; i < lines.length; ++i) {
            drawOutlinedText(GameData.screenGraphics, lines[i], x, y + Tables.lineHeight * i, anchor, textColor, strokeColor);
        }

    }

    public static final boolean pointInRect(int x, int y, short[] rect) {
        return x >= rect[0] && x <= rect[2] && y >= rect[1] && y <= rect[3];
    }

    static {
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(48);
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(65);
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".indexOf(97);
        "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".length();
        new Vector(1);
    }
}
