/*
 * Client-side stub for the registry. Each Registry method packs its arguments into an Object array
 * and passes them, with a per-method descriptor and Method, to the remote reference taken from the
 * StubInfo. The Method array and the descriptors are static and built once, under the class lock,
 * by the first constructor call; later stubs reuse them. Every method rethrows Errors, runtime
 * exceptions and its declared checked exceptions unchanged, and wraps any other Throwable in
 * RemoteRuntimeException.
 */
package weblogic.jrmp;

import java.lang.reflect.Method;

import weblogic.rmi.extensions.RemoteRuntimeException;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.internal.MethodDescriptor;
import weblogic.rmi.internal.Stub;
import weblogic.rmi.internal.StubInfoIntf;
import weblogic.rmi.utils.Utilities;

public final class RegistryImpl_12120_WLStub extends Stub implements StubInfoIntf, java.rmi.registry.Registry
{
    private final weblogic.rmi.extensions.server.RemoteReference remoteRef;

    private final weblogic.rmi.internal.StubInfo stubinfo;
    /**
     * Guards the one-time setup. It is set only after all five descriptors exist, so a setup that
     * throws part way is retried by the next constructor.
     */
    private static boolean initialized = false;
    private static Method methods[];
    /**
     * Loaded on the first descriptor that needs it, then reused by the remaining four.
     */
    private static Class registryClass;
    private static RuntimeMethodDescriptor bindDescriptor;
    private static RuntimeMethodDescriptor listDescriptor;
    private static RuntimeMethodDescriptor lookupDescriptor;
    private static RuntimeMethodDescriptor rebindDescriptor;
    private static RuntimeMethodDescriptor unbindDescriptor;

    public RegistryImpl_12120_WLStub(weblogic.rmi.internal.StubInfo stubinfo) {
	super(stubinfo);
	this.stubinfo = stubinfo;
	this.remoteRef = this.stubinfo.getRemoteRef();
	// Must run before any Registry method is called, since those methods read the static methods
	// array and descriptors that this fills.
	ensureInitialized(this.stubinfo);
    }

    public weblogic.rmi.internal.StubInfo getStubInfo()
    {
	return stubinfo;
    }

    private static synchronized void ensureInitialized(weblogic.rmi.internal.StubInfo stubinfo)
    {
	if (initialized) {
	    return;
	}
	// The code below fixes the positions as 0 bind, 1 list, 2 lookup, 3 rebind and 4 unbind, so it
	// relies on getRemoteRMIMethods returning the interface methods in that order.
	methods = Utilities.getRemoteRMIMethods(stubinfo.getInterfaces());
	// Each descriptor takes its timeout and exception wrapper name per method. It takes the object
	// id from the stub that triggered setup, and every later stub shares these values.
	bindDescriptor =
	    new MethodDescriptor(methods[0], (registryClass != null ? registryClass : (registryClass = lookupClass("java.rmi.registry.Registry"))), false, true, false, false, stubinfo.getTimeOut(methods[0]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(methods[0]));
	listDescriptor =
	    new MethodDescriptor(methods[1], (registryClass != null ? registryClass : (registryClass = lookupClass("java.rmi.registry.Registry"))), false, true, false, false, stubinfo.getTimeOut(methods[1]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(methods[1]));
	lookupDescriptor =
	    new MethodDescriptor(methods[2], (registryClass != null ? registryClass : (registryClass = lookupClass("java.rmi.registry.Registry"))), false, true, false, false, stubinfo.getTimeOut(methods[2]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(methods[2]));
	rebindDescriptor =
	    new MethodDescriptor(methods[3], (registryClass != null ? registryClass : (registryClass = lookupClass("java.rmi.registry.Registry"))), false, true, false, false, stubinfo.getTimeOut(methods[3]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(methods[3]));
	unbindDescriptor =
	    new MethodDescriptor(methods[4], (registryClass != null ? registryClass : (registryClass = lookupClass("java.rmi.registry.Registry"))), false, true, false, false, stubinfo.getTimeOut(methods[4]), stubinfo.getRemoteRef().getObjectID(), false, stubinfo.getRemoteExceptionWrapperClassName(methods[4]));
	initialized = true;
    }

    static Class lookupClass(String name)
    {
 	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    // A missing Registry class becomes NoClassDefFoundError, which propagates out of
	    // ensureInitialized and the constructor.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }


    public final void bind(java.lang.String arg0, java.rmi.Remote arg1)
	throws java.rmi.RemoteException, java.rmi.AlreadyBoundException, java.rmi.AccessException
    {
	try {
	    // The array order matches the parameter order of the Registry method.
	    java.lang.Object args[] = new java.lang.Object[2];
	    args[0] = arg0;
	    args[1] = arg1;
	    remoteRef.invoke(this, bindDescriptor, args, methods[0]);
            return;
	} catch (Error e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.AccessException e) {
	    // AccessException is a subclass of RemoteException, so its catch must come first or the
	    // later clause would be unreachable.
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.rmi.AlreadyBoundException e) {
	    throw e;
	} catch (java.lang.Throwable e) {
	    // Any checked Throwable that bind does not declare is wrapped in the unchecked
	    // RemoteRuntimeException.
	    throw new RemoteRuntimeException("Unexpected Exception", e);
	 }
    }

    public final java.lang.String[] list()
	throws java.rmi.RemoteException, java.rmi.AccessException
    {
	try {
	    // list takes no arguments, so an empty array is sent.
	    java.lang.Object args[] = new java.lang.Object[0];
	    return (java.lang.String[]) remoteRef.invoke(this, listDescriptor, args, methods[1]);
	} catch (Error e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.AccessException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Throwable e) {
	    throw new RemoteRuntimeException("Unexpected Exception", e);
	 }
    }

    public final java.rmi.Remote lookup(java.lang.String arg0)
	throws java.rmi.RemoteException, java.rmi.NotBoundException, java.rmi.AccessException
    {
	try {
	    java.lang.Object args[] = new java.lang.Object[1];
	    args[0] = arg0;
	    // A result of another type fails this cast with ClassCastException, which the
	    // RuntimeException clause passes on unchanged.
	    return (java.rmi.Remote) remoteRef.invoke(this, lookupDescriptor, args, methods[2]);
	} catch (Error e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.AccessException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.rmi.NotBoundException e) {
	    throw e;
	} catch (java.lang.Throwable e) {
	    throw new RemoteRuntimeException("Unexpected Exception", e);
	 }
    }

    public final void rebind(java.lang.String arg0, java.rmi.Remote arg1)
	throws java.rmi.RemoteException, java.rmi.AccessException
    {
	try {
	    java.lang.Object args[] = new java.lang.Object[2];
	    args[0] = arg0;
	    args[1] = arg1;
	    remoteRef.invoke(this, rebindDescriptor, args, methods[3]);
            return;
	} catch (Error e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.AccessException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.lang.Throwable e) {
	    throw new RemoteRuntimeException("Unexpected Exception", e);
	 }
    }

    public final void unbind(java.lang.String arg0)
	throws java.rmi.RemoteException, java.rmi.NotBoundException, java.rmi.AccessException
    {
	try {
	    java.lang.Object args[] = new java.lang.Object[1];
	    args[0] = arg0;
	    remoteRef.invoke(this, unbindDescriptor, args, methods[4]);
            return;
	} catch (Error e) {
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	} catch (java.rmi.AccessException e) {
	    throw e;
	} catch (java.rmi.RemoteException e) {
	    throw e;
	} catch (java.rmi.NotBoundException e) {
	    throw e;
	} catch (java.lang.Throwable e) {
	    throw new RemoteRuntimeException("Unexpected Exception", e);
	 }
    }

}
