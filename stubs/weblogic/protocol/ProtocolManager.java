// Stand-in for the host server: creates protocols.
package weblogic.protocol;

public final class ProtocolManager {
    public static Protocol createProtocol(byte index, String name, String prefix, boolean secure, ProtocolHandler handler) {
        return createProtocol(name, prefix, secure, handler);
    }

    public static Protocol createProtocol(String name, String prefix, boolean secure, ProtocolHandler handler) {
        return new Protocol(name, prefix, secure, handler);
    }
}
