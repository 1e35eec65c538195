/*
 * Reads the header of an incoming JRMP call from the socket stream: the object id, the method
 * index and the method hash. Well-known object ids are mapped to internal oids. For any other id,
 * the target's server reference is looked up, the thread's context class loader is set to the
 * application's loader, and the custom call data is read. The rest of the class answers the
 * server's questions about the call: subject, transaction context, method descriptor and
 * activation id. It also creates one OutboundResponseJRMP lazily. close hands the socket back to
 * the stream protocol handler and resumes reading.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.MarshalException;
import java.rmi.RemoteException;
import java.rmi.server.ObjID;
import java.security.AccessController;
import java.security.cert.X509Certificate;

import weblogic.protocol.ServerChannel;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.internal.MethodDescriptor;
import weblogic.rmi.internal.OIDManager;
import weblogic.rmi.internal.RuntimeDescriptor;
import weblogic.rmi.internal.ServerReference;
import weblogic.rmi.spi.EndPoint;
import weblogic.rmi.spi.InboundRequest;
import weblogic.rmi.spi.MsgInput;
import weblogic.rmi.spi.OutboundResponse;
import weblogic.security.SubjectUtils;
import weblogic.security.acl.internal.AuthenticatedSubject;
import weblogic.security.service.ContextHandler;
import weblogic.security.service.PrivilegedActions;
import weblogic.security.service.SecurityServiceManager;
import weblogic.security.subject.AbstractSubject;
import weblogic.socket.SocketMuxer;

class InboundRequestJRMP  implements InboundRequest {

  private static boolean DEBUG = weblogic.utils.Debug
     .getCategory("weblogic.JRMPtransport").isEnabled();

  private static final AuthenticatedSubject kernelID = (AuthenticatedSubject) AccessController
      .doPrivileged(PrivilegedActions.getKernelIdentityAction());

  private static final OIDManager oidManager = OIDManager.getInstance();

  /**
   * Shared by all requests and advanced only under the class lock; the ids are used only in debug
   * output and wrap to negative after Integer.MAX_VALUE.
   */
  private static int nextRequestID = 0;

  static synchronized int getNextRequestID() {
    return nextRequestID++;
  }

  private void p(String msg) {
    System.out.println("<InboundRequestJRMP:" + requestID + ">: " + msg);
  }

  private int requestID;
  // for multiplex message handling
  StreamProtocolHandler protocolHandler;
  EndPointImpl endPoint;
  MuxableSocketJRMP socket;
  MuxableObjectInputStream msgInput;
  private int oid;
  private int methodIndex;
  private long hash;
  private RuntimeMethodDescriptor methodDescriptor;
  private OutboundResponseJRMP outboundResponse;
  private ContextInfoList customCallInfo;

  ServerReference serverReference;
  private Object txContext;


  /**
   * The reads below must follow the wire order: ObjID, then an int method index, then a long
   * method hash, then the custom call data.
   */
  InboundRequestJRMP(StreamProtocolHandler protocolHandler,
                     MuxableSocketJRMP socket,
                     EndPointImpl endPoint,
                     InputStream is) throws IOException{
    this.protocolHandler = protocolHandler;
    requestID = getNextRequestID();
    this.socket = socket;
    this.endPoint = endPoint;

    msgInput = new MuxableObjectInputStream(is, endPoint);

    ObjID objID;
      try {
        objID = ObjID.read(msgInput);
      } catch (IOException e) {
        // Any failure to read the ObjID surfaces as a MarshalException carrying the cause.
        throw new MarshalException("unable to read objID", e);
      }
    // The oid kept is the ObjID's hashCode, which the switch and OIDManager lookups then use.
    oid = objID.hashCode();

    methodIndex = msgInput.readInt();
    hash = msgInput.readLong();
    if (DEBUG) {
      p("oid = " + oid + ", methodIndex = " + methodIndex +
                   ", hash =" + hash);
    }


    // well-known object ids are mapped to internal oids
    switch (oid) {
      case ObjID.REGISTRY_ID:
        oid = RegistryImpl.OID;
        return;
      case ObjID.ACTIVATOR_ID:
        oid = 24;
        return;
      case ObjID.DGC_ID:
        oid = DGCImpl.OID;
        return;
      default:
        // continue
    }

    // switch to classloader of this app
    ClassLoader cl = getServerReference().getApplicationClassLoader();
    if (cl != null)
      Thread.currentThread().setContextClassLoader(cl);

    unmarshalCustomCallData();
  }


  int getRequestID() {
    return requestID;
  }

  /**
   * Looks the reference up by oid on first use and caches it for later calls.
   */
  ServerReference getServerReference()
          throws RemoteException {

    if (serverReference == null) {
      serverReference = oidManager.getServerReference(getOID());
      if (DEBUG) p("serverReference is a " + serverReference);
    }

    return serverReference;
  }


  void unmarshalCustomCallData() throws MarshalException {
    customCallInfo = new ContextInfoList(msgInput);
  }

  int getOID() {
    return this.oid;
  }


  /**
   * Return the Socket over which this invocation came
   */
  MuxableSocketJRMP getMuxableSocketJRMP() {
    return this.socket;
  }

  public MsgInput getMsgInput() {
    return msgInput;
  }

  public boolean isCollocated() {
    return false;
  }



  /**
   * Return a reference to the EndPoint for this request
   */
  public EndPoint getEndPoint() {
    return endPoint;
  }

  /**
   * Return a reference to the ServerChannel for this request
   */
  public ServerChannel getServerChannel() {
    return endPoint.getServerChannel();
  }

  /*
   * Returns a user and associated credentials used to invoke the request
   */
  public AbstractSubject getSubject() {
    if (customCallInfo == null) {
      return SubjectUtils.getAnonymousSubject();
    } else {
      // The subject carried in the call data is turned into a sealed subject under the kernel
      // identity.
      return SecurityServiceManager.getSealedSubjectFromWire(kernelID,
              customCallInfo.getAuthenticatedSubject());
    }
  }

  /**
   * Cached after the first call. A non-negative methodIndex indexes the descriptor array directly.
   * A negative one triggers a linear search comparing each method's computed hash with the wire
   * hash; for example, index -1 with a hash matching mds[2] caches and returns mds[2]. If nothing
   * matches, null is returned and nothing is cached.
   */
  public RuntimeMethodDescriptor getRuntimeMethodDescriptor(RuntimeDescriptor rd)
      throws IOException {

    if (methodDescriptor != null)
      return methodDescriptor;

    final MethodDescriptor mds[] = rd.getMethodDescriptors();

    if (methodIndex >= 0) {
      this.methodDescriptor = mds[methodIndex];
      if (DEBUG) p("use md[] = " + this.methodDescriptor);
      return this.methodDescriptor;
    }

    for (int i = 0; i < mds.length; i++) {
      if (Utils.computeMethodHash(mds[i].getMethod()) == hash) {
        this.methodDescriptor = mds[i];
        break;
      }
    }

    if (DEBUG) p("matched method = " + this.methodDescriptor);
    return this.methodDescriptor;
  }


  /**
   * Return the TxContext
   */
  public Object getTxContext() {
    // Without call data there is no context; otherwise the propagation context is fetched once and
    // cached.
    if (customCallInfo == null)
      return null;

    if (txContext != null) {
      return txContext;
    }

    this.txContext = customCallInfo.getPropagationContext();
    return this.txContext;
  }

  /**
   * Does nothing for JRMP.
   */
  public void retrieveThreadLocalContext() throws IOException {
  }

  /**
   * Get the ReplicaInfo, this is null for a nonreplicated object
   */
  public Object getReplicaInfo() throws IOException {
    return null;
  }

  /**
   * get the OutboundResponse associated with this InboundRequest
   */
  public OutboundResponse getOutboundResponse() throws IOException {
    // Created once, sharing this request's socket and call data, so repeated calls return the same
    // response.
    if (outboundResponse == null) {
      outboundResponse = new OutboundResponseJRMP(this,
              socket, customCallInfo);
    }
    return outboundResponse;
  }

  /**
   * Close the inbound request
   * called after  a multiplex invoke is finished, returns the Socket
   * to multiplex mode
   */
  public void close() throws IOException {
    // The dispatcher is reset before reading resumes, so the next message on the socket goes to
    // the stream protocol handler instead of this request.
    socket.setDispatcher(protocolHandler);

    SocketMuxer.getMuxer().read(socket.getSocketFilter());
  }


  public Object getActivationID() throws IOException {
    return (customCallInfo == null) ? null : customCallInfo.getActivationID();
  }

  /**
   * Returns null for every id.
   */
  public Object getContext(int id) throws IOException {
    switch (id) {
      default:
        break;
    }
    return null;
  }


  /**
   * Return the X509 Certificate array for the client making the RMI
   * request associated with this server request.
   */
        public X509Certificate[] getCertificateChain() {
               return null;
        }

  /**
   * Return the ContextHandler that is associated with the RMI
   * request associated with this server request.
   */
        public ContextHandler getContextHandler() {
               return null;
        }

}
