/*
 * Routes LoaderAccess calls by engine type: 1 to LocalEngine, 5 to CoreEngine, both created in the
 * constructor. Unsupported types are reported back through the failure channel each method offers:
 * onFailure on the listener or callback, fail on the progress handle, and nothing for cancel.
 */
package app.engine.router;

import android.content.Context;

import androidx.annotation.NonNull;

import app.sdk.engine.download.model.LoadType;
import app.sdk.engine.game.loading.resource.core.LoaderAccess;
import app.sdk.engine.game.loading.resource.core.impl.local.LocalEngine;
import app.engine.core.CoreEngine;
import app.sdk.engine.game.loading.resource.store.RuntimeContext;
import app.sdk.engine.game.loading.stage.CoreLoader;

import org.jetbrains.annotations.NotNull;

public class EngineRouter implements LoaderAccess {
    public final LocalEngine localEngine;
    public final CoreEngine coreEngine;

    public EngineRouter(Context context, RuntimeContext packageStore) {
        localEngine = new LocalEngine(context, packageStore);
        coreEngine = new CoreEngine();
    }

    @Override
    public long start(int type, LoadType loadType, String target, String version, String requestVersion, String coreUrl, String packageName, @NonNull @NotNull LoaderAccess.DownloadListener downloadListener) {
        // packageName is not forwarded: both engines receive null in its place.
        String packageUrl = null;
        if (1 == type) {
            return localEngine.start(type, loadType, target, version, requestVersion, coreUrl, packageUrl, downloadListener);
        }
        if (5 == type) {
            // CoreEngine completes its whole listener sequence before returning; its return value
            // is ignored and 0 is returned.
            coreEngine.start(type, loadType, target, version, requestVersion, coreUrl, packageUrl, downloadListener);
            return 0;
        }
        // Unsupported types fail with code -1 and a message naming the type, and 0 is returned as
        // the id.
        downloadListener.onFailure(-1, new Throwable("不支持engine=" + type));
        return 0;
    }

    @Override
    public void cancel(int type, long coreDownloadId) {
        // cancel on an unsupported type is ignored.
        if (1 == type) {
            localEngine.cancel(type, coreDownloadId);
            return;
        }
        if (5 == type) {
            coreEngine.cancel(type, coreDownloadId);
            return;
        }
    }

    @Override
    public void onInstall(int type, String coreCode, @NonNull @NotNull LoaderAccess.Progress progressHandle) {
        if (1 == type) {
            localEngine.onInstall(type, coreCode, progressHandle);
            return;
        }
        if (5 == type) {
            coreEngine.onInstall(type, coreCode, progressHandle);
            return;
        }
        // The failure goes through CoreLoader.Callback.fail, so progressHandle must be that type
        // here too.
        Throwable t = new Throwable("不支持engine=" + type);
        ((CoreLoader.Callback) progressHandle).fail(t);
    }

    @Override
    public void checkPackage(int type, String requestVersion, LoaderAccess.ResultCallback callback) {
        if (1 == type) {
            localEngine.checkPackage(type, requestVersion, callback);
            return;
        }
        if (5 == type) {
            coreEngine.checkPackage(type, requestVersion, callback);
            return;
        }
        // Unsupported types reach the callback's onFailure instead of onResult.
        callback.onFailure(new Throwable("不支持engine=" + type));
    }
}
