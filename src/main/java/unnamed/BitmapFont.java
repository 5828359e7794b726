/*
 * Renders strings with a bitmap font by rasterising glyphs into a 16-bit ARGB 4444 pixel array and
 * blitting it through the Nokia DirectGraphics API. drawAligned turns an anchor point into a
 * top-left position and then picks one of three renderers. Each renderer measures the string,
 * allocates the shared pixelBuffer at width × fontHeight, finds each glyph by binary search in
 * charCodes, and sets buffer entries for the glyph's set bits, then makes one drawPixels call.
 * Entries left at 0 have zero alpha and stay transparent. charCodes, glyphData and fontHeight are
 * static state that must be filled before any draw call.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont
{
    /**
     * Character codes in ascending order; a code's position here is its glyph number in glyphData,
     * and findGlyphIndex relies on the ordering for its binary search.
     */
    private static short[] charCodes;
    /**
     * Glyph bitmaps at one bit per pixel, with the most significant bit leftmost in each byte;
     * glyph n starts at n*(fontHeight<<1), so each glyph takes fontHeight*2 bytes.
     */
    private static byte[] glyphData;
    /**
     * Pixel height of every glyph; it also sets the advance, which is half of it for codes below
     * 127 and all of it otherwise.
     */
    private static byte fontHeight;
    
    public static boolean ready = false;
    
    /**
     * Scratch raster shared by all three renderers, one ARGB 4444 value per pixel in rows of the
     * measured width; each draw call replaces it.
     */
    private static short[] pixelBuffer;
    
    
    /**
     * One color per glyph pixel row, used by drawGradientText; row i takes entry i, so it covers
     * fonts up to 12 rows high.
     */
    public static final int[] gradientColors = {
        12320512, 11206417, 10092322, 8978227, 7864132, 6750037, 5635942, 4521847, 3407752,
        2293657, 1179562, 65467};
    
    /**
     * Sums the per-character advances: with fontHeight 12, "Ab" measures 6+6=12, and each code of
     * 127 or above adds 12. An empty string gives 0.
     */
    public static final int measureWidth(final String s)
    {
        int width = 0;
        for (int i = s.length()-1; i >= 0; i--)
        {
            // ascii chars take half the font height, other chars the full font height
            if(s.charAt(i) < 127) width += fontHeight>>1;
            else width += fontHeight;
        }
        return width;
    }
    
    /**
     * Moves (x, y) from the anchor point to the text's top-left corner, then draws by type: 0
     * plain, 1 bordered, 2 gradient; any other type draws nothing. For example, HCENTER|VCENTER
     * with a width of 40 and fontHeight 12 moves x left by 20 and y up by 6.
     */
    public static final void drawAligned(Graphics g, String s, int x, int y, int anchor, int color, int borderColor, byte type)
    {
        x -= getHorizontalOffset(anchor,measureWidth(s));
        y -= getVerticalOffset(anchor, fontHeight);
        
        switch(type)
        {
            case 0:
            {
                drawText(g,s,x,y,color);
                break;
            }
            
            case 1:
            {
                drawBorderedText(g, s, x, y, color, borderColor);
                break;
            }
            
            case 2:
            {
                drawGradientText(g, s, x, y);
                break;
            }
        }
    }

    /**
     * Sets one color for every set glyph bit and blits once. Each character's x offset is the sum
     * of the advances of the characters before it.
     */
    public static final void drawText(Graphics g,String text,int x,int y,int color)
    {
        int destX = 0;
        int last = -1;
        int length = text.length();
        
        // compute pixel data for given text
        int width = measureWidth(text);
        // Dropping the old array first leaves it unreachable while the new one is allocated; the
        // fresh array starts all zero, which is transparent.
        pixelBuffer = null;
        pixelBuffer = new short[width*fontHeight];
        
        // convert specified color value to 4444 format
        color = toColor4444(color);
        
        // draw each char glyphs
        for (int ci=0;ci<length;ci++)
        {
            // retrieve last char
            if(ci!=0) last = text.charAt(ci-1);
            
            // get current char
            char c = text.charAt(ci);
            
            // update offset
            if(last == -1)
            {
                // The first character starts at column 0, and each later one advances by the
                // previous character's width: with fontHeight 12, "aé" puts 'é' at column 6.
                destX = 0;
            }
            else
            {
                if(last<127) destX += fontHeight>>1;
                else destX += fontHeight;
            }
            
            // find glyph index for current char
            int glyph = findGlyphIndex((short) c);
            
            // process glyph pixel data and draw pixels onto buffer
            final int dataLength = ((fontHeight-1) >> 3) + 1; // number of bytes per glyph pixel line
            // dataLength rounds fontHeight up to whole bytes: fontHeight 12 gives (11>>3)+1 = 2
            // bytes, so glyphX runs from 0 to 15 in each row.
            final int pixelLines = fontHeight;
            
            int i = 0, j = 0;
            for(i = 0; i < pixelLines; i++)
            {
                int destY = i * width;
                
                for(j = 0; j < dataLength; j++)
                {
                    for(int x2 = 0; x2 < 8; x2++)
                    {
                        int index = i*dataLength+j;
                        // Bit x2 of a row byte is tested with 128>>x2, so bit 7 is the leftmost
                        // pixel. With fontHeight 12, glyph 3, row 1 and byte 0, this reads
                        // glyphData[3*24 + 2].
                        if((glyphData[ /* current glyph offset + pixel byte index */ glyph*(fontHeight<<1)+index] & (128 >> x2)) != 0)
                        {
                            int glyphX = (j << 3) + x2;
                            
                            // save pixel into buffer
                            int pixelBufferIndex = glyphX + destY + destX;
                            // The buffer index is the row offset i*width plus the glyph column
                            // plus the character's x offset.
                            pixelBuffer[pixelBufferIndex] = (short) color;
                        }
                    }
                }
            }
        }
        
        // Blits the whole buffer with its top-left at (x, y); scanlength equals width because the
        // buffer rows are packed.
        drawPixels(g, pixelBuffer, 0, width, x, y, width, fontHeight);
    }
    
    
    /**
     * Uses the same rasterisation as drawText, but each glyph pixel also paints its four
     * neighbours with borderColor where they are still 0. A border pixel never replaces a pixel
     * already set, while a glyph pixel drawn later overwrites an earlier border pixel.
     */
    public static final void drawBorderedText(Graphics g,String text,int x,int y,int color,int borderColor)
    {
        int destX = 0;
        int last = -1;
        int length = text.length();
        
        // compute pixel data for given text
        int width = measureWidth(text);
        pixelBuffer = null;
        pixelBuffer = new short[width*fontHeight];
        
        // convert specified color value to 4444 format
        color = toColor4444(color);
        // Both colors are converted once, outside the pixel loops.
        borderColor = toColor4444(borderColor);
        
        // draw each char glyphs
        for (int ci=0;ci<length;ci++)
        {
            // retrieve last char
            if(ci!=0) last = text.charAt(ci-1);
            
            // get current char
            char c = text.charAt(ci);
            
            // update offset
            if(last == -1)
            {
                destX = 0;
            }
            else
            {
                if(last<127) destX += fontHeight>>1;
                else destX += fontHeight;
            }
            
            // find glyph index for current char
            int glyph = findGlyphIndex((short) c);
            
            // process glyph pixel data and draw pixels onto buffer
            final int dataLength = ((fontHeight-1) >> 3) + 1; // number of bytes per glyph pixel line
            final int pixelLines = fontHeight;
            int i = 0, j = 0;
            
            for(i = 0; i < pixelLines; i++)
            {
                int destY = i * width;
                
                for(j = 0; j < dataLength; j++)
                {
                    for(int x2 = 0; x2 < 8; x2++)
                    {
                        int index = /* current glyph offset + pixel byte index */ glyph*(fontHeight<<1)+i*dataLength+j;
                        if((glyphData[index] & (128 >> x2)) != 0)
                        {
                            int glyphX = (j << 3) + x2;
                            
                            // The left and right checks keep the neighbour inside the same buffer
                            // row, and the top and bottom checks keep the index inside the array,
                            // so the outline is clipped at the buffer edges.
                            final int pixelIndex = glyphX + destY + destX;
                            
                            // default pixel
                            pixelBuffer[pixelIndex] = (short) color;
                            
                            // left border pixel
                            if(glyphX + destX > 0 && pixelBuffer[pixelIndex-1]==0) pixelBuffer[pixelIndex-1] = (short) borderColor;
                            
                            // right border pixel
                            if(glyphX + destX < width - 1 && pixelBuffer[pixelIndex+1]==0) pixelBuffer[pixelIndex+1] = (short) borderColor;
                            
                            // top border pixel
                            if(pixelIndex-width > 0 && pixelBuffer[pixelIndex-width]==0) pixelBuffer[pixelIndex-width] = (short) borderColor;
                            
                            // bottom border pixel
                            if(pixelIndex+width < pixelBuffer.length && pixelBuffer[pixelIndex+width]==0) pixelBuffer[pixelIndex+width] = (short) borderColor;
                        }
                    }
                }
            }
        }
        
        drawPixels(g, pixelBuffer, 0, width, x, y, width, fontHeight);
    }
        
    /**
     * Works like drawText but colors each glyph pixel by its row, converting gradientColors[i] for
     * every pixel, so every character shows the same vertical gradient.
     */
    public static final void drawGradientText(Graphics g,String text,int x,int y)
    {
        int destX = 0;
        int last = -1;
        int length = text.length();
        
        // compute pixel data for given text
        int width = measureWidth(text);
        pixelBuffer = null;
        pixelBuffer = new short[width*fontHeight];
        
        
        // draw each char glyphs
        for (int ci=0;ci<length;ci++)
        {
            // retrieve last char
            if(ci!=0) last = text.charAt(ci-1);
            
            // get current char
            char c = text.charAt(ci);
            
            // update offset
            if(last == -1)
            {
                destX = 0;
            }
            else
            {
                if(last<127) destX += fontHeight>>1;
                else destX += fontHeight;
            }
            
            // find glyph index for current char
            int glyph = findGlyphIndex((short) c);
            
            // process glyph pixel data and draw pixels onto buffer
            final int dataLength = ((fontHeight-1) >> 3) + 1; // number of bytes per glyph pixel line
            final int pixelLines = fontHeight;
            int i = 0, j = 0;
            
            for(i = 0; i < pixelLines; i++)
            {
                int destY = i * width;
                
                for(j = 0; j < dataLength; j++)
                {
                    for(int x2 = 0; x2 < 8; x2++)
                    {
                        int index = glyph*(fontHeight<<1)+i*dataLength+j;
                        if((glyphData[index] & (128 >> x2)) != 0)
                        {
                            int glyphX = (j << 3) + x2;
                            
                            // save pixel into buffer using the gradient color of the current line
                            int pixelBufferIndex = glyphX + destY + destX;
                            pixelBuffer[pixelBufferIndex] = (short) toColor4444(gradientColors[i]);
                        }
                    }
                }
            }
        }
        
        drawPixels(g, pixelBuffer, 0, width, x, y, width, fontHeight);
    }
    
    
    
    /**
     * Binary search of charCodes, which must be in ascending order. On a hit it returns the
     * matching index. On a miss it returns the last probed index, and -1 only when charCodes is
     * empty. Example: with codes {32, 65, 66}, searching 65 hits at probe 1; searching 67 probes 1
     * (low becomes 2), then 2 (low becomes 3), and returns 2.
     */
    private static int findGlyphIndex(final short charCode)
    {
        int low = 0;
        int high = charCodes.length - 1;
        
        // last probed position
        int i = -1;
        
        while(low<=high)
        {
            i = (low+high) >> 1;
            
            if(charCodes[i]==charCode)
            {
                return i;
            }
            else
            {
                if(charCodes[i] > charCode)
                {
                    high = i-1;
                }
                else if(charCodes[i]<charCode)
                {
                    low = i+1;
                }
            }
        }   // while(low<=high)
        
        return i;
    }
    
    /**
     * HCENTER gives half the width, RIGHT the full width, and anything else 0 for left. HCENTER is
     * tested first, so it wins when both bits are set.
     */
    private static final int getHorizontalOffset(int position, int dimension)
    {
        if((position & Graphics.HCENTER) != 0)
        {
            return dimension >> 1;
        }
        else if((position & Graphics.RIGHT) != 0)
        {
            return dimension;
        }
        
        return 0;
    }
    /**
     * VCENTER and BASELINE both give half the height, BOTTOM the full height, and anything else 0
     * for top.
     */
    private static final int getVerticalOffset(int position, int dimension)
    {
        if((position & Graphics.VCENTER) != 0)
        {
            return dimension >> 1;
        }
        else if((position & Graphics.BOTTOM) != 0)
        {
            return dimension;
        }
        else if((position & Graphics.BASELINE) != 0)
        {
            return dimension >> 1;
        }
        
        return 0;
    }
    
    /**
     * Draws data as ARGB 4444 pixels with the transparency flag set, so entries with zero alpha
     * leave the target untouched; the final 0 asks for no flip or rotation.
     */
    public static final void drawPixels(Graphics target, short[] data, int offset, int scanlength, int x, int y, int width, int height)
    {
        DirectGraphics directGraphics = null;
        directGraphics = DirectUtils.getDirectGraphics(target);
        
        directGraphics.drawPixels(data, true, offset, scanlength, x, y, width, height, 0, DirectGraphics.TYPE_USHORT_4444_ARGB);
    }
    
    /**
     * Keeps the top four bits of each 8-bit channel. A value whose top byte is 0 is treated as
     * fully opaque, so 0x00FF8040 becomes 0xFFFF8040 and packs to 0xFF84, which is returned as the
     * short value -124; the low 16 bits carry the pixel either way.
     */
    public static final int toColor4444(int value)
    {
        // apply max alpha byte if the given color does not contain it
        if(value >> 24 == 0)
        {
            // value >> 24 is an arithmetic shift, so colors with an alpha of 0x80 or above give a
            // negative result and keep their own alpha.
            value |= 0xFF000000;
        }
        
        // convert 32bit color format to 4444
        int pixel = (value & 0xFF000000) >>> 24;
        int newPixel = pixel >> 4 << 12;
        
        pixel = (value >> 16) & 0xFF;
        newPixel |= pixel >> 4 << 8;
        
        pixel = (value >> 8) & 0xFF;
        newPixel |= pixel >> 4 << 4;
        
        pixel = value & 0xFF;
        newPixel |= pixel >> 4;
        
        return (short) newPixel;
    }
}
