/*
 * Inherits all context creation from rmiEnvironmentFactory, adding and overriding nothing.
 */
package weblogic.factories.rmis;

import weblogic.factories.rmi.rmiEnvironmentFactory;

public class rmisEnvironmentFactory extends rmiEnvironmentFactory
{
}
