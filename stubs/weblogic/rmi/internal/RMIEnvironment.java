// Stand-in for the host server: RMI settings; exceptions keep their stack traces.
package weblogic.rmi.internal;

public final class RMIEnvironment {
    private static final RMIEnvironment THE_ONE = new RMIEnvironment();

    public static RMIEnvironment getEnvironment() {
        return THE_ONE;
    }

    public boolean printExceptionStackTrace() {
        return true;
    }
}
