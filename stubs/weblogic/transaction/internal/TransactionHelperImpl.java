// Stand-in for the host server: the server's transaction helper.
package weblogic.transaction.internal;

import weblogic.transaction.TransactionHelper;

public class TransactionHelperImpl extends TransactionHelper {
}
