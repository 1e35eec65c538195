// Stand-in for the host server: what a listener asks of a protocol handler.
package weblogic.protocol;

import java.io.IOException;
import java.net.Socket;

import weblogic.socket.MuxableSocket;
import weblogic.utils.io.Chunk;

public interface ProtocolHandler {
    int getHeaderLength();

    boolean claimSocket(Chunk head);

    MuxableSocket createSocket(Chunk head, Socket s, ServerChannel channel) throws IOException;

    ServerChannel getDefaultServerChannel();
}
