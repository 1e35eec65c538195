/*
 * Serves the java.rmi.registry.Registry operations by delegating each one to a JNDI context, so
 * RMI names live in the server's naming tree. The constructor exports the object through
 * ServerHelper. Every call then opens a fresh InitialContext and translates naming exceptions into
 * the RMI exceptions that Registry declares. Missing or invalid names become NotBoundException, an
 * existing name in bind becomes AlreadyBoundException, and everything else goes through
 * toWeblogicRmiException.
 */
package weblogic.jrmp;

import java.rmi.AlreadyBoundException;
import java.rmi.MarshalException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.Registry;
import java.util.Enumeration;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import weblogic.rmi.extensions.server.ServerHelper;

public class RegistryImpl implements Registry {
    public static final int OID = 23;

    /**
     * Create and export a new RegistryImpl.
     */
    public RegistryImpl() throws RemoteException {
	ServerHelper.exportObject(this);
    }

    public java.rmi.Remote lookup(String name)
	throws java.rmi.RemoteException, java.rmi.NotBoundException,
	java.rmi.AccessException {

        try {
	    // A bound object that is not Remote is wrapped in RemoteWrapper, so the Registry return
	    // type still holds.
	    return toRemote(getContext().lookup(name));
        } catch (InvalidNameException e) {
            throw new NotBoundException(name + " provoked: " + e);
        } catch (NameNotFoundException e) {
            throw new NotBoundException(name + " provoked: " + e);
        } catch (javax.naming.NamingException ne) {
            throw toWeblogicRmiException(ne, name);
        }
    }

    public void bind(String name, java.rmi.Remote obj)
	throws java.rmi.RemoteException, java.rmi.AlreadyBoundException,
	java.rmi.AccessException {

        try {
            getContext().bind(name, obj);
        } catch (NameAlreadyBoundException e) {
            throw new AlreadyBoundException(name + " provoked: " + e);
        } catch (NameNotFoundException e) {
            // bind does not declare NotBoundException, so a missing intermediate context is
            // reported as a RemoteException instead.
            throw toWeblogicRmiException(e, name);
        } catch (javax.naming.NamingException ne) {
            throw toWeblogicRmiException(ne, name);
        }

    }

    public void unbind(String name)
	throws java.rmi.RemoteException, java.rmi.NotBoundException,
	java.rmi.AccessException {

        try {
            getContext().unbind(name);
        } catch (javax.naming.NamingException ne) {
            if (ne instanceof NameNotFoundException) {
                throw new NotBoundException(name + " provoked: " + ne);
            } else if (ne instanceof InvalidNameException) {
                throw new NotBoundException(name + " provoked: " + ne);
            } else {
                throw toWeblogicRmiException(ne, name);
            }
        }
    }

    public void rebind(String name, java.rmi.Remote obj)
	throws java.rmi.RemoteException, java.rmi.AccessException {

        try {
            getContext().rebind(name, obj);
        } catch (NameNotFoundException e) {
            throw toWeblogicRmiException(e, name);
        } catch (javax.naming.NamingException ne) {
            throw toWeblogicRmiException(ne, name);
        }
    }

    public String[] list()
	throws java.rmi.RemoteException, java.rmi.AccessException {
        try {
            Vector set = new Vector();
            // Lists the root of the context, so only top-level names are returned, one per
            // NameClassPair.
            NamingEnumeration e = getContext().list("");

            while (e.hasMore()) {
                String binding_name =
                    ((NameClassPair) e.next()).getName();
                set.addElement(binding_name);
            }

            if (set.size() == 0) {
                return new String[0];
            }

            String[] results = new String[set.size()];
            int i = 0;
            Enumeration s = set.elements();

            while (s.hasMoreElements()) {
                results[i] = (String) s.nextElement();
                i++;
            }

            return results;
        } catch (javax.naming.NamingException ne) {
            // No single name applies to a list failure, so a placeholder is passed;
            // toWeblogicRmiException does not use the name anyway.
            throw toWeblogicRmiException(ne, "<n/a>");
        }
    }

    private javax.naming.Context getContext()
        throws NamingException {
        // A new InitialContext is made per call with no properties, so it takes its environment
        // from the defaults each time.
        return (new InitialContext());
    }


    private Remote toRemote(Object o) {
        if (o instanceof Remote) {
            return (Remote) o;
        } else {
            return new RemoteWrapper(o);
        }
    }

    private RemoteException toWeblogicRmiException(
            NamingException ne, String name) {
        // A root cause that is already a RemoteException is returned as is. Otherwise it is
        // wrapped in a MarshalException, using the naming exception itself when the root cause is
        // null or not an Exception (for example, an Error).
        Throwable t = ne.getRootCause();

        if (t instanceof java.rmi.RemoteException) {
            return (java.rmi.RemoteException) t;
        } else {
            return new MarshalException("Remapped jndi exception",
                    t instanceof Exception ? (Exception) t : ne);
        }
    }
}
