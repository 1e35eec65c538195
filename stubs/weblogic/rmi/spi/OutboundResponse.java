// Stand-in for the host server: the reply to an inbound request.
package weblogic.rmi.spi;

import java.io.IOException;
import java.rmi.RemoteException;

public interface OutboundResponse {
    MsgOutput getMsgOutput() throws RemoteException;

    void transferThreadLocalContext(InboundRequest request) throws IOException;

    void send() throws RemoteException;

    void sendThrowable(Throwable problem);
}
