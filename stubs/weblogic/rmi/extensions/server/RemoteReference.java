// Stand-in for the host server: the client-side reference that a generated stub calls through.
package weblogic.rmi.extensions.server;

import java.lang.reflect.Method;
import java.rmi.Remote;

public interface RemoteReference {
    int getObjectID();

    Object invoke(Remote stub, RuntimeMethodDescriptor md, Object[] args, Method method) throws Throwable;
}
