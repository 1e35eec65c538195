/*
 * Externalizable so that it is written and read together with its reference. getRemoteRef chooses
 * the first replica, and handleFault is asked after each failure.
 */
package weblogic.jrmp;

import java.io.Externalizable;
import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;

/**
 * Picks the replica that a replicated reference calls, and the next one
 * when a call fails. It travels with the reference.
 */
public interface FaultHandler extends Externalizable {

  RemoteRef getRemoteRef(RemoteRef[] replicaList) throws RemoteException;

  /**
   * Returns the replica to try next, or throws the failure.
   */
  RemoteRef handleFault(RemoteRef ref, Exception failure) throws Exception;
}
