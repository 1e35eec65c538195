// Stand-in for the host server: an operation that a protocol does not implement.
package weblogic.rmi.extensions;

public class NotImplementedException extends RuntimeException {
    public NotImplementedException(String message) {
        super(message);
    }
}
