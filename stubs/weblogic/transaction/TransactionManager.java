// Stand-in for the host server: a transaction per thread.
package weblogic.transaction;

import java.util.UUID;

import weblogic.transaction.internal.PropagationContext;

public final class TransactionManager {
    private final ThreadLocal<PropagationContext> current = new ThreadLocal<>();
    private final TransactionInterceptor interceptor = new TransactionInterceptor(this);

    public void begin() {
        current.set(new PropagationContext(UUID.randomUUID().toString()));
    }

    public void commit() {
        current.remove();
    }

    /** The calling thread's transaction, or null. */
    public PropagationContext getTransaction() {
        return current.get();
    }

    void setTransaction(PropagationContext tx) {
        current.set(tx);
    }

    public TransactionInterceptor getInterceptor() {
        return interceptor;
    }
}
