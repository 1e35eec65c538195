/*
 * Registers disconnect listeners for JRMP stubs with the EndPointManager's end point for the
 * stub's server. Stubs it cannot resolve make both methods return false rather than throw.
 */
package weblogic.jrmp;

import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteObject;

import sun.rmi.server.UnicastRef;
import sun.rmi.transport.tcp.TCPEndpoint;

import weblogic.rmi.extensions.DisconnectListener;
import weblogic.rmi.extensions.DisconnectMonitor;

/**
 * Hands the disconnect listener of a JRMP stub to the end point of the
 * stub's host and port.
 */
class DisconnectMonitorImpl implements DisconnectMonitor {

  public boolean addDisconnectListener(Remote stub, DisconnectListener l) throws RemoteException {
    EndPointImpl endPoint = findEndPoint(stub);
    return endPoint != null && endPoint.addDisconnectListener(stub, l);
  }

  public boolean removeDisconnectListener(Remote stub, DisconnectListener l) throws RemoteException {
    EndPointImpl endPoint = findEndPoint(stub);
    return endPoint != null && endPoint.removeDisconnectListener(stub, l);
  }

  /**
   * A proxy stub is examined through its invocation handler, and any other stub directly. Either
   * must be a RemoteObject whose ref is a UnicastRef, otherwise the result is null. Host and port
   * come from the ref's channel endpoint, and findOrCreateEndPoint creates an end point if none
   * exists yet, so a listener can be added before any call was made.
   */
  private static EndPointImpl findEndPoint(Remote stub) throws RemoteException {
    Object holder = Proxy.isProxyClass(stub.getClass()) ? Proxy.getInvocationHandler(stub) : stub;
    if (!(holder instanceof RemoteObject)
        || !(((RemoteObject) holder).getRef() instanceof UnicastRef)) {
      return null;
    }
    TCPEndpoint ep = (TCPEndpoint) ((UnicastRef) ((RemoteObject) holder).getRef())
        .getLiveRef().getChannel().getEndpoint();
    return (EndPointImpl) EndPointManager.getEndPointManager()
        .findOrCreateEndPoint(new HostIDImpl(ep.getHost(), ep.getPort()));
  }
}
