// Stand-in for the host server: what a generated stub is made from; no method has a timeout or an exception wrapper.
package weblogic.rmi.internal;

import java.lang.reflect.Method;

import weblogic.rmi.extensions.server.RemoteReference;

public final class StubInfo {
    private final RemoteReference ref;
    private final Class[] interfaces;

    public StubInfo(RemoteReference ref, Class[] interfaces) {
        this.ref = ref;
        this.interfaces = interfaces;
    }

    public RemoteReference getRemoteRef() {
        return ref;
    }

    public Class[] getInterfaces() {
        return interfaces;
    }

    public int getTimeOut(Method method) {
        return 0;
    }

    public String getRemoteExceptionWrapperClassName(Method method) {
        return null;
    }
}
