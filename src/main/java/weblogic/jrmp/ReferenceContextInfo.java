/*
 * Packs an object id, a port, a host name and a coordinator URL into one byte array held as the
 * context data, and decodes each value lazily the first time it is read. Bytes 0–3 hold the id and
 * bytes 4–7 the port, both big-endian. The host bytes follow, then a '+' separator, then the URL
 * bytes. The transient fields cache the decoded values, with -2 and null meaning not yet decoded.
 */
package weblogic.jrmp;

/**
 * Context info carrying an object id, port, host and coordinator URL,
 * packed into a byte array.
 */
public class ReferenceContextInfo extends ContextInfo {
    /**
     * These caches start unset even after the full constructor runs, so every getter decodes from
     * the bytes on its first call.
     */
    private transient String host = null; // not serialized
    private transient String coordinatorURL = null;
    private transient int port = -2;
    private transient int objectID = -2;

    /**
     * Default Constructor.
     */
    public ReferenceContextInfo() {
    }

    public ReferenceContextInfo(String host,
				int port,
				int oid,
				String coordinatorURL) {
	// The length counts host and URL characters, plus 1 for '+' and 8 for the two ints. For
	// example, host "h1" and URL "u" give 12 bytes, with the host at 8–9, '+' at 10 and the URL at
	// 11.
	super(ReferenceContextInfoID, 
		 new byte[host.length() + coordinatorURL.length()+1+8]);
	byte[] buf = (byte[])data;
	buf[0] = (byte)(oid >>> 24);
	buf[1] = (byte)(oid >>> 16);
	buf[2] = (byte)(oid >>> 8);
	buf[3] = (byte)(oid >>> 0);
	buf[4] = (byte)(port >>> 24);
	buf[5] = (byte)(port >>> 16);
	buf[6] = (byte)(port >>> 8);
	buf[7] = (byte)(port >>> 0);
	
	byte[] bytes = host.getBytes();
        int i = 0,j=8;
        while (i < bytes.length) {
	    buf[j] = bytes[i];
	    i++;
	    j++;
	}	

	buf[j++] = (byte)'+';

	bytes = coordinatorURL.getBytes();
	i = 0;
        while (i < bytes.length) {
	    buf[j] = bytes[i];
	    i++;
	    j++;
	}
    }
    
    public byte[] getData() {
	return (byte[])data;
    }

    int getObjectID() {
	if (objectID == -2) {
	    int i = 0;
	    byte[] buf = getData();
	    int ch1 = buf[i++] & 0xff;
	    int ch2 = buf[i++] & 0xff;
	    int ch3 = buf[i++] & 0xff;
	    int ch4 = buf[i++] & 0xff;
	    objectID = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}
	return objectID;
    }

    int getPort() {
	if (port == -2) {
	    int i = 4;
	    byte[] buf = getData();
	    int ch1 = buf[i++] & 0xff;
	    int ch2 = buf[i++] & 0xff;
	    int ch3 = buf[i++] & 0xff;
	    int ch4 = buf[i++] & 0xff;
	    // Example: port bytes 00 00 1B 59 give 27*256 + 89 = 7001.
	    port = ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}
	return port;
    }

    String getHost() {
	if (host == null) {
	    int i = 8;
	    byte[] buf = getData();
	    // The host ends at the first '+' found from index 8, so the host is assumed to contain
	    // none. If no '+' exists, host stays null and the bytes are rescanned on every call.
	    for (; i < buf.length; i++)
		if (buf[i] == '+') {
		    host = new String(buf, 8, i-8);
		    break;
		}
	}
	return host;
    }

    String getCoordinatorURL() {
	if (coordinatorURL == null) {
	    int i = 8;
	    byte[] buf = getData();
	    for (; i < buf.length; i++)
		if (buf[i] == '+') {
		    // The URL is everything after that first '+' through the end of the array.
		    coordinatorURL = new String(buf, i+1, buf.length-i-1);
		    break;
		}
	}
	return coordinatorURL;
    }
}
