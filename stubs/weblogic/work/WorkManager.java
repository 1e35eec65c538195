// Stand-in for the host server: runs scheduled work on threads of a pool.
package weblogic.work;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class WorkManager {
    private final ExecutorService pool = Executors.newCachedThreadPool(work -> {
        Thread thread = new Thread(work, "work");
        thread.setDaemon(true);
        return thread;
    });

    public void schedule(Runnable work) {
        pool.execute(work);
    }
}
