/*
 * Client-side stub for java.rmi.registry.Registry. Each call packs its arguments into an Object
 * array and passes them to the remote reference from StubInfo, together with a per-method
 * descriptor. The descriptors and the method array are static, are built once by the first
 * constructor under a class lock, and are shared by all instances. Errors, runtime exceptions and
 * the exceptions the Registry method declares pass through unchanged; any other Throwable is
 * wrapped in RemoteRuntimeException.
 */
package weblogic.jrmp;

import java.lang.reflect.Method;
import java.rmi.AccessException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;

import weblogic.rmi.extensions.RemoteRuntimeException;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.internal.MethodDescriptor;
import weblogic.rmi.internal.Stub;
import weblogic.rmi.internal.StubInfo;
import weblogic.rmi.internal.StubInfoIntf;
import weblogic.rmi.utils.Utilities;

public final class AuthenticatedRegistryImpl_12120_WLStub extends Stub
  implements StubInfoIntf, Registry
{
  /**
   * Shared by every instance, these hold the timeout, object ID and exception-wrapper class read
   * from the StubInfo of whichever instance initialized first.
   */
  private static RuntimeMethodDescriptor bindDesc = null;
  private static RuntimeMethodDescriptor listDesc = null;
  private static RuntimeMethodDescriptor lookupDesc = null;
  private static RuntimeMethodDescriptor rebindDesc = null;
  private static RuntimeMethodDescriptor unbindDesc = null;
  /**
   * Registry class, loaded by the first descriptor that is built and reused by the rest.
   */
  private static Class registryClass = null;
  private static boolean initialized = false;
  /**
   * Indices 0 to 4 are used as bind, list, lookup, rebind and unbind, so the order returned by
   * getRemoteRMIMethods must match.
   */
  private static Method[] methods = null;
  private final StubInfo stubinfo;
  private final RemoteReference remoteRef;

  public AuthenticatedRegistryImpl_12120_WLStub(StubInfo si)
  {
    super(si);
    this.stubinfo = si;
    this.remoteRef = this.stubinfo.getRemoteRef();
    // Runs on every construction but does its work only once.
    ensureInitialized(this.stubinfo);
  }

  public StubInfo getStubInfo()
  {
    return this.stubinfo;
  }

  /**
   * The class-level lock makes concurrent first constructions build the descriptors once;
   * initialized is set last, so if building fails partway it stays false and the next construction
   * retries.
   */
  private static synchronized void ensureInitialized(StubInfo si)
  {
    if (initialized) {
      return;
    }
    methods = Utilities.getRemoteRMIMethods(si.getInterfaces());
    // All five descriptors get the same boolean flags; only the method, its timeout and its
    // exception-wrapper class name differ.
    bindDesc = new MethodDescriptor(methods[0], registryClass == null ? (registryClass = classForName("java.rmi.registry.Registry")) : registryClass, false, true, false, false, si.getTimeOut(methods[0]), si.getRemoteRef().getObjectID(), false, si.getRemoteExceptionWrapperClassName(methods[0]));

    listDesc = new MethodDescriptor(methods[1], registryClass == null ? (registryClass = classForName("java.rmi.registry.Registry")) : registryClass, false, true, false, false, si.getTimeOut(methods[1]), si.getRemoteRef().getObjectID(), false, si.getRemoteExceptionWrapperClassName(methods[1]));

    lookupDesc = new MethodDescriptor(methods[2], registryClass == null ? (registryClass = classForName("java.rmi.registry.Registry")) : registryClass, false, true, false, false, si.getTimeOut(methods[2]), si.getRemoteRef().getObjectID(), false, si.getRemoteExceptionWrapperClassName(methods[2]));

    rebindDesc = new MethodDescriptor(methods[3], registryClass == null ? (registryClass = classForName("java.rmi.registry.Registry")) : registryClass, false, true, false, false, si.getTimeOut(methods[3]), si.getRemoteRef().getObjectID(), false, si.getRemoteExceptionWrapperClassName(methods[3]));

    unbindDesc = new MethodDescriptor(methods[4], registryClass == null ? (registryClass = classForName("java.rmi.registry.Registry")) : registryClass, false, true, false, false, si.getTimeOut(methods[4]), si.getRemoteRef().getObjectID(), false, si.getRemoteExceptionWrapperClassName(methods[4]));

    initialized = true;
  }

  static Class classForName(String pClassName)
  {
    try
    {
      // A missing class is raised as an unchecked NoClassDefFoundError carrying the caught
      // exception's message.
      return Class.forName(pClassName);
    } catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  public final void bind(String name, Remote obj)
    throws RemoteException, AlreadyBoundException, AccessException
  {
    try
    {
      // The array order must match bind's parameters: the name first, then the remote object.
      Object[] args = new Object[2];
      args[0] = name;
      args[1] = obj;
      this.remoteRef.invoke(this, bindDesc, args, methods[0]); return;
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeexception) {
      throw runtimeexception;
    } catch (AccessException accessexception) {
      throw accessexception;
    } catch (RemoteException remoteexception) {
      throw remoteexception;
    } catch (AlreadyBoundException alreadyboundexception) {
      throw alreadyboundexception;
    } catch (Throwable throwable) {
      // A checked exception that bind does not declare ends up here and is wrapped, with the cause
      // kept.
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    }
  }

  public final String[] list()
    throws RemoteException, AccessException
  {
    try
    {
      // An empty array is still passed, since list takes no parameters.
      Object[] args = new Object[0];
      // A result of any other type fails the cast with ClassCastException, which passes through
      // the RuntimeException clause unchanged.
      return (String[])this.remoteRef.invoke(this, listDesc, args, methods[1]);
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeexception) {
      throw runtimeexception;
    } catch (AccessException accessexception) {
      throw accessexception;
    } catch (RemoteException remoteexception) {
      throw remoteexception;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    }
  }

  public final Remote lookup(String name)
    throws RemoteException, NotBoundException, AccessException
  {
    try
    {
      Object[] args = new Object[1];
      args[0] = name;
      // The returned object must implement Remote; otherwise the cast throws ClassCastException,
      // which reaches the caller unchanged.
      return (Remote)this.remoteRef.invoke(this, lookupDesc, args, methods[2]);
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeexception) {
      throw runtimeexception;
    } catch (AccessException accessexception) {
      throw accessexception;
    } catch (RemoteException remoteexception) {
      throw remoteexception;
    } catch (NotBoundException notboundexception) {
      throw notboundexception;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    }
  }

  public final void rebind(String name, Remote obj)
    throws RemoteException, AccessException
  {
    try
    {
      Object[] args = new Object[2];
      args[0] = name;
      args[1] = obj;
      // rebind does not declare AlreadyBoundException, so unlike bind it has no clause for it, and
      // such an exception would be wrapped below.
      this.remoteRef.invoke(this, rebindDesc, args, methods[3]); return;
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeexception) {
      throw runtimeexception;
    } catch (AccessException accessexception) {
      throw accessexception;
    } catch (RemoteException remoteexception) {
      throw remoteexception;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    }
  }

  public final void unbind(String name)
    throws RemoteException, NotBoundException, AccessException
  {
    try
    {
      Object[] args = new Object[1];
      args[0] = name;
      // Uses the fifth method entry and, like lookup, passes NotBoundException through.
      this.remoteRef.invoke(this, unbindDesc, args, methods[4]); return;
    } catch (Error error) {
      throw error;
    } catch (RuntimeException runtimeexception) {
      throw runtimeexception;
    } catch (AccessException accessexception) {
      throw accessexception;
    } catch (RemoteException remoteexception) {
      throw remoteexception;
    } catch (NotBoundException notboundexception) {
      throw notboundexception;
    } catch (Throwable throwable) {
      throw new RemoteRuntimeException("Unexpected Exception", throwable);
    }
  }
}
