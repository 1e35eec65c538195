/*
 * Holds an array of replica references as context data under ReplicationContextInfoID, which
 * ReplicaAwareRef scans for to find the replicas it fails over between.
 */
package weblogic.jrmp;

import java.rmi.server.RemoteRef;

public class ReplicationContextInfo extends ContextInfo {
    // The replica list is saved in the data field

    /**
     * Default constructor
     */
    public ReplicationContextInfo() {
    }

    /**
     * Constructor for server to use to construct immutable replication list
     */
    public ReplicationContextInfo(RemoteRef[] replicas) {
        super(ReplicationContextInfoID, replicas);
    }

    public RemoteRef[] getReplicaList() {
        return (RemoteRef[]) data;
    }
}
