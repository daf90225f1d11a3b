/*
 * Session state shared by GameViewHost and ViewCreatedHandler: engine id and bridge, pending
 * command maps keyed by ctxId, and the game-object ready flag with its waiting listener.
 */
package app.unity.view.session;

import java.util.HashMap;

import app.bridge.NativeBridge;
import app.unity.view.player.GameReadyListener;
import sdk.config.PlayerConfig;
import tech.renlefen.mgp.core.ISudListenerNotifyStateChange;

public class GameSession  {

    public static final String TAG = "SudMGP " + GameSession.class.getSimpleName();

    public long engineId = 0L;
    public NativeBridge bridge = null;

    public PlayerConfig playerConfig = new PlayerConfig();
    public final HashMap<Long, ISudListenerNotifyStateChange> callbacks = new HashMap<>();
    public final HashMap<Long, Boolean> results = new HashMap<>();

    public boolean gameObjectReady = false;
    public GameReadyListener readyListener = null;





    public final boolean isInitialized() {
        // A zero engineId counts as unset.
        return 0 != engineId && null != bridge;
    }
}
