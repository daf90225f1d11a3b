/*
 * Receives the user data whose arrival completes a download's success.
 */
package app.sdk.engine.download;

import app.sdk.engine.download.callback.PkgCallback;

public interface LoadCallback extends PkgCallback.Listener {
    void onResult(Object result);
}
