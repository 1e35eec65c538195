// Stand-in for the host server: reads a list of chunks, then an optional stream; every read goes through read().
package weblogic.utils.io;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ChunkedDataInputStream extends InputStream {
    protected Chunk head;
    protected int chunkPos;
    private int passed;
    private final InputStream rest;

    public ChunkedDataInputStream(Chunk head, int chunkPos) {
        this(head, chunkPos, null);
    }

    public ChunkedDataInputStream(Chunk head, int chunkPos, InputStream rest) {
        init(head, chunkPos);
        this.rest = rest;
    }

    protected void init(Chunk head, int chunkPos) {
        this.head = head;
        this.chunkPos = chunkPos;
    }

    protected void advanceList() {
        passed += head.end;
        head = head.next;
        chunkPos = 0;
    }

    /** How many bytes have been read so far. */
    protected int pos() {
        return passed + chunkPos;
    }

    public int read() throws IOException {
        while (head != null && chunkPos == head.end) {
            advanceList();
        }
        if (head == null) {
            return rest == null ? -1 : rest.read();
        }
        return head.buf[chunkPos++] & 0xFF;
    }

    private int next() throws IOException {
        int b = read();
        if (b < 0) {
            throw new EOFException();
        }
        return b;
    }

    public byte readByte() throws IOException {
        return (byte) next();
    }

    public short readShort() throws IOException {
        return (short) ((next() << 8) | next());
    }

    public int readInt() throws IOException {
        return (next() << 24) | (next() << 16) | (next() << 8) | next();
    }

    public String readUTF() throws IOException {
        return DataInputStream.readUTF(new DataInputStream(this));
    }
}
