package for_.do_.for_.try_.do_.try_.for_.case_;

import android.content.Context;
import android.view.Surface;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;

import app.unity.view.player.ReflectivePlayer;
import tech.renlefen.mgp.logger.SudLogger;

/**
 * The player of the game view service: it draws on a surface that a client hands in.
 */
public class MPUnityPlayer extends ReflectivePlayer {

    public MPUnityPlayer(Context context, IUnityPlayerLifecycleEvents listener) {
        super(context, listener);
    }

    // UnityPlayer keeps its display and surface methods private, so they are called by reflection
    public void updateDisplayByReflection(int display, Surface surface) {
        invokePrivate("updateDisplay", new Class<?>[]{int.class, Surface.class}, display, surface);
    }

    /**
     * An empty type array: the method takes no parameters.
     */
    public void sendSurfaceChangedByReflection() {
        invokePrivate("sendSurfaceChangedEvent", new Class<?>[0]);
    }

    /** Ends the player for good, where kill leaves it running. */
    public void forceDestroy() {
        destroy();
    }

    private void invokePrivate(String name, Class<?>[] types, Object... args) {
        try {
            // Looked up on UnityPlayer, where these methods are declared, not on this subclass.
            Method method = UnityPlayer.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            method.invoke(this, args);
        } catch (ReflectiveOperationException e) {
            // A missing or failing method is logged, not thrown, so the caller carries on.
            SudLogger.e(TAG, name + " failed: " + e);
        }
    }
}
