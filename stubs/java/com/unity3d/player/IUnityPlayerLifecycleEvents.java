// Stand-in for the Unity engine's player lifecycle callback, written from this project's callers.
// It is not Unity: the real engine is not rebuilt here.
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
    void onUnityPlayerUnloaded();

    void onUnityPlayerQuitted();
}
