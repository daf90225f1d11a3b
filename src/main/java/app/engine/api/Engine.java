/*
 * Contract for an engine that downloads a package described by a LoadRequest and reports progress
 * through DownloadListener, reacts to a download start given an InfoHolder, checks for an existing
 * package through ResultCallback, and cancels a download by its id.
 */
package app.engine.api;

import androidx.annotation.NonNull;

import app.sdk.engine.download.model.LoadRequest;

import tech.renlefen.mgp.core.PkgDownloadStatus;

public interface Engine {
    long start(@NonNull LoadRequest request, @NonNull DownloadListener downloadListener);

    interface DownloadListener {
        void onStart();

        void onTotalSize(long totalSize);

        void onProgress(long progress, long totalSize);

        void onStatus(long currentBytes, long totalBytes, PkgDownloadStatus status);

        void onSuccess(String path);

        void onFailure(int code, Throwable t);
    }

    interface InfoHolder {}

    void onDownloadStart(int type, String url, @NonNull InfoHolder extend);

    void checkPackage(int type, long packageId, String version, ResultCallback callback);

    interface ResultCallback {
        void onResult(boolean isDownloaded, String path, boolean isStartLoad);
    }

    void cancel(int type, long downloadId);
}
