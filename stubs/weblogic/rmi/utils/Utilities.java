// Stand-in for the host server: remote interfaces and their methods, sorted by name as generated stubs index them.
package weblogic.rmi.utils;

import java.lang.reflect.Method;
import java.rmi.Remote;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

public final class Utilities {
    public static Method[] getRemoteRMIMethods(Class[] interfaces) {
        Map<String, Method> methods = new TreeMap<>();
        for (Class c : interfaces) {
            for (Method m : c.getMethods()) {
                methods.put(m.getName() + '(' + abbrevs(m.getParameterTypes()) + ')', m);
            }
        }
        return methods.values().toArray(new Method[0]);
    }

    /** The interfaces extending java.rmi.Remote that a class implements. */
    public static Class[] getRemoteInterfaces(Class c) {
        Set<Class> interfaces = new LinkedHashSet<>();
        for (; c != null; c = c.getSuperclass()) {
            for (Class i : c.getInterfaces()) {
                if (Remote.class.isAssignableFrom(i) && i != Remote.class) {
                    interfaces.add(i);
                }
            }
        }
        return interfaces.toArray(new Class[0]);
    }

    public static String abbrevs(Class[] types) {
        return Arrays.stream(types).map(Class::descriptorString).collect(Collectors.joining());
    }
}
