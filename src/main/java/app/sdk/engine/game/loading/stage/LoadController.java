package app.sdk.engine.game.loading.stage;

/**
 * Holds only the StageView interface.
 */
public class LoadController {
    /** The loading screen that the caller shows. */
    public interface StageView {
        void showProgress(String tip);
    }
}
