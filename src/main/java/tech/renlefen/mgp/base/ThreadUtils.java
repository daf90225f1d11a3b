package tech.renlefen.mgp.base;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {
    /**
     * Bound to the main looper once, so a post from any thread runs on the main thread.
     */
    private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    /** Runs the task later on the main thread. */
    public static void postUITask(Runnable task) {
        UI_HANDLER.post(task);
    }

    /** True on the main thread. */
    public static boolean checkUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
