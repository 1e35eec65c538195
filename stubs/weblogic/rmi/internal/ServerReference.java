// Stand-in for the host server: an exported object, and the dispatch of inbound requests to it by reflection.
package weblogic.rmi.internal;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.InvocationTargetException;
import java.rmi.UnmarshalException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;

import javax.security.auth.Subject;

import weblogic.rmi.extensions.server.RuntimeMethodDescriptor;
import weblogic.rmi.spi.InboundRequest;
import weblogic.rmi.spi.OutboundResponse;
import weblogic.rmi.utils.Utilities;
import weblogic.transaction.TxHelper;

public final class ServerReference {
    private final int oid;
    private final Object obj;
    private final Class[] interfaces;
    private final RuntimeDescriptor descriptor;

    ServerReference(int oid, Object obj) {
        this.oid = oid;
        this.obj = obj;
        this.interfaces = Utilities.getRemoteInterfaces(obj.getClass());
        this.descriptor = new RuntimeDescriptor(oid, interfaces);
    }

    public int getObjectID() {
        return oid;
    }

    public Class[] getInterfaces() {
        return interfaces;
    }

    public ClassLoader getApplicationClassLoader() {
        return obj.getClass().getClassLoader();
    }

    /**
     * Reads the arguments, calls the method as the request's subject and in its transaction, and sends the result
     * or what was thrown.
     */
    public void dispatch(InboundRequest request) throws IOException {
        OutboundResponse response = request.getOutboundResponse();
        try {
            RuntimeMethodDescriptor md = request.getRuntimeMethodDescriptor(descriptor);
            if (md == null) {
                throw new UnmarshalException("unrecognized method hash: method not supported by remote object");
            }
            Class[] types = md.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = readValue(types[i], request.getMsgInput());
            }
            Subject subject = request.getSubject().getSubject();
            TxHelper.getTransactionManager().getInterceptor().receiveRequest(request.getTxContext());
            Object result;
            try {
                result = Subject.doAs(subject, (PrivilegedExceptionAction<Object>) () -> md.getMethod().invoke(obj, args));
            } catch (PrivilegedActionException e) {
                Throwable t = e.getException();
                throw t instanceof InvocationTargetException ? t.getCause() : t;
            }
            response.transferThreadLocalContext(request);
            writeValue(md.getReturnType(), result, response.getMsgOutput());
            response.send();
        } catch (Throwable t) {
            response.transferThreadLocalContext(request);
            response.sendThrowable(t);
        } finally {
            request.close();
        }
    }

    private static Object readValue(Class type, ObjectInput in) throws IOException, ClassNotFoundException {
        if (!type.isPrimitive()) {
            return in.readObject();
        } else if (type == int.class) {
            return in.readInt();
        } else if (type == boolean.class) {
            return in.readBoolean();
        } else if (type == byte.class) {
            return in.readByte();
        } else if (type == char.class) {
            return in.readChar();
        } else if (type == short.class) {
            return in.readShort();
        } else if (type == long.class) {
            return in.readLong();
        } else if (type == float.class) {
            return in.readFloat();
        } else {
            return in.readDouble();
        }
    }

    private static void writeValue(Class type, Object value, ObjectOutput out) throws IOException {
        if (type == void.class) {
            return;
        } else if (!type.isPrimitive()) {
            out.writeObject(value);
        } else if (type == int.class) {
            out.writeInt((Integer) value);
        } else if (type == boolean.class) {
            out.writeBoolean((Boolean) value);
        } else if (type == byte.class) {
            out.writeByte((Byte) value);
        } else if (type == char.class) {
            out.writeChar((Character) value);
        } else if (type == short.class) {
            out.writeShort((Short) value);
        } else if (type == long.class) {
            out.writeLong((Long) value);
        } else if (type == float.class) {
            out.writeFloat((Float) value);
        } else {
            out.writeDouble((Double) value);
        }
    }
}
