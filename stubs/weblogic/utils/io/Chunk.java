// Stand-in for the host server: one link of a list of byte buffers.
package weblogic.utils.io;

public final class Chunk {
    public static final int CHUNK_SIZE = 4096;

    public final byte[] buf = new byte[CHUNK_SIZE];
    public int end;
    public Chunk next;

    public static Chunk getChunk() {
        return new Chunk();
    }
}
