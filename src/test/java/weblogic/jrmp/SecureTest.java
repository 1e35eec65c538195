/*
 * Tests the rmis transport over TLS: a second listener, speaking JRMPS over SSL server sockets,
 * serves naming lookups and calls, and the subject of a connection is read from the client's
 * certificate. The plain test server must be started first, and both tests then use free ports on
 * the loopback address.
 */
package weblogic.jrmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Proxy;
import java.rmi.server.RemoteObjectInvocationHandler;
import java.util.concurrent.CompletableFuture;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;

import sun.rmi.server.UnicastRef;

import weblogic.jrmp.CallTest.Counter;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.server.channels.Server;
import weblogic.utils.io.Chunk;

/**
 * The test JVM's key and trust store (set in the build) hold one self-signed
 * key, CN=alice, for the server and the client alike; it names the host 127.0.0.1.
 */
public class SecureTest {

  @Test
  public void rmisClientListsLooksUpAndCalls() throws Exception {
    // Called only to start the server and set its properties; the plain port is not used here.
    TestServer.port();
    int securePort = Server.listen(ProtocolHandlerJRMPS.getProtocolHandler(), new SSLServerSocketFactory(), 0);
    CallTest.exportCounter("secureCounter").add(3);
    javax.naming.Context ctx = new InitialContext(ContextTest.env("rmis://127.0.0.1:" + securePort));

    assertTrue(ContextTest.names(ctx).contains("secureCounter"));
    Counter counter = (Counter) ctx.lookup("secureCounter");
    assertEquals(3, counter.total());
    UnicastRef ref = (UnicastRef) ((RemoteObjectInvocationHandler) Proxy.getInvocationHandler(counter)).getRef();
    // The looked-up stub must carry the secure socket factory and the secure listener's port, so
    // its calls also go over TLS.
    assertEquals(RMISSocketFactory.class, ref.getLiveRef().getClientSocketFactory().getClass());
    assertEquals(securePort, ref.getLiveRef().getPort());

    try {
      ContextTest.names(new InitialContext(ContextTest.env("rmis://localhost:" + securePort)));
      fail();
    } catch (NamingException expected) {
      assertTrue(expected.getRootCause().getCause() instanceof SSLHandshakeException);
    }
  }

  @Test
  public void subjectComesFromTheClientCertificate() throws Exception {
    // The default factory uses the JVM key store, so the client presents alice's certificate.
    assertEquals("alice", subjectOfPeer((SSLSocketFactory) SSLSocketFactory.getDefault())
        .getSubject().getPrincipals().iterator().next().getName());
    SSLContext noKey = SSLContext.getInstance("TLS");
    // No key managers are given, so the client sends no certificate and the subject is expected to
    // be null.
    noKey.init(null, null, null);
    assertNull(subjectOfPeer(noKey.getSocketFactory()));
  }

  /**
   * Accepts one TLS connection from the given client factory and returns the subject that
   * MuxableSocketJRMPS derives from it.
   */
  private static AuthenticatedSubject subjectOfPeer(SSLSocketFactory client) throws Exception {
    try (SSLServerSocket server = (SSLServerSocket) new SSLServerSocketFactory().createServerSocket(0)) {
      // Wanting rather than needing client authentication lets a client without a certificate
      // finish the handshake, which the null case relies on.
      server.setWantClientAuth(true);
      // The client connects on another thread because accept blocks this one until the connection
      // arrives.
      CompletableFuture<SSLSocket> connected = CompletableFuture.supplyAsync(() -> {
        try {
          SSLSocket s = (SSLSocket) client.createSocket("127.0.0.1", server.getLocalPort());
          s.startHandshake();
          return s;
        } catch (Exception e) {
          // Wraps checked exceptions so the lambda compiles; they surface from get() as an
          // ExecutionException.
          throw new IllegalStateException(e);
        }
      });
      try (SSLSocket accepted = (SSLSocket) server.accept()) {
        MuxableSocketJRMPS socket = new MuxableSocketJRMPS(Chunk.getChunk(), accepted,
            ProtocolHandlerJRMPS.getProtocolHandler().getDefaultServerChannel());
        AuthenticatedSubject subject = socket.getSubject();
        // Waits for the client's handshake to finish, then closes its socket; the subject has
        // already been read.
        connected.get().close();
        return subject;
      }
    }
  }
}
