package weblogic.jrmp;

public class TransactionContextInfo extends ContextInfo {

	public TransactionContextInfo() {}

	public TransactionContextInfo(Object propagationContextHelper) {
		super(4, propagationContextHelper);
	}

	public Object getPropagationContext() {
		return data;
	}
}
