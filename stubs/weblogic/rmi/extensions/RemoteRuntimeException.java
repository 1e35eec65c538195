// Stand-in for the host server: an unexpected failure of a remote call.
package weblogic.rmi.extensions;

public class RemoteRuntimeException extends RuntimeException {
    public RemoteRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
