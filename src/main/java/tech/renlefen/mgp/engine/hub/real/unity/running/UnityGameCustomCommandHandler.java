package tech.renlefen.mgp.engine.hub.real.unity.running;

/**
 * The engine's custom commands reach the one listener set here through the static calls.
 */
public class UnityGameCustomCommandHandler {
    public interface IUnityGameCustomCommandListener {
        /** The game sends a command, to be answered under ctxId. */
        void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson);

        /** The game answers the app's command sent under ctxId. */
        void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson);
    }

    /**
     * Volatile, so a listener set on one thread is seen by engine calls on another. While it is
     * null, commands are dropped.
     */
    private static volatile IUnityGameCustomCommandListener listener;

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public static void setIUnityGameCustomCommandListener(IUnityGameCustomCommandListener commandListener) {
        listener = commandListener;
    }

    public static void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) {
        // Read once into a local, so a set to null between the check and the call cannot throw a
        // NullPointerException.
        IUnityGameCustomCommandListener current = listener;
        if (current != null) {
            current.onGameCustomCommand(ctxId, cmd, param, state, dataJson);
        }
    }

    public static void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
        IUnityGameCustomCommandListener current = listener;
        if (current != null) {
            current.onAppCustomCommandEventCallback(ctxId, state, dataJson);
        }
    }
}
