/*
 * Wraps a socket in the socket muxer's buffering and hands each received chunk list to a
 * Dispatcher. Inbound sockets get their dispatcher from EndPointManager, looked up or created by
 * socket, and InboundRequestJRMP.close later swaps in a protocol handler. Outbound sockets come
 * from createMuxableSocketJRMP, which connects through the JRMP outbound channel. cleanup removes
 * the socket from the endpoint tables and cancels the dispatcher.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import weblogic.protocol.ServerChannel;
import weblogic.protocol.ServerChannelManager;
import weblogic.socket.AbstractMuxableSocket;
import weblogic.utils.io.Chunk;

class MuxableSocketJRMP extends AbstractMuxableSocket {


      private static final String PROTOCOL_NAME = "JRMP";

      private static boolean DEBUG = weblogic.utils.Debug
                .getCategory("weblogic.JRMPtransport").isEnabled();

       /**
        * Receives every dispatched message; it is replaced at run time through setDispatcher.
        */
       private Dispatcher dispatcher;

      static void initialize() {
      }


      public void setDispatcher(Dispatcher dispatcher) {
        this.dispatcher = dispatcher;
        if (DEBUG) p("Dispatcher set to " + dispatcher);
      }

      /**
       * Any buffered byte counts as a complete message, leaving message framing to the dispatcher.
       */
      public boolean isMessageComplete() {
        if (DEBUG) p("isMessageComplete, availBytes = " + availBytes);
        return availBytes > 0;
      }

      public void dispatch() {
        if (DEBUG) p("dispatch at availBytes = " + availBytes);

        if (DEBUG) p("dispatch chunk =\n" + weblogic.utils.Hex.dump(head.buf, 0, 40));

        // The socket's chunk list is detached and the counters reset before dispatching, so new
        // reads fill a fresh buffer while the dispatcher owns the old chunks.
        Chunk oldhead = head;
        head = tail  = Chunk.getChunk();
        availBytes = 0;
        msgLength = -1;
        dispatcher.dispatch(oldhead, this);
      }


      /**
       * Runs the superclass cleanup first, then drops the endpoint table entries, then cancels the
       * current dispatcher.
       */
      protected final void cleanup() {
        super.cleanup();
        EndPointManager.getEndPointManager().cleanup(this);
        dispatcher.cancel();
      }



      /**
       * for outbound connections
       */
      private MuxableSocketJRMP(ServerChannel networkChannel) {
        super(networkChannel);
         if (DEBUG) p("\n\n\nconstructor(2)...");
      }



      /**
       * The superclass constructor must run first, because the lookup below calls getSocket on
       * this instance.
       */
      MuxableSocketJRMP(Chunk headChunk, Socket s, ServerChannel networkChannel) throws IOException {
        super(headChunk, s, networkChannel);
         if (DEBUG) p("\n\n\nconstructor(1)...");

        // find or create the EndPoint for this socket, looked up by socket
        this.dispatcher = EndPointManager.getEndPointManager().findOrCreateEndPointImpl(this);


      }



     /**
      * Finds the outbound server channel for the JRMP protocol, then connects to the given address
      * and port; a connection failure propagates as IOException.
      */
     static MuxableSocketJRMP createMuxableSocketJRMP(InetAddress address, int port)
          throws IOException {
        MuxableSocketJRMP muxableSocket = new MuxableSocketJRMP(ServerChannelManager.findOutboundServerChannel(ProtocolHandlerJRMP.PROTOCOL_JRMP));
        muxableSocket.connect(address, port);
        if (DEBUG) p("created outbound MuxableSocketJRMP to: " + muxableSocket);
        return muxableSocket;
     }


}
