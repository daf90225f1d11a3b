package app.sdk.engine.download.callback;

import java.io.File;

/**
 * Handles a downloaded file before the download is reported done.
 */
public interface PkgCallback {
    /** The Listener is a LoadCallback: its onResult(userData) ends the download. */
    interface Listener {}

    /**
     * Must call the callback's onResult, or listener.onSuccess is never called.
     */
    void onFile(File file, long size, Object listenerData, Listener callback);
}
