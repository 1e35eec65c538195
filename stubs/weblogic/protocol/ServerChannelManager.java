// Stand-in for the host server: finds the channel that outbound connections of a protocol belong to.
package weblogic.protocol;

public final class ServerChannelManager {
    public static ServerChannel findOutboundServerChannel(Protocol protocol) {
        return protocol.getHandler().getDefaultServerChannel();
    }
}
