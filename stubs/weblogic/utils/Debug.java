// Stand-in for the host server: debug categories, each switched on by a system property of its name set to true.
package weblogic.utils;

public final class Debug {
    public static DebugCategory getCategory(String name) {
        return new DebugCategory(Boolean.getBoolean(name));
    }

    public static final class DebugCategory {
        private final boolean enabled;

        DebugCategory(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }
}
