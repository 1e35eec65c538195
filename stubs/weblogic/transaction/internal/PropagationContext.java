// Stand-in for the host server: the wire form of a transaction, which is all the stand-in's transactions are.
package weblogic.transaction.internal;

import java.io.Serializable;

public final class PropagationContext implements Serializable {
    private final String xid;

    public PropagationContext(String xid) {
        this.xid = xid;
    }

    public boolean equals(Object o) {
        return o instanceof PropagationContext && ((PropagationContext) o).xid.equals(xid);
    }

    public int hashCode() {
        return xid.hashCode();
    }

    public String toString() {
        return xid;
    }
}
