// Stand-in for the host server: the RMI runtime's registry of end point finders.
package weblogic.rmi.spi;

import java.rmi.ConnectIOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RMIRuntime {
    private static final RMIRuntime THE_ONE = new RMIRuntime();
    private final List<EndPointFinder> finders = new CopyOnWriteArrayList<>();

    public static RMIRuntime getRMIRuntime() {
        return THE_ONE;
    }

    public void addEndPointFinder(EndPointFinder finder) {
        finders.add(finder);
    }

    /** The end point of the first finder that claims the host. */
    public static EndPoint findOrCreateEndPoint(HostID hostID) throws ConnectIOException {
        for (EndPointFinder finder : THE_ONE.finders) {
            if (finder.claimHostID(hostID)) {
                return finder.findOrCreateEndPoint(hostID);
            }
        }
        throw new ConnectIOException("no end point finder claims " + hostID);
    }
}
