/*
 * Extends StreamProtocolHandler for the multiplexed JRMP mode, built from the same socket and
 * endpoint. handleMultiplexMessages reads the peer's host as a modified-UTF-8 string and then its
 * port as an int from the socket's input stream, and stores both in fields.
 */
package weblogic.jrmp;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

class MultiplexProtocolHandler extends StreamProtocolHandler {

  private static boolean DEBUG = weblogic.utils.Debug
                  .getCategory("weblogic.jrmp.transport").isEnabled();

  private static void p(String msg) {
    System.out.println("<MultiplexProtocolHandler>: " + msg);
  }

  private String remoteHost;
  private int remotePort;

  MultiplexProtocolHandler(MuxableSocketJRMP muxableSocket, EndPointImpl endPoint) {
    super(muxableSocket, endPoint);
  }


  void handleMultiplexMessages() throws IOException {
    if (DEBUG) p("handleMultiplexMessages...");


    InputStream is = muxableSocket.getSocketInputStream();
    // The buffer may read ahead past the host and port, and those extra bytes stay in this local
    // stream instead of the socket's.
    BufferedInputStream bis = new BufferedInputStream(is);
    DataInputStream in = new DataInputStream(bis);

    // Host first, then port, matching the order the peer writes them.
    remoteHost = in.readUTF();
    remotePort = in.readInt();


    throw new AssertionError("not implememnted");

  }


  void sendRequest(int id, int moreBytes) {
  }


  void sendClose(int id) {
  }

  void sendTransmit(int id, byte[] b, int off, int local_requested) {
  }


}
