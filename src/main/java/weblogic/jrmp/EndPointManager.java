/*
 * Keeps the JRMP endpoints in two static tables, one keyed by socket and one keyed by HostID, so
 * that inbound sockets and outbound HostID lookups resolve to the same EndPointImpl.
 * getEndPointManager lazily creates the one manager, registers it with the RMI runtime as an
 * EndPointFinder and adds a JRMP disconnect monitor. MuxableSocketJRMP calls
 * findOrCreateEndPointImpl when an inbound socket is built and cleanup when it closes. Every table
 * access runs synchronized on the single manager instance, which serializes use of the static
 * maps.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;

import weblogic.rmi.extensions.DisconnectMonitorList;
import weblogic.rmi.extensions.DisconnectMonitorListImpl;
import weblogic.rmi.spi.EndPoint;
import weblogic.rmi.spi.EndPointFinder;
import weblogic.rmi.spi.HostID;
import weblogic.rmi.spi.RMIRuntime;

public class EndPointManager implements EndPointFinder {

  /**
   * Read once when the class loads, so enabling the category later has no effect on this class.
   */
  private static boolean DEBUG = weblogic.utils.Debug
                  .getCategory("weblogic.JRMPEndPointManager").isEnabled();

  private static void p(String msg) {
    System.out.println("<EndPointManager>: " + msg);
  }


  // a mapping from Socket to EndPointImpl
  private static HashMap socketTable = new HashMap();

  // a mapping from HostID to EndPointImpl
  private static HashMap endPointTable = new HashMap();

  private static Object lock = new Object();

  /**
   * Volatile so that the unsynchronized null check in getEndPointManager sees the assignment made
   * inside the lock.
   */
  private static volatile EndPointManager endPointManager;



  /**
   * Double-checked creation: the instance is assigned only after it has been added as an
   * EndPointFinder and the disconnect monitor is registered, so a caller that sees a non-null
   * value gets a fully registered manager.
   */
  public  static EndPointManager getEndPointManager() {
    if (endPointManager == null) {
       synchronized (lock) {
         if (endPointManager == null) {
           EndPointManager manager = new EndPointManager();
           RMIRuntime.getRMIRuntime().addEndPointFinder(manager);
           // register the jrmp specific DisconnectMonitor
           DisconnectMonitorList dml = DisconnectMonitorListImpl
                                    .getDisconnectMonitorList();
           dml.addDisconnectMonitor(new DisconnectMonitorImpl());
           // published only once it is registered
           endPointManager = manager;

         }
       }
    }
    return endPointManager;
  }


  private EndPointManager() {
  }


  /**
   * On a miss, builds the endpoint from the socket and enters it in both tables; the HostID entry
   * replaces any endpoint already stored for an equal HostID.
   */
  synchronized EndPointImpl findOrCreateEndPointImpl(MuxableSocketJRMP muxableSocket) {

    // try to find obvious match
    EndPointImpl endPoint = (EndPointImpl) socketTable.get(muxableSocket.getSocket());
    if (endPoint != null) {
      return endPoint;
    }

    if (DEBUG) p("findOrCreateEndPointimpl creates endPoint for " + muxableSocket.getSocket());

    // create a new EndPointImpl
    endPoint = new EndPointImpl(muxableSocket);

    if (DEBUG) {
      Socket socket = muxableSocket.getSocket();
      InetAddress inetAddr = socket.getInetAddress();
      InetAddress localInetAddr = socket.getLocalAddress();
      int localPort = socket.getLocalPort();
      int port = socket.getPort();

      String socketString = socket.toString();
      String hostIDString = endPoint.getHostID().toString();
      p("inetAddr = " + inetAddr);
      p("port = " + port);
      p("localInetAddr = " + localInetAddr);
      p("localPort = " + localPort);
      p("socketString = " + socketString);
      p("hostIDString = " + hostIDString);
    }


    // hash EndPointImpl by socket
    socketTable.put(muxableSocket.getSocket(), endPoint);

    // hash EndPointImple by HostID
    endPointTable.put(endPoint.getHostID(), endPoint);

    return endPoint;

  }


  /**
   * Adds only the socket mapping, so an extra socket can reach an existing endpoint without
   * changing the HostID table.
   */
  synchronized void addMuxableSocket(MuxableSocketJRMP muxableSocket, EndPointImpl endPoint) {
    // hash EndPointImpl by socket
    socketTable.put(muxableSocket.getSocket(), endPoint);
  }

  synchronized void cleanup(MuxableSocketJRMP muxableSocket) {
    // remove from socketTable, and from endPointTable if it is still there
    EndPointImpl endPoint = (EndPointImpl) socketTable.remove(muxableSocket.getSocket());
    // The two-argument remove deletes the HostID entry only while it still maps to this endpoint,
    // so a newer endpoint stored under an equal HostID is kept.
    if (endPoint != null) endPointTable.remove(endPoint.getHostID(), endPoint);
  }




  // methods required to implemente EndPointFinder

  /**
   * Returns true if the passed in HostID "belongs" to this EndPointFinder.
   */
  public boolean claimHostID(HostID hostID) {
    // Only HostIDImpl instances are claimed, which is the type findOrCreateEndPoint casts to.
    if (hostID instanceof HostIDImpl) {
      return true;
    } else {
      return false;
    }

  }

  /**
   * Returns true if the passed in ServerURL "belongs" to this EndPointFinder.
   */
  public boolean claimServerURL(String url) {
    return false;
  }

  /**
   * Returns an EndPoint instance for the specified HostID if there is a
   * current representation for the that HostID in this EndPointFinder.  If
   * no such EndPoint exists, it is created.
   */
  public synchronized EndPoint findOrCreateEndPoint(HostID hostID) {

    if (DEBUG) p("findOrCreateEndPointimpl creates endPoint for " + hostID);

    // The lookup relies on HostIDImpl.equals and hashCode, which compare the resolved address and
    // port, not the host string.
    EndPointImpl endPoint =  (EndPointImpl) endPointTable.get(hostID);
    if (endPoint != null) return endPoint;

    // no existing endPoint, create one
    // create a new EndPointImpl
    endPoint = new EndPointImpl((HostIDImpl) hostID);

    // hash EndPointImple by HostID
    endPointTable.put(endPoint.getHostID(), endPoint);

    return endPoint;
  }


  /**
   * Retrieves an existing endPoint.
   * This method does not create a new EndPoint.
   */
  public synchronized EndPoint findEndPoint(HostID hostID) {
    // Never creates; returns null when no endpoint is stored for the HostID.
    return (EndPoint) endPointTable.get(hostID);
  }

  /**
   * Server URLs are not supported by this EndPointFinder; always returns null.
   */
  public EndPoint findOrCreateEndPoint(String url) throws IOException {
    return null;
  }



}
