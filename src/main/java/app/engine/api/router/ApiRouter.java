package app.engine.api.router;

import android.content.Context;

import androidx.annotation.NonNull;

import app.sdk.engine.download.model.LoadRequest;
import app.engine.api.Engine;
import app.sdk.engine.game.loading.resource.pkg.impl.archive.ArchiveEngine;
import app.engine.api.pkg.PackageEngine;
import app.sdk.engine.game.loading.resource.store.RuntimeContext;

/**
 * Type 1 goes to PackageEngine and 5 to ArchiveEngine. Unknown types are ignored without notice:
 * neither the listener nor the callback is called.
 */
public class ApiRouter implements Engine {
    private final static String TAG = "SudMGP " + ApiRouter.class.getSimpleName();

    public final PackageEngine coreEngine;
    public final ArchiveEngine packageEngine;

    public ApiRouter(Context context, RuntimeContext packageStore) {
        coreEngine = new PackageEngine(context, packageStore);
        packageEngine = new ArchiveEngine(context, packageStore);
    }

    @Override
    public long start(@NonNull LoadRequest request, @NonNull DownloadListener downloadListener) {
        if (1 == request.engineType) {
            return coreEngine.start(request, downloadListener);
        }
        if (5 == request.engineType) {
            return packageEngine.start(request, downloadListener);
        }
        // No listener call happens on this path, so the caller only sees the 0 id.
        return 0;
    }

    @Override
    public void onDownloadStart(int type, String targetUrl, @NonNull InfoHolder extend) {
        if (1 == type) {
            coreEngine.onDownloadStart(type, targetUrl, extend);
            return;
        }
        if (5 == type) {
            packageEngine.onDownloadStart(type, targetUrl, extend);
            return;
        }
    }

    @Override
    public void checkPackage(int type, long packageId, String targetUrl, ResultCallback callback) {
        if (1 == type) {
            coreEngine.checkPackage(type, packageId, targetUrl, callback);
            return;
        }
        if (5 == type) {
            packageEngine.checkPackage(type, packageId, targetUrl, callback);
            return;
        }
    }

    @Override
    public void cancel(int type, long coreDownloadId) {
        if (1 == type) {
            coreEngine.cancel(type, coreDownloadId);
            return;
        }
        if (5 == type) {
            packageEngine.cancel(type, coreDownloadId);
            return;
        }
    }
}
