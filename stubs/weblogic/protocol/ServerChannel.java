// Stand-in for the host server: a channel that the server listens on.
package weblogic.protocol;

import weblogic.rmi.spi.Channel;

public interface ServerChannel extends Channel {
    Protocol getProtocol();

    String getProtocolPrefix();
}
