/*
 * Checks that a remote call runs in the caller's transaction. An exported object is bound by name,
 * looked up through the RMI registry on the test server's port, and reports the transaction it
 * sees.
 */
package weblogic.jrmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

import javax.naming.InitialContext;

import org.junit.Test;

import weblogic.rmi.extensions.server.ServerHelper;
import weblogic.transaction.TransactionManager;
import weblogic.transaction.TxHelper;

public class TransactionTest {

  public interface Transactional extends Remote {
    /** The id of the transaction that the call runs in. */
    String current() throws RemoteException;

    /** Ends the call's transaction and begins another. */
    void switchTransaction() throws RemoteException;
  }

  static class TransactionalImpl implements Transactional {
    public String current() {
      // String.valueOf turns a missing transaction into the text "null", which the test compares
      // against.
      return String.valueOf(TxHelper.getTransactionManager().getTransaction());
    }

    public void switchTransaction() {
      TxHelper.getTransactionManager().commit();
      TxHelper.getTransactionManager().begin();
    }
  }

  @Test
  public void callRunsInTheCallersTransaction() throws Exception {
    int port = TestServer.port();
    TransactionalImpl impl = new TransactionalImpl();
    ServerHelper.exportObject(impl);
    new InitialContext().rebind("transactional", impl);
    // getRegistry makes no connection; the first contact with the server is the lookup.
    Transactional stub = (Transactional) LocateRegistry.getRegistry("127.0.0.1", port).lookup("transactional");

    TransactionManager tm = TxHelper.getTransactionManager();
    tm.begin();
    try {
      assertEquals(tm.getTransaction().toString(), stub.current());
    } finally {
      tm.commit();
    }
    // After the commit the caller has no transaction, so the callee must see none.
    assertEquals("null", stub.current());

    tm.begin();
    try {
      // Ending the propagated transaction inside the call is expected to come back to the caller
      // as a RemoteException.
      stub.switchTransaction();
      fail();
    } catch (RemoteException expected) {
    } finally {
      tm.commit();
    }
  }
}
