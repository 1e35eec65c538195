/*
 * Externalizable tagged value used as a context info entry: an integer ID, one of the constants
 * below, names the kind, and data holds any payload, written as an object after the ID.
 */
package weblogic.jrmp;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class ContextInfo
  implements Externalizable
{
  /**
   * BaseRemoteRef uses these IDs as keys in its entry array, so each kind needs a distinct value.
   */
  public static final int ReferenceContextInfoID = 0;
  public static final int ActivationContextInfoID = 1;
  public static final int SecurityContextInfoID = 2;
  public static final int ReplicationContextInfoID = 3;
  public static final int TransactionContextInfoID = 4;
  public static final int TraceContextInfoID = 5;
  int id;
  Object data;

  public ContextInfo()
  {
  }

  public ContextInfo(int id, Object data)
  {
    this.id = id;
    this.data = data;
  }

  public int getID() {
    return this.id;
  }

  public void writeExternal(ObjectOutput out) throws IOException
  {
    out.writeInt(this.id);
    out.writeObject(this.data);
  }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
  {
    this.id = in.readInt();
    this.data = in.readObject();
  }
}
