/*
 * Builds JNDI contexts by passing the environment's properties to the JRMP InitialContextFactory,
 * and narrows the result to a named sub-context when a name is given. The host-targeted variant
 * ignores the host, and initial references are unsupported.
 */
package weblogic.factories.rmi;

import java.rmi.Remote;

import javax.naming.Context;
import javax.naming.NamingException;

import weblogic.jndi.Environment;
import weblogic.jndi.spi.EnvironmentFactory;
import weblogic.jrmp.InitialContextFactory;
import weblogic.rmi.spi.HostID;

public class rmiEnvironmentFactory
  implements EnvironmentFactory
{
  private final InitialContextFactory icf = new InitialContextFactory();

  public Context getInitialContext(Environment env, String object_name)
    throws NamingException
  {
    Context ctx = this.icf.getInitialContext(env.getProperties());
    if (object_name != null) {
      // The object found under the name must itself be a Context, otherwise the cast throws
      // ClassCastException.
      ctx = (Context)ctx.lookup(object_name);
    }
    return ctx;
  }

  public Remote getInitialReference(Environment env, Class className) throws NamingException {
    throw new UnsupportedOperationException("getInitialReference()");
  }

  public Context getInitialContext(Environment environment, String objectName, HostID targetHost) throws NamingException
  {
    return getInitialContext(environment, objectName);
  }
}
