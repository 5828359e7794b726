/*
 * Holds the current level map as a single shared object and loads it from one packed resource
 * stream. The stream holds a tower offset table, a level offset table, the chosen level's three
 * layers, two tower sections chosen by bytes stored in the level, and then a table of object
 * blocks. Object loading is incremental: a bitset of the object ids that the two towers reference
 * is compared with loadedFlags, objects no longer needed are released, newly needed ones are read,
 * and the rest are skipped using their offset differences. Tile types are remapped once after
 * reading, and getTileType and setTileValue then read and edit the layers in row-major order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

public final class TileMap
{
    /**
     * Number of editable layers: setTileValue accepts 0 for floor, 1 for wall and 2 for tile
     * types.
     */
    public int layerCount = 3;
    
    // map properties
    public int columns, rows, pixelWidth, pixelHeight;
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static TileMap instance;
    
    // tiles
    public byte[] floorLayer, wallLayer, tileTypes;
    
    // towers
    public byte listCount, listCount2;
    
    /**
     * ids and idLists come from the first tower section, and ids2 and idLists2 from the second.
     * Entry i of ids pairs with the list idLists[i], and every id marks an object that must be
     * loaded.
     */
    public short[] ids, ids2;
    public short[][] idLists, idLists2;
    
    /**
     * Each is read as a count byte (0..255) followed by twice that many bytes, so every entry is
     * two bytes.
     */
    public byte[] floorModules, floorTiles, wallModules, wallTiles;
    
    // objects
    public static FrameSet[] objects;
    /**
     * Bitset of the objects currently held in objects[], using bit id%64 of word id/64. It stays
     * null until the first loadLevel call and again after reset(true).
     */
    public static long[] loadedFlags;
    
    // tile properties
    public static byte tileWidth, tileHeight;
    /**
     * High-nibble flags of the last in-bounds tile read by getTileType.
     */
    public static int lastFlags;
    
    private TileMap()
    {
        
    }
    
    public static final TileMap getInstance()
    {
        if(instance == null)
        {
            instance = new TileMap();
        }
        
        return instance;
    }
    
    /**
     * index selects a level and must have a following entry in the level offset table, because
     * index+1 is read to skip the remaining levels; the same holds for the two tower bytes. Any
     * exception, including a short stream, is caught and printed, and fields read up to that point
     * keep their new values.
     */
    public final void loadLevel(int index, String url)
    {
        InputStream in = null;
        
        try
        {
            // allocate loaded object flags
            if(loadedFlags == null)
            {
                // One long per 64 object types, rounded up by adding one: a tileSetCount of 100
                // gives 100/64+1 = 2 words, enough for ids 0..127.
                loadedFlags = new long[(ActorTypes.tileSetCount/64)+1];
            }
            
            // Scratch bitsets for this call, sized like loadedFlags.
            long[] neededFlags = new long[loadedFlags.length];
            long[] unloadFlags = new long[loadedFlags.length];
            long[] loadFlags = new long[loadedFlags.length];
            
            in = TileMap.class.getResourceAsStream(url);
            DataInputStream dis = new DataInputStream(in);
            
            // towers offsets
            int[] towerOffsets = new int[(dis.readByte()&0xff)+1];
            // The tower offset table is read only to move the stream past it.
            for(int i = 0; i < towerOffsets.length; i++)
            {
                towerOffsets[i] = dis.readInt();
            }
            
            // levels offsets
            int[] levelOffsets = new int[(dis.readByte()&0xff)+1];
            for(int i = 0; i < levelOffsets.length; i++)
            {
                levelOffsets[i] = dis.readInt();
            }
            
            //jump to desired level
            dis.skipBytes(levelOffsets[index]);
            
            // read level properties
            columns = dis.readShort() & 0xff;
            // Both dimensions keep only the low 8 bits of a 16-bit field, so each ranges from 0 to
            // 255.
            rows = dis.readShort() & 0xff;
            
            tileWidth = dis.readByte();
            tileHeight = dis.readByte();
            // The pixel size is columns × tile size cast to short; 255 × 127 = 32385 still fits.
            pixelWidth = (short) (columns * tileWidth);
            pixelHeight = (short) (rows * tileHeight);
            
            // Indices of the tower entries to read from the two tower sections below.
            byte towerA = dis.readByte();
            byte towerB = dis.readByte();
            
            // Layers are row-major at columns*rows bytes each, so cell (x, y) is at y*columns + x.
            floorLayer = new byte[columns*rows];
            dis.readFully(floorLayer);
            
            wallLayer = new byte[columns*rows];
            dis.readFully(wallLayer);
            
            tileTypes = new byte[columns*rows];
            dis.readFully(tileTypes);
            
            // The remap runs right after reading, so getTileType sees converted codes for loaded
            // tiles.
            convertTileTypes();
            
            // skip the remaining levels
            dis.skipBytes(levelOffsets[levelOffsets.length-1] - levelOffsets[index+1]);
            
            // load first tower
            int[] offsetsA = new int[(dis.readByte()&0xff)+1];
            for(int i = 0; i < offsetsA.length; i++)
            {
                offsetsA[i] = dis.readInt();
            }
            
            //jump to desired tower
            dis.skipBytes(offsetsA[towerA]);
            
            listCount = dis.readByte();
            
            ids = new short[listCount];
            idLists = new short[listCount][];
            
            for(int i = 0; i < listCount; i++)
            {
                ids[i] = dis.readShort();
                // Marks the id as needed: id 70 sets bit 6 of neededFlags[1].
                neededFlags[ids[i]/64] |= (long)1 << (ids[i] % 64);
            }
            
            for(int i = 0; i < listCount; i++)
            {
                // Each list is a 16-bit count followed by that many 16-bit ids.
                short idCount = dis.readShort();
                idLists[i] = new short[idCount];
                
                for(int j = 0; j < idCount; j++)
                {
                    idLists[i][j] = dis.readShort();
                }
            }
            
            floorModules = new byte[(dis.readByte()&0xff) << 1];
            dis.readFully(floorModules);
            
            floorTiles = new byte[(dis.readByte()&0xff) << 1];
            dis.readFully(floorTiles);
            
            // skip the remaining towers
            dis.skipBytes(offsetsA[offsetsA.length-1] - offsetsA[towerA+1]);
            
            // load second tower
            int[] offsetsB = new int[(dis.readByte()&0xff)+1];
            for(int i = 0; i < offsetsB.length; i++)
            {
                offsetsB[i] = dis.readInt();
            }
            
            //jump to desired tower
            dis.skipBytes(offsetsB[towerB]);
            
            listCount2 = dis.readByte();
            
            ids2 = new short[listCount2];
            idLists2 = new short[listCount2][];
            
            for(int i = 0; i < listCount2; i++)
            {
                ids2[i] = dis.readShort();
                // Ids from the second tower join the same needed set, so an object used by both
                // towers is loaded only once.
                neededFlags[ids2[i]/64] |= (long)1 << (ids2[i] % 64);
            }
            
            for(int i = 0; i < listCount2; i++)
            {
                short idCount = dis.readShort();
                idLists2[i] = new short[idCount];
                
                for(int j = 0; j < idCount; j++)
                {
                    idLists2[i][j] = dis.readShort();
                }
            }
            
            wallModules = new byte[(dis.readByte()&0xff) << 1];
            dis.readFully(wallModules);
            
            wallTiles = new byte[(dis.readByte()&0xff) << 1];
            dis.readFully(wallTiles);
            
            // skip the remaining towers
            dis.skipBytes(offsetsB[offsetsB.length-1] - offsetsB[towerB+1]);
            
            // read objects properties
            int[] objectsOffsets = new int[ActorTypes.tileSetCount+1];
            
            // There are tileSetCount+1 offsets, so the size of object i is
            // objectsOffsets[i+1]-objectsOffsets[i].
            for(int i = 0; i < objectsOffsets.length; i++)
            {
                objectsOffsets[i] = dis.readInt();
            }
            
            // determine object to unload and to load
            for(int i = 0; i < loadedFlags.length; i++)
            {
                // unload means loaded and not needed; load means needed and not loaded. Example:
                // loaded 0110 and needed 0011 give unload 0100 and load 0001, and loadedFlags ends
                // as 0011, equal to needed.
                unloadFlags[i] = (loadedFlags[i] ^ neededFlags[i]) & loadedFlags[i];
                loadFlags[i] = (loadedFlags[i] ^ neededFlags[i]) & neededFlags[i];
                
                // loadedFlags is updated before the objects below are read or released.
                loadedFlags[i] |= loadFlags[i];
                loadedFlags[i] &= ~unloadFlags[i];
            }
            
            // unload old objects
            for(int i = 0; i < ActorTypes.tileSetCount; i++)
            {
                if((unloadFlags[i/64] & ((long)1 << (i % 64))) != 0)
                {
                    // A released object keeps its slot in objects[]; only reset(true) sets slots
                    // to null.
                    objects[i].release();
                }
            }
            
            // load new objects
            for(int i = 0; i < ActorTypes.tileSetCount; i++)
            {
                // load only objects newly required, skip the others
                if((loadFlags[i/64] & ((long)1 << (i % 64))) != 0)
                {
                    // Object blocks appear in id order, so the stream reaches block i only after
                    // every earlier block has been loaded or skipped; skipping relies on the
                    // offset table for each block's length.
                    objects[i] = FrameSet.load(dis);
                    if(GameData.debugEnabled)
                    {
                        objects[i].prepare(true);
                    }
                }
                else
                {
                    dis.skipBytes(objectsOffsets[i+1]-objectsOffsets[i]);
                }
            }
            
            // close input stream
            dis.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Runs two else-if chains on each cell, and the second chain sees the result of the first. The
     * first chain turns 20, 21 and 22 into -122, -123 and -124 (bytes 0x86, 0x85, 0x84). The
     * second turns 17, 18 and 19 into -119, -120 and -116, swaps 10 and 12, and maps 15 to 1 and
     * 14 to 17. Because each chain matches at most once per cell, the swap and 14→17 go no
     * further. Unlisted codes, and branches that assign a value to itself, leave the cell
     * unchanged.
     */
    public final void convertTileTypes()
    {
        for(int i = 0; i < tileTypes.length; i++)
        {
            if(tileTypes[i] == 6)
            {
                tileTypes[i] = 6;
            }
            else if(tileTypes[i] == 5)
            {
                tileTypes[i] = 5;
            }
            else if(tileTypes[i] == 4)
            {
                tileTypes[i] = 4;
            }
            else if(tileTypes[i] == 20)
            {
                tileTypes[i] = -122;
            }
            else if(tileTypes[i] == 21)
            {
                tileTypes[i] = -123;
            }
            else if(tileTypes[i] == 22)
            {
                tileTypes[i] = -124;
            }
            
            // Negative results of the first chain match no branch here, so they pass through
            // unchanged.
            if(tileTypes[i] == 9)
            {
                tileTypes[i] = 9;
            }
            else if(tileTypes[i] == 8)
            {
                tileTypes[i] = 8;
            }
            else if(tileTypes[i] == 17)
            {
                tileTypes[i] = -119;
            }
            else if(tileTypes[i] == 18)
            {
                tileTypes[i] = -120;
            }
            else if(tileTypes[i] == 10)
            {
                tileTypes[i] = 12;
            }
            else if(tileTypes[i] == 19)
            {
                tileTypes[i] = -116;
            }
            else if(tileTypes[i] == 0)
            {
                tileTypes[i] = 0;
            }
            else if(tileTypes[i] == 12)
            {
                tileTypes[i] = 10;
            }
            else if(tileTypes[i] == 15)
            {
                tileTypes[i] = 1;
            }
            else if(tileTypes[i] == 7)
            {
                tileTypes[i] = 7;
            }
            else if(tileTypes[i] == 14)
            {
                tileTypes[i] = 17;
            }
            else if(tileTypes[i] == 13)
            {
                tileTypes[i] = 13;
            }
        }
    }
    
    // flushes map object from memory
    public final void reset(boolean resetObjects)
    {
        // reset map properties
        columns = 0;
        // With columns and rows at 0 and tileTypes null, getTileType returns 0 for any coordinate
        // until a level is loaded.
        rows = 0;
        
        // dispose tile map layers
        floorLayer = null;
        wallLayer = null;
        tileTypes = null;
        
        // dispose levels metadata
        ids = null;
        floorModules = null;
        floorTiles = null;
        listCount = 0;
        
        ids2 = null;
        wallModules = null;
        wallTiles = null;
        listCount2 = 0;
        
        // With resetObjects, every loaded object is released and loadedFlags is cleared, so the
        // next loadLevel allocates new flags and loads every object it needs. Without it, objects
        // stay loaded and the next loadLevel reads only the difference. objects must be allocated
        // when resetObjects is true.
        if(resetObjects)
        {
            // flush objects
            for(int i = 0; i < objects.length; i++)
            {
                if(objects[i] != null)
                {
                    objects[i].release();
                    objects[i] = null;
                }
            }
            loadedFlags = null;
        }
        
        // run garbage collector
        System.gc();
    }
    
    /**
     * For a cell in bounds, lastFlags takes the sign-extended byte masked with 0xf0, and the
     * result keeps bits 0 to 6: a converted cell holding -122 (0x86) returns 6 with lastFlags
     * 0x80. Out of bounds it returns 15, or 0 when no map is loaded, and lastFlags is left
     * unchanged in both cases.
     */
    public final int getTileType(int x, int y)
    {
        // return tile type if the given coordinates in bounds
        if(x >= 0 && x < columns && y >= 0 && y < rows)
        {
            byte type = tileTypes[(y * columns) + x];
            
            lastFlags = type & 0xf0;
            
            return (type & 0x7f);
        }
        else
        {
            // if map data not available yet..then no restriction is applied
            if(tileTypes == null)
            {
                return (0);
            }
            
            // otherwise return the out of bounds tile type
            return (15);
        }
    }
    
    /**
     * Writes value into the chosen layer at (x, y) and returns whether the stored byte changed.
     * Coordinates are not range-checked, so they must lie inside the map. The old byte is
     * sign-extended before the comparison, so codes should be passed as signed bytes (-122, not
     * 134) for an unchanged value to be detected. For a layer other than 0, 1 or 2, nothing is
     * written, and the result is true unless value is 0.
     */
    public final boolean setTileValue(int layer, int x, int y, int value)
    {
        int index = y * columns + x;
        byte oldValue = 0;
        
        if(layer == 2)
        {
            oldValue = tileTypes[index];
        }
        else if(layer == 0)
        {
            oldValue = floorLayer[index];
        }
        else if(layer == 1)
        {
            oldValue = wallLayer[index];
        }
        
        if(oldValue == value)
        {
            return false;
        }
        
        if(layer == 2)
        {
            tileTypes[index] = (byte) value;
        }
        else if(layer == 0)
        {
            floorLayer[index] = (byte) value;
        }
        else if(layer == 1)
        {
            wallLayer[index] = (byte) value;
        }
        
        if(!Logger.debug)
        {
            return true;
        }
        
        return true;
    }
}
