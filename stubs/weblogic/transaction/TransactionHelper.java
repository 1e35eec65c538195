// Stand-in for the host server: the installed transaction helper.
package weblogic.transaction;

public abstract class TransactionHelper {
    private static TransactionHelper helper;

    public static synchronized TransactionHelper getTransactionHelper() {
        return helper;
    }

    public static synchronized void setTransactionHelper(TransactionHelper h) {
        helper = h;
    }
}
