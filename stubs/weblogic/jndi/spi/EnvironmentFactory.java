// Stand-in for the host server: makes the initial context of a URL scheme.
package weblogic.jndi.spi;

import javax.naming.Context;
import javax.naming.NamingException;

import weblogic.jndi.Environment;

public interface EnvironmentFactory {
    Context getInitialContext(Environment env, String objectName) throws NamingException;
}
