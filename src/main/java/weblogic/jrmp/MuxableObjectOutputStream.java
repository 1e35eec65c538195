/*
 * Writes messages to JDK peers the way they expect. Every class descriptor is followed by its
 * codebase annotation, and each Remote is swapped through JRMPReplacer for a stub aimed at this
 * stream's channel.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.rmi.Remote;
import java.rmi.server.RMIClassLoader;

import weblogic.protocol.ServerChannel;
import weblogic.rmi.spi.MsgOutput;

/**
 * Writes the JDK's marshal format: a codebase annotation after every class
 * descriptor, and exported objects replaced by their stubs.
 */
class MuxableObjectOutputStream extends ObjectOutputStream implements MsgOutput {
  /**
   * Passed to the replacer so that stubs point at the channel this message goes out on.
   */
  private final ServerChannel channel;

  MuxableObjectOutputStream(OutputStream out, ContextInfoList customCallInfo,
                            ServerChannel channel) throws IOException {
    super(out);
    this.channel = channel;
    // Without this, replaceObject is never called and exported objects would be serialized by
    // value.
    enableReplaceObject(true);
  }

  protected void annotateClass(Class<?> cl) throws IOException {
    // Written with writeObject right after the descriptor, so a MarshalInputStream on the other
    // side reads it back in the same place.
    writeObject(RMIClassLoader.getClassAnnotation(cl));
  }

  protected void annotateProxyClass(Class<?> cl) throws IOException {
    // Proxy classes get the same annotation as ordinary classes.
    annotateClass(cl);
  }

  protected Object replaceObject(Object obj) throws IOException {
    if (obj instanceof Remote) {
      return JRMPReplacer.getJRMPReplacer().replaceObject((Remote) obj, channel);
    }
    // Objects that are not Remote are written unchanged.
    return obj;
  }
}
