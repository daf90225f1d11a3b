/*
 * Builds the shared Unity player in a short-lived activity, which finishes as soon as the player
 * is ready. onCreate loads the native libraries from the directory passed in the LIBRARY_PATH
 * extra. It points the app's nativeLibraryDir at that directory while the player is constructed,
 * then detaches the player from this activity and hands it to the registered listener. The player
 * and the listener are static, so they outlive each activity instance: later launches reuse the
 * existing player, and a listener set after creation is served at once by the setter.
 */
package tech.renlefen.mgp.engine.hub.real.unitymp.service;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.SurfaceView;

import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;

import for_.do_.for_.try_.do_.try_.for_.case_.MPUnityPlayer;
import for_.do_.for_.try_.do_.try_.if_.goto_.DynamicLibraryLoader;

import java.io.File;

import tech.renlefen.logger.LogUtils;
import tech.renlefen.mgp.logger.SudLogger;

/**
 * 用于创建 UnityPlayer 的 Activity：动态加载 so 后创建 UnityPlayer，
 * 通知监听者后立即关闭自身
 */
public class SudUnityMPPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {

    private static final String FILE_TAG = "SudUnityMPPlayerActivity";
    /**
     * _TAG is used for SudLogger and FILE_TAG for LogUtils.file, and each step here logs to both.
     */
    private static final String _TAG = "SudMGP " + SudUnityMPPlayerActivity.class.getSimpleName();
    /**
     * Intent extra key for the native library directory, which is used both for class loading and
     * as the temporary nativeLibraryDir.
     */
    public static final String LIBRARY_PATH = "SudUnityPlayer-LIBRARYPATH";
    /**
     * Set true in onCreate; SudUnityService.checkActivityState reads it to decide whether to
     * launch this activity again.
     */
    public static boolean isCreated = false;
    /**
     * Static so the player survives finish(); once it is non-null, onCreate skips creation and
     * reuses it.
     */
    private static MPUnityPlayer unityPlayer = null;
    /**
     * Single slot: each set replaces the previous listener, and null clears it.
     */
    private static OnUnityMPPlayerActivityListener onUnityViewCreatedListener;

    /**
     * Requires the LIBRARY_PATH extra. A missing extra makes new File(null) throw
     * NullPointerException, which onCreate catches, so unityPlayer stays null.
     */
    private void createUnityPlayer() {
        String libraryPath = getIntent().getStringExtra(LIBRARY_PATH);
        LogUtils.file(FILE_TAG, "init dynamic so");
        SudLogger.d(_TAG, "init dynamic so");
        DynamicLibraryLoader.load(getClassLoader(), new File(libraryPath));
        ApplicationInfo applicationInfo = getApplicationInfo();
        // The original value is saved so that only the player constructor sees the dynamic
        // directory.
        String nativeLibraryDir = applicationInfo.nativeLibraryDir;
        // 修改 applicationInfo#nativeLibraryDir，用于程序加载 so 的路径
        applicationInfo.nativeLibraryDir = libraryPath;
        // The finally block restores the directory even if the constructor throws, so the shared
        // ApplicationInfo is not left pointing at the dynamic path.
        try {
            unityPlayer = new MPUnityPlayer(this
                    , this);
        } finally {
            // 恢复 applicationInfo#nativeLibraryDir
            applicationInfo.nativeLibraryDir = nativeLibraryDir;
        }
        // 将 Unity 的 SurfaceView 设为不透明，且不置于窗口顶层
        int sid = getResources().getIdentifier("unitySurfaceView", "id", getPackageName());
        SurfaceView surfaceView;
        // If the player has no view with this id, the styling is skipped.
        if ((surfaceView = unityPlayer.findViewById(sid)) != null) {
            surfaceView.getHolder().setFormat(PixelFormat.OPAQUE);
            surfaceView.setZOrderOnTop(false);
        }
    }

    /**
     * Covers both call orders: if the player already exists, a non-null listener is notified
     * immediately; otherwise onCreate notifies it later.
     */
    public static void setOnUnityMPPlayerActivityListener(OnUnityMPPlayerActivityListener listener) {
        SudLogger.d(_TAG, "setOnUnityMPPlayerActivityListener");
        LogUtils.file(FILE_TAG, "setOnUnityMPPlayerActivityListener");
        onUnityViewCreatedListener = listener;
        if (unityPlayer != null && listener != null) {
            listener.onUnityViewCreated(unityPlayer);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isCreated = true;
        SudLogger.d(_TAG, "onCreate");
        LogUtils.file(FILE_TAG, "onCreate");
        // Throwable is caught so library-loading errors, not only exceptions, are logged and
        // onCreate still reaches finish().
        if (unityPlayer == null) {
            // 尚未创建 UnityPlayer 时创建
            try {
                createUnityPlayer();
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtils.file(FILE_TAG, "发生了错误：" + LogUtils.getErrorInfo(e));
                SudLogger.e(_TAG, "发生了错误：" + e.getMessage());
            }
        }
        if (unityPlayer != null) {
            // 让 UnityPlayer 的 Context 指向 ApplicationContext，避免持有即将关闭的本 Activity
            unityPlayer.setContextByReflect(getApplicationContext());
            // 同时清空 UnityPlayer 对 Activity 的引用
            unityPlayer.setActivityByReflect(null);
            UnityPlayer.currentActivity = null;
        }
        // Notification happens after detaching, so the listener never receives a player that still
        // references this activity.
        if (unityPlayer != null && onUnityViewCreatedListener != null) {
            onUnityViewCreatedListener.onUnityViewCreated(unityPlayer);
        }
        // The activity finishes in every case, including failed creation; the listener then gets
        // no player, but onDestroy still reports the teardown.
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        SudLogger.d(_TAG, "onStart");
        LogUtils.file(FILE_TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        SudLogger.d(_TAG, "onResume");
        LogUtils.file(FILE_TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        SudLogger.d(_TAG, "onPause");
        LogUtils.file(FILE_TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        SudLogger.d(_TAG, "onStop");
        LogUtils.file(FILE_TAG, "onStop");
    }

    @Override
    public void onUnityPlayerUnloaded() {
        SudLogger.w(_TAG, "onUnityPlayerUnloaded");
        LogUtils.file(FILE_TAG, "onUnityPlayerUnloaded");
    }

    @Override
    public void onUnityPlayerQuitted() {
        SudLogger.w(_TAG, "onUnityPlayerQuitted");
        LogUtils.file(FILE_TAG, "onUnityPlayerQuitted");
    }

    @Override
    public void finish() {
        SudLogger.d(_TAG, "finish");
        LogUtils.file(FILE_TAG, "finish");
        super.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SudLogger.d(_TAG, "onDestroy");
        LogUtils.file(FILE_TAG, "onDestroy");
        // The service reacts by scheduling its delayed check of whether the activity must be
        // launched again.
        if (onUnityViewCreatedListener != null) {
            onUnityViewCreatedListener.onActivityDestroy();
        }
    }

    public interface OnUnityMPPlayerActivityListener {

        void onUnityViewCreated(MPUnityPlayer unityPlayer);

        void onActivityDestroy();
    }
}
