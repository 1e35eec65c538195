/*
 * Separates the muxer, which reads a JRMP socket, from the code that consumes its messages: one
 * dispatch per chunk read, then cancel when the socket goes away.
 */
package weblogic.jrmp;

import weblogic.utils.io.Chunk;

/**
 * Takes the chunks of a message that the muxer read from a JRMP socket.
 */
interface Dispatcher {

  void dispatch(Chunk chunk, MuxableSocketJRMP muxableSocket);

  /**
   * The socket is gone: no more chunks will come.
   */
  void cancel();
}
