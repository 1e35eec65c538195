// Stand-in for the host server: a protocol's source of end points.
package weblogic.rmi.spi;

public interface EndPointFinder {
    boolean claimHostID(HostID hostID);

    EndPoint findOrCreateEndPoint(HostID hostID);
}
