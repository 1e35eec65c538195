/*
 * Creates a plain TCP server socket on the given port, using the default backlog, for RMI server
 * connections.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.Serializable;
import java.net.ServerSocket;
import java.rmi.server.RMIServerSocketFactory;

public class DefaultServerSocketFactory implements RMIServerSocketFactory,
		Serializable {
	public ServerSocket createServerSocket(int port) throws IOException {
		return new ServerSocket(port);
	}
}
