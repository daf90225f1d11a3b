/*
 * Declares how engine cores are fetched and checked for each engine type. start begins a download
 * and returns an id for cancel. onInstall reports an install through a Progress handle.
 * checkPackage says whether the file for a requested version is present.
 */
package app.sdk.engine.game.loading.resource.core;

import app.sdk.engine.download.model.LoadType;

/**
 * Downloads, installs and checks engine cores. Engine types travel as plain ints.
 */
public interface LoaderAccess {
    /**
     * Returns the download id that cancel expects.
     */
    long start(int type, LoadType loadType, String target, String version, String requestVersion, String coreUrl, String packageName, DownloadListener downloadListener);

    void cancel(int type, long coreDownloadId);

    void onInstall(int type, String coreCode, Progress progressHandle);

    void checkPackage(int type, String requestVersion, ResultCallback callback);

    interface DownloadListener {
        void onStart();

        void onProgress(long progress, long totalSize);

        void onSuccess(String path, long progress, long totalSize);

        void onFailure(int code, Throwable t);
    }

    /** Engines cast it to CoreLoader.Callback. */
    interface Progress {}

    interface ResultCallback {
        void onResult(boolean isInstalled, String path, String version);

        void onFailure(Throwable t);
    }
}
