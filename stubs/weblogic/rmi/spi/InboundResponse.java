// Stand-in for the host server: the reply to an outbound request.
package weblogic.rmi.spi;

public interface InboundResponse {
    Object unmarshalReturn() throws Throwable;

    Object getTxContext();
}
