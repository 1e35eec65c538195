/*
 * Recognizes JRMP traffic arriving on a shared listening port and creates a MuxableSocketJRMP for
 * it. claimSocket accepts a connection whose first four bytes are the ASCII string "JRMI". A
 * single handler instance backs the registered "jrmp"/"rmi" protocol. The default server channel
 * is created lazily through a holder class.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.net.Socket;

import weblogic.protocol.Protocol;
import weblogic.protocol.ProtocolHandler;
import weblogic.protocol.ProtocolManager;
import weblogic.protocol.ServerChannel;
import weblogic.server.channels.ServerChannelImpl;
import weblogic.socket.MuxableSocket;
import weblogic.utils.Debug;
import weblogic.utils.io.Chunk;

/**
 * This peeks at data on socket to see if it is a JRMP wire format
 * (i.e. "JRMI")
 */
public class ProtocolHandlerJRMP
    implements ProtocolHandler
{
    private static boolean DEBUG = Debug.getCategory("weblogic.jrmp.transport").isEnabled();

    /**
     * This must be declared before PROTOCOL_JRMP. Static fields initialize in textual order, and
     * createProtocol receives getProtocolHandler's result, which would otherwise be null.
     */
    private final static ProtocolHandler theOne = new ProtocolHandlerJRMP();


    private static void p(String msg) {
        System.out.println("<ProtocolHandlerJRMP>: " + msg);
    }

    private static final String PROTOCOL_NAME = "JRMI";
    private static final int PROTOCOL_LENGTH = PROTOCOL_NAME.length();

    public static final Protocol PROTOCOL_JRMP = ProtocolManager.createProtocol(
        (byte) 8,
        "jrmp", "rmi",false, getProtocolHandler());

    public static ProtocolHandler getProtocolHandler(){
        return theOne;
    }
    

    /**
     * The holder class defers creating the channel until the first getDefaultServerChannel call,
     * after PROTOCOL_JRMP has been set.
     */
    private static final class ChannelInitializer {
        private static final ServerChannel CHANNEL = ServerChannelImpl.createDefaultServerChannel(PROTOCOL_JRMP);
    }

    public ServerChannel getDefaultServerChannel() {
        return ChannelInitializer.CHANNEL;
    }

    public int getHeaderLength() {
        // The header length is four, the length of "JRMI", which is how many bytes claimSocket
        // needs to see.
        return PROTOCOL_LENGTH;
    }

    public int getPriority() {
        return 1;
    }

    public Protocol getProtocol() {
        return PROTOCOL_JRMP;
    }

    public boolean claimSocket(Chunk head) {
        if (DEBUG) p("In claimSocket");
        // With fewer than four bytes read, the socket is not claimed.
        if (head.end < PROTOCOL_LENGTH)
            return false;
        if (DEBUG) p("In claimSocket.. length ok");
        byte[] buf = head.buf;
        for (int i = 0; i < PROTOCOL_LENGTH; i++) {
            // Each byte is compared with the character code, so the match is exact and
            // case-sensitive from offset 0; for example, "JRMX" fails at i = 3.
            if (buf[i] != PROTOCOL_NAME.charAt(i)) {
                return false;
            }
        }
        if (DEBUG) p("In claimSocket.. name ok");
        return true;
    }

    public MuxableSocket createSocket(Chunk head, Socket s, ServerChannel networkChannel)
        throws IOException {
        return new MuxableSocketJRMP(head, s, networkChannel);
    }

}
