package app.sdk.engine.game.loading.resource.pkg.impl.archive;

import android.content.Context;

import app.engine.api.pkg.PackageEngine;
import app.sdk.engine.game.loading.resource.store.RuntimeContext;

/**
 * Game packages for engine type 5, handled as PackageEngine handles type 1.
 */
public class ArchiveEngine extends PackageEngine {
    /**
     * packageStore goes to PackageEngine; nothing here differs from it.
     */
    public ArchiveEngine(Context context, RuntimeContext packageStore) {
        super(context, packageStore);
    }
}
