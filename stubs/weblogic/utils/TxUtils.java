// Stand-in for the host server: transaction queries.
package weblogic.utils;

import weblogic.transaction.TxHelper;

public final class TxUtils {
    /** Whether the calling thread has a transaction. */
    public static boolean isTransactionAware() {
        return TxHelper.getTransactionManager().getTransaction() != null;
    }
}
