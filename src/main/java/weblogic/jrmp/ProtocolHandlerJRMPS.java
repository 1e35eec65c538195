/*
 * SSL variant of the JRMP protocol handler. It inherits the "JRMI" header check, registers a
 * "jrmps"/"rmis" protocol flagged as secure, and wraps each accepted connection in a
 * MuxableSocketJRMPS, returning that socket's filter.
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
import weblogic.utils.io.Chunk;

public class ProtocolHandlerJRMPS extends ProtocolHandlerJRMP {
    /**
     * Declared before PROTOCOL_JRMPS for the same reason as in the parent: static fields
     * initialize in order, and createProtocol needs a non-null handler.
     */
    private final static ProtocolHandler theOne = new ProtocolHandlerJRMPS();

    public static final Protocol PROTOCOL_JRMPS = 
        ProtocolManager.createProtocol(
            "jrmps", "rmis", true, getProtocolHandler());


    /**
     * This static method hides the parent's rather than overriding it, so each class's protocol
     * field is registered with its own instance.
     */
    public static ProtocolHandler getProtocolHandler(){
        return theOne;
    }

    private ProtocolHandlerJRMPS() {}

    private static final class ChannelInitializer {
        private static final ServerChannel CHANNEL = ServerChannelImpl.createDefaultServerChannel(PROTOCOL_JRMPS);
    }

    public final ServerChannel getDefaultServerChannel() {
        return ChannelInitializer.CHANNEL;
    }


    /**
     * Creates a secure JRMP socket and returns its filter.
     */
    public MuxableSocket createSocket(Chunk head, Socket s, ServerChannel nc)
        throws IOException {
        MuxableSocketJRMPS ms = new MuxableSocketJRMPS(head, s, nc);
        // The socket filter is returned instead of the socket itself, so the muxer handles the
        // connection through that filter.
        return ms.getSocketFilter();

    }

    /**
     * Returns the delivery protocol
    */
    public Protocol getProtocol() {
        return PROTOCOL_JRMPS;
    }
}
