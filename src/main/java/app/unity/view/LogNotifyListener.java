/*
 * Logs state-change results through SudLogger: successes at debug level with the returned text,
 * failures at error level with the message only.
 */
package app.unity.view;

import tech.renlefen.mgp.core.ISudListenerNotifyStateChange;
import tech.renlefen.mgp.logger.SudLogger;

public class LogNotifyListener implements ISudListenerNotifyStateChange {

    public LogNotifyListener(GameHost host) {
    }

    @Override
    public void onSuccess(String ret) {
        SudLogger.d(GameHost.TAG, ret);
    }

    @Override
    public void onFailure(int code, String msg) {
        SudLogger.e(GameHost.TAG, msg);
    }
}
