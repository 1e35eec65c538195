// Stand-in for the host server: the channel of a remote peer.
package weblogic.protocol;

import weblogic.rmi.spi.Channel;

public class ChannelImpl implements Channel {
    private final String host;
    private final int port;

    public ChannelImpl(String host, int port, String protocolName) {
        this.host = host;
        this.port = port;
    }

    public String getPublicAddress() {
        return host;
    }

    public int getPublicPort() {
        return port;
    }
}
