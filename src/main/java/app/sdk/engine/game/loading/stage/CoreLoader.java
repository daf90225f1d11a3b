package app.sdk.engine.game.loading.stage;

import app.sdk.engine.game.loading.resource.core.LoaderAccess;

public class CoreLoader {
    /** Hears how an engine core install goes. */
    public interface Callback extends LoaderAccess.Progress {
        void progress(float progress);

        void onInstalled(String coreCode);

        void fail(Throwable t);
    }
}
