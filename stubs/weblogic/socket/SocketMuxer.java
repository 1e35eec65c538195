// Stand-in for the host server: reads a socket only when read() asks, until its message is complete, then dispatches it.
package weblogic.socket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import weblogic.utils.io.Chunk;
import weblogic.work.WorkManagerFactory;

public final class SocketMuxer {
    private static final SocketMuxer THE_ONE = new SocketMuxer();
    private final Set<MuxableSocket> reading = ConcurrentHashMap.newKeySet();

    public static SocketMuxer getMuxer() {
        return THE_ONE;
    }

    /** This muxer keeps no socket table: a socket is read when read() asks for it. */
    public void register(MuxableSocket socket) {
    }

    public void read(MuxableSocket socket) {
        if (reading.add(socket)) {
            WorkManagerFactory.getInstance().getSystem().schedule(() -> readMessage(socket));
        }
    }

    private void readMessage(MuxableSocket socket) {
        byte[] buf = new byte[Chunk.CHUNK_SIZE];
        try {
            InputStream in = socket.getSocket().getInputStream();
            while (!socket.isMessageComplete()) {
                int n = in.read(buf);
                if (n < 0) {
                    throw new EOFException();
                }
                socket.received(buf, n);
            }
            reading.remove(socket);
            socket.dispatch();
        } catch (IOException e) {
            reading.remove(socket);
            socket.close();
        }
    }
}
