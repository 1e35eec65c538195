// Stand-in for the host server: the host's assertion error.
package weblogic.utils;

public class AssertionError extends java.lang.AssertionError {
    public AssertionError(String message) {
        super(message);
    }
}
