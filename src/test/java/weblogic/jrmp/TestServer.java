/*
 * Starts the shared test server at most once per JVM and gives every caller the port of its plain
 * JRMP listener.
 */
package weblogic.jrmp;

import weblogic.server.channels.Server;

/**
 * Starts the server once in the test JVM, listening on a free port, with the
 * user alice (password secret).
 */
final class TestServer {
  private static int port;

  static synchronized int port() throws Exception {
    if (port == 0) {
      // Stubs exported after this point name the loopback address, which the test certificate's
      // host name matches.
      System.setProperty("java.rmi.server.hostname", "127.0.0.1");
      System.setProperty("jrmp.users", "alice:secret");
      Server.start();
      port = Server.listen(ProtocolHandlerJRMP.getProtocolHandler(), new DefaultServerSocketFactory(), 0);
    }
    return port;
  }
}
