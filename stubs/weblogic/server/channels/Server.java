// Stand-in for the host server: its start, which sets up the JRMP module and listens for it.
package weblogic.server.channels;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.server.RMIServerSocketFactory;

import javax.naming.Context;
import javax.net.ssl.SSLServerSocket;

import weblogic.jrmp.DGCImpl;
import weblogic.jrmp.DefaultServerSocketFactory;
import weblogic.jrmp.ProtocolHandlerJRMP;
import weblogic.jrmp.ProtocolHandlerJRMPS;
import weblogic.jrmp.RegistryImpl;
import weblogic.jrmp.SSLServerSocketFactory;
import weblogic.protocol.ProtocolHandler;
import weblogic.socket.MuxableSocket;
import weblogic.socket.SocketMuxer;
import weblogic.utils.io.Chunk;
import weblogic.work.WorkManagerFactory;

/**
 * Arguments: [port (7001) [secure port (7002)]]; the secure port is opened when javax.net.ssl.keyStore is set.
 */
public final class Server {
    public static void main(String[] args) throws Exception {
        start();
        int port = listen(ProtocolHandlerJRMP.getProtocolHandler(), new DefaultServerSocketFactory(),
                args.length > 0 ? Integer.parseInt(args[0]) : 7001);
        System.out.println("JRMP listening on port " + port);
        if (System.getProperty("javax.net.ssl.keyStore") != null) {
            port = listen(ProtocolHandlerJRMPS.getProtocolHandler(), new SSLServerSocketFactory(),
                    args.length > 1 ? Integer.parseInt(args[1]) : 7002);
            System.out.println("JRMPS listening on port " + port);
        }
    }

    /** Sets up the naming tree and exports the registry and the DGC. */
    public static void start() throws RemoteException {
        System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        new RegistryImpl();
        new DGCImpl();
    }

    /** Listens on a port (0: a free one) for connections that the handler claims; returns the port. */
    public static int listen(ProtocolHandler handler, RMIServerSocketFactory factory, int port) throws IOException {
        ServerSocket serverSocket = factory.createServerSocket(port);
        if (serverSocket instanceof SSLServerSocket) {
            ((SSLServerSocket) serverSocket).setWantClientAuth(true);
        }
        ((ServerChannelImpl) handler.getDefaultServerChannel()).setPort(serverSocket.getLocalPort());
        new Thread(() -> {
            while (true) {
                try {
                    Socket s = serverSocket.accept();
                    WorkManagerFactory.getInstance().getSystem().schedule(() -> offer(handler, s));
                } catch (IOException e) {
                    return;
                }
            }
        }, "listen " + serverSocket.getLocalPort()).start();
        return serverSocket.getLocalPort();
    }

    /** Reads the first bytes of a connection and hands it to the handler if the handler claims them. */
    private static void offer(ProtocolHandler handler, Socket s) {
        try {
            Chunk head = Chunk.getChunk();
            InputStream in = s.getInputStream();
            while (head.end < handler.getHeaderLength()) {
                int n = in.read(head.buf, head.end, Chunk.CHUNK_SIZE - head.end);
                if (n < 0) {
                    throw new EOFException();
                }
                head.end += n;
            }
            if (!handler.claimSocket(head)) {
                throw new IOException("protocol not recognized");
            }
            MuxableSocket socket = handler.createSocket(head, s, handler.getDefaultServerChannel());
            SocketMuxer.getMuxer().register(socket);
            SocketMuxer.getMuxer().read(socket);
        } catch (IOException e) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }
}
