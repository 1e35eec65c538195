// Stand-in for the host server: helpers for exceptions that cross the wire.
package weblogic.utils;

public final class StackTraceUtils {
    public static Throwable getThrowableWithCause(Throwable t) {
        return t;
    }

    public static void scrubExceptionStackTrace(Throwable t) {
        t.setStackTrace(new StackTraceElement[0]);
    }
}
