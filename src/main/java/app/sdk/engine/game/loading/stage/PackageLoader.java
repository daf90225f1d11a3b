/*
 * Carries a loading stage's state, that is a cancelled flag, a Context and a view, plus a Callback
 * base that keeps its loader and must define start and finish.
 */
package app.sdk.engine.game.loading.stage;

import android.content.Context;

import app.engine.api.Engine;

/**
 * The package-loading stage that the caller hands in.
 */
public class PackageLoader {
    public boolean cancelled;
    public Context context;
    /** A LoadController.StageView. */
    public Object view;

    public abstract static class Callback implements Engine.InfoHolder {
        public final PackageLoader loader;

        public Callback(PackageLoader loader) {
            this.loader = loader;
        }

        public abstract void start();

        public abstract void finish();
    }
}
