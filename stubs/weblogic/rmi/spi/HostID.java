// Stand-in for the host server: identifies a peer that end points are found for.
package weblogic.rmi.spi;

public interface HostID {
}
