// Stand-in for the host server: the callback of an asynchronous call.
package weblogic.rmi.spi;

public interface AsyncCallback {
}
