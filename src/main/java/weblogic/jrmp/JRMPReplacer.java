/*
 * Decides what a JDK client receives when an exported object is written into a JRMP message.
 * Objects the server exported through OIDManager become dynamic proxies whose TransactionalRef
 * carries the server's object ID and the channel's public address. Objects exported by the JDK
 * runtime become their JDK stubs, and anything else is written as it is. MuxableObjectOutputStream
 * calls replaceObject for every Remote it writes.
 */
package weblogic.jrmp;

import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.ObjID;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteObjectInvocationHandler;

import sun.rmi.transport.LiveRef;
import sun.rmi.transport.tcp.TCPEndpoint;

import weblogic.protocol.ServerChannel;
import weblogic.protocol.ServerURL;
import weblogic.rmi.internal.OIDManager;
import weblogic.rmi.internal.ServerReference;

/**
 * Replaces the objects that the server exports by stubs that JDK clients
 * can call.
 */
public final class JRMPReplacer {
  /**
   * One shared instance; it keeps no state between calls.
   */
  private static final JRMPReplacer theOne = new JRMPReplacer();

  public static JRMPReplacer getJRMPReplacer() {
    return theOne;
  }

  /**
   * The URL of this server's JRMP channel.
   */
  public ServerURL getServerURL() throws MalformedURLException {
    ServerChannel channel = ProtocolHandlerJRMP.getProtocolHandler().getDefaultServerChannel();
    return new ServerURL(channel.getProtocolPrefix() + "://" + channel.getPublicAddress()
                         + ":" + channel.getPublicPort());
  }

  /**
   * An object exported by the server becomes a dynamic-proxy stub whose
   * TransactionalRef points at the channel; one exported by the JDK's RMI
   * runtime becomes its JDK stub; anything else stays.
   */
  Object replaceObject(Remote obj, ServerChannel channel) throws MalformedURLException {
    ServerReference serverRef = OIDManager.getInstance().findServerReference(obj);
    // No server reference means the server did not export the object. toStub then finds a JDK
    // export if there is one, and NoSuchObjectException means there is none, so the object goes
    // into the stream itself.
    if (serverRef == null) {
      try {
        return RemoteObject.toStub(obj);
      } catch (NoSuchObjectException e) {
        return obj;
      }
    }
    // The server's object ID serves both as the ObjID the client sends and as the ref's own id, so
    // JDK calls reach the same object.
    int oid = serverRef.getObjectID();
    String host = channel.getPublicAddress();
    int port = channel.getPublicPort();
    // A secure channel puts the TLS socket factory on the endpoint; otherwise it stays null and
    // the client uses plain sockets.
    RMIClientSocketFactory csf = channel.getProtocol().isSecure() ? RMISSocketFactory.SECURE_FACTORY : null;
    TransactionalRef ref = new TransactionalRef(
        new LiveRef(new ObjID(oid), new TCPEndpoint(host, port, csf, null), false), oid, -1L);
    // The URL here comes from the default channel, which may differ from the channel the message
    // is written to.
    ref.addContextInfo(new ReferenceContextInfo(host, port, oid, getServerURL().toString()));
    // The interfaces come from the server reference, not from the object's class, so the proxy
    // offers only what the server exported.
    return Proxy.newProxyInstance(obj.getClass().getClassLoader(), serverRef.getInterfaces(),
                                  new RemoteObjectInvocationHandler(ref));
  }
}
