// Stand-in for the host server: collects an outgoing message before it is written to a socket.
package weblogic.utils.io;

import java.io.ByteArrayOutputStream;

import weblogic.utils.Hex;

public class ChunkedDataOutputStream extends ByteArrayOutputStream {
    public void writeByte(int b) {
        write(b);
    }

    public String dumpBuf() {
        return Hex.dump(buf, 0, count);
    }
}
