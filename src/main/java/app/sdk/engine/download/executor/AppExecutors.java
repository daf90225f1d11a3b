/*
 * A single shared thread, so disk tasks run one at a time in order.
 */
package app.sdk.engine.download.executor;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    public static final Executor diskIo = Executors.newSingleThreadExecutor();
}
