package app.sdk.engine.state;

/**
 * The app's settings; current stays null until the app sets it.
 */
public class AppState {
    /**
     * Null until set, so readers must check it, its config and its policy.
     */
    public static AppState current;

    public Config config;

    public static class Config {
        public Policy policy;
    }

    public static class Policy {
        /** True: a shipped package is used only for its own version, or when none is asked for. */
        public boolean enabled;
    }
}
