// Stand-in for the host server: a small set.
package weblogic.utils.collections;

import java.util.LinkedHashSet;

public class ArraySet extends LinkedHashSet<Object> {
}
