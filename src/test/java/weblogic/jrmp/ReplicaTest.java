/*
 * Checks failover across replicas of a remote counter, how the fault handler treats failures that
 * are not connect failures, and the activation id that an activatable reference writes into a
 * call's custom data. The helpers build dead replicas and wrap a replica array in a
 * ReplicaAwareRef whose primary is the first element. CallTest supplies the live counter and the
 * proxy stub.
 */
package weblogic.jrmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.rmi.ConnectException;
import java.rmi.MarshalException;
import java.rmi.server.ObjID;
import java.rmi.server.RemoteObjectInvocationHandler;
import java.rmi.server.RemoteRef;

import org.junit.Test;

import sun.rmi.transport.LiveRef;
import sun.rmi.transport.tcp.TCPEndpoint;

import weblogic.jrmp.CallTest.Counter;

public class ReplicaTest {

  /**
   * Binding port 0 yields a free port, which is released at once, so a connection to it is
   * normally refused.
   */
  static BaseRemoteRef deadReplica() throws Exception {
    int closed;
    try (ServerSocket s = new ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    return new BaseRemoteRef(new LiveRef(new ObjID(300), new TCPEndpoint("127.0.0.1", closed), false));
  }

  /**
   * Needs at least one replica, and the first must be a BaseRemoteRef; its LiveRef becomes the
   * primary.
   */
  static Counter replicated(RemoteRef... replicas) {
    BaseRemoteRef first = (BaseRemoteRef) replicas[0];
    ReplicaAwareRef ref = new ReplicaAwareRef(first.getLiveRef(), new DefaultFaultHandler(), replicas, 300, 0L);
    return (Counter) CallTest.stub(Counter.class, ref);
  }

  @Test
  public void callFailsOverToTheNextReplica() throws Exception {
    Counter counter = CallTest.exportCounter("replicated");
    counter.add(7);
    // The live counter's own reference, taken from its proxy's invocation handler, sits between
    // two dead ones, so a total of 7 shows the call got past the first dead replica.
    RemoteRef live = ((RemoteObjectInvocationHandler) Proxy.getInvocationHandler(counter)).getRef();
    assertEquals(7, replicated(deadReplica(), live, deadReplica()).total());
    try {
      // With every replica dead, the connect failure must reach the caller.
      replicated(deadReplica(), deadReplica()).total();
      fail();
    } catch (ConnectException expected) {
    }
  }

  @Test
  public void otherFailuresAreThrownAtOnce() throws Exception {
    DefaultFaultHandler handler = new DefaultFaultHandler();
    RemoteRef[] replicas = {deadReplica(), deadReplica()};
    handler.getRemoteRef(replicas);
    MarshalException failure = new MarshalException("broken");
    try {
      // A MarshalException is not a connect failure, so the handler must rethrow that same
      // instance rather than try another replica.
      handler.handleFault(replicas[0], failure);
      fail();
    } catch (MarshalException expected) {
      assertSame(failure, expected);
    }
  }

  @Test
  public void activatableRefSendsItsActivationID() throws Exception {
    ActivatableRef ref = new ActivatableRef(deadReplica().getLiveRef(), "activation-7", 300, 0L);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Closing the stream flushes its buffered block data; reading the bytes before that could miss
    // what was written.
    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
      ref.marshalCustomCallData(out);
    }
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals("activation-7", new ContextInfoList(in).getActivationID());
  }
}
