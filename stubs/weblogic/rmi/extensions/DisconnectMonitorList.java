// Stand-in for the host server: the monitors that protocols register.
package weblogic.rmi.extensions;

public interface DisconnectMonitorList {
    void addDisconnectMonitor(DisconnectMonitor monitor);
}
