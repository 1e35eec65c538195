// Stand-in for the host server: told when the peer of a stub goes away.
package weblogic.rmi.extensions;

public interface DisconnectListener {
}
