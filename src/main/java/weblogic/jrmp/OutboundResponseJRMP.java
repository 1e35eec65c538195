/*
 * Builds the JRMP Return message for one inbound request and writes it to the muxed socket. The
 * constructor writes the Return marker into a chunked buffer. getOutputStream lazily creates the
 * object stream and writes the return-type byte and a UID once. A normal result is marshaled by
 * callers through getMsgOutput and then sent with send, which appends custom call data.
 * sendThrowable instead serializes the exception. transferThreadLocalContext should run before
 * send so that the interceptor's transaction context is in customCallInfo when it is marshaled.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.rmi.server.UID;

import sun.rmi.transport.TransportConstants;

import weblogic.rmi.internal.RMIEnvironment;
import weblogic.rmi.spi.InboundRequest;
import weblogic.rmi.spi.MsgOutput;
import weblogic.rmi.spi.OutboundResponse;
import weblogic.transaction.TransactionInterceptor;
import weblogic.transaction.TransactionManager;
import weblogic.transaction.TxHelper;
import weblogic.transaction.internal.PropagationContext;
import weblogic.utils.Debug;
import weblogic.utils.StackTraceUtils;
import weblogic.utils.io.ChunkedDataOutputStream;

class OutboundResponseJRMP implements OutboundResponse {
    private static boolean DEBUG = Debug.getCategory("weblogic.jrmp.transport").isEnabled();
    private static boolean debugMarshal = Debug.getCategory("weblogic.jrmp.marshal").isEnabled();
    private InboundRequestJRMP inboundRequest;
    private MuxableSocketJRMP socket;
    private ChunkedDataOutputStream cout;
    private MuxableObjectOutputStream muxableObjectOutputStream;

    private void p(String msg) { System.out.println("<OutboundResponseJRMP: " + inboundRequest.getRequestID() + ">: " + msg);}

    /**
     * A fresh UID is made for each response and written into the return header.
     */
    private UID uid = new UID();
    private ContextInfoList customCallInfo;

    OutboundResponseJRMP(InboundRequestJRMP inboundRequest,
                         MuxableSocketJRMP socket,
                         ContextInfoList customCallInfo) {
        this.inboundRequest = inboundRequest;
        this.socket = socket;
	this.customCallInfo = customCallInfo;
	cout = new ChunkedDataOutputStream();
        // return message marker
        cout.writeByte(TransportConstants.Return);
    }


    //--------------------------- S E N D ----------------------------------

    public MsgOutput getMsgOutput() throws RemoteException {
	if (DEBUG) p("returns muxableObjectOutputStream");
        return (MsgOutput) getOutputStream(TransportConstants.NormalReturn);
    }

    // Lazily creates the stream and writes the return type and UID header.
    private ObjectOutputStream getOutputStream(byte type) throws RemoteException {
	// The type byte is written only on the first call. Whichever of getMsgOutput, send or
	// sendThrowable runs first therefore fixes NormalReturn or ExceptionalReturn for the whole
	// message.
	if (muxableObjectOutputStream == null) {
	    try {
		muxableObjectOutputStream =
                    new MuxableObjectOutputStream(cout, customCallInfo, socket.getChannel());
		muxableObjectOutputStream.writeByte(type);
		uid.write(muxableObjectOutputStream);
	    } catch (IOException ioe) {
		// Failures while writing the header surface as an UnmarshalException wrapping the I/O
		// error.
		throw new UnmarshalException(ioe.getMessage(), ioe);
	    }
	}
        return muxableObjectOutputStream;
    }

    public void send() throws RemoteException {
	if (DEBUG) p("send(" + (customCallInfo==null?"null)":"customCallInfo)"));
        try {
            ObjectOutputStream os = getOutputStream(TransportConstants.NormalReturn);
	    // Custom call data follows the already-marshaled result in the same stream.
	    if (customCallInfo != null) {
		customCallInfo.marshalCustomCallData(os);
	    }
            os.flush();
	    if (debugMarshal) p("Sending:\n " + cout.dumpBuf());
	    OutputStream out = socket.getSocketOutputStream();
	    // Locking the socket stream stops concurrent responses on the connection from
	    // interleaving.
	    synchronized (out) {
		cout.writeTo(out);
		out.flush();
	    }
        } catch (IOException ioe) {
	    if (DEBUG) {
		p("send throws: ");
		ioe.printStackTrace();
	    }
	    throw new UnmarshalException(
		"Error marshaling response", ioe);
        }
    }

    //----------------------------- T H R O W    T H R O W A B L E --------------------------------

    public void sendThrowable(Throwable problem) {
        if (DEBUG) p("sendThrowable(" + problem.getClass().getName() + ")");
        try {
            ObjectOutputStream os = getOutputStream(TransportConstants.ExceptionalReturn);
            // Stack traces are scrubbed before serialization unless the RMI environment asks for
            // them to be printed.
            if (!RMIEnvironment.getEnvironment().printExceptionStackTrace()) {
                StackTraceUtils.scrubExceptionStackTrace(problem);
            }
            os.writeObject(problem);
            os.flush();
	    OutputStream out = socket.getSocketOutputStream();
	    // A null socket stream is treated as a closed socket and handled by the catch below.
	    if (out == null) throw new IOException("socket closed");
	    if (debugMarshal) p("Sending throwable: " +
				problem.getClass().getName() + "\n " +
				cout.dumpBuf());
	    synchronized (out) {
		cout.writeTo(out);
		out.flush();
	    }
        } catch (IOException ioe) {
	    if (DEBUG) {
		p("sendThrowable throws: ");
		ioe.printStackTrace();
	    }
	    // Failures are not rethrown. The connection is closed instead, since the peer can no
	    // longer get a well-formed reply.
	    socket.close();
        }
    }

    //-------------------- C L O S E -----------------------


    public void close() throws IOException {
    }

    private boolean responseSet = false;

    public void transferThreadLocalContext(InboundRequest request) throws IOException{
    // The guard makes the transfer run at most once per response, even if it is called repeatedly.
    if (responseSet){return;}
    responseSet = true;

        TransactionManager tm =
            (TransactionManager) TxHelper.getTransactionManager();

        TransactionInterceptor ti = tm.getInterceptor();
        // The interceptor turns the request's context into the outgoing one, and the result is
        // stored only when both it and customCallInfo are non-null.
        PropagationContext txContext =
            (PropagationContext) ti.sendResponse(request.getTxContext());

        if (txContext != null && customCallInfo != null){
            customCallInfo.setTransactionContextInfo(txContext);
        }
    }

    public void setTxContext(Object txContext) throws RemoteException{
    }

    public void setReplicaInfo(Object replicaInfo) throws IOException{
    }


    public void setContext(int id, Object data) throws IOException{
    }

}
