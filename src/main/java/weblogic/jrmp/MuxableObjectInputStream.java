/*
 * Lets the muxed JRMP connection read messages with the JDK's MarshalInputStream, which also reads
 * the class annotations JDK peers write after each class descriptor.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.InputStream;

import sun.rmi.server.MarshalInputStream;

import weblogic.rmi.spi.MsgInput;

/**
 * Reads the JDK's marshal format, class annotations included.
 */
class MuxableObjectInputStream extends MarshalInputStream implements MsgInput {

  MuxableObjectInputStream(InputStream in, EndPointImpl endPoint) throws IOException {
    super(in);
  }
}
