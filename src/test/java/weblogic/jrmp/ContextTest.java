/*
 * Runs JNDI contexts built by this package's InitialContextFactory against the server's registry
 * and a JDK-created one. It also checks how URL, connection and negotiation failures surface, and
 * that concurrent end point lookups agree. env builds the environment, serverURL the address, and
 * names lists the root.
 */
package weblogic.jrmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URISyntaxException;
import java.rmi.ConnectIOException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import org.junit.Test;

import weblogic.factories.rmi.rmiEnvironmentFactory;
import weblogic.jndi.Environment;
import weblogic.jrmp.RegistryTest.Hello;
import weblogic.jrmp.RegistryTest.HelloImpl;
import weblogic.rmi.spi.EndPoint;

public class ContextTest {

  /**
   * The URL is optional so that a missing PROVIDER_URL can be tested.
   */
  static Hashtable<String, Object> env(String url) {
    Hashtable<String, Object> env = new Hashtable<>();
    env.put(javax.naming.Context.INITIAL_CONTEXT_FACTORY, "weblogic.jrmp.InitialContextFactory");
    if (url != null) {
      env.put(javax.naming.Context.PROVIDER_URL, url);
    }
    return env;
  }

  /**
   * The server runs in this JVM, where its end points for inbound connections
   * are keyed by the client's address and the server's port: the client
   * reaches it by another loopback address, so that it keeps its own.
   */
  static String serverURL() throws Exception {
    return "rmi://127.0.0.2:" + TestServer.port();
  }

  static List<String> names(javax.naming.Context ctx) throws NamingException {
    List<String> names = new ArrayList<>();
    // Lists the empty name, the only name Context accepts for listing.
    for (NamingEnumeration<NameClassPair> e = ctx.list(""); e.hasMore(); ) {
      names.add(e.next().getName());
    }
    return names;
  }

  @Test
  public void initialContextOverTheServersRegistry() throws Exception {
    javax.naming.Context ctx = new InitialContext(env(serverURL()));
    HelloImpl hello = new HelloImpl("hello");
    HelloImpl hi = new HelloImpl("hi");
    Hello helloStub = (Hello) UnicastRemoteObject.exportObject(hello, 0);
    Hello hiStub = (Hello) UnicastRemoteObject.exportObject(hi, 0);
    try {
      // The JDK-exported stub is Remote, so it is bound as it is, not wrapped.
      ctx.bind("jndiHello", helloStub);
      assertTrue(names(ctx).contains("jndiHello"));
      assertEquals("hello you", ((Hello) ctx.lookup("jndiHello")).hello("you"));
      try {
        // The second bind of the same name surfaces as NameAlreadyBoundException, mapped from
        // AlreadyBoundException.
        ctx.bind("jndiHello", hiStub);
        fail();
      } catch (NameAlreadyBoundException expected) {
      }
      ctx.rebind("jndiHello", hiStub);
      assertEquals("hi you", ((Hello) ctx.lookup("jndiHello")).hello("you"));
      // After unbind, lookup maps NotBoundException to NameNotFoundException.
      ctx.unbind("jndiHello");
      try {
        ctx.lookup("jndiHello");
        fail();
      } catch (NameNotFoundException expected) {
      }
      // A plain Integer bound through the server's default context comes back through the client
      // context unwrapped as 42.
      new InitialContext().bind("jndiPlain", 42);
      assertEquals(42, ctx.lookup("jndiPlain"));
    } finally {
      // Forced unexport, so these objects do not outlive the test.
      UnicastRemoteObject.unexportObject(hello, true);
      UnicastRemoteObject.unexportObject(hi, true);
    }
  }

  @Test
  public void initialContextOverAJdkRegistry() throws Exception {
    int port;
    // A free port is found by opening and closing a socket on port 0, then the registry is created
    // there.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    Registry registry = LocateRegistry.createRegistry(port);
    HelloImpl hello = new HelloImpl("hello");
    try {
      // The same context code works against a registry created by the JDK in this JVM.
      javax.naming.Context ctx = new InitialContext(env("rmi://127.0.0.1:" + port));
      ctx.bind("jdkHello", UnicastRemoteObject.exportObject(hello, 0));
      assertEquals("hello jdk", ((Hello) ctx.lookup("jdkHello")).hello("jdk"));
    } finally {
      UnicastRemoteObject.unexportObject(hello, true);
      UnicastRemoteObject.unexportObject(registry, true);
    }
  }

  @Test
  public void environmentFactoryLooksUpTheObjectName() throws Exception {
    new InitialContext().rebind("factoryPlain", "x");
    // The factory takes its URL from the Environment and an empty object name, which yields the
    // root context.
    javax.naming.Context ctx = new rmiEnvironmentFactory().getInitialContext(new Environment(env(serverURL())), "");
    assertTrue(names(ctx).contains("factoryPlain"));
  }

  @Test
  public void urlsAndFailures() throws Exception {
    try {
      new InitialContext(env(null));
      fail();
    } catch (NamingException expected) {
      assertEquals("PROVIDER_URL not set", expected.getMessage());
    }
    try {
      // The space makes the URL an invalid URI, which is reported as InvalidNameException with the
      // URISyntaxException as root cause.
      new InitialContext(env("rmi://bad host:1"));
      fail();
    } catch (InvalidNameException expected) {
      assertTrue(expected.getRootCause() instanceof URISyntaxException);
    }
    int closed;
    // The port is closed again before use, so nothing listens there.
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    // Construction succeeds because no connection is made yet; the lookup below is the first
    // contact.
    javax.naming.Context unreachable = new InitialContext(env("rmi://127.0.0.1:" + closed));
    try {
      unreachable.lookup("x");
      fail();
    } catch (NamingException expected) {
      assertTrue(expected.getRootCause() instanceof RemoteException);
      assertTrue(expected.getRootCause().getCause() instanceof java.net.ConnectException);
    }
    try {
      // Unsupported operations fail before any network use.
      unreachable.createSubcontext("x");
      fail();
    } catch (OperationNotSupportedException expected) {
    }
  }

  @Test
  public void refusedNegotiationIsNotKept() throws Exception {
    try (ServerSocket refusing = new ServerSocket(0)) {
      // A fake peer reads the 7-byte header (4 + 2 + 1, as written in RegistryTest.handshake) and
      // answers with one byte that refuses the negotiation. Closing the server socket at the end
      // of the try makes accept throw, which ends the thread.
      new Thread(() -> {
        while (true) {
          try (Socket s = refusing.accept()) {
            s.getInputStream().readNBytes(7);
            s.getOutputStream().write(0x4f);
          } catch (IOException closed) {
            return;
          }
        }
      }).start();
      javax.naming.Context ctx = new InitialContext(env("rmi://127.0.0.1:" + refusing.getLocalPort()));
      // The failure has to repeat: a refused connection must not be reused by the next lookup.
      for (int i = 0; i < 2; i++) {
        try {
          ctx.lookup("x");
          fail();
        } catch (NamingException expected) {
          // each lookup negotiates a connection of its own
          assertTrue(expected.getRootCause() instanceof ConnectIOException);
        }
      }
    }
  }

  @Test
  public void threadsFindingTheSameHostsShareItsEndPoint() throws Exception {
    EndPointManager manager = EndPointManager.getEndPointManager();
    CountDownLatch start = new CountDownLatch(1);
    // Four threads each look up 5000 ports on one host, so all of them race over the same keys
    // once the latch opens.
    EndPoint[][] found = new EndPoint[4][5000];
    Thread[] threads = new Thread[found.length];
    for (int t = 0; t < threads.length; t++) {
      EndPoint[] mine = found[t];
      threads[t] = new Thread(() -> {
        try {
          start.await();
        } catch (InterruptedException e) {
          return;
        }
        for (int i = 0; i < mine.length; i++) {
          mine[i] = manager.findOrCreateEndPoint(new HostIDImpl("127.0.0.4", 10000 + i));
        }
      });
      threads[t].start();
    }
    start.countDown();
    for (Thread thread : threads) {
      thread.join();
    }
    for (int i = 0; i < 5000; i++) {
      for (EndPoint[] mine : found) {
        // Every thread must have received the very instance the manager now holds for each key.
        assertSame(manager.findEndPoint(new HostIDImpl("127.0.0.4", 10000 + i)), mine[i]);
      }
    }
  }
}
