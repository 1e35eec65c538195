// Stand-in for the host server: a client-side reference that invokes through the end point that the RMI runtime finds for its host.
package weblogic.rmi.internal;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.ConnectIOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.spi.HostID;
import weblogic.rmi.spi.OutboundRequest;
import weblogic.rmi.spi.RMIRuntime;

public class BasicRemoteRef implements RemoteReference, Externalizable {
    protected int oid;
    protected HostID hostID;

    public BasicRemoteRef() {
    }

    public int getObjectID() {
        return oid;
    }

    public Object invoke(Remote stub, RuntimeMethodDescriptor md, Object[] args, Method method) throws Throwable {
        OutboundRequest request;
        try {
            request = RMIRuntime.findOrCreateEndPoint(hostID).getOutboundRequest(this, md, null);
        } catch (IOException e) {
            throw e instanceof RemoteException ? e : new ConnectIOException("cannot connect to " + hostID, e);
        }
        request.marshalArgs(args);
        return request.sendReceive().unmarshalReturn();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(oid);
        out.writeObject(hostID);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        oid = in.readInt();
        hostID = (HostID) in.readObject();
    }
}
