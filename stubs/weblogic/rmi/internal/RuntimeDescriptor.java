// Stand-in for the host server: the remote methods of an exported object, sorted by name.
package weblogic.rmi.internal;

import java.lang.reflect.Method;

import weblogic.rmi.utils.Utilities;

public final class RuntimeDescriptor {
    private final MethodDescriptor[] methodDescriptors;

    RuntimeDescriptor(int oid, Class[] interfaces) {
        Method[] methods = Utilities.getRemoteRMIMethods(interfaces);
        methodDescriptors = new MethodDescriptor[methods.length];
        for (int i = 0; i < methods.length; i++) {
            methodDescriptors[i] = new MethodDescriptor(methods[i], methods[i].getDeclaringClass(), false, false,
                    false, false, 0, oid, false, null);
        }
    }

    public MethodDescriptor[] getMethodDescriptors() {
        return methodDescriptors;
    }
}
