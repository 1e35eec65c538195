/*
 * Context info that carries a transaction propagation context, or an exception instead of one,
 * under TransactionContextInfoID.
 */
package weblogic.jrmp;

public class TransactionContextInfo extends ContextInfo {

	public TransactionContextInfo() {}

	public TransactionContextInfo(Object propagationContextHelper) {
		super(TransactionContextInfoID, propagationContextHelper);
	}

	public Object getPropagationContext() {
		return data;
	}
}
