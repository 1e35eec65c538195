/*
 * Reads the reply to an outbound JRMP call from a chunked input stream. unmarshalReturn first
 * calls getThrowable, which checks the transport return byte, wraps the stream in a
 * MuxableObjectInputStream and reads the return type and UID. It then either decodes the return
 * value according to the method descriptor's return type or throws the remote exception. The
 * object stream is created by getThrowable, so getMsgInput is null until unmarshalReturn has run.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.rmi.UnmarshalException;
import java.rmi.server.UID;

import sun.rmi.transport.TransportConstants;

import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.spi.InboundResponse;
import weblogic.rmi.spi.MsgInput;
import weblogic.utils.StackTraceUtils;

/**
 * JRMP implementation of InboundResponse.
 */
class  InboundResponseJRMP implements InboundResponse {


  EndPointImpl endPoint;
  RuntimeMethodDescriptor md;
  AugmentableChunkedInputStream acis;

  MuxableObjectInputStream objectInput;

  InboundResponseJRMP(EndPointImpl endPoint,
                 RuntimeMethodDescriptor md,
                 AugmentableChunkedInputStream acis) {
    this.endPoint = endPoint;
    this.md = md;
    this.acis = acis;
  }

  /**
   * Returns null for a normal return, the remote Exception for an exceptional one, and an
   * UnmarshalException for any malformed header. As a side effect it sets objectInput, positioned
   * just past the UID.
   */
  private Throwable getThrowable() {
    byte op;
    try {
      op = acis.readByte();
    } catch (IOException ioe) {
      return new UnmarshalException("Transport return code not read", ioe);
    }

    // transport return code
    if (op != TransportConstants.Return) {
      return new UnmarshalException("Transport return code invalid: " + op);
    }

    // Reset first, so a failure while creating the stream leaves objectInput null instead of
    // keeping one from an earlier call.
    objectInput = null;
    byte returnType;
    try {
      objectInput = new MuxableObjectInputStream(acis, endPoint);
      returnType = objectInput.readByte();
      UID.read(objectInput);
    } catch (IOException ioe) {
      return new UnmarshalException("Transport return type/UID could not be read", ioe);
    }

    switch (returnType) {
    // Return normally
    case TransportConstants.NormalReturn:
      return null;

    // Return with exception
    case TransportConstants.ExceptionalReturn:
      Object ex;
      // Read the throwable as a user class
      try {
        ex = objectInput.readObject();
      } catch (Exception e) {
        return new UnmarshalException("Error unmarshaling return", e);
      }
      // A thrown object that is not an Exception, such as an Error, is replaced by an
      // UnmarshalException.
      if (ex instanceof Exception)
        return (Exception) ex;
      else
        return new UnmarshalException("Return type not Exception");

    default:
      return new UnmarshalException("Return code invalid");
    }
  }



  public MsgInput getMsgInput() {
    return objectInput;
  }

  /*
   * Unmarshal the returned value/exception. Execute any
   * readexternal methods necessary.
   */
  public Object unmarshalReturn() throws Throwable {
    // getThrowable must run before unmarshalValue because it consumes the header and creates the
    // stream that the value is read from.
    retrieveThreadLocalContext();
    Throwable throwable = getThrowable();
    if (throwable == null) {
      Class returnType = md.getReturnType();
      // For void methods no value bytes are read; this also keeps Void.TYPE, which is primitive,
      // out of unmarshalValue.
      if (returnType == Void.TYPE)
        return null;
      try {
        return unmarshalValue(returnType, objectInput);
      } catch (IOException ioe) {
        throw new UnmarshalException("failed to unmarshal "
                                     + returnType, ioe);
      } catch (ClassNotFoundException cnfe) {
        throw new UnmarshalException("failed to unmarshal "
                                     + returnType, cnfe);
      }
    } else {
      // Both remote exceptions and header failures are rethrown through
      // StackTraceUtils.getThrowableWithCause.
      throw StackTraceUtils.getThrowableWithCause(throwable);
    }
  }

  /**
   * Primitives are read with the matching DataInput method and boxed, for example int as four
   * bytes returned as an Integer. Reference types go through readObject. A primitive not listed,
   * such as Void.TYPE, raises an Error.
   */
  Object unmarshalValue(Class type, MuxableObjectInputStream in)
          throws IOException, ClassNotFoundException {

    if (type.isPrimitive()) {
      if (type == Integer.TYPE) {
        return new Integer(in.readInt());
      } else if (type == Boolean.TYPE) {
        return new Boolean(in.readBoolean());
      } else if (type == Byte.TYPE) {
        return new Byte(in.readByte());
      } else if (type == Character.TYPE) {
        return new Character(in.readChar());
      } else if (type == Short.TYPE) {
        return new Short(in.readShort());
      } else if (type == Long.TYPE) {
        return new Long(in.readLong());
      } else if (type == Float.TYPE) {
        return new Float(in.readFloat());
      } else if (type == Double.TYPE) {
        return new Double(in.readDouble());
      } else {
        throw new Error("Unrecognized primitive type: " + type);
      }
    }  else {
      return in.readObject();
    }
  }


  /**
   * Does nothing for JRMP.
   */
  public void retrieveThreadLocalContext() throws IOException {
  }

  /**
   * Get the TxContext
   */
  public Object getTxContext() {
    return null;
  }

  /**
   * Get the ReplicaInfo, this is null for a nonreplicated object
   */
  public Object getReplicaInfo() throws IOException {
    return null;
  }

  public Object getContext(int id) {
    return null;
  }
  /**
   * the ActivatedPinnedReference, always null for JRMP
   */
  public Object getActivatedPinnedRef() throws IOException {
    return null;
  }

  /**
   * Close the inbound response when finished.
   */
  public void close() throws IOException {

  }

}
