/*
 * Exercises calls from plain JDK clients to objects the server exported. exportCounter exports a
 * counter, binds it through the server's default context and looks it up again through
 * LocateRegistry, so the stub is the one a JDK client receives. stub builds proxies over arbitrary
 * refs to reach methods or objects the server does not have.
 */
package weblogic.jrmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.ObjID;
import java.rmi.server.RemoteObjectInvocationHandler;
import java.rmi.server.RemoteRef;

import javax.naming.InitialContext;

import org.junit.Test;

import sun.rmi.transport.LiveRef;
import sun.rmi.transport.tcp.TCPEndpoint;

import weblogic.rmi.extensions.server.ServerHelper;

public class CallTest {

  /**
   * A checked application exception that must reach the client as itself, not wrapped.
   */
  public static class Refused extends Exception {
    public Refused(String message) {
      super(message);
    }
  }

  public interface Counter extends Remote {
    String repeat(String s, int times) throws RemoteException;

    void add(long n) throws RemoteException;

    long total() throws RemoteException;

    void refuse(String why) throws RemoteException, Refused;
  }

  public interface Other extends Remote {
    void other() throws RemoteException;
  }

  static class CounterImpl implements Counter {
    /**
     * Only read and written under the instance lock, because calls may arrive on different
     * threads.
     */
    private long total;

    public String repeat(String s, int times) {
      return s.repeat(times);
    }

    public synchronized void add(long n) {
      total += n;
    }

    public synchronized long total() {
      return total;
    }

    public void refuse(String why) throws Refused {
      throw new Refused(why);
    }
  }

  /** Exports a new counter on the server and binds it; returns a plain JDK client's stub for it. */
  static Counter exportCounter(String name) throws Exception {
    int port = TestServer.port();
    CounterImpl counter = new CounterImpl();
    ServerHelper.exportObject(counter);
    // Bound through the default InitialContext rather than the registry client, so the server's
    // own context stores it.
    new InitialContext().rebind(name, counter);
    return (Counter) LocateRegistry.getRegistry("127.0.0.1", port).lookup(name);
  }

  /**
   * Puts any interface over any ref, which lets the test call a method the object lacks or an
   * object ID that was never exported.
   */
  static Remote stub(Class<?> type, RemoteRef ref) {
    return (Remote) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
        new RemoteObjectInvocationHandler(ref));
  }

  @Test
  public void plainJdkClientCallsServerObject() throws Exception {
    Counter counter = exportCounter("callCounter");
    // Proves the replacer turned the server object into a TransactionalRef proxy.
    assertTrue(((RemoteObjectInvocationHandler) Proxy.getInvocationHandler(counter)).getRef()
        instanceof TransactionalRef);
    // Two rounds: the total grows 20 then 40, i.e. 20 * i. The pause lets the second round go over
    // a connection that has been idle.
    for (int i = 1; i <= 2; i++) {
      assertEquals("abab", counter.repeat("ab", 2));
      counter.add(20);
      assertEquals(20 * i, counter.total());
      try {
        counter.refuse("no " + i);
        fail();
      } catch (Refused expected) {
        assertEquals("no " + i, expected.getMessage());
      }
      Thread.sleep(50);
    }
  }

  @Test
  public void unknownMethodOrObjectEndsInException() throws Exception {
    Counter counter = exportCounter("callOther");
    RemoteRef ref = ((RemoteObjectInvocationHandler) Proxy.getInvocationHandler(counter)).getRef();
    try {
      ((Other) stub(Other.class, ref)).other();
      fail();
    } catch (UnmarshalException expected) {
    }
    // An object ID the test never exports, at the server's real address: the call ends in a
    // RemoteException.
    BaseRemoteRef nowhere = new BaseRemoteRef(new LiveRef(new ObjID(9999),
        new TCPEndpoint("127.0.0.1", TestServer.port()), false));
    try {
      ((Counter) stub(Counter.class, nowhere)).total();
      fail();
    } catch (RemoteException expected) {
    }
  }
}
