// Stand-in for the host server: a socket whose bytes the muxer appends to a list of chunks.
package weblogic.socket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

import weblogic.protocol.ServerChannel;
import weblogic.utils.io.Chunk;

public abstract class AbstractMuxableSocket implements MuxableSocket {
    protected Chunk head;
    protected Chunk tail;
    protected int availBytes;
    protected int msgLength = -1;
    private final ServerChannel channel;
    private Socket socket;
    private boolean closed;

    /** For outbound connections, made by connect(). */
    protected AbstractMuxableSocket(ServerChannel channel) {
        this.channel = channel;
        head = tail = Chunk.getChunk();
    }

    /** For accepted connections whose first bytes are in headChunk. */
    protected AbstractMuxableSocket(Chunk headChunk, Socket socket, ServerChannel channel) {
        this.channel = channel;
        this.socket = socket;
        head = tail = headChunk;
        availBytes = headChunk.end;
    }

    protected static void p(String msg) {
        System.out.println("<MuxableSocket>: " + msg);
    }

    public void connect(InetAddress address, int port) throws IOException {
        socket = newSocket(address, port);
    }

    protected Socket newSocket(InetAddress address, int port) throws IOException {
        return new Socket(address, port);
    }

    public Socket getSocket() {
        return socket;
    }

    public MuxableSocket getSocketFilter() {
        return this;
    }

    public ServerChannel getChannel() {
        return channel;
    }

    public Chunk getChunk() {
        return head;
    }

    public InputStream getSocketInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getSocketOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void received(byte[] buf, int len) {
        if (availBytes == 0) {
            // a new message starts in a chunk of its own, never in one that a reader holds already
            head = tail = Chunk.getChunk();
        }
        for (int off = 0; off < len; ) {
            if (tail.end == Chunk.CHUNK_SIZE) {
                tail = tail.next = Chunk.getChunk();
            }
            int n = Math.min(len - off, Chunk.CHUNK_SIZE - tail.end);
            System.arraycopy(buf, off, tail.buf, tail.end, n);
            tail.end += n;
            off += n;
        }
        availBytes += len;
    }

    public void close() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        cleanup();
    }

    protected void cleanup() {
    }
}
