/*
 * Represents one JRMP peer connection and serves both directions over a MuxableSocketJRMP. For
 * inbound connections, dispatch(Chunk, ...) hands the first chunk to a scheduled work item. That
 * item reads the JRMP header, checks the version, and starts a stream or multiplex handler on this
 * socket according to the protocol byte. For outbound use, an endpoint built from a HostIDImpl
 * opens and negotiates its socket lazily on the first getOutboundRequest. The peer's host and
 * port, its HostID and its Channel are derived from the socket or identity and cached.
 */
package weblogic.jrmp;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.OutputStream;
import java.net.InetAddress;
import java.rmi.Remote;

import sun.rmi.transport.TransportConstants;

import weblogic.protocol.ChannelImpl;
import weblogic.protocol.Protocol;
import weblogic.protocol.ServerChannel;
import weblogic.rmi.extensions.DisconnectListener;
import weblogic.rmi.extensions.NotImplementedException;
import weblogic.rmi.extensions.server.RemoteReference;
import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.spi.Channel;
import weblogic.rmi.spi.EndPoint;
import weblogic.rmi.spi.HostID;
import weblogic.rmi.spi.OutboundRequest;
import weblogic.utils.Debug;
import weblogic.utils.collections.ArraySet;
import weblogic.utils.io.Chunk;
import weblogic.utils.io.ChunkedDataInputStream;
import weblogic.work.WorkAdapter;
import weblogic.work.WorkManagerFactory;

class EndPointImpl implements Dispatcher, EndPoint {
	private static boolean DEBUG = Debug.getCategory("weblogic.jrmp.transport")
			.isEnabled();
	/**
	 * When this category is enabled, inbound data is read from the raw socket input stream instead
	 * of through AugmentableChunkedInputStream.
	 */
	private static boolean DONTUSEMUXER = Debug.getCategory(
			"weblogic.JRMPdontUseMuxer").isEnabled();
	private final long creationTime;

	private MuxableSocketJRMP muxableSocket;
	private String remoteHost;
	private int remotePort;
	private Channel channel;
	private HostIDImpl hostID;
	private final ArraySet disconnectListeners;

	private static void log(String msg) {
		System.out.println("<EndPointImpl>: " + msg);
	}

	public EndPointImpl(MuxableSocketJRMP msock) {
		this.disconnectListeners = new ArraySet();

		this.muxableSocket = msock;
		InetAddress inetAddr = this.muxableSocket.getSocket().getInetAddress();
		this.remoteHost = (inetAddr != null ? inetAddr.getHostAddress()
				: "0.0.0.0");

		this.remotePort = this.muxableSocket.getSocket().getLocalPort();
		this.creationTime = System.currentTimeMillis();
	}

	/**
	 * Outbound constructor; muxableSocket stays null until getOutboundRequest connects.
	 */
	public EndPointImpl(HostIDImpl identity) {
		this.disconnectListeners = new ArraySet();

		this.hostID = identity;
		this.remoteHost = identity.getHost();
		this.remotePort = identity.getPort();
		this.creationTime = System.currentTimeMillis();
	}

	MuxableSocketJRMP getMuxableSocketJRMP() {
		return this.muxableSocket;
	}

	/**
	 * Work item that schedules itself on the system work manager in its constructor, so creating
	 * it is enough to run dispatch on another thread. Any Throwable closes the endpoint's socket.
	 */
	private class EndPointDispatcher extends WorkAdapter {
		EndPointImpl endPoint;
		Chunk chunk;
		MuxableSocketJRMP muxableSocketJRMP;

		public EndPointDispatcher(EndPointImpl endPoint, Chunk chunk,
				MuxableSocketJRMP muxableSocketJRMP) {
			this.endPoint = endPoint;
			this.chunk = chunk;
			this.muxableSocketJRMP = muxableSocketJRMP;

			WorkManagerFactory.getInstance().getSystem().schedule(this);
		}

		public void run() {
			try {
				if (EndPointImpl.DONTUSEMUXER)
					this.endPoint.dispatch(new ChunkedDataInputStream(
							this.chunk, 0, this.muxableSocketJRMP
									.getSocketInputStream()));
				else
					this.endPoint.dispatch(new AugmentableChunkedInputStream(
							this.chunk, 0, this.muxableSocketJRMP));
			} catch (Throwable th) {
				if (EndPointImpl.DEBUG)
					EndPointImpl.log("close");
				th.printStackTrace();
				this.endPoint.close();
			}
		}
	}

	public void dispatch(Chunk chunk, MuxableSocketJRMP muxableSocketJRMP) {
		new EndPointDispatcher(this, chunk, muxableSocketJRMP);
	}

	public void cancel() {
	}

	/**
	 * Reads the header in order: int magic (logged, not checked), short version, then byte
	 * protocol. A version other than TransportConstants.Version closes the socket. An unlisted
	 * protocol byte matches no case, so the method returns and leaves the socket open.
	 */
	public void dispatch(ChunkedDataInputStream input) {
		if (DEBUG) {
			log("..dispatching...");
		}
		try {
			int magic = input.readInt();
			if (DEBUG) {
				log("magic = " + magic);
			}
			short version = input.readShort();
			if (DEBUG) {
				log("version = " + version);
			}
			if (version != TransportConstants.Version) {
				close();
				return;
			}

			InetAddress inetAddr = this.muxableSocket.getSocket()
					.getInetAddress();
			this.remoteHost = (inetAddr != null ? inetAddr.getHostAddress()
					: "0.0.0.0");

			byte protocol = input.readByte();
			OutputStream outputStream = this.muxableSocket
					.getSocketOutputStream();
			BufferedOutputStream bos = new BufferedOutputStream(outputStream);
			DataOutputStream out = new DataOutputStream(bos);
			if (DEBUG) {
				log("protocol = " + protocol);
			}
			StreamProtocolHandler sph;
			switch (protocol) {
			case TransportConstants.SingleOpProtocol:
				// Single-op keeps the local port and sends no acknowledgement before handling
				// messages.
				this.remotePort = this.muxableSocket.getSocket().getLocalPort();
				if (DEBUG) {
					log("make handler 1");
				}
				sph = new StreamProtocolHandler(this.muxableSocket, this);
				sph.handleInboundMessages(input);
				break;
			case TransportConstants.StreamProtocol:
				// Stream protocol records the peer's port, then replies with ProtocolAck plus the
				// host and port it sees for the client.
				this.remotePort = this.muxableSocket.getSocket().getPort();

				// Locking the output stream keeps the reply bytes together if other writers share
				// that stream. The flush pushes them out of the buffered wrapper before the
				// handler starts reading.
				synchronized (outputStream) {
					out.writeByte(TransportConstants.ProtocolAck);
					out.writeUTF(this.remoteHost);
					out.writeInt(this.remotePort);
					out.flush();
				}

				if (DEBUG) {
					log("make handler 2");
				}
				sph = new StreamProtocolHandler(this.muxableSocket, this);
				sph.handleInboundMessages(input);
				break;
			case TransportConstants.MultiplexProtocol:
				// Multiplex sends host and port without ProtocolAck, then installs the multiplex
				// handler as the socket's dispatcher so later data goes to it instead of this
				// endpoint.
				synchronized (outputStream) {
					out.writeUTF(this.remoteHost);
					out.writeInt(this.remotePort);
					out.flush();
				}

				if (DEBUG) {
					log("make handler 3");
				}

				MultiplexProtocolHandler mph = new MultiplexProtocolHandler(
						this.muxableSocket, this);
				this.muxableSocket.setDispatcher(mph);

				mph.handleMultiplexMessages();
			}
		} catch (Throwable th) {
			if (DEBUG) {
				log("dispatching threw:");
				th.printStackTrace();
			}
			close();
		}
	}

	void close() {
		this.muxableSocket.close();
	}

	/**
	 * Built lazily from the current host and port, so a call made before dispatch runs captures
	 * the constructor's values.
	 */
	public HostID getHostID() {
		if (this.hostID == null)
			this.hostID = new HostIDImpl(this.remoteHost, this.remotePort);

		return this.hostID;
	}

	public Channel getRemoteChannel() {
		if (this.channel == null) {
			this.channel = new ChannelImpl(this.remoteHost, this.remotePort,
					ProtocolHandlerJRMP.PROTOCOL_JRMP.getProtocolName());
		}
		return this.channel;
	}

	public ServerChannel getServerChannel() {
		return this.muxableSocket.getChannel();
	}

	public boolean isDead() {
		return false;
	}

	public boolean isUnresponsive() {
		return false;
	}

	/**
	 * Synchronized so concurrent callers share one connection attempt. An existing socket is
	 * reused; otherwise the method connects to hostID, registers the socket with EndPointManager
	 * and negotiates. hostID must be set for this path, which the HostIDImpl constructor
	 * guarantees.
	 */
	public synchronized OutboundRequest getOutboundRequest(RemoteReference rr,
			RuntimeMethodDescriptor md, String serverChannel)
			throws IOException {
		if (this.muxableSocket != null) {
			return new OutboundRequestJRMP(rr, md, this, this.muxableSocket);
		}
		this.muxableSocket = MuxableSocketJRMP.createMuxableSocketJRMP(
				this.hostID.getInetAddress(), this.hostID.getPort());

		EndPointManager.getEndPointManager().addMuxableSocket(
				this.muxableSocket, this);

		StreamProtocolHandler sph = new StreamProtocolHandler(
				this.muxableSocket, this);

		try {
			sph.negotiateOutboundConnection();
		} catch (IOException e) {
			// On failed negotiation the socket is closed and cleared, so the next call tries a
			// fresh connection.
			close();
			this.muxableSocket = null;
			throw e;
		}

		return new OutboundRequestJRMP(rr, md, this, this.muxableSocket);
	}

	public OutboundRequest getOutboundRequest(RemoteReference rr,
			RuntimeMethodDescriptor md, String serverChannel, Protocol protocol)
			throws IOException {
		// The protocol argument is dropped, and serverChannel is ignored by the delegate as well.
		return getOutboundRequest(rr, md, serverChannel);
	}

	public String getClusterURL(ObjectInput in) {
		return null;
	}

	public boolean addDisconnectListener(Remote stub, DisconnectListener l) {
		// Listener changes are guarded by the set's own lock, and the set's add or remove result
		// is returned.
		synchronized (this.disconnectListeners) {
			return this.disconnectListeners.add(l);
		}
	}

	public boolean removeDisconnectListener(Remote stub, DisconnectListener l) {
		synchronized (this.disconnectListeners) {
			return this.disconnectListeners.remove(l);
		}
	}

	public void disconnect() {
		// Always throws, so callers cannot force a disconnect through this endpoint.
		throw new NotImplementedException("disconnect not implemented in IIOP");
	}

	public long getCreationTime() {
		return this.creationTime;
	}

	public String toString() {
		return super.toString() + ":" + this.muxableSocket;
	}
}
