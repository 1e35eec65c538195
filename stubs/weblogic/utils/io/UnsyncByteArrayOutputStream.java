// Stand-in for the host server: a byte array output stream.
package weblogic.utils.io;

import java.io.ByteArrayOutputStream;

public class UnsyncByteArrayOutputStream extends ByteArrayOutputStream {
    public byte[] toRawBytes() {
        return toByteArray();
    }
}
