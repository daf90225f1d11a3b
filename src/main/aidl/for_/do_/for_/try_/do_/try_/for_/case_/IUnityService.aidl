package for_.do_.for_.try_.do_.try_.for_.case_;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import for_.do_.for_.try_.do_.try_.for_.case_.IUnityListener;

interface IUnityService {
    boolean isUnityPlayerCreated();

    void createUnityPlayer(String corePath);

    void setSurface(in Surface surface);

    void onSurfaceChanged();

    void resume();

    void pause();

    void windowFocusChanged(boolean focus);

    void registerListener(IUnityListener listener);

    void unregisterListener(IUnityListener listener);

    void unitySendMessage(String gameObjectName, String methodName, String message);

    boolean injectMotionEvent(in MotionEvent event);

    boolean injectKeyEvent(in KeyEvent event);

    void onForegroundChange(boolean isForeground);

    void destroyMG();
}
