/*
 * Callback run once the engine's game object reports ready.
 */
package app.unity.view.player;

public interface GameReadyListener {
    void onGameObjectReady();
}
