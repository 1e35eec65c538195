/*
 * Gives JNDI callers a flat naming context over one RMI registry. The constructor picks the
 * registry stub once and every operation goes through it. Each operation takes the string form of
 * its name, calls the matching registry method and turns the RMI failure into a NamingException
 * through namingException. Values that are not Remote are wrapped in RemoteWrapper on bind and
 * rebind and unwrapped on lookup. Real stubs from lookup pass through authenticated. Operations a
 * flat registry cannot support throw OperationNotSupportedException.
 */
package weblogic.jrmp;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.MalformedURLException;
import java.rmi.AlreadyBoundException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ObjID;
import java.rmi.server.RemoteObjectInvocationHandler;
import java.rmi.server.RemoteStub;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.naming.Binding;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;

import sun.rmi.transport.LiveRef;
import sun.rmi.transport.tcp.TCPEndpoint;

import weblogic.rmi.internal.StubInfo;

/**
 * A naming context over the RMI registry at host:port. For the rmi scheme
 * it calls the registry through the JRMP outbound path, for rmis through the
 * JDK's transport over TLS. Stubs looked up with a principal in the
 * environment call as that user.
 */
public class Context implements javax.naming.Context {

  /**
   * Scheme, host and port are kept only so that lookup("") can build an equal context.
   */
  private final String scheme;
  private final String host;
  private final int port;
  /**
   * Never null after the constructor. The caller's table is kept by reference, not copied, and a
   * context made by lookup("") shares it.
   */
  private final Hashtable env;
  /**
   * Chosen once in the constructor and used by every name operation afterwards.
   */
  private final Registry registry;

  public Context(String scheme, String host, int port, Hashtable env)
    throws NamingException
  {
    this.scheme = scheme;
    this.host = host;
    this.port = port;
    // A null environment becomes an empty table, so authenticated and getEnvironment need no null
    // check.
    this.env = env == null ? new Hashtable() : env;
    try {
      // The comparison is exact. Any other scheme, null included, takes the hand-built stub below.
      if ("rmis".equals(scheme)) {
        // the outbound muxable socket cannot speak TLS
        registry = LocateRegistry.getRegistry(host, port, RMISSocketFactory.SECURE_FACTORY);
      } else {
        // Neither branch contacts the host here, so an unreachable host only fails at the first
        // operation, as ContextTest's closed-port case shows.
        registry = getRegistryStub(host, port);
      }
    } catch (RemoteException | MalformedURLException e) {
      // Both exception types reach the plain NamingException branch, named "host:port".
      throw namingException(host + ":" + port, e);
    }
  }

  /**
   * Builds the registry stub locally without a connection. The registry's well-known ObjID and a
   * TCPEndpoint for host:port go into a LiveRef, which is held by a BaseRemoteRef inside an empty
   * RemoteStub subclass, because RemoteStub is abstract. That stub is wrapped by
   * RemoteReferenceWrapper and StubInfo, and RegistryImpl_12120_WLStub is built over them with
   * Registry as its interface.
   */
  private static Registry getRegistryStub(String host, int port) throws MalformedURLException {
    // the JRMP end points must be found in a JVM that only runs clients too
    EndPointManager.getEndPointManager();
    BaseRemoteRef ref = new BaseRemoteRef(new LiveRef(new ObjID(ObjID.REGISTRY_ID),
                                                      new TCPEndpoint(host, port), false));
    RemoteStub stub = new RemoteStub(ref) { };
    return new RegistryImpl_12120_WLStub(
        new StubInfo(new RemoteReferenceWrapper(stub), new Class[] {Registry.class}));
  }

  /**
   * NotBoundException maps to NameNotFoundException, AlreadyBoundException to
   * NameAlreadyBoundException, and anything else to a plain NamingException. The original
   * exception always becomes the root cause, so callers can still reach, for example, a
   * ConnectException under a RemoteException.
   */
  static NamingException namingException(String name, Exception e) {
    NamingException ne;
    if (e instanceof NotBoundException) {
      ne = new NameNotFoundException(name);
    } else if (e instanceof AlreadyBoundException) {
      ne = new NameAlreadyBoundException(name);
    } else {
      ne = new NamingException(name);
    }
    ne.setRootCause(e);
    return ne;
  }

  /**
   * Remote objects pass unchanged, and everything else, null included, is wrapped. For example,
   * bind("x", 42) stores a RemoteWrapper holding Integer 42, and lookup("x") returns 42 again.
   */
  private static Remote toRemote(Object o) {
    return o instanceof Remote ? (Remote) o : new RemoteWrapper(o);
  }

  public Object lookup(String name) throws NamingException {
    // A null name throws NullPointerException here, before any remote call. The empty name means
    // this context itself, so a new one is built over the same environment.
    if (name.isEmpty()) {
      return new Context(scheme, host, port, env);
    }
    try {
      Remote obj = registry.lookup(name);
      // Wrapped values are unwrapped and never pass through authenticated; only real stubs do.
      if (obj instanceof RemoteWrapper) {
        return ((RemoteWrapper) obj).getObject();
      }
      return authenticated(obj);
    } catch (RemoteException | NotBoundException e) {
      throw namingException(name, e);
    }
  }

  /**
   * With a principal in the environment, a stub whose ref is a BaseRemoteRef
   * gets an AuthenticatorRef to the same object that sends the credential.
   */
  private Remote authenticated(Remote stub) {
    // The principal is cast to String, so a principal of another type throws ClassCastException.
    String user = (String) env.get(SECURITY_PRINCIPAL);
    // Only dynamic-proxy stubs have an invocation handler. Class-based stubs get null and are
    // returned unchanged by the test below.
    InvocationHandler h = Proxy.isProxyClass(stub.getClass()) ? Proxy.getInvocationHandler(stub) : null;
    // If any condition fails (no user, a handler of another kind, or a ref that is not a
    // BaseRemoteRef), the stub found in the registry is returned as it is.
    if (user == null || !(h instanceof RemoteObjectInvocationHandler)
        || !(((RemoteObjectInvocationHandler) h).getRef() instanceof BaseRemoteRef)) {
      return stub;
    }
    BaseRemoteRef ref = (BaseRemoteRef) ((RemoteObjectInvocationHandler) h).getRef();
    // The credential is read as a String and passed even when it is null, which happens when only
    // a principal was set.
    AuthenticatorRef authRef = new AuthenticatorRef(ref.getLiveRef(), user,
        (String) env.get(SECURITY_CREDENTIALS), ref.getObjectID(), ref.getIdentity());
    // The new proxy keeps the stub's class loader and all its interfaces, so the caller's cast to
    // the remote interface still works.
    return (Remote) Proxy.newProxyInstance(stub.getClass().getClassLoader(),
        stub.getClass().getInterfaces(), new RemoteObjectInvocationHandler(authRef));
  }

  /**
   * Every Name overload uses toString, so a composite name is handled as one flat registry key.
   */
  public Object lookup(Name name) throws NamingException {
    return lookup(name.toString());
  }

  /**
   * A registry holds no links, so lookupLink is lookup.
   */
  public Object lookupLink(String name) throws NamingException {
    return lookup(name);
  }

  public Object lookupLink(Name name) throws NamingException {
    return lookup(name);
  }

  public void bind(String name, Object obj) throws NamingException {
    try {
      // A name already bound gives NameAlreadyBoundException through namingException.
      registry.bind(name, toRemote(obj));
    } catch (RemoteException | AlreadyBoundException e) {
      throw namingException(name, e);
    }
  }

  public void bind(Name name, Object obj) throws NamingException {
    bind(name.toString(), obj);
  }

  public void rebind(String name, Object obj) throws NamingException {
    try {
      // Replaces any existing binding without error.
      registry.rebind(name, toRemote(obj));
    } catch (RemoteException e) {
      throw namingException(name, e);
    }
  }

  public void rebind(Name name, Object obj) throws NamingException {
    rebind(name.toString(), obj);
  }

  public void unbind(String name) throws NamingException {
    try {
      // Unbinding a name that is not bound gives NameNotFoundException, mapped from
      // NotBoundException.
      registry.unbind(name);
    } catch (RemoteException | NotBoundException e) {
      throw namingException(name, e);
    }
  }

  public void unbind(Name name) throws NamingException {
    unbind(name.toString());
  }

  /**
   * Only the empty name, meaning the registry itself, can be listed. Any other name throws before
   * a remote call.
   */
  private String[] names(String name) throws NamingException {
    if (!name.isEmpty()) {
      throw new OperationNotSupportedException("a registry has no subcontexts");
    }
    try {
      return registry.list();
    } catch (RemoteException e) {
      throw namingException(name, e);
    }
  }

  public NamingEnumeration<NameClassPair> list(String name) throws NamingException {
    List<NameClassPair> pairs = new ArrayList<>();
    for (String n : names(name)) {
      // The class name is null because registry.list returns names only.
      pairs.add(new NameClassPair(n, null));
    }
    return new Enumeration<>(pairs.iterator());
  }

  public NamingEnumeration<NameClassPair> list(Name name) throws NamingException {
    return list(name.toString());
  }

  public NamingEnumeration<Binding> listBindings(String name) throws NamingException {
    List<Binding> bindings = new ArrayList<>();
    for (String n : names(name)) {
      // Each name is looked up again: one remote call per entry, with authenticated applied. If a
      // name is unbound between list and lookup, NameNotFoundException fails the whole listing.
      bindings.add(new Binding(n, lookup(n)));
    }
    return new Enumeration<>(bindings.iterator());
  }

  public NamingEnumeration<Binding> listBindings(Name name) throws NamingException {
    return listBindings(name.toString());
  }

  public Hashtable getEnvironment() {
    // A shallow clone: changes to the returned table do not reach this context, but its values are
    // shared.
    return (Hashtable) env.clone();
  }

  public String getNameInNamespace() {
    // The registry is flat and this context is its root.
    return "";
  }

  /**
   * The context holds nothing of its own to release.
   */
  public void close() {
  }

  // What a registry cannot do

  public void rename(String oldName, String newName) throws NamingException {
    throw new OperationNotSupportedException("rename");
  }

  public void rename(Name oldName, Name newName) throws NamingException {
    throw new OperationNotSupportedException("rename");
  }

  public void destroySubcontext(String name) throws NamingException {
    throw new OperationNotSupportedException("destroySubcontext");
  }

  public void destroySubcontext(Name name) throws NamingException {
    throw new OperationNotSupportedException("destroySubcontext");
  }

  public javax.naming.Context createSubcontext(String name) throws NamingException {
    throw new OperationNotSupportedException("createSubcontext");
  }

  public javax.naming.Context createSubcontext(Name name) throws NamingException {
    throw new OperationNotSupportedException("createSubcontext");
  }

  public NameParser getNameParser(String name) throws NamingException {
    throw new OperationNotSupportedException("getNameParser");
  }

  public NameParser getNameParser(Name name) throws NamingException {
    throw new OperationNotSupportedException("getNameParser");
  }

  public String composeName(String name, String prefix) throws NamingException {
    throw new OperationNotSupportedException("composeName");
  }

  public Name composeName(Name name, Name prefix) throws NamingException {
    throw new OperationNotSupportedException("composeName");
  }

  /**
   * The environment cannot be changed through the context; a new context is needed.
   */
  public Object addToEnvironment(String propName, Object propVal) throws NamingException {
    throw new OperationNotSupportedException("addToEnvironment");
  }

  public Object removeFromEnvironment(String propName) throws NamingException {
    throw new OperationNotSupportedException("removeFromEnvironment");
  }

  /**
   * Iterates over a list that was filled completely before it was returned, so every remote call
   * has already been made. Both sets of methods share one iterator, so mixing hasMore/next with
   * the Enumeration methods advances the same position. Reading past the end throws the iterator's
   * NoSuchElementException.
   */
  private static final class Enumeration<T> implements NamingEnumeration<T> {
    private final Iterator<T> it;

    Enumeration(Iterator<T> it) {
      this.it = it;
    }

    public boolean hasMore() {
      return it.hasNext();
    }

    public T next() {
      return it.next();
    }

    public boolean hasMoreElements() {
      return it.hasNext();
    }

    public T nextElement() {
      return it.next();
    }

    public void close() {
    }
  }
}
