// Stand-in for the host server: gives the system work manager.
package weblogic.work;

public final class WorkManagerFactory {
    private static final WorkManagerFactory THE_ONE = new WorkManagerFactory();
    private final WorkManager system = new WorkManager();

    public static WorkManagerFactory getInstance() {
        return THE_ONE;
    }

    public WorkManager getSystem() {
        return system;
    }
}
