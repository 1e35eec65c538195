/*
 * Remote reference over a JRMP LiveRef that adds an object ID, a target identity and a small list
 * of ContextInfo entries keyed by integer ID. Adding an entry replaces any entry with the same ID,
 * otherwise the array grows by one. Outgoing calls send a copy of the entries, and done() reads
 * the peer's entries back and merges them, skipping replication info. Serialization writes the
 * live ref, oid, target and entries in a fixed order that readExternal reads back in the same
 * order.
 */
package weblogic.jrmp;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;

import sun.rmi.server.UnicastRef;
import sun.rmi.transport.LiveRef;
import sun.rmi.transport.StreamRemoteCall;

public class BaseRemoteRef extends UnicastRef
  implements RemoteRef
{
  private static final long serialVersionUID = -6146188232467898269L;
  /**
   * Null until the first entry is added; adding may replace the whole array rather than change it
   * in place.
   */
  ContextInfo[] contextInfoArray;
  /**
   * -1 here and for target marks values that were never given, as with the one-argument
   * constructor.
   */
  private int oid = -1;
  private long target = -1L;

  public BaseRemoteRef()
  {
  }

  public BaseRemoteRef(LiveRef liveRef)
  {
    super(liveRef);
  }

  public BaseRemoteRef(LiveRef liveRef, int oid, long target)
  {
    super(liveRef);
    this.oid = oid;
    this.target = target;
  }

  public LiveRef getLiveRef() {
    return this.ref;
  }

  public int getObjectID() {
    return this.oid;
  }

  public long getIdentity() {
    return this.target;
  }

  ContextInfo getContextInfo(int id)
  {
    return getContextInfo(id, this.contextInfoArray);
  }

  private ContextInfo getContextInfo(int id, ContextInfo[] cia)
  {
    if ((cia == null) || (cia.length == 0)) {
      return null;
    }
    for (int i = 0; i < cia.length; i++) {
      if (cia[i].getID() == id) {
        return cia[i];
      }
    }
    return null;
  }

  void addContextInfo(ContextInfo ci)
  {
    if (ci == null) {
      return;
    }
    this.contextInfoArray = addContextInfo(ci, this.contextInfoArray);
  }

  private ContextInfo[] addContextInfo(ContextInfo ci, ContextInfo[] cia)
  {
    if ((cia == null) || (cia.length == 0)) {
      cia = new ContextInfo[1];
      cia[0] = ci;
      return cia;
    }
    for (int i = 0; i < cia.length; i++) {
      // Example: entries with IDs [1, 2] plus a new ID 2 become [1, new 2] in the same array; plus
      // ID 5 they become [1, 2, 5] in a new array.
      if (cia[i].getID() == ci.id) {
        cia[i] = ci;
        return cia;
      }
    }
    ContextInfo[] tmp = cia;
    cia = new ContextInfo[tmp.length + 1];
    for (int i = 0; i < tmp.length; i++) {
      cia[i] = tmp[i];
    }
    cia[tmp.length] = ci;
    return cia;
  }

  private ContextInfo removeContextInfo(int id, ContextInfo[] cia)
  {
    if ((cia == null) || (cia.length == 0)) {
      return null;
    }
    for (int i = 0; i < cia.length; i++) {
      if (cia[i].getID() == id) {
        ContextInfo ci = cia[i];
        cia[i] = null;
        return ci;
      }
    }
    return null;
  }

  private ContextInfo[] getNewContextInfoArray()
  {
    // Returns a new array, so the caller can't alter this reference's list, though the ContextInfo
    // objects are shared.
    if ((this.contextInfoArray == null) || (this.contextInfoArray.length == 0))
    {
      return new ContextInfo[0];
    }
    ContextInfo[] cia = new ContextInfo[this.contextInfoArray.length];
    for (int i = 0; i < this.contextInfoArray.length; i++) {
      cia[i] = this.contextInfoArray[i];
    }
    return cia;
  }

  // Merges received context infos, skipping the replication context info.
  private void setContextInfoArray(ContextInfo[] cia) {
    for (int i = 0; i < cia.length; i++) {
      // Replication entries from the peer are never merged into this reference.
      if (cia[i].id != ContextInfo.ReplicationContextInfoID)
        addContextInfo(cia[i]);
    }
  }

  public void done(RemoteCall call)
    throws RemoteException
  {
    try
    {
      unmarshalCustomCallData(call.getInputStream());
    }
    catch (IOException ioe) {
      // The connection goes back to the channel before throwing, because the throw skips
      // super.done.
      ref.getChannel().free(((StreamRemoteCall) call).getConnection(), false);
      throw new UnmarshalException("Problem in unmarshalCustomCallData", ioe);
    }
    catch (ClassNotFoundException cnfe) {
      ref.getChannel().free(((StreamRemoteCall) call).getConnection(), false);
      throw new UnmarshalException("Problem in unmarshalCustomCallData", cnfe);
    }

    super.done(call);
  }

  public Object invoke(Remote obj, Method method, Object[] params, long opnum)
    throws Exception
  {
    // The long opnum is passed in newCall's hash position with operation index -1; the arguments
    // are then written in parameter order by their declared types.
    RemoteCall call = newCall(null, null, -1, opnum);
    try
    {
      ObjectOutput out = call.getOutputStream();
      Class[] types = method.getParameterTypes();
      for (int i = 0; i < types.length; i++)
        marshalValue(types[i], params[i], out);
    }
    catch (IOException e)
    {
      throw new MarshalException("error marshalling arguments", e);
    }

    invoke(call);
    try
    {
      Class rtype = method.getReturnType();
      // A void method reads no return value, but the finally block still calls done.
      if (rtype == Void.TYPE) {
        return null;
      }
      ObjectInput in = call.getInputStream();
      return unmarshalValue(rtype, in);
    }
    catch (IOException e)
    {
      throw new UnmarshalException("error unmarshalling return", e);
    } catch (ClassNotFoundException e) {
      throw new UnmarshalException("error unmarshalling return", e);
    } finally {
      try {
        // IOExceptions from done, RemoteException included, are dropped so they cannot replace the
        // result or an exception already being thrown.
        done(call);
      } catch (IOException ignored) {
      }
    }
  }

  protected void marshalCustomCallData(ObjectOutput out)
    throws IOException
  {
    // An empty array is sent when there are no entries, so the peer always reads a ContextInfo[].
    out.writeObject(getNewContextInfoArray());
  }

  protected void unmarshalCustomCallData(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    ContextInfo[] cia = (ContextInfo[])in.readObject();
    setContextInfoArray(cia);
  }

  public String getRefClass(ObjectOutput out)
  {
    return null;
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    // The leading flag tells readExternal which live-ref format follows, and every field after it
    // must stay in step with readExternal.
    out.writeBoolean(this.ref.getClientSocketFactory() != null);
    if (this.ref.getClientSocketFactory() != null)
      this.ref.write(out, true);
    else {
      super.writeExternal(out);
    }
    out.writeInt(this.oid);
    out.writeLong(this.target);
    out.writeObject(this.contextInfoArray);
  }

  public void readExternal(ObjectInput in)
    throws IOException, ClassNotFoundException
  {
    boolean csf = in.readBoolean();
    if (csf)
      this.ref = LiveRef.read(in, true);
    else {
      super.readExternal(in);
    }
    this.oid = in.readInt();
    this.target = in.readLong();
    this.contextInfoArray = (ContextInfo[])in.readObject();
  }
}
