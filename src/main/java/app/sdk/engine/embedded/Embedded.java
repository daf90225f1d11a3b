package app.sdk.engine.embedded;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Game packages that the app ships, by package id. The app declares them.
 */
public class Embedded {
    /**
     * Shared by the whole process; the map is concurrent, so declarations may come from any
     * thread.
     */
    public static final Embedded instance = new Embedded();

    private final Map<Long, String> paths = new ConcurrentHashMap<>();

    /** An empty or null path takes the declaration back. */
    public void setEmbeddedMGPkgPath(long packageId, String path) {
        if (path == null || path.isEmpty()) {
            paths.remove(packageId);
        } else {
            paths.put(packageId, path);
        }
    }

    /** The path of the package the app ships for that id, or "". */
    public String getEmbeddedMGPkgPath(long packageId) {
        // A missing id gives an empty string, never null.
        String path = paths.get(packageId);
        return path == null ? "" : path;
    }
}
