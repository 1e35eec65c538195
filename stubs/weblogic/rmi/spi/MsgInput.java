// Stand-in for the host server: the stream that a message's values are read from.
package weblogic.rmi.spi;

import java.io.ObjectInput;

public interface MsgInput extends ObjectInput {
}
