/*
 * Checks the server's registry as plain JDK clients and raw sockets see it. Binding, replacing,
 * unbinding and listing use the standard Registry API. A plain value bound on the server arrives
 * as a RemoteWrapper. The handshake test drives the connection protocol byte by byte and checks
 * when the server keeps or drops an end point for the client.
 */
package weblogic.jrmp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import javax.naming.InitialContext;

import org.junit.Test;

public class RegistryTest {

  public interface Hello extends Remote {
    String hello(String name) throws RemoteException;
  }

  static class HelloImpl implements Hello {
    private final String greeting;

    HelloImpl(String greeting) {
      this.greeting = greeting;
    }

    public String hello(String name) {
      return greeting + " " + name;
    }
  }

  @Test
  public void plainJdkClientUsesTheRegistry() throws Exception {
    Registry registry = LocateRegistry.getRegistry("127.0.0.1", TestServer.port());
    HelloImpl hello = new HelloImpl("hello");
    HelloImpl hi = new HelloImpl("hi");
    // Exported by the JDK, so the registry calls below serialize their stubs.
    UnicastRemoteObject.exportObject(hello, 0);
    UnicastRemoteObject.exportObject(hi, 0);
    try {
      registry.bind("registryHello", hello);
      assertTrue(java.util.Arrays.asList(registry.list()).contains("registryHello"));
      assertEquals("hello you", ((Hello) registry.lookup("registryHello")).hello("you"));
      try {
        // A second bind under the same name is refused with AlreadyBoundException.
        registry.bind("registryHello", hi);
        fail();
      } catch (AlreadyBoundException expected) {
      }
      registry.rebind("registryHello", hi);
      assertEquals("hi you", ((Hello) registry.lookup("registryHello")).hello("you"));
      registry.unbind("registryHello");
      try {
        registry.lookup("registryHello");
        fail();
      } catch (NotBoundException expected) {
      }

      new InitialContext().bind("registryPlain", "a value");
      // the client pings a connection that has been idle before it uses it again
      Thread.sleep(100);
      // A plain JDK client gets the RemoteWrapper itself and must unwrap it; only Context.lookup
      // does that automatically.
      assertEquals("a value", ((RemoteWrapper) registry.lookup("registryPlain")).getObject());
    } finally {
      UnicastRemoteObject.unexportObject(hello, true);
      UnicastRemoteObject.unexportObject(hi, true);
    }
  }

  @Test
  public void handshake() throws Exception {
    // End points for inbound connections are keyed by client address and server port, so the key
    // uses the address the socket below binds to locally.
    HostIDImpl client = new HostIDImpl("127.0.0.3", TestServer.port());
    try (Socket s = new Socket("127.0.0.1", TestServer.port(), InetAddress.getByName("127.0.0.3"), 0)) {
      DataOutputStream out = new DataOutputStream(s.getOutputStream());
      DataInputStream in = new DataInputStream(s.getInputStream());
      // Header of 4 + 2 + 1 bytes, version 2.
      out.writeInt(0x4a524d49);
      out.writeShort(2);
      out.writeByte(0x4b);
      out.flush();
      // The server acknowledges and echoes back the client's host and port as it saw them.
      assertEquals(0x4e, in.readByte());
      assertEquals("127.0.0.3", in.readUTF());
      assertEquals(s.getLocalPort(), in.readInt());
      // The client then names its own endpoint, host and port.
      out.writeUTF("127.0.0.1");
      out.writeInt(0);
      // A one-byte message answered by a one-byte reply; after it the server holds an end point
      // for this client.
      out.writeByte(0x52);
      out.flush();
      assertEquals(0x53, in.readByte());
      assertNotNull(EndPointManager.getEndPointManager().findEndPoint(client));
    }
    // the end point of a connection that closes is dropped
    for (int i = 0; i < 100 && EndPointManager.getEndPointManager().findEndPoint(client) != null; i++) {
      Thread.sleep(20);
    }
    assertNull(EndPointManager.getEndPointManager().findEndPoint(client));
    // Not bound to the other address, so this connection cannot touch that key.
    try (Socket s = new Socket("127.0.0.1", TestServer.port())) {
      DataOutputStream out = new DataOutputStream(s.getOutputStream());
      out.writeInt(0x4a524d49);
      // The same header with version 1 gets no reply: the server closes the connection and read
      // returns -1.
      out.writeShort(1);
      out.writeByte(0x4b);
      out.flush();
      assertEquals(-1, s.getInputStream().read());
    }
  }
}
