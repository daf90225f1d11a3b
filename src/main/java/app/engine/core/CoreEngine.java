/*
 * LoaderAccess implementation whose calls all finish on the caller's thread before returning:
 * start reports success with an empty path and returns id 0, onInstall reports full progress then
 * installation, and checkPackage always reports a present package.
 */
package app.engine.core;

import androidx.annotation.NonNull;

import app.sdk.engine.download.model.LoadType;
import app.sdk.engine.game.loading.resource.core.LoaderAccess;
import app.sdk.engine.game.loading.stage.CoreLoader;

public class CoreEngine implements LoaderAccess {
    // Nothing is downloaded here: every step reports completion at once.
    @Override
    public long start(int type, LoadType loadType, String target, String version, String requestVersion, String coreUrl, String packageName, @NonNull LoaderAccess.DownloadListener downloadListener) {
        downloadListener.onStart();
        downloadListener.onProgress(0, 0);
        downloadListener.onSuccess("", 0, 0);
        return 0;
    }
    /**
     * Nothing runs in the background, so there is nothing to cancel.
     */
    @Override
    public void cancel(int type, long coreDownloadId) {
    }
    /**
     * progressHandle must be a CoreLoader.Callback; it receives progress 100 before onInstalled
     * with the given code.
     */
    @Override
    public void onInstall(int type, String coreCode, @NonNull LoaderAccess.Progress progressHandle) {
        ((CoreLoader.Callback) progressHandle).progress(100f);
        ((CoreLoader.Callback) progressHandle).onInstalled(coreCode);
    }
    /**
     * requestVersion is not checked; the answer is always true with empty strings.
     */
    @Override
    public void checkPackage(int type, String requestVersion, LoaderAccess.ResultCallback callback) {
        callback.onResult(true, "", "");
    }
}
