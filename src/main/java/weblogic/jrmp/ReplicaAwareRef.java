/*
 * A remote reference that fails over across replicas. The replica array travels as a
 * ReplicationContextInfo in the inherited context info. A FaultHandler picks the starting replica
 * and the next one after each RemoteException. invoke needs both a handler and a replica list, or
 * it fails before any remote call. The handler is serialized after the base state, so a
 * deserialized ref keeps its failover policy.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.ConnectIOException;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;

import sun.rmi.transport.LiveRef;

/*
 * A replicated reference.  Contains a reference to a list of replicas for this
 * reference, all of which are expected to implement the same remote object.
 *
 * The replication list is kept in a replication context info object.
 */
public class ReplicaAwareRef extends BaseRemoteRef {
    /**
     * Null when the shorter constructors are used; invoke then fails with MarshalException.
     */
    private FaultHandler handler;                // replica fault handler

    public ReplicaAwareRef() {
    }

    public ReplicaAwareRef(LiveRef liveRef) {
      super(liveRef);
    }

    /**
     * Construct a new ReplicaAwareRef
     */
    public ReplicaAwareRef(
        LiveRef liveRef, FaultHandler handler, RemoteRef[] replicas,
    int oid, long target) {
        super(liveRef, oid, target);

        this.handler = handler;
        addContextInfo(new ReplicationContextInfo(replicas));
    }

    /**
     * Get the fault handler for this ref.
     * @return The fault handler.
     * @throws RemoteException If it could not retrieve the fault handler
     */
    FaultHandler getFaultHandler() throws RemoteException {
        if (handler == null) {
            throw new MarshalException("No fault handler found");
        }

        return handler;
    }

    /**
     * Get the replica list.
     * @return An array of the replicas.
     * @throws ConnectIOException If no replica list is present
     */
    RemoteRef[] getReplicaList() throws ConnectIOException {
        // Returns the first ReplicationContextInfo found, so any later ones are ignored.
        for (int i = 0; i < contextInfoArray.length; i++) {
            if (contextInfoArray[i] instanceof ReplicationContextInfo) {
                return ((ReplicationContextInfo) contextInfoArray[i])
                    .getReplicaList();
            }
        }

        throw new ConnectIOException("No replicas found");
    }

    // Invoke a method on the first replica.  If it fails, call the fault handler
    public Object invoke(Remote obj, Method method, Object [] params,
                         long methodHash) throws Exception {
        FaultHandler handler = getFaultHandler();
        // The handler, not this class, chooses which replica is tried first.
        RemoteRef curRef = handler.getRemoteRef(getReplicaList());

        // Get the first replica and try it
        do {
            try {
                return curRef.invoke(obj, method,
                                            params, methodHash);
            } catch (RemoteException e) {
                // A RemoteException asks the handler for the next ref. The loop ends only on
                // success or when handleFault throws, so the handler must eventually give up.
                // Exceptions other than RemoteException propagate at once without failover.
                curRef = handler.handleFault(curRef, e);
            }
        } while (true);
    }

    /**
     * Java serialization method
     *
     */
    public void writeExternal(ObjectOutput out) throws IOException {
        // The base state is written first and the handler second; readExternal reads them in that
        // order.
        super.writeExternal(out);

        //  Non-transient serialized externalized variables
        out.writeObject(handler);
    }

    /**
     * Java serialization method
     *
     */
    public void readExternal(ObjectInput in)
        throws IOException, ClassNotFoundException {
        super.readExternal(in);

        //  Non-transient  serialized externalized variables
        handler = (FaultHandler)in.readObject();
    }


}
