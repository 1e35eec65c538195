// Stand-in for the host server: a remote method of an interface.
package weblogic.rmi.internal;

import java.lang.reflect.Method;

import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.utils.Utilities;

public final class MethodDescriptor implements RuntimeMethodDescriptor {
    private final Method method;
    private final boolean oneway;
    private final boolean transactional;

    public MethodDescriptor(Method method, Class remoteInterface, boolean oneway, boolean transactional,
            boolean idempotent, boolean oneWayTransactional, int timeOut, int oid, boolean requiresSecurity,
            String remoteExceptionWrapper) {
        this.method = method;
        this.oneway = oneway;
        this.transactional = transactional;
    }

    public Method getMethod() {
        return method;
    }

    public Class[] getParameterTypes() {
        return method.getParameterTypes();
    }

    public String getParameterTypeAbbrevs() {
        return Utilities.abbrevs(method.getParameterTypes());
    }

    public Class getReturnType() {
        return method.getReturnType();
    }

    public String getSignature() {
        return method.getName() + '(' + getParameterTypeAbbrevs() + ')';
    }

    public boolean isOnewayTransactionalRequest() {
        return oneway && transactional;
    }

    public String toString() {
        return getSignature();
    }
}
