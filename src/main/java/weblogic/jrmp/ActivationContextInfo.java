/*
 * Context info entry tagged with ActivationContextInfoID; its payload is the activation ID, which
 * getActivationID returns unchanged.
 */
package weblogic.jrmp;

public class ActivationContextInfo extends ContextInfo
{
  public ActivationContextInfo()
  {
  }

  public ActivationContextInfo(Object activationID)
  {
    super(ActivationContextInfoID, activationID);
  }

  public Object getActivationID()
  {
    return this.data;
  }
}
