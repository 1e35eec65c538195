// Stand-in for the host server: the properties of a naming context to create.
package weblogic.jndi;

import java.util.Hashtable;

public class Environment {
    private final Hashtable properties;

    public Environment(Hashtable properties) {
        this.properties = properties;
    }

    public Hashtable getProperties() {
        return properties;
    }
}
