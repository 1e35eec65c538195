// Stand-in for the host server: a byte array input stream.
package weblogic.utils.io;

import java.io.ByteArrayInputStream;

public class UnsyncByteArrayInputStream extends ByteArrayInputStream {
    public UnsyncByteArrayInputStream(byte[] buf) {
        super(buf);
    }
}
