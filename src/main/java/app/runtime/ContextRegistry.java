/*
 * Holds a map from long ids to StateFlags and a static counter, with a shared instance created
 * lazily by its nested holder class.
 */
package app.runtime;

import java.util.HashMap;
import java.util.Map;

public class ContextRegistry {

    public Map<Long, StateFlags> flagsById = new HashMap<>();

    public static int counter;

    public static final class InstanceHolder {
        public static final ContextRegistry INSTANCE = new ContextRegistry();
    }
}
