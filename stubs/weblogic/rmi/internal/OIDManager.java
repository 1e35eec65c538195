// Stand-in for the host server: the table of exported objects by object id.
package weblogic.rmi.internal;

import java.rmi.NoSuchObjectException;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OIDManager {
    private static final OIDManager THE_ONE = new OIDManager();
    private final Map<Integer, ServerReference> byOID = new ConcurrentHashMap<>();
    private final Map<Object, ServerReference> byObject = new IdentityHashMap<>();
    private int nextOID = 256;

    public static OIDManager getInstance() {
        return THE_ONE;
    }

    /**
     * Exports an object under the OID that its class declares in a public OID constant, else under the next free one.
     */
    public synchronized ServerReference export(Object obj) {
        ServerReference ref = byObject.get(obj);
        if (ref == null) {
            int oid;
            try {
                oid = obj.getClass().getField("OID").getInt(null);
            } catch (ReflectiveOperationException e) {
                oid = nextOID++;
            }
            ref = new ServerReference(oid, obj);
            byObject.put(obj, ref);
            byOID.put(oid, ref);
        }
        return ref;
    }

    public ServerReference getServerReference(int oid) throws NoSuchObjectException {
        ServerReference ref = byOID.get(oid);
        if (ref == null) {
            throw new NoSuchObjectException("no object is exported with OID " + oid);
        }
        return ref;
    }

    /** The server reference of an exported object, or null. */
    public synchronized ServerReference findServerReference(Object obj) {
        return byObject.get(obj);
    }
}
