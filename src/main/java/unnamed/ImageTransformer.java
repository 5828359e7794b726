/*
 * Draws a rectangular region of an image at a target point, optionally rotated or mirrored, on
 * Nokia devices. It first clips the graphics to the target area, then draws the whole image
 * shifted so that only the chosen region falls inside that clip. It obtains a lazily created
 * shared instance through getInstance.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTransformer
{
    public static ImageTransformer instance;
    
    private static final int[] flips = {0, 6, 3, 5, 2, 1, 7, 4};
    private static final int[] rotations = {0, 90, 180, 270, DirectGraphics.FLIP_HORIZONTAL, DirectGraphics.FLIP_VERTICAL, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_90, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.ROTATE_270};
    
    /**
     * Creates the single instance on first call and returns the same object afterwards.
     */
    public static final ImageTransformer getInstance()
    {
        if(instance == null)
        {
            instance = new ImageTransformer();
        }
        
        return instance;
    }
    
    private ImageTransformer()
    {
        
    }
    
    /**
     * The source region (sx, sy, sw, sh) lands at (tx, ty), and transform selects one of eight
     * orientations. The offsets are computed as top-left positions, and anchor is passed through
     * unchanged.
     */
    public final void drawTransformedImage(Graphics graphics, Image image, int sx, int sy, int sw, int sh, int tx, int ty, int anchor, int transform)
    {
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        
        // A transform outside 0 to 7 draws nothing but still reaches the clip reset below.
        switch(transform)
        {
            case 0:
            {
                graphics.setClip(tx,ty,sw,sh);
                graphics.drawImage(image,tx-sx,ty-sy,anchor);
                
                break;
            }
            
            case 1:
            {
                // Quarter turns swap the region's extent, so the clip is sh wide and sw tall.
                graphics.setClip(tx,ty,sh,sw);
                directGraphics.drawImage(image,tx - sy,ty - (image.getWidth()-sx-sw),anchor,DirectGraphics.ROTATE_90);
                
                break;
            }
            
            case 2:
            {
                graphics.setClip(tx,ty,sw,sh);
                // After a 180 degree turn, the region's left edge sits at width-sx-sw. For
                // example, width 100, sx 10 and sw 20 give 70, so the image is drawn at tx-70.
                directGraphics.drawImage(image,tx-(image.getWidth()-sx-sw),ty-(image.getHeight()-sy-sh),anchor,DirectGraphics.ROTATE_180);
                
                break;
            }
            
            case 3:
            {
                graphics.setClip(tx,ty,sh,sw);
                directGraphics.drawImage(image,tx-(image.getHeight()-sy-sh),ty-sx,anchor,DirectGraphics.ROTATE_270);
                
                break;
            }
            
            case 4:
            {
                graphics.setClip(tx,ty,sw,sh);
                directGraphics.drawImage(image,tx-(image.getWidth()-sx-sw),ty-sy,anchor,DirectGraphics.FLIP_HORIZONTAL);
                
                break;
            }
            
            case 5:
            {
                graphics.setClip(tx,ty,sw,sh);
                directGraphics.drawImage(image,tx-sx,ty-(image.getHeight()-sy-sh),anchor,DirectGraphics.FLIP_VERTICAL);
                
                break;
            }
            
            case 6:
            {
                graphics.setClip(tx,ty,sh,sw);
                directGraphics.drawImage(image,tx-(image.getHeight()-sy-sh),ty-(image.getWidth()-sx-sw),anchor,DirectGraphics.FLIP_HORIZONTAL|DirectGraphics.ROTATE_90);
                
                break;
            }
            
            case 7:
            {
                graphics.setClip(tx,ty,sh,sw);
                directGraphics.drawImage(image,tx-sy,ty-sx,anchor,DirectGraphics.FLIP_HORIZONTAL|DirectGraphics.ROTATE_270);
                
                break;
            }
        }
        
        // Resets the clip to a fixed 320 by 240 area rather than restoring the caller's earlier
        // clip.
        graphics.setClip(0,0,320,240);
    }
}
