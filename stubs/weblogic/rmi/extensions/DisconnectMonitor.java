// Stand-in for the host server: a protocol's way to watch the peers of stubs.
package weblogic.rmi.extensions;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface DisconnectMonitor {
    /** Returns whether this monitor took the listener for the stub. */
    boolean addDisconnectListener(Remote stub, DisconnectListener listener) throws RemoteException;

    boolean removeDisconnectListener(Remote stub, DisconnectListener listener) throws RemoteException;
}
