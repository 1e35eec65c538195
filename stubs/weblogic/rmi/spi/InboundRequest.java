// Stand-in for the host server: a call that arrived for an exported object.
package weblogic.rmi.spi;

import java.io.IOException;

import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.internal.RuntimeDescriptor;
import weblogic.security.subject.AbstractSubject;

public interface InboundRequest {
    RuntimeMethodDescriptor getRuntimeMethodDescriptor(RuntimeDescriptor rd) throws IOException;

    MsgInput getMsgInput();

    AbstractSubject getSubject();

    Object getTxContext();

    OutboundResponse getOutboundResponse() throws IOException;

    void close() throws IOException;
}
