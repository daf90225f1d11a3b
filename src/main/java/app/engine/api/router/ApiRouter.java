/*
 * Routes each Engine call by engine type to one of two engines built over the same RuntimeContext:
 * type 1 to PackageEngine, type 5 to ArchiveEngine. Calls with any other type do nothing.
 */
package app.engine.api.router;

import android.content.Context;

import androidx.annotation.NonNull;

import app.sdk.engine.download.model.LoadRequest;
import app.engine.api.Engine;
import app.sdk.engine.game.loading.resource.pkg.impl.archive.ArchiveEngine;
import app.engine.api.pkg.PackageEngine;
import app.sdk.engine.game.loading.resource.store.RuntimeContext;

public class ApiRouter implements Engine {
    private final static String TAG = "SudMGP " + ApiRouter.class.getSimpleName();

    public final PackageEngine packageEngine;
    public final ArchiveEngine archiveEngine;

    public ApiRouter(Context context, RuntimeContext packageStore) {
        packageEngine = new PackageEngine(context, packageStore);
        archiveEngine = new ArchiveEngine(context, packageStore);
    }

    @Override
    public long start(@NonNull LoadRequest request, @NonNull DownloadListener downloadListener) {
        // start reads the type from request.engineType, while the other methods take it as an
        // argument.
        if (1 == request.engineType) {
            return packageEngine.start(request, downloadListener);
        }
        if (5 == request.engineType) {
            return archiveEngine.start(request, downloadListener);
        }
        // An unsupported type returns 0 without calling downloadListener, so no event arrives for
        // that request.
        return 0;
    }

    @Override
    public void onDownloadStart(int type, String targetUrl, @NonNull InfoHolder extend) {
        if (1 == type) {
            packageEngine.onDownloadStart(type, targetUrl, extend);
            return;
        }
        if (5 == type) {
            archiveEngine.onDownloadStart(type, targetUrl, extend);
            return;
        }
    }

    /**
     * For an unsupported type the callback is never called.
     */
    @Override
    public void checkPackage(int type, long packageId, String version, ResultCallback callback) {
        if (1 == type) {
            packageEngine.checkPackage(type, packageId, version, callback);
            return;
        }
        if (5 == type) {
            archiveEngine.checkPackage(type, packageId, version, callback);
            return;
        }
    }

    @Override
    public void cancel(int type, long downloadId) {
        // cancel on an unsupported type is ignored.
        if (1 == type) {
            packageEngine.cancel(type, downloadId);
            return;
        }
        if (5 == type) {
            archiveEngine.cancel(type, downloadId);
            return;
        }
    }
}
