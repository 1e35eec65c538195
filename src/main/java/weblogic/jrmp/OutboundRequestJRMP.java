/*
 * Builds and sends one JRMP call message for a remote method invocation. The constructor writes
 * the Call marker and then a prologue into a chunked in-memory buffer: the target's object id, an
 * operation number of -1, and the method hash. marshalArgs appends any custom call data and then
 * each argument. send flushes the object stream and copies the whole buffer to the shared socket
 * stream under a lock. sendReceive sets up the reply stream before sending, wraps it in an
 * InboundResponseJRMP, and hands the reply's transaction context to the transaction interceptor.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.rmi.MarshalException;
import java.rmi.RemoteException;

import sun.rmi.server.UnicastRef;
import sun.rmi.transport.TransportConstants;

import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.spi.AsyncCallback;
import weblogic.rmi.spi.EndPoint;
import weblogic.rmi.spi.InboundResponse;
import weblogic.rmi.spi.MsgOutput;
import weblogic.rmi.spi.OutboundRequest;
import weblogic.transaction.TransactionInterceptor;
import weblogic.transaction.TransactionManager;
import weblogic.transaction.TxHelper;
import weblogic.transaction.internal.PropagationContext;
import weblogic.utils.Debug;
import weblogic.utils.Hex;
import weblogic.utils.io.Chunk;
import weblogic.utils.io.ChunkedDataOutputStream;
import weblogic.utils.io.UnsyncByteArrayInputStream;
import weblogic.utils.io.UnsyncByteArrayOutputStream;

class OutboundRequestJRMP implements OutboundRequest {

    private static boolean DEBUG =
            Debug.getCategory("weblogic.JRMPdebugOutbound").isEnabled();
    private void p(String msg) {
        System.out.println("<OutboundRequestJRMP: " + getRequestID() + ">: " +
                msg);
    }

    private static int nextRequestID = 0;
    /**
     * The id is drawn from InboundRequestJRMP's counter and is used only in the debug prefix
     * written by p.
     */
    private int requestID = InboundRequestJRMP.getNextRequestID();

    private RemoteReferenceWrapper rrw;
    private RuntimeMethodDescriptor md;
    private EndPointImpl endPoint;
    private MuxableSocketJRMP muxableSocket;
    private ChunkedDataOutputStream cout;
    private MuxableObjectOutputStream muxableObjectOutputStream;
    private ContextInfoList customCallInfo;
    private Object txContext;
    private int timeOut;

    public OutboundRequestJRMP(RemoteReference rr, RuntimeMethodDescriptor md,
        EndPointImpl endPoint, MuxableSocketJRMP muxableSocket)
        throws IOException
    {
        // The reference must be a RemoteReferenceWrapper, because its stub supplies the UnicastRef
        // that the prologue is built from.
        this.rrw = (RemoteReferenceWrapper) rr;
        this.md = md;
        this.endPoint = endPoint;
        this.muxableSocket = muxableSocket;

        // Build the outputStream, starting with the call message marker
        cout = new ChunkedDataOutputStream();
        // The Call marker must be the first byte of the message, ahead of everything written
        // through the object stream.
        cout.write(TransportConstants.Call);

        // Pass the output stream to the muxer
        muxableObjectOutputStream =
            new MuxableObjectOutputStream(cout, null,
                    muxableSocket.getChannel());

        // Build the message prologue: the remote ref's external form is
        // read back into a BaseRemoteRef to get at its live ref.
        UnicastRef uRef = (UnicastRef) rrw.getRemoteStub().getRef();
        if (DEBUG) {
            p("invoke on UnicastRef: " + uRef.remoteToString());
            p("uRef is a" + uRef);
        }
        // The UnicastRef's external form is written to a temporary buffer and then read back into
        // a BaseRemoteRef, which gives access to the live ref's object id.
        UnsyncByteArrayOutputStream tempOut =
                    new UnsyncByteArrayOutputStream();
        ObjectOutputStream tmp = new ObjectOutputStream(tempOut);
        uRef.writeExternal(tmp);
        tmp.flush();
        byte[] bytes = tempOut.toRawBytes();
        if (DEBUG) {
            p("marshaled form: " + bytes.length);
            p("... looks like:\n" + Hex.dump(bytes));
        }
        ObjectInputStream oi = new ObjectInputStream(
            new UnsyncByteArrayInputStream(bytes));
        BaseRemoteRef bRef = new BaseRemoteRef();
        try {
            bRef.readExternal(oi);
        } catch (ClassNotFoundException cnfe) {
            // A missing live-ref class is treated as an internal error and raised as an
            // AssertionError, with the cause attached.
            throw (Error)new AssertionError(
                "Live ref class not found").initCause(cnfe);
        }

        // object id, operation number and method hash
        bRef.getLiveRef().getObjID().write(muxableObjectOutputStream);
        // Operation number -1 tells the receiver that the following 64-bit hash, computed from
        // md's Method, identifies the method.
        muxableObjectOutputStream.writeInt(-1);
        muxableObjectOutputStream.writeLong(Utils.computeMethodHash(md.
                getMethod()));
    }


    /**
     * Writes the custom call data, if any, to the output stream.
     */
    public void marshalCustomCallData() throws IOException {
        if (customCallInfo != null) {
            customCallInfo.marshalCustomCallData(muxableObjectOutputStream);
        }
    }

    int getRequestID() {
        return requestID;
    }

    public void marshalArgs(Object[] args)
        throws MarshalException
    {
        try {
            // Custom call data, when present, is placed ahead of the arguments in the stream.
            if (customCallInfo != null) {
                customCallInfo.marshalCustomCallData(muxableObjectOutputStream);
            }

            getMsgOutput();
            Class[] argTypes = md.getParameterTypes();
            // Methods with no parameters return before args is touched, so args may be null for
            // them. Otherwise args must have no more entries than argTypes.
            if (argTypes.length == 0) return;
            for (int i = 0; i < args.length; i++) {
                marshalValue(argTypes[i], args[i]);
            }
        } catch (IOException e) {
            throw new MarshalException("failed to marshal " +
                md.getSignature(), e);
        }
    }

    void marshalValue(Class type, Object value)
        throws IOException
    {
        // For a primitive parameter the value must be the matching wrapper, and a null value
        // throws a NullPointerException. For example, int.class with Integer 5 writes four raw
        // bytes through writeInt rather than a serialized object.
        if (type.isPrimitive()) {
            if (type == Integer.TYPE) {
                muxableObjectOutputStream.writeInt(((Integer) value).intValue());
            }
            else if (type == Boolean.TYPE) {
                muxableObjectOutputStream.writeBoolean(((Boolean) value).booleanValue());
            }
            else if (type == Byte.TYPE) {
                muxableObjectOutputStream.writeByte(((Byte) value).byteValue());
            }
            else if (type == Character.TYPE) {
                muxableObjectOutputStream.writeChar(((Character) value).charValue());
            }
            else if (type == Short.TYPE) {
                muxableObjectOutputStream.writeShort(((Short) value).shortValue());
            }
            else if (type == Long.TYPE) {
                muxableObjectOutputStream.writeLong(((Long) value).longValue());
            }
            else if (type == Float.TYPE) {
                muxableObjectOutputStream.writeFloat(((Float) value).floatValue());
            }
            else if (type == Double.TYPE) {
                muxableObjectOutputStream.writeDouble(((Double) value).doubleValue());
            }
            else {
                // Only void remains among primitive types, so reaching this branch means the
                // descriptor listed a void parameter.
                throw new Error("Unrecognized primitive type: " + type);
            }
        } else {
            muxableObjectOutputStream.writeObject(value);
        }
    }

    void receivedTxResponse(Object txContext) throws RemoteException {
        TransactionManager tm =
            (TransactionManager) TxHelper.getTransactionManager();

        TransactionInterceptor ti = tm.getInterceptor();
        // The interceptor is told that the call has come back; sendOneWay and sendReceive both
        // rely on this.
        ti.receiveResponse(txContext);
    }


    //----------------------- M A I N    A P I ------------------------------

    /**
     * Return the raw stream for these arguments; used by
     * <code>marshalArgs().</code>
     */
    public MsgOutput getMsgOutput()
        throws RemoteException
    {
        return muxableObjectOutputStream;
    }

    public EndPoint getEndPoint() {
        return endPoint;
    }

    //----------------------- S E N D ---------------------------------------

    /**
     * Sends the request, but doesn't get a return value.
     */
    public void sendOneWay() throws RemoteException {
        // A one-way call cannot carry a transaction unless the descriptor allows transactional
        // one-way requests. Before rejecting the call, the context is reported back as if a
        // response had arrived.
        if (txContext != null && !md.isOnewayTransactionalRequest()) {
            // Reverse the effects of setTxContext.
            receivedTxResponse(txContext);
            throw new MarshalException("One-way calls are " +
                "prohibited when a transaction is associated with " +
                "the calling thread");
        }
        send();
    }

    /**
     * Sends the request, blocks until it receives the reply,
     * then returns it.
     */
    public InboundResponse sendReceive() throws Throwable {
        // The reply stream is built over muxableSocket before the request goes out;
        // InboundResponseJRMP then reads the reply from it.
        AugmentableChunkedInputStream acis = new
            AugmentableChunkedInputStream(Chunk.getChunk(), 0, muxableSocket);
        send();
        InboundResponse response = new InboundResponseJRMP(
            endPoint,
            md,
            acis
            );
        // The transaction context from the reply reaches the interceptor before the response is
        // returned to the caller.
        receivedTxResponse(response.getTxContext());
        return response;
    }

    public void sendAsync(AsyncCallback callback)
            throws RemoteException
    {
        send();
    }

    public void transferThreadLocalContext() throws IOException{
        // no-op for JRMP
    }

    //----------------------- S E T --------------------------------------------

    public void setTimeOut(int msecs){
    this.timeOut = msecs;
    }

    public void setTxContext(Object txContext)
        throws RemoteException
    {
        // The context is kept for sendOneWay's check, and is forwarded as a PropagationContext
        // when customCallInfo exists.
        this.txContext = txContext;
    if (customCallInfo != null){
        customCallInfo.setTransactionContextInfo((PropagationContext) txContext);
    }
    }

    public void setReplicaInfo(Object replicaInfo)
        throws IOException
    {
    if (customCallInfo != null) {
        customCallInfo.setReplicationContextInfo(replicaInfo);
    }
    }

    public void setActivationID(Object activationID) throws IOException{
    if (customCallInfo != null) {
        customCallInfo.setActivationContextInfo(activationID);
    }
    }

    public void setContext(int id, Object data) throws IOException{
        switch(id){

    // Only id 4 is handled, and its data must be a byte array. Every other id is ignored.
    case 4:
        if (customCallInfo != null){
            customCallInfo.setTraceContextInfo((byte[])data);
        }
        break;

        }
    }


    /**
     * Does nothing.
     */
    public void setRuntimeMethodDescriptor(
            RuntimeMethodDescriptor ignore)
        throws IOException
    {
    }


    void send()
        throws MarshalException
    {
        OutputStream out;
        try {
            // The object stream must be flushed first, so that its buffered bytes land in cout
            // before cout is copied out.
            muxableObjectOutputStream.flush();
            out = muxableSocket.getSocketOutputStream();
            // Locking the shared socket stream keeps concurrent requests on the same connection
            // from interleaving their bytes.
            synchronized (out) {
                cout.writeTo(out);
                out.flush();
            }
            if (DEBUG) p("... sent");
        } catch (IOException ioe) {
            if (DEBUG) {
                p("send throws...");
                ioe.printStackTrace();
            }
            // Any I/O failure during the send is reported as a MarshalException wrapping the
            // original error.
            throw new MarshalException(
                "Error marshaling request", ioe);
        }
    }
}
