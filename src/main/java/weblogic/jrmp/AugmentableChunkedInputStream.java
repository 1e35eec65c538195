/*
 * Chunked input stream over a JRMP socket that, when its chunk list runs out, asks the socket
 * muxer for more data and blocks until a new chunk arrives. read and skip walk the linked chunks
 * and call getNextChunk after the last one. getNextChunk registers this stream as the socket's
 * dispatcher, starts a muxer read and waits. dispatch installs the arriving chunk and wakes the
 * waiter, while cancel records a failure so the waiter throws instead of waiting.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.InterruptedIOException;

import weblogic.socket.SocketMuxer;
import weblogic.utils.io.Chunk;
import weblogic.utils.io.ChunkedDataInputStream;

public class AugmentableChunkedInputStream extends ChunkedDataInputStream
  implements Dispatcher
{
  MuxableSocketJRMP muxableSocketJRMP;
  /**
   * Set by cancel; once true, any getNextChunk that still has no head throws
   * InterruptedIOException carrying the bytes consumed so far.
   */
  boolean hasException = false;

  public AugmentableChunkedInputStream(Chunk chnk, int chunkPos, MuxableSocketJRMP mux)
    throws IOException
  {
    super(chnk, chunkPos);
    this.muxableSocketJRMP = mux;
  }

  public int read()
    throws IOException
  {
    if (this.chunkPos == this.head.end) {
      if (this.head.next != null)
        advanceList();
      else {
        getNextChunk();
      }
    }

    // Masking maps the signed byte to 0..255, so a 0xFF byte reads as 255 rather than -1.
    return this.head.buf[(this.chunkPos++)] & 0xFF;
  }

  public int read(byte[] buf, int off, int len)
    throws IOException
  {
    int bufLen = len;
    while (len > 0) {
      if (this.chunkPos == this.head.end) {
        if (this.head.next != null)
          advanceList();
        else {
          getNextChunk();
        }
      }
      int cpLen = Math.min(this.head.end - this.chunkPos, len);

      System.arraycopy(this.head.buf, this.chunkPos, buf, off, cpLen);
      this.chunkPos += cpLen;
      len -= cpLen;
      off += cpLen;
    }
    // Returns the full requested length, because the loop ends only after all len bytes are
    // copied, blocking for more chunks as needed.
    return bufLen;
  }

  public long skip(long len)
    throws IOException
  {
    long skipLen = len;
    while (len > 0L) {
      if (this.chunkPos == this.head.end) {
        if (this.head.next != null)
          advanceList();
        else {
          getNextChunk();
        }
      }
      long cpLen = Math.min(this.head.end - this.chunkPos, len);

      this.chunkPos = ((int)(this.chunkPos + cpLen));
      len -= cpLen;
    }
    return skipLen;
  }

  // Asks the muxer for more data and blocks until dispatch() or cancel() is called, or the thread is interrupted.
  synchronized void getNextChunk() throws IOException
  {
    advanceList();
    this.muxableSocketJRMP.setDispatcher(this);
    SocketMuxer muxer = SocketMuxer.getMuxer();
    muxer.read(this.muxableSocketJRMP.getSocketFilter());

    while (this.head == null) {
      if (this.hasException) {
        InterruptedIOException iioe = new InterruptedIOException("No data avaialbe");
        iioe.bytesTransferred = pos();
        throw iioe;
      }
      try {
        wait();
      }
      catch (InterruptedException ie) {
        Thread.currentThread().interrupt();
        // The interrupt flag is restored before throwing, so callers further up can still see the
        // interruption.
        throw new InterruptedIOException("Interrupted while waiting for data");
      }
    }
  }

  public synchronized void dispatch(Chunk chnk, MuxableSocketJRMP mux)
  {
    init(chnk, 0);
    notifyAll();
  }

  public synchronized void cancel() {
    this.hasException = true;
    notifyAll();
  }

  public String toString()
  {
    return getClass().getName() + '@' + hashCode() + ':' + this.muxableSocketJRMP;
  }
}
