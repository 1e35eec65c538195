// Stand-in for the host server: exports objects to the RMI runtime.
package weblogic.rmi.extensions.server;

import java.rmi.Remote;

import weblogic.rmi.internal.OIDManager;

public final class ServerHelper {
    public static void exportObject(Remote obj) {
        OIDManager.getInstance().export(obj);
    }
}
