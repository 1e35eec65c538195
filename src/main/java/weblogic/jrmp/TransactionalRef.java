package weblogic.jrmp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.rmi.Remote;

import sun.rmi.transport.LiveRef;

import weblogic.utils.TxUtils;

public class TransactionalRef extends BaseRemoteRef {

	public TransactionalRef() {
	}

	public TransactionalRef(LiveRef ref) {
		super(ref);
	}

	public TransactionalRef(LiveRef ref, int referencedObjectOID, long target) {
		super(ref, referencedObjectOID, target);
	}

	/**
	 * Creates a weblogic.jrmp.PropagationContextHelper for the coordinator URL
	 * of the reference context info.
	 */
	Object getPropagationContextHelper() throws Exception {
		Constructor cons = Class.forName("weblogic.jrmp.PropagationContextHelper").getConstructor(new Class [] {String.class});
		Object o =
                    cons.newInstance(new Object [] {((weblogic.jrmp.ReferenceContextInfo) getContextInfo(0)).getCoordinatorURL()});
		return o;
	}

	/**
	 * Hands the received propagation context to a new
	 * weblogic.jrmp.PropagationContextHelper.
	 */
	void setPropagationContextHelper(Object o) throws Exception {
		if (o == null) return;
		Constructor cons = Class.forName("weblogic.jrmp.PropagationContextHelper").getConstructor(new Class [] {Object.class});
		cons.newInstance(new Object [] {o});
	}

	/**
	 * Adds a transaction context info, using the PropagationContextHelper.
	 */
	void initTransactionContextInfo(long methodHash) throws Exception {
		if (TxUtils.isTransactionAware())
			addContextInfo(new TransactionContextInfo(getPropagationContextHelper()));
	}

	/**
	 * Handle the exception thrown from default invoke method
	 * The default method is to just rethrow the exception
	 */
	Exception handleTransactionContextInfo(long methodHash, Exception e)
	throws Exception {
		throw e;
	}

	/**
	 * Processes the transaction context info returned by the call;
	 * an exception carried in it is rethrown.
	 */
	void handleTransactionContextInfo(long methodHash) throws Exception {
		if (TxUtils.isTransactionAware()) {
			TransactionContextInfo txContextInfo =
                        (TransactionContextInfo) getContextInfo(4);
			if (txContextInfo != null) {
				Object o = txContextInfo.getPropagationContext();
				if (o instanceof Exception)
					throw(Exception) o;
				else
					setPropagationContextHelper(o);
			}
		}
	}

	public Object invoke(Remote obj, Method method, Object[] params, long methodHash)
	throws Exception {
		initTransactionContextInfo(methodHash);

		try {
			return super.invoke(obj, method, params, methodHash);
		}
		catch (Exception e) {
			throw handleTransactionContextInfo(methodHash, e);
		}
		finally {
			handleTransactionContextInfo(methodHash);
		}
	}
}
