// Stand-in for the host server: a remote method as the runtime sees it.
package weblogic.rmi.extensions.server;

import java.lang.reflect.Method;

public interface RuntimeMethodDescriptor {
    Method getMethod();

    Class[] getParameterTypes();

    Class getReturnType();

    String getSignature();

    boolean isOnewayTransactionalRequest();
}
