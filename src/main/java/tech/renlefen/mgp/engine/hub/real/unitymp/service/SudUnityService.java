/*
 * Hosts the Unity player in its own process and drives it for remote clients through the
 * IUnityService binder. A createUnityPlayer call launches SudUnityMPPlayerActivity, which delivers
 * the player through mOnUnityViewCreatedListener; the player is stored in mUnityPlayer and every
 * registered IUnityListener receives onUnityCreated. Most binder calls are posted to mHandler, so
 * player lifecycle, surface and focus work runs in order on one thread. Event injection, message
 * sending and listener registration run directly on the calling binder thread. Custom command
 * callbacks from UnityGameCustomCommandHandler are fanned out to the same listeners, and destroyMG
 * tears down the player and kills the process.
 */
package tech.renlefen.mgp.engine.hub.real.unitymp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import com.unity3d.player.UnityPlayer;

import for_.do_.for_.try_.do_.try_.for_.case_.IUnityListener;
import for_.do_.for_.try_.do_.try_.for_.case_.IUnityService;
import for_.do_.for_.try_.do_.try_.for_.case_.MPUnityPlayer;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;
import tech.renlefen.mgp.logger.SudLogger;

public class SudUnityService extends Service implements UnityGameCustomCommandHandler.IUnityGameCustomCommandListener {

    private static final String FILE_TAG = "SudUnityService";
    private static final String _TAG = "SudMGP " + SudUnityService.class.getSimpleName();

    /**
     * Last path passed to createUnityPlayer; checkActivityState reuses it to launch the activity
     * again.
     */
    private String mCorePath;
    /**
     * Captured when the service is constructed; destroyMG kills this pid.
     */
    private int mMyPid = Process.myPid();
    /**
     * Written on the binder thread in onForegroundChange and read on the handler thread in
     * checkActivityState.
     */
    private boolean isForeground;
    /**
     * Set by destroyMG before its work is posted, so any check already queued returns without
     * launching the activity.
     */
    private boolean isCallDestroy;
    /**
     * A no-arg Handler binds to the constructing thread's looper, which for a Service is the main
     * thread; posted work runs there one task at a time.
     */
    private Handler mHandler = new Handler();

    /**
     * Null until the activity delivers a player. Every stub method that uses it checks for null
     * first, so calls made before creation are no-ops or return false.
     */
    public MPUnityPlayer mUnityPlayer;

    /**
     * RemoteCallbackList tracks callbacks by binder and drops those whose process has died, so the
     * count can shrink between calls.
     */
    private RemoteCallbackList<IUnityListener> mListenerList = new RemoteCallbackList<>();

    private static SudUnityService sSudUnityService;

    /**
     * Set in onCreate and cleared in onDestroy, so callers can receive null.
     */
    public static SudUnityService getInstance() {
        return sSudUnityService;
    }

    private SudUnityMPPlayerActivity.OnUnityMPPlayerActivityListener mOnUnityViewCreatedListener = new SudUnityMPPlayerActivity.OnUnityMPPlayerActivityListener() {
        @Override
        public void onUnityViewCreated(MPUnityPlayer unityPlayer) {
            SudLogger.d(_TAG, "onUnityViewCreated:" + unityPlayer);
            LogUtils.file(FILE_TAG, "onUnityViewCreated:" + unityPlayer);
            // The player is stored before notifying, so isUnityPlayerCreated already returns true
            // when a client handles onUnityCreated.
            mUnityPlayer = unityPlayer;
            try {
                notifyOnUnityCreated();
            } catch (Exception e) {
                e.printStackTrace();
                SudLogger.e(_TAG, "error onUnityViewCreated:" + LogUtils.getErrorInfo(e));
                LogUtils.file(FILE_TAG, "error onUnityViewCreated:" + LogUtils.getErrorInfo(e));
            }
        }

        @Override
        public void onActivityDestroy() {
            SudLogger.d(_TAG, "onActivityDestroy");
            LogUtils.file(FILE_TAG, "onActivityDestroy");
            // The 500 ms delay lets the activity teardown settle before checkActivityState reads
            // the flags.
            mHandler.postDelayed(SudUnityService.this::checkActivityState, 500);
        }
    };

    private void intentStartUnityPlayerActivity(String corePath) {
        SudLogger.d(_TAG, "intentStartUnityPlayerActivity");
        LogUtils.file(FILE_TAG, "intentStartUnityPlayerActivity");
        // With an existing player, no activity is started; delivery is replayed so clients
        // registered since creation also get onUnityCreated.
        if (mUnityPlayer != null) {
            mOnUnityViewCreatedListener.onUnityViewCreated(mUnityPlayer);
            return;
        }
        // The listener is set before the activity starts, so the activity's onCreate can deliver
        // to it.
        SudUnityMPPlayerActivity.setOnUnityMPPlayerActivityListener(mOnUnityViewCreatedListener);
        startUnityPlayerActivity(corePath);
    }

    private void startUnityPlayerActivity(String corePath) {
        SudLogger.d(_TAG, "startUnityPlayerActivity");
        LogUtils.file(FILE_TAG, "startUnityPlayerActivity");
        Intent intent = new Intent(this, SudUnityMPPlayerActivity.class);
        intent.putExtra(SudUnityMPPlayerActivity.LIBRARY_PATH, corePath);
        // NEW_TASK is required to start an activity from a Service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // 在前台、未销毁且 Activity 未运行时，重新拉起 Activity
    private void checkActivityState() {
        // Each guard returns early, so a launch happens only when a player exists, destroyMG has
        // not been called, the app is in the foreground and the activity is not marked created.
        if (mUnityPlayer == null) {
            SudLogger.d(_TAG, "checkActivityState mUnityPlayer is null");
            LogUtils.file(FILE_TAG, "checkActivityState mUnityPlayer is null");
            return;
        }
        if (isCallDestroy) {
            SudLogger.d(_TAG, "checkActivityState isCallDestroy");
            LogUtils.file(FILE_TAG, "checkActivityState isCallDestroy");
            return;
        }
        if (!isForeground) {
            SudLogger.d(_TAG, "checkActivityState but no foreground");
            LogUtils.file(FILE_TAG, "checkActivityState but no foreground");
            return;
        }
        if (SudUnityMPPlayerActivity.isCreated) {
            SudLogger.d(_TAG, "checkActivityState activity is running");
            LogUtils.file(FILE_TAG, "checkActivityState activity is running");
            return;
        }
        startUnityPlayerActivity(mCorePath);
    }

    private void notifyOnUnityCreated() throws RemoteException {
        // beginBroadcast/finishBroadcast must be paired, and broadcasts must not nest, so
        // finishBroadcast runs even when a listener throws.
        int cnt = mListenerList.beginBroadcast();
        try {
            for (int i = 0; i < cnt; i++) {
                IUnityListener listener = mListenerList.getBroadcastItem(i);
                // A RemoteException from one listener ends the loop, so later listeners miss
                // onUnityCreated; the caller catches and logs it.
                if (listener != null) {
                    listener.onUnityCreated();
                }
            }
        } finally {
            mListenerList.finishBroadcast();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.getConfig().globalTag = "SudMGP";
        SudLogger.d(_TAG, "onCreate pid:" + mMyPid);
        LogUtils.file(FILE_TAG, "onCreate");
        sSudUnityService = this;
        // Registers this service for custom command callbacks; onDestroy clears the registration.
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SudLogger.d(_TAG, "onDestroy");
        LogUtils.file(FILE_TAG, "onDestroy");
        sSudUnityService = null;
        UnityGameCustomCommandHandler.setIUnityGameCustomCommandListener(null);
        // Clears the activity listener so a later player delivery cannot reach the destroyed
        // service.
        SudUnityMPPlayerActivity.setOnUnityMPPlayerActivityListener(null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        SudLogger.d(_TAG, "onBind");
        LogUtils.file(FILE_TAG, "onBind");
        return mStub;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SudLogger.d(_TAG, "onStartCommand");
        LogUtils.file(FILE_TAG, "onStartCommand");
        // START_NOT_STICKY: the system does not recreate the service after killing it; it runs
        // while bound.
        return Service.START_NOT_STICKY;
    }

    /**
     * Binder methods run on binder threads, so those touching player lifecycle are posted to
     * mHandler and run in the order received.
     */
    private IUnityService.Stub mStub = new IUnityService.Stub() {

        @Override
        public boolean isUnityPlayerCreated() {
            return mUnityPlayer != null;
        }

        @Override
        public void createUnityPlayer(String corePath) {
            SudLogger.d(_TAG, "createUnityPlayer corePath:" + corePath);
            LogUtils.file(FILE_TAG, "createUnityPlayer corePath:" + corePath);
            // mCorePath is assigned on the handler thread, the same thread where
            // checkActivityState reads it.
            mHandler.post(() -> {
                mCorePath = corePath;
                intentStartUnityPlayerActivity(corePath);
            });
        }

        @Override
        public void setSurface(Surface surface) {
            // Posting keeps surface updates in order with resume, pause and the other posted
            // calls.
            mHandler.post(() -> updateDisplay(surface));
        }

        @Override
        public void onSurfaceChanged() {
            mHandler.post(this::notifySurfaceChanged);
        }

        private void updateDisplay(Surface surface) {
            SudLogger.d(_TAG, "setSurface:" + surface);
            LogUtils.file(FILE_TAG, "setSurface" + surface);
            if (mUnityPlayer != null) {
                mUnityPlayer.updateDisplayByReflection(0, surface);
            }
        }

        private void notifySurfaceChanged() {
            SudLogger.d(_TAG, "onSurfaceChanged");
            LogUtils.file(FILE_TAG, "onSurfaceChanged");
            if (mUnityPlayer != null) {
                mUnityPlayer.sendSurfaceChangedByReflection();
            }
        }

        @Override
        public void resume() {
            mHandler.post(() -> {
                SudLogger.d(_TAG, "resume");
                LogUtils.file(FILE_TAG, "resume");
                if (mUnityPlayer != null) {
                    mUnityPlayer.resume();
                }
            });
        }

        @Override
        public void pause() {
            mHandler.post(() -> {
                SudLogger.d(_TAG, "pause");
                LogUtils.file(FILE_TAG, "pause");
                if (mUnityPlayer != null) {
                    mUnityPlayer.pause();
                }
            });
        }

        @Override
        public void windowFocusChanged(boolean focus) {
            mHandler.post(() -> {
                SudLogger.d(_TAG, "windowFocusChanged:" + focus);
                LogUtils.file(FILE_TAG, "windowFocusChanged:" + focus);
                if (mUnityPlayer != null) {
                    mUnityPlayer.windowFocusChanged(focus);
                }
            });
        }

        @Override
        public void registerListener(IUnityListener listener) {
            // Unregistering first means that registering the same listener twice still leaves a
            // single entry.
            unregisterListener(listener);
            mListenerList.register(listener);
            // The count is read for logging only, without a broadcast that could nest in one
            // running on another thread.
            int itemCount = mListenerList.getRegisteredCallbackCount();
            SudLogger.d(_TAG, "registerListener listener size = " + itemCount);
            LogUtils.file(FILE_TAG, "registerListener listener size = " + itemCount);
        }

        @Override
        public void unregisterListener(IUnityListener listener) {
            mListenerList.unregister(listener);
            int listenerSize = mListenerList.getRegisteredCallbackCount();
            SudLogger.d(_TAG, "unregisterListener listener size = " + listenerSize);
            LogUtils.file(FILE_TAG, "unregisterListener listener size = " + listenerSize);
        }

        @Override
        public void unitySendMessage(String gameObjectName, String methodName, String message) {
            LogUtils.file(FILE_TAG, "unitySendMessage data:" + message);
            UnityPlayer.UnitySendMessage(gameObjectName, methodName, message);
        }

        @Override
        public boolean injectMotionEvent(MotionEvent event) {
            // Runs on the calling binder thread and returns false while no player exists.
            if (mUnityPlayer != null) {
                return mUnityPlayer.injectEvent(event);
            }
            return false;
        }

        @Override
        public boolean injectKeyEvent(KeyEvent event) {
            if (mUnityPlayer != null) {
                return mUnityPlayer.injectEvent(event);
            }
            return false;
        }

        @Override
        public void onForegroundChange(boolean isForeground) {
            // The flag is written before posting, so a check already queued also sees the new
            // value.
            SudUnityService.this.isForeground = isForeground;
            mHandler.post(() -> {
                SudLogger.d(_TAG, "onForegroundChange:" + isForeground);
                LogUtils.file(FILE_TAG, "onForegroundChange:" + isForeground);
                checkActivityState();
            });
        }

        @Override
        public void destroyMG() {
            // Set immediately so checkActivityState calls still queued return early.
            isCallDestroy = true;
            mHandler.post(() -> {
                try {
                    SudLogger.d(_TAG, "destroyMG");
                    LogUtils.file(FILE_TAG, "destroyMG");
                    // Teardown order: stop the service, then pause, drop focus and force-destroy
                    // the player. The finally block kills the process even if a step throws.
                    stopSelf();
                    MPUnityPlayer destroyUnityPlayer = mUnityPlayer;
                    if (destroyUnityPlayer != null) {
                        destroyUnityPlayer.pause();
                        destroyUnityPlayer.windowFocusChanged(false);
                        destroyUnityPlayer.forceDestroy();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SudLogger.e(_TAG, "error destroyMG:" + LogUtils.getErrorInfo(e));
                    LogUtils.file(FILE_TAG, "error destroyMG:" + LogUtils.getErrorInfo(e));
                } finally {
                    Process.killProcess(mMyPid);
                }
            });
        }
    };

    @Override
    public void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) {
        String log = "onGameCustomCommand ctxId:" + ctxId
                + " cmd:" + cmd
                + " param:" + param
                + " state:" + state
                + " dataJson:" + dataJson;
        SudLogger.d(_TAG, log);
        LogUtils.file(FILE_TAG, log);
        try {
            // The same pairing rule applies: finishBroadcast runs even if a listener throws. The
            // catch only logs it.
            int cnt = mListenerList.beginBroadcast();
            try {
                for (int i = 0; i < cnt; i++) {
                    IUnityListener listener = mListenerList.getBroadcastItem(i);
                    if (listener != null) {
                        listener.onGameCustomCommand(ctxId, cmd, param, state, dataJson);
                    }
                }
            } finally {
                mListenerList.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SudLogger.e(_TAG, "通知异常 onGameCustomCommand:" + LogUtils.getErrorInfo(e));
            LogUtils.file(FILE_TAG, "通知异常 onGameCustomCommand:" + LogUtils.getErrorInfo(e));
        }
    }

    @Override
    public void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
        String log = "onAppCustomCommandEventCallback ctxId:" + ctxId
                + " state:" + state
                + " dataJson:" + dataJson;
        SudLogger.d(_TAG, log);
        LogUtils.file(FILE_TAG, log);
        try {
            int cnt = mListenerList.beginBroadcast();
            try {
                for (int i = 0; i < cnt; i++) {
                    IUnityListener listener = mListenerList.getBroadcastItem(i);
                    if (listener != null) {
                        listener.onAppCustomCommandEventCallback(ctxId, state, dataJson);
                    }
                }
            } finally {
                mListenerList.finishBroadcast();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SudLogger.e(_TAG, "通知异常 onAppCustomCommandEventCallback:" + LogUtils.getErrorInfo(e));
            LogUtils.file(FILE_TAG, "通知异常 onAppCustomCommandEventCallback:" + LogUtils.getErrorInfo(e));
        }
    }
}
