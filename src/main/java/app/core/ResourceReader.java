package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * A reader for blocks of the packed binary data archives,
 * read directly or from an in-memory cache.
 */
public final class ResourceReader {
    /**
     * Operating mode of the streaming reader (0 = memory cache, 1 = direct read).
     */
    private static int mode = 1;
    
    /**
     * The underlying input stream connection handling raw IO calls.
     */
    private DataInputStream stream = null;
    
    /**
     * Storage cache housing loaded archive byte arrays.
     */
    private static byte[][] cache = null;
    
    /**
     * A boolean flag tracking whether the archive cache structure has been initialized.
     */
    private static boolean cacheLoaded = false;
    
    
    /**
     * Opens the archive and positions the stream at the given block.
     * 
     * @param index       The block index.
     * @param resourceId  The target archive bank ID (0 for "data.res" or specific ID for "dataN.res").
     */
    private ResourceReader(int index, int resourceId) {
        try {
            int startOffset = 0;
            
            //Load resources to the byte array cache if running in cache mode (mode 0)
            if (mode == 0 && cache[resourceId] == null) {
                DataInputStream resStream;
                if (resourceId == 0) {
                    resStream = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
                } else {
                    resStream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/res/data").append(resourceId).append(".res").toString()));
                }
                
                // The archive starts with its size, and the cached copy holds only the bytes after
                // it, so both modes begin at the same position.
                int totalBlockSize = resStream.readInt();
                cache[resourceId] = new byte[totalBlockSize];
                resStream.readFully(cache[resourceId]);
                resStream.close();
            }
            
            //Bind the streaming channel based on loading mode
            if (mode == 0) {
                stream = new DataInputStream(new ByteArrayInputStream(cache[resourceId]));
            } else if (mode == 1) {
                if (resourceId == 0) {
                    stream = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
                } else {
                    stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/res/data").append(resourceId).append(".res").toString()));
                }
                stream.readInt(); //Discard total size early
            }
            
            //Calculate relative index offsets and seek directly to the target block segment
            int indexDelta = index - stream.readInt();
            if (indexDelta < 0) {
                // An index before the first has no block: readBlockAt then returns null.
                stream = null;
                return;
            }
            
            stream.skipBytes(indexDelta * 4);
            // The entry read is taken as an offset from the start of the archive. The bytes already
            // read from it (size, first index, skipped entries and this entry) are subtracted; for
            // indexDelta 0 that is 12 bytes.
            int targetLength = stream.readInt() - (indexDelta + 2) * 4 - 4;
            stream.skipBytes(targetLength);
        } catch (Exception e) {
            // If opening fails, stream can stay null, so readBlockAt's first read throws and it
            // returns null.
            return;
        }
    }
    
    
    /**
     * Changes the resource operating mode of the reader.
     * 
     * @param runMode The execution mode (0 to cache into heap, 1 to stream directly from jar).
     */
    public static void setMode(int runMode) {
        mode = runMode;
        if (runMode == 0 && !cacheLoaded) {
            // 50 slots, so ids 0 to 49 can be cached; a higher id throws in the constructor.
            cache = new byte[50][];
            for (int i = 0; i < 50; i++) {
                cache[i] = null;
            }
            cacheLoaded = true;
        }
    }
    
    
    /**
     * Reads a specific resource block from the primary master archive structure ("data.res").
     * 
     * @param index The block index target.
     */
    public static byte[] readBlock(int index) {
        return readBlockAt(index, 0);
    }
    
    
    /**
     * Reads a specific resource block from an indexed target archive file ("dataN.res").
     */
    private static byte[] readBlockAt(int index, int resourceId) {
        try {
            ResourceReader subReader = new ResourceReader(index, resourceId);
            // Each block starts with its byte length; a corrupt length or short data makes this
            // return null.
            byte[] buffer = new byte[subReader.stream.readInt()];
            subReader.stream.readFully(buffer);
            subReader.stream.close();
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }
    
}
