/*
 * Holds a transaction propagation context so that it can travel through ordinary JRMP calls.
 * Loading the class installs a TransactionHelperImpl if another helper is in place. The String
 * constructor asks the transaction interceptor for an outgoing context for a coordinator URL. The
 * Object constructor unwraps a helper and reports the context as a received response. On
 * serialization, writeReplace sends the bare context instead of this holder.
 */
package weblogic.jrmp;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.rmi.RemoteException;

import weblogic.transaction.TransactionHelper;
import weblogic.transaction.TransactionInterceptor;
import weblogic.transaction.TransactionManager;
import weblogic.transaction.TxHelper;
import weblogic.transaction.internal.TransactionHelperImpl;

/**
 * Carries a transaction propagation context across standard JRMP calls.
 */
public class PropagationContextHelper implements Serializable {
    /** the transaction context */
    Object txContext = null;

    static {
        // The current helper is replaced only when it is not already a TransactionHelperImpl.
        boolean txHelperIsOk = TransactionHelper.getTransactionHelper() instanceof TransactionHelperImpl;
        if (!txHelperIsOk)
            TransactionHelper.setTransactionHelper(new TransactionHelperImpl());
    }
    /** create a TXContext for a Request */
    public PropagationContextHelper(String coordinatorURL)
        throws RemoteException
    {
        TransactionManager tm =
            (TransactionManager) TxHelper.getTransactionManager();

        TransactionInterceptor ti = tm.getInterceptor();
        txContext = ti.sendRequest(coordinatorURL);
    }

    /**
     * Create a TXContext for a Response
     */
    public PropagationContextHelper(Object o) throws RemoteException {
        // A helper passed in is unwrapped one level, so the interceptor always receives the inner
        // context.
        if (o instanceof PropagationContextHelper)
            o = ((PropagationContextHelper)o).getTxContext();

        TransactionManager tm =
            (TransactionManager) TxHelper.getTransactionManager();

        TransactionInterceptor ti = tm.getInterceptor();
        try {
            ti.receiveResponse(o);
        } catch (RemoteException ex) {
            // A RemoteException from the interceptor is stored as the context rather than thrown,
            // so getTxContext later returns the exception.
            txContext = ex;
            return;
        }
    }

    public Object getTxContext() {
        // A helper nested inside a helper is rejected here as an illegal state.
        if (txContext instanceof PropagationContextHelper)
            throw new weblogic.utils.AssertionError(
                "Illegal nested propagation context detected");
        return txContext;
    }

    protected final Object writeReplace()
        throws ObjectStreamException
    {
        // Serialization writes txContext in place of this object, so the receiver gets the raw
        // context or null, never a PropagationContextHelper.
        return txContext;
    }

}
