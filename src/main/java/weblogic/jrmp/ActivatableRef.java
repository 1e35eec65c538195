/*
 * Remote reference that, when built with an activation ID, stores that ID as an
 * ActivationContextInfo entry in its context info.
 */
package weblogic.jrmp;

import sun.rmi.transport.LiveRef;

public class ActivatableRef extends BaseRemoteRef
{
  public ActivatableRef()
  {
  }

  public ActivatableRef(LiveRef liveRef)
  {
    super(liveRef);
  }

  public ActivatableRef(LiveRef liveRef, Object activationID, int oid, long target)
  {
    super(liveRef, oid, target);
    addContextInfo(new ActivationContextInfo(activationID));
  }
}
