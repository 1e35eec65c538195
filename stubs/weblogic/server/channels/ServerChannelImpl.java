// Stand-in for the host server: the channel that the server listens on for a protocol.
package weblogic.server.channels;

import java.net.InetAddress;
import java.net.UnknownHostException;

import weblogic.protocol.Protocol;
import weblogic.protocol.ServerChannel;

/**
 * At the address that java.rmi.server.hostname names, else this machine's, and the port that the server listens on.
 */
public final class ServerChannelImpl implements ServerChannel {
    private final Protocol protocol;
    private final String address;
    private volatile int port;

    private ServerChannelImpl(Protocol protocol, String address) {
        this.protocol = protocol;
        this.address = address;
    }

    public static ServerChannel createDefaultServerChannel(Protocol protocol) {
        String address = System.getProperty("java.rmi.server.hostname");
        try {
            return new ServerChannelImpl(protocol, address != null ? address : InetAddress.getLocalHost().getHostAddress());
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    void setPort(int port) {
        this.port = port;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public String getPublicAddress() {
        return address;
    }

    public int getPublicPort() {
        return port;
    }

    public String getProtocolPrefix() {
        return protocol.getProtocolPrefix();
    }
}
