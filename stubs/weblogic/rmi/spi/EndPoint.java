// Stand-in for the host server: a peer that requests are sent to.
package weblogic.rmi.spi;

import java.io.IOException;

import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;

public interface EndPoint {
    OutboundRequest getOutboundRequest(RemoteReference ref, RuntimeMethodDescriptor md, String serverChannel) throws IOException;
}
