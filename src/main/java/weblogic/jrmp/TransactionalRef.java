/*
 * Remote reference that wraps each invocation with transaction context info. Before the call it
 * attaches a TransactionContextInfo that holds a PropagationContextHelper built from the reference
 * context's coordinator URL, or null when there is no transaction. After the call, in a finally
 * block, it reads the returned context info. It rethrows an exception found there, or passes the
 * context to a new helper and throws that helper's refusal. The helper class is always loaded
 * reflectively by name.
 */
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
		// The class is looked up by name and built through its String constructor, so a failed
		// lookup reaches the caller as a reflection exception.
		Constructor cons = Class.forName("weblogic.jrmp.PropagationContextHelper").getConstructor(new Class [] {String.class});
		return cons.newInstance(new Object [] {((weblogic.jrmp.ReferenceContextInfo) getContextInfo(ContextInfo.ReferenceContextInfoID)).getCoordinatorURL()});
	}

	/**
	 * Hands the received propagation context to a new
	 * weblogic.jrmp.PropagationContextHelper, and throws the exception
	 * with which it refused the context.
	 */
	void setPropagationContextHelper(Object o) throws Exception {
		// A null context, as sent when there is no transaction, is accepted without creating a
		// helper.
		if (o == null) return;
		Constructor cons = Class.forName("weblogic.jrmp.PropagationContextHelper").getConstructor(new Class [] {Object.class});
		Object refusal = ((PropagationContextHelper) cons.newInstance(new Object [] {o})).getTxContext();
		if (refusal != null)
			throw (Exception) refusal;
	}

	/**
	 * Sets the transaction context info, using the PropagationContextHelper;
	 * without a transaction it carries none, not the one of an earlier call.
	 */
	void initTransactionContextInfo(long methodHash) throws Exception {
		addContextInfo(new TransactionContextInfo(
			TxUtils.isTransactionAware() ? getPropagationContextHelper() : null));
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
                        (TransactionContextInfo) getContextInfo(ContextInfo.TransactionContextInfoID);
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
			// handleTransactionContextInfo always rethrows e itself, so this outer throw is never
			// reached with a returned value.
			throw handleTransactionContextInfo(methodHash, e);
		}
		finally {
			// This runs after both success and failure; if it throws, its exception replaces the
			// call's result or the call's exception.
			handleTransactionContextInfo(methodHash);
		}
	}
}
