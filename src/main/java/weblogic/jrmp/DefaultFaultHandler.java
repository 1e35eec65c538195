/*
 * Picks a replica reference and fails over to the next one on connection-type failures.
 * getRemoteRef must be called first, since handleFault works on the array it stored. Failover
 * shifts entries left in that same array, so the caller's array changes too.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.Serializable;
import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.UnknownHostException;
import java.rmi.server.RemoteRef;

public class DefaultFaultHandler implements FaultHandler, Serializable {
	boolean isIdempotent;
	private transient RemoteRef[] replicaList;

	public DefaultFaultHandler() {
		this.isIdempotent = false;
	}

	public RemoteRef getRemoteRef(RemoteRef[] replicaList)
			throws RemoteException {
		// Keeps the array itself, not a copy. An empty array throws ArrayIndexOutOfBoundsException
		// on the next line.
		this.replicaList = replicaList;
		return replicaList[0];
	}

	public RemoteRef handleFault(RemoteRef ref, Exception failure)
			throws Exception {
		// Only these four connection failures cause failover; any other exception is rethrown
		// unchanged.
		if ((!(failure instanceof UnknownHostException))
				&& (!(failure instanceof ConnectException))
				&& (!(failure instanceof ConnectIOException))
				&& (!(failure instanceof NoSuchObjectException))) {
			throw failure;
		}

		// Example: [A, B, C] becomes [B, C, null] and B is returned. Two more faults give [null,
		// null, null], and then the original failure is thrown.
		for (int i = 1; i < this.replicaList.length; ++i) {
			this.replicaList[(i - 1)] = this.replicaList[i];
		}

		this.replicaList[(this.replicaList.length - 1)] = null;
		if (this.replicaList[0] == null) {
			throw failure;
		}
		return this.replicaList[0];
	}

	/**
	 * Nothing is written, so neither isIdempotent nor the replicas are carried across
	 * serialization.
	 */
	public void writeExternal(ObjectOutput out) throws IOException {
	}

	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
	}
}
