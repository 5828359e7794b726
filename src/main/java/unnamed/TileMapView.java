/*
 * Keeps an off-screen tile cache for a 320x240 screen and paints a tile map from it.
 * updateVisibleTiles works out the tile box under the camera, and renderTiles draws only the newly
 * exposed columns or rows into bufferImage, which wraps around in both axes. paintMap then copies
 * the buffer to the screen in one to four clipped pieces, depending on whether the view crosses
 * the buffer's edges. In modes 2 and 4 a scaled mode maps the camera into a per-stage size, adds a
 * tiled mid-layer image and draws walls directly on top. A minimap panel built from the tile types
 * slides toward the screen centre, and a short list of actor ids is recorded. Most state is static
 * and shared; the constructor sets level, and initBuffer must run before any tile is rendered.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMapView {
    /**
     * Shared map that every method reads. Each new instance replaces it, so all instances draw the
     * same map.
     */
    public static TileMap level;
    /**
     * Buffer size in pixels, set by initBuffer. Tile pixel positions are taken modulo these
     * values, so the buffer acts as a ring in both axes.
     */
    public static int bufferWidth;
    public static int bufferHeight;
    public static Image bufferImage;
    public static Graphics bufferGraphics;
    /**
     * Inclusive tile bounds of the box currently held in the buffer. updateVisibleTiles compares
     * them with the new box to find the strips that must be redrawn.
     */
    public static int cachedLeft;
    public static int cachedRight;
    public static int cachedTop;
    public static int cachedBottom;
    /**
     * Gates every buffer blit and background draw in paintMap and drawBackgroundLayers. Nothing in
     * this class sets it.
     */
    public static boolean tilesReady;
    /**
     * True only after loadLayer runs in mode 2 or 4. While it is set, camera positions are scaled
     * into scaledWidth x scaledHeight, the buffer holds only the floor, and walls are drawn
     * straight to the screen.
     */
    public static boolean scaled;
    public static int scaledWidth;
    public static int scaledHeight;
    /**
     * Holds one width-height pair per layer index, read at 2*i and 2*i+1.
     */
    public static short[] stageSizes;
    public static short[] stageOffsets;
    public static String[] layerNames;
    /**
     * Mid-layer picture tiled across the screen by drawBackgroundLayers. It is null when loading
     * is skipped or when the name ends with "null".
     */
    public static Image layerImage;
    public static short layerY;
    public static short layerX;
    public static int layerOffset;
    /**
     * Layer indices compared against the loop counter in renderTiles. They are set to 0, 1 and 2
     * in the static block.
     */
    public static byte LAYER_BASE;
    public static byte LAYER_OVERLAY;
    public static byte LAYER_DYNAMIC;
    /**
     * When false, paintMap skips the buffer and draws every visible tile straight to the screen
     * each frame.
     */
    public static boolean repeatLayer;
    public short viewCols;
    public short viewRows;
    private Image borderImage;
    /**
     * Current minimap position. Its static starting values put the panel at the right screen edge.
     * drawPanel slides it toward the centre, and nothing in this class moves it back.
     */
    public static int panelX;
    public static int panelY;
    private int slideSpeed;
    /**
     * Actor ids added by recordHistory. Slot 0 is never written because the count is incremented
     * before storing.
     */
    private int[] history;
    public int historyCount;
    private static Image panelBackground;

    public TileMapView(TileMap map) {
        viewCols = 0;
        viewRows = 0;
        // The panel moves 20 pixels left per drawPanel call.
        slideSpeed = 20;
        history = new int[30];
        historyCount = 0;
        level = map;
    }

    public static final void loadLayer(int layerIndex) {
        // Scaled mode exists only in modes 2 and 4. Any other mode clears both the flag and the
        // image, so later paints use the plain path.
        if (!GameData.isMode((byte) 2) && !GameData.isMode((byte) 4)) {
            scaled = false;
            layerImage = null;
            return;
        }
        scaled = true;
        // For example, layerIndex 9 reads stageSizes[18] and stageSizes[19], giving 544 by 320.
        scaledWidth = stageSizes[2 * layerIndex];
        scaledHeight = stageSizes[2 * layerIndex + 1];
        loadLayerImage(layerIndex);
        layerY = stageOffsets[layerIndex];
    }

    private static void loadLayerImage(int layerIndex) {
        // A name ending in "null" marks a stage without a mid layer, so no load is attempted.
        if (!layerNames[layerIndex].endsWith("null"))
        {
            layerImage = GameUtil.loadImage(layerNames[layerIndex]);
        } else {
            layerImage = null;
        }
    }

    public static final void drawBackgroundLayers(Graphics graphics) {
        if (GameData.isMode((byte) 2) || GameData.isMode((byte) 4)) {
            // The clip is reset to the whole screen because earlier buffer blits leave it
            // narrowed.
            if (!tilesReady) {
                return;
            }
            graphics.setClip(0, 0, 320, 240);
            int offsetY;
            // Mode 4 pins the layer to the screen vertically. Otherwise it scrolls with the
            // camera's Y.
            if (GameData.isMode((byte) 4))
            {
                offsetY = 0;
            } else {
                offsetY = Camera.cameraY;
            }
            if (layerImage != null) {
                int x;
                // Anchor 36 is BOTTOM|LEFT, so copies are laid rightward from the start x until
                // they pass the screen edge, with their bottom edges at layerY - offsetY.
                for (x = layerX + layerOffset; x <= 320; x += layerImage.getWidth()) {
                    graphics.drawImage(layerImage, x, layerY - offsetY, 36);
                }
                // The second pass starts at the same x with anchor 40 (BOTTOM|RIGHT), so its first
                // copy ends where the rightward run began and the strip continues left until x
                // drops below 0.
                x = layerX + layerOffset;
                while (x >= 0) {
                    graphics.drawImage(layerImage, x, layerY - offsetY, 40);
                    x -= layerImage.getWidth();
                }
            }
        }
    }

    public static final void initBuffer() {
        // 336 x 272 is 21 x 17 tiles of 16 pixels. That is exactly the box updateVisibleTiles
        // keeps: columns left..left+20 and rows top..top+16. Each buffer cell therefore holds one
        // tile of the box without overlap.
        bufferWidth = 336;
        bufferHeight = 272;
        bufferImage = Image.createImage(bufferWidth, bufferHeight);
        bufferGraphics = bufferImage.getGraphics();
    }

    /**
     * A debug view draws labels only, so the cache is left untouched.
     */
    public final void updateVisibleTiles(int px, int py, boolean initialDraw) {
        if (Logger.debugView) {
            return;
        }
        // This maps the camera proportionally into the stage size so the buffered floor scrolls at
        // a different rate. For example, with scaledWidth 480 and a map 1280 pixels wide, px 960
        // becomes 960*160/960 = 160.
        if (scaled) {
            px = px * (scaledWidth - 320) / (level.pixelWidth - 320);
            py = py * (scaledHeight - 240) / (level.pixelHeight - 240);
        }
        int left;
        int right = (left = px / 16) + 20;
        int top;
        int bottom = (top = py / 16) + 15 + 1;
        // A first draw fills the whole box and records it. The checks below then find no change
        // and draw nothing more.
        if (initialDraw) {
            renderTiles(left, top, right, bottom);
            cachedLeft = left;
            cachedTop = top;
            cachedRight = right;
            cachedBottom = bottom;
        }
        // Moving right redraws the columns past the old right edge; moving left redraws those
        // before the old left edge. For example, with cachedLeft 5 and left 6, only column 26 is
        // drawn. It lands at 26*16 % 336 = 80, the buffer slot column 5 used to fill.
        if (cachedLeft != left || cachedRight != right) {
            int start;
            int end;
            if (cachedLeft < left) {
                start = cachedRight + 1;
                end = right;
            } else {
                start = left;
                end = cachedLeft - 1;
            }
            // The new top and bottom are used here, so rows entering vertically in the same step
            // are covered too. The vertical pass below then only adds the rows that were not yet
            // drawn.
            renderTiles(start, top, end, bottom);
            cachedLeft = left;
            cachedRight = right;
        }
        if (cachedTop != top || cachedBottom != bottom) // box changed vertically
        {
            int start;
            int end;
            if (cachedTop < top) // scrolling down
            {
                start = cachedBottom + 1;
                end = bottom;
            } else // scrolling up
            {
                start = top;
                end = cachedTop - 1;
            }
            System.out.println(new StringBuffer().append("start2=").append(start).toString());
            System.out.println(new StringBuffer().append("end2=").append(end).toString());
            // The new left and right are used because the cached columns were already updated
            // above.
            renderTiles(left, start, right, end);
            cachedTop = top;
            cachedBottom = bottom;
        }
    }

    /**
     * Draws the inclusive tile box into the wrapped buffer. The box is first clamped to the map,
     * so strips that fall outside it draw nothing. Each cell is drawn for every layer in order, so
     * later layers paint over earlier ones.
     */
    public final void renderTiles(int left, int top, int right, int bottom) {
        int tileValue = 0;
        if (left < 0) {
            left = 0;
        }

        if (top < 0) {
            top = 0;
        }

        if (right >= level.columns) {
            right = level.columns - 1;
        }

        if (bottom >= level.rows) {
            bottom = level.rows - 1;
        }
        // the buffer wraps around in both directions
        int rowPx = top * 16 % bufferHeight;
        for (int tileY = top; tileY <= bottom; tileY++) {
            int colPx = left * 16 % bufferWidth;
            for (int tileX = left; tileX <= right; tileX++) {
                for (int layer = 0; layer < level.layerCount; layer++) {
                    int tileIndex = level.columns * tileY + tileX;
                    if (layer == LAYER_BASE) {
                        // Negative values other than -1 are masked into 0..255 (for example -2
                        // becomes 254). -1 stays as the empty marker.
                        if ((tileValue = level.floorLayer[tileIndex]) < -1) {
                            tileValue &= 255;
                        }
                    } else if (layer == LAYER_OVERLAY) {
                        if ((tileValue = level.wallLayer[tileIndex]) < -1) {
                            tileValue &= 255;
                        }
                    } else if (layer == LAYER_DYNAMIC) {
                        tileValue = level.getTileType(tileX, tileY);
                    }
                    // Tile attributes come in pairs: tiles[2v] indexes a module pair and
                    // tiles[2v+1] is the draw transform. The module pair gives the object id and
                    // its frame. Anchor 20 is TOP|LEFT.
                    if (tileValue >= 0) {
                        int pos;
                        int frame;
                        int attrIndex;
                        if (layer == LAYER_BASE) {
                            attrIndex = level.floorTiles[tileValue << 1] & 255;
                            byte transform = level.floorTiles[(tileValue << 1) + 1];
                            pos = attrIndex << 1;
                            byte objectId = level.floorModules[pos++];
                            frame = level.floorModules[pos] & 255;
                            TileMap.objects[objectId].drawFrame(bufferGraphics, frame, colPx, rowPx, 20,
                                    transform);
                        } else if (layer == LAYER_OVERLAY) {
                            // In scaled mode walls are kept out of the buffer; paintMap draws them
                            // at true camera speed instead.
                            if (!scaled) {
                                attrIndex = level.wallTiles[tileValue << 1] & 255;
                                byte transform = level.wallTiles[(tileValue << 1) + 1];
                                pos = attrIndex << 1;
                                byte objectId = level.wallModules[pos++];
                                frame = level.wallModules[pos] & 255;
                                TileMap.objects[objectId].drawFrame(bufferGraphics, frame, colPx, rowPx, 20,
                                        transform);
                            }
                        } else if (layer == LAYER_DYNAMIC && Logger.debugTiles)
                        {
                            drawTileOverlay(tileValue, colPx, rowPx, tileY);
                        }
                    } else if (layer == LAYER_BASE) {
                        bufferGraphics.setColor(0);
                        bufferGraphics.setClip(colPx, rowPx, 16, 16);
                        bufferGraphics.fillRect(colPx, rowPx, 16, 16);
                    }
                }

                // Steps to the next cell, wrapping to the buffer's left edge when it runs past the
                // right.
                if ((colPx += 16) >= bufferWidth) {
                    colPx -= bufferWidth;
                }
            }

            if ((rowPx += 16) >= bufferHeight) {
                rowPx -= bufferHeight;
            }
        }
    }

    /**
     * This debug overlay paints a 15x15 square at a fixed color per tile type. Types 3 and 10 are
     * also labelled with their row. Any type without a case draws nothing.
     */
    public final void drawTileOverlay(int tileType, int px, int py, int gridY) {
        bufferGraphics.setClip(0, 0, bufferWidth, bufferHeight);
        switch (tileType) {
            case 1:
                bufferGraphics.setColor(1193046);
                bufferGraphics.fillRect(px, py, 15, 15);
                return;

            case 3:
                bufferGraphics.setColor('\u00ff');
                bufferGraphics.fillRect(px, py, 15, 15);
                bufferGraphics.setColor(0);
                bufferGraphics.drawString(String.valueOf(gridY), px, py, 20);
                return;

            case 4:
            case 5:
            case 6:
                bufferGraphics.setColor(291);
                bufferGraphics.fillRect(px, py, 15, 15);
                return;

            case 8:
            case 9:
                bufferGraphics.setColor(16715270);
                bufferGraphics.fillRect(px, py, 15, 15);
                return;

            case 10:
                bufferGraphics.setColor(65280);
                bufferGraphics.fillRect(px, py, 15, 15);
                bufferGraphics.setColor(0);
                bufferGraphics.drawString(String.valueOf(gridY), px, py, 20);
                return;

            case 12:
                bufferGraphics.setColor(16776966);
                bufferGraphics.fillRect(px, py, 15, 15);
                return;

            case 17:
                bufferGraphics.setColor('\u00ff');
                bufferGraphics.fillRect(px, py, 15, 15);
                break;
        }
    }

    /**
     * Debug view replaces the map with a flat fill and per-tile labels.
     */
    public final void paintMap(Graphics graphics, int cameraX, int cameraY) {
        if (Logger.debugView) {
            graphics.setClip(0, 0, 320, 240);
            graphics.setColor(10461087);
            graphics.fillRect(0, 0, 320, 240);
            drawTileLabels(cameraX, cameraY, graphics);
            return;
        }
        int bottomWrap = 0;
        // The unscaled camera is kept because directly drawn tiles must follow the real position
        // even when the buffer uses scaled coordinates.
        int origY = cameraY;
        int origX = cameraX;
        int leftX;
        int rightX;
        if (scaled) {
            int scaledCamX = cameraX * (scaledWidth - 320) / (level.pixelWidth - 320);
            cameraY = cameraY * (scaledHeight - 240) / (level.pixelHeight - 240);
            // If the right edge modulo the buffer width is not beyond the left, the 320-pixel view
            // crosses the buffer's right edge. For example, camera X 400 gives leftX 64 and rightX
            // 720 % 336 = 48.
            leftX = scaledCamX % bufferWidth;
            rightX = (scaledCamX + 320) % bufferWidth;
        } else {
            leftX = cameraX % bufferWidth;
            rightX = (cameraX + 320) % bufferWidth;
        }
        int topY;
        if (scaled) {
            // At the bottom of the scaled stage topY is pinned and bottomWrap stays 0. The branch
            // below then draws one full-height piece and a zero-height one.
            if (cameraY >= scaledHeight - 240) {
                topY = scaledHeight - 240;
            } else {
                topY = cameraY;
                bottomWrap = (cameraY + 240) % bufferHeight;
            }
        } else {
            topY = cameraY % bufferHeight;
            bottomWrap = (cameraY + 240) % bufferHeight;
        }
        if (tilesReady) {
            // This draws each visible tile straight to the screen, bypassing the buffer.
            if (!repeatLayer) {
                short tileRow = (short) (origY / 16);
                short tileCol = (short) (origX / 16);
                byte rowOffset = (byte) (origY % 16);
                drawTileObjects(graphics, tileCol, tileRow, (byte) (origX % 16), rowOffset);
            } else if (rightX > leftX) {
                if (bottomWrap > topY) {
                    drawBufferRegion(graphics, leftX, topY, 320, 240, 0, 0);
                } else {
                    drawBufferRegion(graphics, leftX, topY, 320, 240 - bottomWrap, 0, 0);
                    drawBufferRegion(graphics, leftX, 0, 320, bottomWrap, 0, 240 - bottomWrap);
                }
            } else if (bottomWrap > topY) {
                drawBufferRegion(graphics, leftX, topY, 320 - rightX, 240, 0, 0);
                drawBufferRegion(graphics, 0, topY, rightX, 240, 320 - rightX, 0);
            } else {
                drawBufferRegion(graphics, leftX, topY, 320 - rightX, 240 - bottomWrap, 0, 0);
                drawBufferRegion(graphics, leftX, 0, 320 - rightX, bottomWrap, 0, 240 - bottomWrap);
                drawBufferRegion(graphics, 0, topY, rightX, 240 - bottomWrap, 320 - rightX, 0);
                drawBufferRegion(graphics, 0, 0, rightX, bottomWrap, 320 - rightX, 240 - bottomWrap);
            }
        }
        // The mid layer is drawn after the floor, and in scaled mode the walls are drawn over it.
        drawBackgroundLayers(graphics);
        if (scaled && tilesReady) {
            short tileRow = (short) (origY / 16);
            short tileCol = (short) (origX / 16);
            byte rowOffset = (byte) (origY % 16);
            drawTileObjects(graphics, tileCol, tileRow, (byte) (origX % 16), rowOffset);
        }
    }

    /**
     * Draws a 21 x 16 tile block straight to the screen. It is shifted left and up by the sub-tile
     * offsets, and each tile is placed at its camera-relative position using TileMap.tileWidth and
     * tileHeight. Rows above the map and columns left of it are skipped. Reaching the last row
     * ends the whole call, and reaching the last column ends the current row.
     */
    private void drawTileObjects(Graphics graphics, int startX, int startY, int offX, int offY) {
        int top = startY;
        int bottom = startY + 15;
        int left = startX;
        int right = startX + 20;
        for (int tileY = top; tileY <= bottom; tileY++) {
            if (tileY < 0) {
                continue;
            }
            if (tileY >= level.rows) {
                return;
            }
            for (int tileX = left; tileX <= right; tileX++) {
                if (tileX < 0) {
                    continue;
                }
                if (tileX >= level.columns) {
                    break;
                }
                int pixelX = (tileX - startX) * TileMap.tileWidth - offX;
                int pixelY = (tileY - startY) * TileMap.tileHeight - offY;
                int floorTile;
                // Any value other than -1 is masked to 0..255, so signed entries from -128 to -2
                // map to 128..254.
                if ((floorTile = level.floorLayer[tileY * level.columns + tileX]) != -1) {
                    floorTile &= 255;
                }
                // Floors are skipped when scaled because the buffer already holds them at the
                // parallax rate.
                if (!scaled && floorTile > -1) {
                    byte attrB = level.floorTiles[floorTile << 1];
                    byte transform = level.floorTiles[(floorTile << 1) + 1];
                    int pos = (attrB & 255) << 1;
                    byte objId = level.floorModules[pos++];
                    byte frame = level.floorModules[pos];
                    TileMap.objects[objId].drawFrame(graphics, frame & 255, pixelX, pixelY, 20, transform);
                }
                int wallTile;
                if ((wallTile = level.wallLayer[tileY * level.columns + tileX]) != -1) {
                    wallTile &= 255;
                }
                if (wallTile > -1) {
                    int attrVal = level.wallTiles[wallTile << 1] & 255;
                    byte transform = level.wallTiles[(wallTile << 1) + 1];
                    int pos = attrVal << 1;
                    byte objId = level.wallModules[pos++];
                    int frameVal = level.wallModules[pos] & 255;
                    TileMap.objects[objId].drawFrame(graphics, frameVal, pixelX, pixelY, 20, transform);
                }

            }
        }
        return;
    }

    /**
     * Debug grid covering every tile touched by the 320x240 view, from cameraX/16 to
     * (cameraX+320)/16 and the same for rows. Listed types get a colored square at their screen
     * position, and most also get a number label. Type 10 is labelled with its column, type 17
     * gets no label, and other types draw nothing.
     */
    public final void drawTileLabels(int cameraX, int cameraY, Graphics graphics) {
        int tileLeft = cameraX / 16;
        int tileRight = (cameraX + 320) / 16;
        int tileTop = cameraY / 16;
        int tileBottom = (cameraY + 240) / 16;

        for (int tileY = tileTop; tileY <= tileBottom; tileY++) {
            for (int tileX = tileLeft; tileX <= tileRight; tileX++) {
                int pixelX = tileX * 16;
                int pixelY = tileY * 16;
                graphics.setClip(0, 0, bufferWidth, bufferHeight);
                switch (level.getTileType(tileX, tileY)) {
                    case 4:
                        graphics.setColor(16777184);
                        graphics.fillRect(pixelX - cameraX, pixelY - cameraY, 15, 15);
                        graphics.setColor(0);
                        graphics.drawString(String.valueOf(4), pixelX - cameraX, pixelY - cameraY, 20);
                        break;

                    case 5:
                        graphics.setColor(16773120);
                        graphics.fillRect(pixelX - cameraX, pixelY - cameraY, 15, 15);
                        graphics.setColor(0);
                        graphics.drawString(String.valueOf(5), pixelX - cameraX, pixelY - cameraY, 20);
                        break;

                    case 6:
                        graphics.setColor(1044704);
                        graphics.fillRect(pixelX - cameraX, pixelY - cameraY, 15, 15);
                        graphics.setColor(0);
                        graphics.drawString(String.valueOf(6), pixelX - cameraX, pixelY - cameraY, 20);
                        break;

                    case 7:
                        graphics.setColor(61632);
                        graphics.fillRect(pixelX - cameraX, pixelY - cameraY, 15, 15);
                        graphics.setColor(0);
                        graphics.drawString(String.valueOf(7), pixelX - cameraX, pixelY - cameraY, 20);
                        break;

                    case 8:
                        graphics.setColor(65504);
                        graphics.fillRect(pixelX - cameraX, pixelY - cameraY, 15, 15);
                        graphics.setColor(0);
                        graphics.drawString(String.valueOf(8), pixelX - cameraX, pixelY - cameraY, 20);
                        break;

                    case 9:
                        graphics.setColor(65472);
                        graphics.fillRect(pixelX - cameraX, pixelY - cameraY, 15, 15);
                        graphics.setColor(0);
                        graphics.drawString(String.valueOf(9), pixelX - cameraX, pixelY - cameraY, 20);
                        break;

                    case 10:
                        if ((level.getTileType(tileX, tileY) & 64) == 64) {
                            graphics.setColor(11141290);
                            graphics.fillRect(pixelX - cameraX, pixelY - cameraY, 15, 15);
                        } else {
                            graphics.setColor(11141120);
                            graphics.fillRect(pixelX - cameraX, pixelY - cameraY, 15, 15);
                        }
                        graphics.setColor(0);
                        graphics.drawString(String.valueOf(tileX), pixelX - cameraX, pixelY - cameraY, 20);
                        break;

                    case 17:
                        graphics.setColor(65262);
                        graphics.fillRect(pixelX - cameraX, pixelY - cameraY, 15, 15);
                        break;
                }
            }
        }
    }

    /**
     * Narrows the clip to the destination rectangle, then draws the whole buffer offset so that
     * buffer point (scrollX, scrollY) lands at (destX, destY). Only that region of the buffer
     * shows.
     */
    public static final void drawBufferRegion(Graphics graphics, int scrollX, int scrollY, int width, int height,
            int destX, int destY) {
        graphics.setClip(destX, destY, width, height);
        graphics.drawImage(bufferImage, destX - scrollX, destY - scrollY, 20);
    }

    public final void setupViewport() {
        // Rebuilds the minimap image from level. This must be called again after level changes, or
        // drawPanel shows the old map.
        buildPanelBackground();
        // These are capped at 30 rows and 45 columns; smaller maps use their own size.
        viewRows = 30 > level.rows ? (short) level.rows : (short) 30;
        viewCols = 45 > level.columns ? (short) level.columns : (short) 45;
    }

    public final void drawPanel(Graphics graphics) {
        // The minimap uses one pixel per tile, so this target centres a columns x rows image on
        // the 320x240 screen.
        int centerX = 160 - (level.columns >> 1);
        int centerY = 120 - (level.rows >> 1);
        int drawX = panelX;
        int drawY = panelY;
        graphics.drawImage(panelBackground, drawX, drawY, 20);
        if (GameData.hero.linkedId != -1)
        {
            // Positions are shifted right by 8 to whole pixels, then by 4 (16 pixels per tile) to
            // the minimap pixel of the hero's tile. The marker is a 2x4 bar reaching 3 pixels
            // above that point, colored with linkedId.
            int markerX = GameData.hero.posX >> 8;
            int markerY = GameData.hero.posY >> 8;
            graphics.setColor(GameData.hero.linkedId);
            markerX >>= 4;
            markerY >>= 4;
            graphics.fillRect(drawX + markerX, drawY + markerY - 3, 2, 4);
        }
        graphics.setColor(4081246);
        graphics.drawRect(drawX, drawY, level.columns, level.rows);
        // A failed load leaves this null, so loading is tried again on the next call.
        if (borderImage == null) {
            borderImage = GameUtil.loadImage("bk");
        }
        // Corner art is added only to maps larger than 40 by 40. Sprite transforms 3, 1 and 2
        // (ROT180, MIRROR_ROT180 and MIRROR) turn the one image into the other three corners, each
        // placed 5 pixels outside the map rectangle.
        if ((borderImage != null) && (level.columns > 40) && (level.rows > 40)) {
            graphics.drawImage(borderImage, drawX - 5, drawY + level.rows + 5 - borderImage.getHeight(), 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 3,
                    drawX + level.columns + 5, drawY - 5, 24);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 1, drawX - 5,
                    drawY - 5, 20);
            graphics.drawRegion(borderImage, 0, 0, borderImage.getWidth(), borderImage.getHeight(), 2,
                    drawX + level.columns + 5, drawY + level.rows + 5, 40);
        }
        // The panel moves 20 pixels left per call until it reaches centerX. Y grows in
        // proportional steps until it reaches centerY, and both are then clamped. For a 64x48 map,
        // centerX is 128 and centerY is 96, the Y step is 96*20/112 = 17, and X reaches its target
        // on the tenth call (120, clamped to 128).
        if (panelX > centerX) {
            panelX -= slideSpeed;
        }
        if (panelY < centerY) {
            panelY += centerY * slideSpeed / (240 - centerX);
        }
        if (panelY > centerY) {
            panelY = centerY;
        }
        if (panelX < centerX) {
            panelX = centerX;
        }
    }

    /**
     * Each check returns without recording: a negative linkedId, a full list, or a negative
     * actorId. Otherwise the actor id is appended, and duplicates are stored again.
     */
    public final void recordHistory(PlayerState state) {
        if (state.linkedId < 0) {
            return;
        }
        // historyCount stops at 29, so ids fill slots 1..29.
        if (historyCount >= history.length - 1) {
            return;
        }
        if (state.actorId < 0) {
            return;
        }
        historyCount++;
        history[historyCount] = state.actorId;
    }

    /**
     * Builds the minimap with one pixel per tile, in the same row-major order as tileTypes, as an
     * ARGB image with alpha honoured.
     */
    private static void buildPanelBackground() {
        int color = -1072481641;
        int[] pixels;
        for (int i = (pixels = new int[level.columns * level.rows]).length - 1; i >= 0; i--) {
            switch (level.tileTypes[i]) {
                // These negative cases are the same types as 4, 5, 6, 8, 9 and 12 with bit 7 set
                // (for example -124 is 128+4), so both forms are marked alike.
                case -124:
                case -123:
                case -122:
                case -120:
                case -119:
                case -116:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 12:
                    // -1 sets every ARGB bit, an opaque pixel.
                    pixels[i] = -1;
                    break;

                case 17:
                    pixels[i] = -256;
                    break;

                // All other tile types get the default color, whose alpha byte is below full, so
                // the map behind shows through partly.
                default:
                    pixels[i] = color;
                    break;
            }
        }
        panelBackground = Image.createRGBImage(pixels, level.columns, level.rows, true);
    }

    static {
        // Each index holds a width-height pair of stage pixels chosen by loadLayer. Most stages
        // are 480 by 320.
        stageSizes = new short[]{480, 320, 480, 320, 480, 320, 480, 320, 480, 320, 480, 320, 480, 320, 480, 320,
                480, 320, 544, 320, 544, 320, 544, 320, 544, 320, 480, 320, 480, 320, 480, 320, 480, 320, 480, 320,
                480, 320, 480, 320, 480, 320, 480, 320, 480, 320, 480, 320};
        stageOffsets = new short[]{320, 320, 368, 496, 368, 368, 368, 368, 368, 320, 320, 320, 320, 320, 320, 320,
                320, 320, 320, 320, 320, 320, 320, 320, 320, 320, 320};
        layerNames = new String[]{"midlayer1", "midlayer1", "midlayer4", "midlayer4", "midlayer4", "midlayer4",
                "midlayer4", "midlayer4", "midlayer4", "midlayer3", "midlayer3", "midlayer3",
                "midlayer3", "midlayer2", "midlayer2", "midlayer2", "midlayer2", "midlayer1",
                "midlayer1", "midlayer1", "midlayer1", "", "", ""};
        LAYER_BASE = 0;
        LAYER_OVERLAY = 1;
        LAYER_DYNAMIC = 2;
        // The buffered blit path is the default.
        repeatLayer = true;
        // The panel starts at the right screen edge and slides in from there.
        panelX = 320;
        panelY = 0;
        panelBackground = null;
    }
}
