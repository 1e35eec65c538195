/*
 * Identifies a JRMP peer by host name and port, with the InetSocketAddress resolved from them
 * cached alongside. Equality, hashing and ordering all go through the resolved InetAddress, so
 * unresolved instances fail in those methods. It also answers the Channel queries (protocol
 * prefix, public address and port, no TLS) from the same fields, and writes and reads the three
 * fields in a fixed order for Externalizable serialization.
 */
package weblogic.jrmp;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import weblogic.rmi.spi.Channel;
import weblogic.rmi.spi.HostID;

/**
 * <code>HostIDImpl</code> is an implemention of the <code>HostID</code>
 * interface.
 */
public final class HostIDImpl implements HostID, Channel, Externalizable {
  /**
   * Fixed so that serialized instances stay compatible across builds of this class.
   */
  static final long serialVersionUID = -8179595545757727367L;

  // a cache of the InetSocketAddress object.
  InetSocketAddress address;

  // primary identification for a Host is <host, port> pair
  String host;
  int port;

  /**
   * Needed by Externalizable deserialization; every field stays null or zero until readExternal
   * fills it.
   */
  public HostIDImpl() { }

  public HostIDImpl(String host, int port) {
    this.host = host;
    this.port = port;
    // The InetSocketAddress constructor attempts to resolve the host; if that fails the address is
    // unresolved, and getInetAddress later throws.
    this.address = new InetSocketAddress(host, port);
  }


  public String toString() {
    return new StringBuffer(super.toString())
        .append(':').append(host)
        .append(':').append(port)
        .toString();
  }


  public int hashCode() {
    // Consistent with equals because both use the resolved address and the port; for example, two
    // names that resolve to the same address with port 7001 hash and compare equal.
    return getInetAddress().hashCode() ^ port;
  }


  public boolean equals(Object o) {
    if (o instanceof HostIDImpl) {
      HostIDImpl other = (HostIDImpl) o;
      // The non-short-circuit & evaluates both sides, so getInetAddress runs on both objects even
      // when the addresses differ.
      return other.getInetAddress().equals(getInetAddress()) &
             other.port == port;
    } else {
      return false;
    }
  }


  /**
   * Orders first by the address's hashCode, then by port; for example, equal address hashes with
   * ports 7001 and 7002 return -1.
   */
  public int compareTo(Object object) {
    try {
      final HostIDImpl other = (HostIDImpl) object;
       final int inetHash = getInetAddress().hashCode();
       final int otherInetHash = other.getInetAddress().hashCode();
       if(inetHash == otherInetHash) {
      if (port == other.port)
              return 0;
      else if (port < other.port)
              return -1;
      else
              return 1;
       } else if (inetHash >= otherInetHash) {
              return 1;
       } else {
              return -1;
       }
     }
     catch(ClassCastException cce) {
       // A non-HostIDImpl argument is reported as an AssertionError instead of a
       // ClassCastException.
       throw new weblogic.utils.AssertionError(object + " is not an instanceof HostIDImpl");
    }
  }



  public boolean isLocal() {
     return false;
  }



  /**
   * Converts remote object to a string.
   * @return String representation of remote object.
   */
  public String objectToString()  {
    return host + "/" + port;
  }

  /**
   * Provides public access to the host name
   */
  public String getHost() {
    return host;
  }

  /**
   * Provides public access to the port
   */
  public int getPort() {
    return port;
  }

  /**
   * Provides access to the address that the host is bound to.
   */

  public InetAddress getInetAddress() {
    // Requires that resolution succeeded; an unresolved address throws instead of returning null.
    if (address.isUnresolved())
      throw new weblogic.utils.AssertionError("Invalid address: "+address);
    return address.getAddress();
  }


        public String getProtocolPrefix() {
              return "rmi";
        }

        public boolean supportsTLS() {
               return false;
        }
        public String getPublicAddress() {
               return host;
        }

        public InetSocketAddress getPublicInetAddress() {
               return address;
        }

        public int getPublicPort() {
               return port;
        }

  /**
   * The write order host, port, address must match the read order in readExternal.
   */
  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeObject(host);
    out.writeInt(port);
    out.writeObject(address);
  }

  public void readExternal(ObjectInput in)
      throws IOException, ClassNotFoundException {

    host = (String)in.readObject();
    port = in.readInt();
    address = (InetSocketAddress) in.readObject();
  }

}
