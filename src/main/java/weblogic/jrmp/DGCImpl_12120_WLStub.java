/*
 * Client-side stub for java.rmi.dgc.DGC that forwards clean and dirty calls through the stub's
 * RemoteReference. Method descriptors are built once per class, on the first construction, from
 * the interfaces in the StubInfo, and are shared by all instances. Each call boxes its arguments
 * into an Object array in parameter order and lets the reference perform the remote invocation.
 */
package weblogic.jrmp;

import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.rmi.dgc.DGC;
import java.rmi.dgc.Lease;
import java.rmi.dgc.VMID;
import java.rmi.server.ObjID;

import weblogic.rmi.extensions.RemoteRuntimeException;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.internal.MethodDescriptor;
import weblogic.rmi.internal.Stub;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;
import weblogic.rmi.utils.Utilities;

public final class DGCImpl_12120_WLStub extends Stub implements StubInfoIntf, DGC {
	/**
	 * Filled by ensureInitialized. Index 0 is used for clean and index 1 for dirty, so the order
	 * returned by getRemoteRMIMethods must match.
	 */
	private static Method[] methods;
	private final StubInfo stubinfo;
	private static RuntimeMethodDescriptor cleanDescriptor;
	private final RemoteReference remoteRef;
	/**
	 * DGC Class loaded lazily through classForName and then reused by both descriptors.
	 */
	private static Class dgcClass;
	private static RuntimeMethodDescriptor dirtyDescriptor;
	private static boolean initialized;

	public DGCImpl_12120_WLStub(StubInfo stubinfo) {
		super(stubinfo);
		this.stubinfo = stubinfo;
		this.remoteRef = this.stubinfo.getRemoteRef();
		ensureInitialized(this.stubinfo);
	}

	public StubInfo getStubInfo() {
		return this.stubinfo;
	}

	/**
	 * Synchronized and guarded by initialized, so the descriptors are built once even if stubs are
	 * constructed concurrently. StubInfo arguments from later stubs are ignored, so timeouts and
	 * the object ID come from the first stub.
	 */
	private static synchronized void ensureInitialized(StubInfo info) {
		if (initialized) {
			return;
		}
		methods = Utilities.getRemoteRMIMethods(info.getInterfaces());

		cleanDescriptor = new MethodDescriptor(
				methods[0],
				dgcClass == null ? 
						(dgcClass = classForName("java.rmi.dgc.DGC")) : 
							dgcClass, false, true, false, false, info.getTimeOut(methods[0]), info
						.getRemoteRef().getObjectID(), false, info
						.getRemoteExceptionWrapperClassName(methods[0]));

		dirtyDescriptor = new MethodDescriptor(
				methods[1],
				dgcClass == null ? 
						(dgcClass = classForName("java.rmi.dgc.DGC")) : 
							dgcClass, false, true, false, false, info.getTimeOut(methods[1]), info
						.getRemoteRef().getObjectID(), false, info
						.getRemoteExceptionWrapperClassName(methods[1]));
		initialized = true;
	}

	/**
	 * Turns a missing class into NoClassDefFoundError so static setup needs no checked exception.
	 */
	static Class classForName(String s) {
		try {
			return Class.forName(s);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	public final void clean(ObjID[] ids, long sequenceNumber, VMID vmid,
			boolean strong) throws RemoteException {
		try {
			Object[] args = new Object[4];
			args[0] = ids;
			args[1] = new Long(sequenceNumber);
			args[2] = vmid;
			args[3] = new Boolean(strong);

			this.remoteRef.invoke(this, cleanDescriptor, args, methods[0]);
		} catch (Error e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Throwable e) {
			throw new RemoteRuntimeException("Unexpected Exception", e);
		}
	}

	public final Lease dirty(ObjID[] ids, long sequenceNumber, Lease lease)
			throws RemoteException {
		try {
			Object[] args = new Object[3];
			args[0] = ids;
			args[1] = new Long(sequenceNumber);
			args[2] = lease;

			Object $result = this.remoteRef.invoke(this, dirtyDescriptor, args,
					methods[1]);

			// The invoke result is cast to Lease; a non-Lease result raises ClassCastException,
			// which the RuntimeException clause rethrows as is.
			return (Lease) $result;
		} catch (Error e) {
			throw e;
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Throwable e) {
			throw new RemoteRuntimeException("Unexpected Exception", e);
		}
	}
}
