/*
 * Creates a plain, unconfigured TCP socket to the given host and port for RMI client connections.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;

public class DefaultClientSocketFactory implements RMIClientSocketFactory,
		Serializable {
	public Socket createSocket(String host, int port) throws IOException {
		return new Socket(host, port);
	}
}
