package weblogic.jrmp;

public class ActivationContextInfo extends ContextInfo
{
  public ActivationContextInfo()
  {
  }

  public ActivationContextInfo(Object activationID)
  {
    super(1, activationID);
  }

  public Object getActivationID()
  {
    return this.data;
  }
}
