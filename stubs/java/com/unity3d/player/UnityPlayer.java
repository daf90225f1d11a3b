// Stand-in for the Unity engine's player view, written from this project's callers. It is not
// Unity: it renders nothing and runs no game. It keeps the state the project drives (running,
// focus, display surface, destroyed) and logs what it is sent, so that the code around it runs.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.InputEvent;
import android.view.Surface;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    private Context mContext;
    private Activity mActivity;
    private final IUnityPlayerLifecycleEvents mLifecycleEvents;
    private Surface mSurface;
    private int mSurfaceChanges;
    private boolean mRunning;
    private boolean mFocused;
    private boolean mDestroyed;

    public UnityPlayer(Context context, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(context);
        mContext = context;
        mLifecycleEvents = lifecycleEvents;
        if (context instanceof Activity) {
            mActivity = (Activity) context;
            currentActivity = mActivity;
        }
    }

    /** Sends a message to a game object's method; the stand-in logs it under the tag "Unity". */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }

    /** An event is taken only while the player runs. */
    public boolean injectEvent(InputEvent event) {
        return mRunning && !mDestroyed;
    }

    public void resume() {
        mRunning = !mDestroyed;
    }

    public void pause() {
        mRunning = false;
    }

    public void windowFocusChanged(boolean hasFocus) {
        mFocused = hasFocus && !mDestroyed;
    }

    /** Ends the player for good. */
    public void destroy() {
        mRunning = false;
        mFocused = false;
        mDestroyed = true;
        mSurface = null;
        if (mLifecycleEvents != null) {
            mLifecycleEvents.onUnityPlayerQuitted();
        }
    }

    /** Ends the player. */
    public void kill() {
        // Unity's kill ends the process. This stub only destroys the player.
        destroy();
    }

    public boolean isRunning() {
        return mRunning;
    }

    public boolean isFocused() {
        return mFocused;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public Context getPlayerContext() {
        return mContext;
    }

    public Activity getPlayerActivity() {
        return mActivity;
    }

    public Surface getDisplaySurface() {
        return mSurface;
    }

    public int getSurfaceChanges() {
        return mSurfaceChanges;
    }

    private void updateDisplay(int display, Surface surface) {
        if (display == 0 && !mDestroyed) {
            mSurface = surface;
        }
    }

    private void sendSurfaceChangedEvent() {
        if (!mDestroyed) {
            mSurfaceChanges++;
        }
    }
}
