/*
 * Builds the JNDI context for JRMP naming from the PROVIDER_URL in the environment. The URL is
 * parsed as a URI, and the scheme, host and port go to the package's Context class. Missing URLs
 * and unparsable URLs become NamingExceptions.
 */
package weblogic.jrmp;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Hashtable;

import javax.naming.InvalidNameException;
import javax.naming.NamingException;

public class InitialContextFactory implements javax.naming.spi.InitialContextFactory {

  private static boolean DEBUG = false;

  private static void p(String msg) {
    System.out.println("<InitialContextFactory>: " + msg);
  }

  public javax.naming.Context getInitialContext(Hashtable env)
    throws NamingException
  {
    if (env != null) {
      // Cloned so that later changes to the caller's table do not reach the context built here.
      env = (Hashtable)env.clone();
    }
    return getContext(getProviderURL(env), env);
  }


  private static String getProviderURL(Hashtable env) {
    String url = null;
    if (env != null) {
      url = (String)env.get(javax.naming.Context.PROVIDER_URL);
    }
    return url;
  }


  protected javax.naming.Context getContext(String url, Hashtable env)
    throws NamingException
  {
    // A null environment also lands here, because getProviderURL returns null for it.
    if (url==null) {
      // must provide url
      throw new NamingException("PROVIDER_URL not set");
    }
    try {
	URI uri = new URI(url);
	String hostName = uri.getHost();
	String scheme = uri.getScheme();
        int port = uri.getPort();
        if (hostName == null) {
           throw new URISyntaxException(url, "No host name");
        }
        if (hostName.startsWith("[")) { 
           // suspect that this an IPv6 numerical address
           int endIdx = hostName.indexOf(']');
	   if (endIdx < 0) {
	     throw new URISyntaxException(url, "Bad host name: [ without ]");
           }
           hostName = hostName.substring(1, endIdx);
        }
	if (port < 0) {
	    port = 7001;
	}
         if (DEBUG) p( "creating context for :" + hostName + ":" + port);
        // The scheme is passed through as parsed and may be null for a URL without one.
        return new Context(scheme, hostName, port,  env);
    } catch (URISyntaxException e) {
	// Syntax errors are reported as InvalidNameException, with the URISyntaxException kept as root
	// cause.
	NamingException ne = new InvalidNameException(e.getMessage());
	ne.setRootCause(e);
        throw ne;
    }
  }


} // end of class
