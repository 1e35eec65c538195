/*
 * Remote reference whose context info carries the given user and credential as a
 * SecurityContextInfo entry.
 */
package weblogic.jrmp;

import sun.rmi.transport.LiveRef;

class AuthenticatorRef extends BaseRemoteRef
{
  public AuthenticatorRef()
  {
  }

  public AuthenticatorRef(LiveRef liveRef, String user, String cred, int oid, long target)
  {
    super(liveRef, oid, target);
    addContextInfo(new SecurityContextInfo(user, cred));
  }
}
