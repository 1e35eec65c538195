// Stand-in for the host server: what the socket muxer asks of a socket it reads.
package weblogic.socket;

import java.net.Socket;

public interface MuxableSocket {
    Socket getSocket();

    MuxableSocket getSocketFilter();

    /** Takes len bytes that the muxer read from the socket. */
    void received(byte[] buf, int len);

    boolean isMessageComplete();

    void dispatch();

    void close();
}
