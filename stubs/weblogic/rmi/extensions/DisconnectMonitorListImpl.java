// Stand-in for the host server: keeps the registered disconnect monitors.
package weblogic.rmi.extensions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DisconnectMonitorListImpl implements DisconnectMonitorList {
    private static final DisconnectMonitorListImpl THE_ONE = new DisconnectMonitorListImpl();
    private final List<DisconnectMonitor> monitors = new CopyOnWriteArrayList<>();

    public static DisconnectMonitorList getDisconnectMonitorList() {
        return THE_ONE;
    }

    public void addDisconnectMonitor(DisconnectMonitor monitor) {
        monitors.add(monitor);
    }
}
