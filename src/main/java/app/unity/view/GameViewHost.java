/*
 * Hosts a Unity player view and the session state used to exchange custom commands with the Unity
 * side. init stores the engine id and bridge, onSudMGSDKGameObjectReady marks the game object
 * ready and fires any waiting listener, and sendCustomCommandResult answers commands recorded by
 * onGameCustomCommand by sending a JSON message to the SudMGSDK object. attachPlayer removes the
 * player from its old parent before handing it to a ViewCreatedListener, and focus and resume
 * calls are forwarded to the player whenever one is set.
 */
package app.unity.view;

import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import app.bridge.NativeBridge;
import app.unity.view.player.GameReadyListener;
import app.unity.view.player.ReflectivePlayer;
import app.unity.view.session.GameSession;
import tech.renlefen.mgp.base.ThreadUtils;
import tech.renlefen.mgp.core.ISudFSTAPP;
import tech.renlefen.mgp.core.ISudListenerNotifyStateChange;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;
import tech.renlefen.mgp.logger.SudLogger;

public class GameViewHost implements IUnityPlayerLifecycleEvents, ViewTreeObserver.OnWindowFocusChangeListener,
        UnityGameCustomCommandHandler.IUnityGameCustomCommandListener {

    public static final String TAG = "SudMGP " + GameViewHost.class.getSimpleName();

    /**
     * Shared instance read by the static helpers below.
     */
    public static final GameViewHost INSTANCE = new GameViewHost();

    /**
     * Held weakly, so once the referenced game is collected isGameReady reports false.
     */
    public WeakReference<ISudFSTAPP> gameRef = null;

    public ReflectivePlayer unityPlayer = null;

    public final GameSession gameState = new GameSession();


    public static boolean isGameReady() {
        final GameViewHost instance = INSTANCE;
        return null != instance && null != instance.gameRef && null != instance.gameRef.get();
    }

    public static void sendCustomCommandResult(long ctxId,
                                               boolean isSuccess,
                                               String state,
                                               String dataJson) {
        final GameViewHost instance = INSTANCE;
        if (null != instance) {
            final GameSession session = instance.gameState;
            // A wrong-thread call is only logged; the method still goes on.
            if (!ThreadUtils.checkUIThread()) {
                Log.e(GameSession.TAG, "sendAppCustomCommandEvent, please call in UI/Main Thread");
            }
            if (!session.gameObjectReady) {
                SudLogger.w(GameSession.TAG, "SudMGSDK GameObject not ready");
            } else if (!session.isInitialized()) {
                SudLogger.w(GameSession.TAG, "please call init");
            } else {
                // Only answer commands that are still waiting for a callback
                final Boolean pending = session.results.get(ctxId);
                // The entry is removed whatever its value, so a second call for the same ctxId
                // finds nothing and sends nothing.
                session.results.remove(ctxId);
                if (null != pending && pending) {
                    // If building the JSON fails, the message stays empty and that empty string is
                    // still sent.
                    String message = "";
                    try {
                        JSONObject json = new JSONObject();
                        json.put("ctx_id", ctxId);
                        json.put("is_success", isSuccess);
                        json.put("state", state);
                        json.put("data_json", dataJson);
                        message = json.toString();
                    } catch (Exception ignored) {
                    }
                    // Targets the Unity GameObject named SudMGSDK and its
                    // OnGameCustomCommandCallback method.
                    UnityPlayer.UnitySendMessage("SudMGSDK", "OnGameCustomCommandCallback", message);
                }
            }
        }
    }

    /**
     * isInitialized passes only after this stores a nonzero id and a non-null bridge.
     */
    public final void init(long engineId, NativeBridge bridge) {
        gameState.engineId = engineId;
        gameState.bridge = bridge;
    }

    /**
     * The engine reports that its SudMGSDK game object is ready; a listener waiting for that runs
     * once.
     */
    public final void onSudMGSDKGameObjectReady() {
        gameState.gameObjectReady = true;
        GameReadyListener listener = gameState.readyListener;
        // Cleared before the call, so a later ready event does not run the same listener again.
        gameState.readyListener = null;
        if (null != listener) {
            listener.onGameObjectReady();
        }
    }

    @Override
    public void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) {
        // Marks the command as pending; sendCustomCommandResult later consumes this entry.
        gameState.results.put(ctxId, true);
    }

    @Override
    public void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
        // remove both fetches and drops the listener, so it fires at most once per ctxId.
        ISudListenerNotifyStateChange listener = gameState.callbacks.remove(ctxId);
        if (null != listener) {
            listener.onSuccess(dataJson);
        }
    }

    @Override
    public void onUnityPlayerUnloaded() {
        SudLogger.w(TAG, "onUnityPlayerUnloaded");
    }

    @Override
    public void onUnityPlayerQuitted() {
        SudLogger.w(TAG, "onUnityPlayerQuitted");
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Does nothing until a player is set.
        if (null != unityPlayer) {
            unityPlayer.windowFocusChanged(hasWindowFocus);
        }
    }

    public final void resumePlayer() {
        if (null != unityPlayer) {
            unityPlayer.resume();
        }
    }

    /**
     * Same forwarding as onWindowFocusChanged, for callers outside the view tree listener.
     */
    public final void setWindowFocus(boolean hasWindowFocus) {
        if (null != unityPlayer) {
            unityPlayer.windowFocusChanged(hasWindowFocus);
        }
    }



    public final void attachPlayer(boolean newInstance,
                                   ViewCreatedListener listener) {
        // Nothing happens without both a listener and a player.
        if (null != listener && null != unityPlayer) {
            // The player is taken out of any current parent first, since an Android view can have
            // only one parent and adding it elsewhere would throw.
            detachView();
            listener.onViewCreated(unityPlayer,  newInstance);
        }
    }

    public final void detachView() {
        if (null != unityPlayer && null != unityPlayer.getParent()) {
            final ViewGroup parent = (ViewGroup) unityPlayer.getParent();
            parent.removeView(unityPlayer);
        }
    }

    /**
     * Receives the player after it is detached, with the caller's newInstance flag passed through.
     */
    public interface ViewCreatedListener {
        void onViewCreated(ReflectivePlayer unityPlayer, boolean newInstance);
    }
}
