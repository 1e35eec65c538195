// Stand-in for the host server: a piece of work for a work manager.
package weblogic.work;

public abstract class WorkAdapter implements Runnable {
}
