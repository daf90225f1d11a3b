/*
 * Extends UnityPlayer with a transparent background, routes key, touch and generic motion events
 * straight into the engine through injectEvent, and turns kill into a log-only call. Two helpers
 * replace the player's stored context and activity by writing UnityPlayer's private fields through
 * reflection.
 */
package app.unity.view.player;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import tech.renlefen.mgp.logger.SudLogger;

public class ReflectivePlayer extends UnityPlayer {

    public static final String TAG = "SudMGP " + ReflectivePlayer.class.getSimpleName();

    public ReflectivePlayer(Context context, IUnityPlayerLifecycleEvents listener) {
        super(context, listener);
        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void kill() {
        // Only logs; super.kill is not called, so the player is not torn down here.
        SudLogger.d(TAG, "SudUnityPlayer kill");
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent keyEvent) {
        // injectEvent's result is returned as whether the event was handled.
        return injectEvent(keyEvent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        return injectEvent(keyEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return injectEvent(motionEvent);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent motionEvent) {
        return injectEvent(motionEvent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    // UnityPlayer keeps these fields private, so they are written by reflection
    public void setContextByReflect(Context newCtx) {
        try {
            Field field = UnityPlayer.class.getDeclaredField("mContext");
            field.setAccessible(true);
            field.set(this, newCtx);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public void setActivityByReflect(Activity activity) {
        try {
            // Same pattern as setContextByReflect, applied to the mActivity field.
            Field field = UnityPlayer.class.getDeclaredField("mActivity");
            field.setAccessible(true);
            field.set(this, activity);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
