package tech.renlefen.mgp.core;

/**
 * Plain data; GameRuntime.getEngineUrl picks eUrl or autUrl by engine.
 */
public class GameInfo {
    /** Engine type: 1 or 5. */
    public int engine;
    /** Engine core URL for type 1. */
    public String eUrl;
    /** Engine core URL for type 5. */
    public String autUrl;
    public int unityFrameworkType;
}
