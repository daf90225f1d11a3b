/*
 * Keeps engine cores under sud/mgp/core in the app's files directory. Each core is named by the
 * MD5 hex of its version plus ".core". start downloads through the shared Downloader and reposts
 * each listener call to the UI thread. cancel passes the id on to the Downloader. onInstall and
 * checkPackage only test whether the file for a version exists.
 */
package app.sdk.engine.game.loading.resource.core.impl.local;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.File;

import app.sdk.engine.download.Downloader;
import app.sdk.engine.download.LoadCallback;
import app.sdk.engine.download.model.LoadRequest;
import app.sdk.engine.download.model.LoadType;
import app.sdk.engine.game.loading.resource.core.LoaderAccess;
import app.sdk.engine.game.loading.resource.store.RuntimeContext;
import app.sdk.engine.game.loading.stage.CoreLoader;
import app.sdk.engine.util.NameUtils;
import tech.renlefen.mgp.base.ThreadUtils;
import tech.renlefen.mgp.core.PkgDownloadStatus;

/**
 * Engine cores of type 1, downloaded into the app's files, one file per core version.
 */
public class LocalEngine implements LoaderAccess {
    public final String coreDir;

    public LocalEngine(Context context, RuntimeContext packageStore) {
        // The absolute path is fixed at construction, and the downloads, onInstall and
        // checkPackage all use this folder.
        coreDir = new File(context.getFilesDir(), "sud/mgp/core").getAbsolutePath();
    }

    /**
     * The same version always maps to the same 32-hex-character name; a null version hashes the
     * text "null", since NameUtils uses String.valueOf.
     */
    public final File coreFile(String version) {
        return new File(coreDir, NameUtils.hashName(version) + ".core");
    }

    @Override
    public long start(int type, LoadType loadType, String target, String version, String requestVersion, String coreUrl, String packageName, @NonNull DownloadListener downloadListener) {
        LoadRequest request = new LoadRequest();
        request.engineType = type;
        request.loadType = loadType;
        request.version = version;
        request.packageName = packageName;
        request.url = coreUrl;
        // Listener calls reach the caller on the main thread, as PackageEngine's do.
        return Downloader.Holder.instance.start(request, coreDir, coreFile(version).getName(), new Downloader.Listener() {
            @Override
            public void onStart() {
                ThreadUtils.postUITask(downloadListener::onStart);
            }

            @Override
            public void onTotalSize(long totalSize) {
            }

            @Override
            public void onProgress(long progress, long totalSize) {
                ThreadUtils.postUITask(() -> downloadListener.onProgress(progress, totalSize));
            }

            @Override
            public void onStatus(long currentBytes, long totalBytes, PkgDownloadStatus status) {
            }

            @Override
            public void onSuccess(String filePath, long progress, Object userData) {
                // The byte count is passed as both progress and totalSize, because the Downloader
                // reports only one size on success.
                ThreadUtils.postUITask(() -> downloadListener.onSuccess(filePath, progress, progress));
            }

            @Override
            public void onFailure(int code, Throwable t) {
                ThreadUtils.postUITask(() -> downloadListener.onFailure(code, t));
            }

            @Override
            public LoadType getLoadType() {
                return loadType;
            }
        }, (file, size, listenerData, callback) -> ((LoadCallback) callback).onResult(listenerData));
    }

    @Override
    public void cancel(int type, long coreDownloadId) {
        Downloader.Holder.instance.cancel(coreDownloadId);
    }

    @Override
    public void onInstall(int type, String coreCode, @NonNull Progress progressHandle) {
        // The handle must be a CoreLoader.Callback; any other Progress type throws
        // ClassCastException here.
        CoreLoader.Callback callback = (CoreLoader.Callback) progressHandle;
        // Only the file's presence counts: progress goes straight to 100 and the install is
        // reported, with no check of size or content.
        if (coreFile(coreCode).isFile()) {
            callback.progress(100f);
            callback.onInstalled(coreCode);
        } else {
            callback.fail(new Throwable("engine core " + coreCode + " is not downloaded"));
        }
    }

    @Override
    public void checkPackage(int type, String requestVersion, ResultCallback callback) {
        // A missing file is answered through onResult with false and empty path and version, not
        // through onFailure.
        File core = coreFile(requestVersion);
        if (core.isFile()) {
            callback.onResult(true, core.getAbsolutePath(), requestVersion);
        } else {
            callback.onResult(false, "", "");
        }
    }
}
