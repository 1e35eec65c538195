// Stand-in for the host server: a call on its way to a peer.
package weblogic.rmi.spi;

import java.rmi.MarshalException;

public interface OutboundRequest {
    void marshalArgs(Object[] args) throws MarshalException;

    InboundResponse sendReceive() throws Throwable;
}
