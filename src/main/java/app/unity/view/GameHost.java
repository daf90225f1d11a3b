/*
 * Shows one game by registering itself in the shared GameViewHost. The constructor makes itself
 * the current game through a weak reference and sets the view host as the custom-command listener.
 * It creates a ReflectivePlayer only when the view host has none yet, then attaches the player
 * with a ViewCreatedHandler carrying the game info and path. notifyStateChange registers a
 * listener under a new ctx_id in the view host's game state. It then sends a JSON message to the
 * SudMGSDK object's OnAppCustomCommand through UnityPlayer.UnitySendMessage.
 */
package app.unity.view;

import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

import app.unity.view.player.ReflectivePlayer;
import tech.renlefen.mgp.core.GameInfo;
import tech.renlefen.mgp.core.ISudFSTAPP;
import tech.renlefen.mgp.core.ISudListenerNotifyStateChange;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;

/**
 * One game shown in the app's process: puts the shared player in the container and loads the
 * game once the engine is ready.
 */
public class GameHost implements ISudFSTAPP {
    public static final String TAG = "SudMGP " + GameHost.class.getSimpleName();

    /**
     * One counter shared by all instances and guarded by the class lock; the first ctx_id is 1.
     */
    private static long lastCtxId = 0;

    public final long mgId;
    public final FrameLayout container;
    public final GameViewHost viewHost = GameViewHost.INSTANCE;
    public boolean attached = false;
    public int unityFrameworkType;
    public String gamePath;

    public GameHost(long mgId, FrameLayout container, GameInfo gameInfo, String gamePath) {
        this.mgId = mgId;
        this.container = container;
        // A later GameHost overwrites this reference, so the view host points at the most recent
        // game; the weak reference does not keep this game alive.
        viewHost.gameRef = new WeakReference<>(this);
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(viewHost);
        // The player is kept across games; newInstance tells attachPlayer whether it was just
        // created or is being reused.
        boolean newInstance = viewHost.unityPlayer == null;
        if (newInstance) {
            viewHost.unityPlayer = new ReflectivePlayer(container.getContext(), viewHost);
        }
        viewHost.attachPlayer(newInstance, new ViewCreatedHandler(this, gameInfo, gamePath));
    }

    /** Sends a state to the game; its answer reaches listener once. */
    public void notifyStateChange(String state, String dataJson, ISudListenerNotifyStateChange listener) {
        long ctxId;
        synchronized (GameHost.class) {
            ctxId = ++lastCtxId;
        }
        // The listener is registered before the message goes out, so an answer carrying this ctxId
        // finds it.
        viewHost.gameState.callbacks.put(ctxId, listener);
        String message = "";
        try {
            JSONObject json = new JSONObject();
            json.put("ctx_id", ctxId);
            json.put("state", state);
            json.put("data_json", dataJson);
            message = json.toString();
        } catch (JSONException ignored) {
        }
        UnityPlayer.UnitySendMessage("SudMGSDK", "OnAppCustomCommand", message);
    }
}
