/*
 * Lets Context.bind store any value in a registry that accepts only Remote objects; Context.lookup
 * unwraps it. The carried value must itself be serializable to travel.
 */
package weblogic.jrmp;

import java.io.Serializable;
import java.rmi.Remote;

/**
 * Carries a value that is not remote through the registry.
 */
public class RemoteWrapper implements Remote, Serializable {
  private static final long serialVersionUID = 1L;

  private final Object object;

  public RemoteWrapper(Object object) {
    this.object = object;
  }

  public Object getObject() {
    return object;
  }
}
