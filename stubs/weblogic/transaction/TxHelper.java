// Stand-in for the host server: gives the transaction manager.
package weblogic.transaction;

public final class TxHelper {
    private static final TransactionManager TM = new TransactionManager();

    public static TransactionManager getTransactionManager() {
        return TM;
    }
}
