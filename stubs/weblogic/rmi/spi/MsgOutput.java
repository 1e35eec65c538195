// Stand-in for the host server: the stream that a message's values are written to.
package weblogic.rmi.spi;

import java.io.ObjectOutput;

public interface MsgOutput extends ObjectOutput {
}
