/*
 * Lets JDK clients run their distributed-GC protocol against the server: every dirty call is
 * granted and clean does nothing, since no per-client state is kept.
 */
package weblogic.jrmp;

import java.rmi.RemoteException;
import java.rmi.dgc.DGC;
import java.rmi.dgc.Lease;
import java.rmi.dgc.VMID;
import java.rmi.server.ObjID;

import weblogic.rmi.extensions.server.ServerHelper;

/**
 * Answers the DGC calls of JDK clients (well-known ObjID 2). The server
 * keeps its exported objects itself, so a lease holds nothing.
 */
public class DGCImpl implements DGC {
    public static final int OID = 25;

    /**
     * Create and export a new DGCImpl.
     */
    public DGCImpl() throws RemoteException {
	// Each construction exports another instance.
	ServerHelper.exportObject(this);
    }

    /**
     * Grants the requested lease.
     */
    public Lease dirty(ObjID[] ids, long sequenceNum, Lease lease) {
        VMID vmid = lease.getVMID();
        // A client that sent no VMID is given a fresh one. The lease duration is granted exactly
        // as requested. A null lease throws NullPointerException.
        return new Lease(vmid == null ? new VMID() : vmid, lease.getValue());
    }

    /**
     * Nothing is held for a lease, so there is nothing to forget.
     */
    public void clean(ObjID[] ids, long sequenceNum, VMID vmid, boolean strong) {
    }
}
