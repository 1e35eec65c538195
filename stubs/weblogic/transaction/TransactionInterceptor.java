// Stand-in for the host server: carries the calling thread's transaction across a remote call and back.
package weblogic.transaction;

import java.rmi.RemoteException;

import weblogic.transaction.internal.PropagationContext;

public final class TransactionInterceptor {
    private final TransactionManager tm;

    TransactionInterceptor(TransactionManager tm) {
        this.tm = tm;
    }

    /** The context to send with a request: the caller's transaction, or null. */
    public Object sendRequest(String coordinatorURL) {
        return tm.getTransaction();
    }

    /** Runs the request's thread in the transaction that came with it (none for null). */
    public void receiveRequest(Object context) {
        tm.setTransaction((PropagationContext) context);
    }

    /** Ends the thread's transaction and gives the context to send back with the response. */
    public Object sendResponse(Object context) {
        PropagationContext tx = tm.getTransaction();
        tm.setTransaction(null);
        return tx;
    }

    /** Refuses a response that carries a transaction other than the caller's. */
    public void receiveResponse(Object context) throws RemoteException {
        if (context != null && !context.equals(tm.getTransaction())) {
            throw new RemoteException("the response carries transaction " + context + ", the caller has "
                    + tm.getTransaction());
        }
    }
}
