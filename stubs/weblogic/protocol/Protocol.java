// Stand-in for the host server: a wire protocol and the handler that speaks it.
package weblogic.protocol;

public final class Protocol {
    private final String name;
    private final String prefix;
    private final boolean secure;
    private final ProtocolHandler handler;

    Protocol(String name, String prefix, boolean secure, ProtocolHandler handler) {
        this.name = name;
        this.prefix = prefix;
        this.secure = secure;
        this.handler = handler;
    }

    public String getProtocolName() {
        return name;
    }

    public String getProtocolPrefix() {
        return prefix;
    }

    public boolean isSecure() {
        return secure;
    }

    public ProtocolHandler getHandler() {
        return handler;
    }
}
