/*
 * Puts an attached Unity player into the host's container, gives it focus and resumes it, then,
 * once the game object is ready, sends a notify asking the game to load, with mgId,
 * unityFrameworkType and gamePath as JSON.
 */
package app.unity.view;

import android.widget.FrameLayout;

import org.json.JSONObject;

import app.unity.view.player.GameReadyListener;
import app.unity.view.player.ReflectivePlayer;
import app.unity.view.session.GameSession;
import tech.renlefen.mgp.core.GameInfo;
import tech.renlefen.mgp.logger.SudLogger;

/**
 * 当引擎视图准备好后的操作
 */
public class ViewCreatedHandler implements GameViewHost.ViewCreatedListener {
    public final GameHost host;
    public final GameInfo gameInfo;
    public final String gamePath;

    public ViewCreatedHandler(GameHost host, GameInfo gameInfo, String gamePath) {
        this.host = host;
        this.gameInfo = gameInfo;
        this.gamePath = gamePath;
    }

    @Override
    public void onViewCreated(ReflectivePlayer unityPlayer, boolean newInstance) {
        SudLogger.d(GameHost.TAG, "onUnityViewCreated");
        // Skipped entirely when the host is already attached.
        if (!host.attached) {
            // Index 0 puts the player beneath the container's other children, filling it in both
            // directions.
            host.container.addView(unityPlayer, 0,
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));

            // Window focus changes on the container reach the player through
            // GameViewHost.onWindowFocusChanged.
            host.container.getViewTreeObserver().addOnWindowFocusChangeListener(host.viewHost);

            unityPlayer.requestFocus();
            host.viewHost.resumePlayer();
            host.viewHost.setWindowFocus(true);

            GameViewHost viewHost = host.viewHost;
            // host.attached is checked again when this runs, since readiness may arrive after
            // attachment.
            GameReadyListener readyListener = () -> {
                SudLogger.d(GameHost.TAG, "onSudMGSDKGameObjectReady");
                if (!host.attached) {
                    SudLogger.d(GameHost.TAG, "notifyLoadGame");
                    // The host fields are set first because the JSON below reads them back.
                    host.unityFrameworkType = gameInfo.unityFrameworkType;
                    host.gamePath = gamePath;
                    String params;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("mgId", host.mgId);
                        json.put("unityFrameworkType", host.unityFrameworkType);
                        json.put("gamePath", host.gamePath);
                        params = json.toString();
                    } catch (Exception e) {
                        // On a JSON error the notify is still sent, with empty params.
                        params = "";
                        SudLogger.e(GameHost.TAG, e.toString());
                    }
                    host.notifyStateChange("a2ms-notify-load-game", params, new LogNotifyListener(host));
                }
            };
            // Run now if the game object is ready, otherwise keep it until it is
            GameSession session = viewHost.gameState;
            if (session.gameObjectReady) {
                readyListener.onGameObjectReady();
                // Also clears any listener stored by an earlier call, so it is not run later.
                session.readyListener = null;
            } else {
                session.readyListener = readyListener;
            }
        }
    }
}
