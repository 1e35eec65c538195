/*
 * Handles one JRMP stream-protocol connection that is multiplexed through the socket muxer.
 * negotiateOutboundConnection writes the transport header and the stream-protocol byte, waits for
 * the peer's acknowledgement and replies with this server's host and port. It also sets outbound,
 * which decides the path that later dispatch calls take. dispatch schedules a work item for each
 * chunk the muxer delivers, and the inbound item passes a stream over that chunk to
 * handleInboundMessage. handleInboundMessage reads the operation byte and then dispatches a call
 * to the server reference found by object ID, answers a ping, or consumes a DGC acknowledgement.
 */
package weblogic.jrmp;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.rmi.ConnectIOException;
import java.rmi.server.UID;

import sun.rmi.transport.TransportConstants;

import weblogic.rmi.internal.OIDManager;
import weblogic.rmi.internal.ServerReference;
import weblogic.socket.SocketMuxer;
import weblogic.utils.Debug;
import weblogic.utils.io.Chunk;
import weblogic.utils.io.ChunkedDataInputStream;
import weblogic.work.WorkAdapter;
import weblogic.work.WorkManagerFactory;

class StreamProtocolHandler implements Dispatcher{
 private static boolean DEBUG=
  Debug.getCategory("weblogic.jrmp.transport").isEnabled();
 /**
  * When enabled, the dispatchers read the rest of a message straight from the socket's input
  * stream instead of through an AugmentableChunkedInputStream fed by the muxer.
  */
 private static boolean DONTUSEMUXER=
  Debug.getCategory("weblogic.JRMPdontUseMuxer").isEnabled();
 protected MuxableObjectInputStream in;
 protected MuxableObjectOutputStream out;
 protected MuxableSocketJRMP muxableSocket;
 protected EndPointImpl endPoint;

 private static void p(String s){System.out.println("<StreamProtocolHandler>: "+s);}

 /**
  * Only negotiateOutboundConnection sets this, and nothing clears it; it picks which dispatcher
  * dispatch creates.
  */
 boolean outbound=false;

 StreamProtocolHandler( MuxableSocketJRMP s, EndPointImpl ep){
  muxableSocket=s; endPoint=ep;
 }

 private class StreamProtocolInboundDispatcher extends WorkAdapter{
   StreamProtocolHandler protocolHandler;
   Chunk chunk;
   MuxableSocketJRMP s;
  public StreamProtocolInboundDispatcher(StreamProtocolHandler pH, Chunk c, MuxableSocketJRMP ss){
   protocolHandler=pH;
   chunk=c;
   s=ss;
   // Scheduling happens in the constructor after the fields are assigned, so run always sees them
   // and creating the object is all dispatch has to do.
   WorkManagerFactory.getInstance().getSystem().schedule(this);
  }
  public void run(){
    try{
     if(DONTUSEMUXER){
      protocolHandler.handleInboundMessage(
        new ChunkedDataInputStream(chunk, 0, s.getSocketInputStream())
      );
     }else{
       protocolHandler.handleInboundMessage(
        new AugmentableChunkedInputStream(chunk, 0, s)
       );
     }
    } catch (Throwable th){
      if(DEBUG){p("close");}
      th.printStackTrace();
      // Any failure, including an Error, closes the whole end point and not just this socket.
      endPoint.close();
    }

  }

 }

 private class StreamProtocolOutboundDispatcher extends WorkAdapter{
   StreamProtocolHandler protocolHandler;
   Chunk chunk;
   MuxableSocketJRMP s;
  public StreamProtocolOutboundDispatcher(StreamProtocolHandler pH, Chunk c, MuxableSocketJRMP ss){
   protocolHandler=pH;
   chunk=c;
   s=ss;
   WorkManagerFactory.getInstance().getSystem().schedule(this);
  }
  public void run(){
    try{
     if(DONTUSEMUXER){
      protocolHandler.handleOutboundMessage(
        new ChunkedDataInputStream(chunk, 0, s.getSocketInputStream())
      );
     }else{
       protocolHandler.handleOutboundMessage(
        new AugmentableChunkedInputStream(chunk, 0, s)
       );
     }
    } catch (Throwable th){
      if(DEBUG){p("close");}
      th.printStackTrace();
      endPoint.close();
    }

  }

 }

 public void dispatch(Chunk c, MuxableSocketJRMP s){
   if (outbound) {
     new StreamProtocolOutboundDispatcher(this, c, s);
   } else {
     new StreamProtocolInboundDispatcher(this, c, s);
   }
 }

 public void cancel(){
 }

 void handleInboundMessages(ChunkedDataInputStream ais) throws IOException{
  if(DEBUG){p("handleInboundMessages");}
  String clientHost=ais.readUTF();
  int clientPort=ais.readInt();
  if(DEBUG){p("clientHost = "+clientHost+" clientPort = "+clientPort);}
  handleInboundMessage(ais);
 }

  void negotiateOutboundConnection() throws ConnectIOException{
   // This is set before any I/O, so chunks that arrive later go to the outbound dispatcher even if
   // negotiation fails.
   outbound=true;
   try{
    DataOutputStream out=
         new DataOutputStream(muxableSocket.getSocketOutputStream());
    writeTransportHeader(out);
    // stream protocol
    out.writeByte(TransportConstants.StreamProtocol);
    out.flush();
    AugmentableChunkedInputStream in=
         new AugmentableChunkedInputStream(muxableSocket.getChunk(), 0, muxableSocket);
    // The stream becomes the socket's dispatcher before the socket is registered and a read is
    // requested, so the reply lands in it; readByte then blocks until the ack arrives.
    muxableSocket.setDispatcher(in);
    SocketMuxer.getMuxer().register(muxableSocket);
    SocketMuxer.getMuxer().read(muxableSocket);
    byte ack = in.readByte();
    String discardedHostName=null;
    int discardedPort=-1;
    switch(ack){
     case TransportConstants.ProtocolAck:
     // The peer's view of this host and port is read only to keep the stream aligned.
     discardedHostName=in.readUTF();
     discardedPort=in.readInt();
     if(DEBUG){p("discardedHostName = "+discardedHostName+", discardedPort = "+discardedPort);}
     out.writeUTF(JRMPReplacer.getJRMPReplacer().getServerURL().getHost());
     out.writeInt(JRMPReplacer.getJRMPReplacer().getServerURL().getPort());
     out.flush();
     break;
     case TransportConstants.ProtocolNack:
     throw new ConnectIOException("Protocol not supported by remote server");

     default:
     throw new ConnectIOException("Connetion faled to ACK");
    }
   }catch(IOException ioe){
    ioe.printStackTrace();
    // ConnectIOException is an IOException, so the Nack and missing-ack cases arrive here and are
    // rethrown unchanged, while other I/O errors are wrapped.
    if(ioe instanceof ConnectIOException){
     throw (ConnectIOException)ioe;
    }
    throw new ConnectIOException("Failed to negotiate connection ", ioe);
   }
  }

  void writeTransportHeader(DataOutputStream os)
   throws ConnectIOException
  {
   try{
    os.writeInt(TransportConstants.Magic);
    os.writeShort(TransportConstants.Version);
   }catch(IOException ioe){
    throw new ConnectIOException("Transport header write failed", ioe);
   }
  }

  void handleOutboundMessage(InputStream is){
    p("\n\n\n\n handleOutboundMessage!!!!!");
    Thread.dumpStack();
  }

  /**
   * Synchronized so that messages on this handler are processed one at a time; an op of -1 at end
   * of stream, or any unknown op, matches no case and is ignored.
   */
  synchronized void handleInboundMessage(InputStream is){
    int op;
    try{ 
     op = is.read();
     if(DEBUG){p("op = "+op);}
      switch(op){
       case TransportConstants.Call:{
        handleRequest(is);
        break;
       }

       case TransportConstants.Ping:{
        if(DEBUG){p("PING");}
        OutputStream os = muxableSocket.getSocketOutputStream();
        BufferedOutputStream bos = new BufferedOutputStream(os);
        DataOutputStream out = new DataOutputStream(bos);
        // Locking the socket's output stream stops the ack from interleaving with other writers
        // that lock the same stream.
        synchronized(os){
         out.writeByte(TransportConstants.PingAck);
         out.flush();
        }
        if(DEBUG){p("PING.flushed");}
        // The message is finished, so the muxer is asked to read the next one.
        SocketMuxer.getMuxer().read(muxableSocket.getSocketFilter());
        break;
       }

       case TransportConstants.DGCAck:{
        if(DEBUG){p("DGC_ACK");}
        UID.read(new DataInputStream(is));
        SocketMuxer.getMuxer().read(muxableSocket.getSocketFilter());
        break;
      }
     }
    }catch(Throwable th){
      th.printStackTrace();
      // Failures here close only the socket, whereas the dispatchers close the end point.
      muxableSocket.close();
    }
  }

  void handleRequest(InputStream is) throws IOException
  {
   if(DEBUG){p("handleRequest");}
   InboundRequestJRMP in=
    new InboundRequestJRMP(this, muxableSocket, endPoint, is);
   if(DEBUG){p("inbound request made");}
   // The object ID parsed by InboundRequestJRMP selects the exported server reference, and that
   // reference handles the call.
   ServerReference serverRef=
    OIDManager.getInstance().getServerReference(in.getOID());
   if(DEBUG){p("serverRef found, dispatching to OID = "+in.getOID());}
   serverRef.dispatch(in);
  }

 public String toString(){
  return super.toString()+":"+muxableSocket;
 }
}
