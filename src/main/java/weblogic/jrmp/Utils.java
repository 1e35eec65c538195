/*
 * Gives the package the JDK's own RMI method hash, so its values equal those that JDK stubs
 * compute.
 */
package weblogic.jrmp;

import java.lang.reflect.Method;

class Utils {

  /**
   * The method hash that JDK stubs send with operation -1.
   */
  static long computeMethodHash(Method m) {
    return sun.rmi.server.Util.computeMethodHash(m);
  }
}
