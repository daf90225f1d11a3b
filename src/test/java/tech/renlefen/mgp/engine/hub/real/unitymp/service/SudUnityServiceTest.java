/*
 * Robolectric tests for SudUnityService, driven through its IUnityService binder. When a player is
 * requested, the service asks Android to start SudUnityMPPlayerActivity with a library path. The
 * test builds that activity from the recorded intent, and the activity hands an MPUnityPlayer to
 * the service and finishes. Later binder calls drive the player through work posted to the main
 * looper, so tests idle the looper before checking its state. Engine commands raised on
 * UnityGameCustomCommandHandler fan out to registered IUnityListener stubs. Static fields on the
 * activity outlive a single test, so setUp clears them and the killed-process record first.
 */
package tech.renlefen.mgp.engine.hub.real.unitymp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;

import dalvik.system.PathClassLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import for_.do_.for_.try_.do_.try_.for_.case_.IUnityListener;
import for_.do_.for_.try_.do_.try_.for_.case_.IUnityService;
import for_.do_.for_.try_.do_.try_.for_.case_.MPUnityPlayer;
import for_.do_.for_.try_.do_.try_.if_.goto_.DynamicLibraryLoader;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;

@RunWith(RobolectricTestRunner.class)
public class SudUnityServiceTest {
    private Application app;
    private SudUnityService service;
    private IUnityService unity;

    /**
     * A listener stub that records each callback as a short string, so tests can compare the order
     * and count of the calls it heard.
     */
    private static class Recorder extends IUnityListener.Stub {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onUnityCreated() throws RemoteException {
            heard.add("created");
        }

        @Override
        public void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) throws RemoteException {
            heard.add("game " + ctxId + " " + cmd);
        }

        @Override
        public void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) throws RemoteException {
            heard.add("answer " + ctxId + " " + dataJson);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Both static fields are private, so reflection is used to null them. Without this, a
        // player or listener from an earlier test in the same process could leak into this one.
        for (String name : new String[]{"unityPlayer", "onUnityViewCreatedListener"}) {
            Field field = SudUnityMPPlayerActivity.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // The service reads isCreated when deciding whether to start the activity again, as the
        // foreground test shows.
        SudUnityMPPlayerActivity.isCreated = false;
        ShadowProcess.clearKilledProcesses();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(SudUnityService.class).create().get();
        // Binding in-process returns the service's binder, and asInterface gives the same
        // IUnityService interface a client would use.
        unity = IUnityService.Stub.asInterface(service.onBind(new Intent()));
    }

    /**
     * Runs the tasks posted to the main looper. Start requests and player calls become visible
     * only after this runs.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the service asked for, as Android would; null when it asked for none. */
    private SudUnityMPPlayerActivity startRequestedActivity() {
        // Idles first because the start request is posted rather than made inline.
        // getNextStartedActivity also consumes the intent, so a later call sees only newer
        // requests.
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        // Only create is run, because the activity is expected to finish itself right after
        // handing over the player.
        return Robolectric.buildActivity(SudUnityMPPlayerActivity.class, next).create().get();
    }

    private MPUnityPlayer createPlayer(Recorder listener) throws Exception {
        unity.registerListener(listener);
        unity.createUnityPlayer(app.getFilesDir().getPath());
        SudUnityMPPlayerActivity activity = startRequestedActivity();
        // The path passed to createUnityPlayer must reach the activity as the LIBRARY_PATH extra.
        assertEquals(app.getFilesDir().getPath(), activity.getIntent().getStringExtra(SudUnityMPPlayerActivity.LIBRARY_PATH));
        assertTrue(activity.isFinishing());
        // Reads the field the service filled in from the activity's callback.
        return service.mUnityPlayer;
    }

    @Test
    public void createsThePlayerOnceThroughTheActivity() throws Exception {
        Recorder listener = new Recorder();
        assertFalse(unity.isUnityPlayerCreated());
        MPUnityPlayer player = createPlayer(listener);
        assertNotNull(player);
        // The player is expected to hold the application context and no activity, so it can
        // outlive the short-lived activity.
        assertSame(app, player.getPlayerContext());
        assertNull(player.getPlayerActivity());
        assertEquals(List.of("created"), listener.heard);
        assertTrue(unity.isUnityPlayerCreated());

        // A second create with a different path starts no activity and keeps the first player. The
        // listener is still told each time, so it hears "created" twice.
        unity.createUnityPlayer("/elsewhere");
        assertNull(startRequestedActivity());
        assertSame(player, service.mUnityPlayer);
        assertEquals(List.of("created", "created"), listener.heard);
    }

    @Test
    public void activityWithoutPathCreatesNothing() {
        Recorder listener = new Recorder();
        // This listener is set straight on the activity, bypassing the service, to see whether the
        // activity reports a player at all.
        SudUnityMPPlayerActivity.setOnUnityMPPlayerActivityListener(new SudUnityMPPlayerActivity.OnUnityMPPlayerActivityListener() {
            @Override
            public void onUnityViewCreated(MPUnityPlayer unityPlayer) {
                listener.heard.add("created");
            }

            @Override
            public void onActivityDestroy() {
            }
        });
        // With no LIBRARY_PATH extra, the activity is expected to finish without creating a player
        // and to log an error under its tag. The test matches that log by its prefix only.
        SudUnityMPPlayerActivity activity = Robolectric.buildActivity(SudUnityMPPlayerActivity.class,
                new Intent(app, SudUnityMPPlayerActivity.class)).create().get();
        assertTrue(activity.isFinishing());
        assertTrue(listener.heard.isEmpty());
        assertTrue(ShadowLog.getLogsForTag("SudMGP SudUnityMPPlayerActivity").stream().anyMatch(log -> log.msg.startsWith("发生了错误")));
    }

    @Test
    public void libraryFolderComesFirstInAPathList() throws Exception {
        File folder = new File(app.getFilesDir(), "core");
        folder.mkdirs();
        File first = new File(folder, "libmain.so");
        File second = new File(app.getCacheDir(), "libmain.so");
        Files.write(first.toPath(), new byte[1]);
        Files.write(second.toPath(), new byte[1]);
        // With an empty dex path, the cache dir is the only native directory, so "main" first
        // resolves to the second file.
        PathClassLoader loader = new PathClassLoader("", app.getCacheDir().getPath(), getClass().getClassLoader());
        assertEquals(second.getPath(), loader.findLibrary("main"));
        // After load, the same name resolves to the file in core, which shows the added folder is
        // now searched first.
        DynamicLibraryLoader.load(loader, folder);
        assertEquals(first.getPath(), loader.findLibrary("main"));
    }

    @Test
    public void drivesThePlayer() throws Exception {
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        // Before any player exists, both injections return false rather than throwing.
        assertFalse(unity.injectMotionEvent(touch));
        assertFalse(unity.injectKeyEvent(key));

        MPUnityPlayer player = createPlayer(new Recorder());
        // A SurfaceTexture yields a real Surface to pass across the interface, and the player must
        // keep that exact object.
        Surface surface = new Surface(new SurfaceTexture(1));
        unity.setSurface(surface);
        unity.onSurfaceChanged();
        unity.resume();
        unity.windowFocusChanged(true);
        // These calls are posted to the main looper, so the player's state is checked only after
        // idling.
        idle();
        assertSame(surface, player.getDisplaySurface());
        // One onSurfaceChanged call is expected to count as exactly one change.
        assertEquals(1, player.getSurfaceChanges());
        assertTrue(player.isRunning());
        assertTrue(player.isFocused());
        assertTrue(unity.injectMotionEvent(touch));
        assertTrue(unity.injectKeyEvent(key));

        // After pause, the player stops running and rejects key input again.
        unity.pause();
        idle();
        assertFalse(player.isRunning());
        assertFalse(unity.injectKeyEvent(key));

        // The call reaches UnityPlayer.UnitySendMessage, which logs "object.method: message" under
        // the "Unity" tag.
        unity.unitySendMessage("SudMGSDK", "OnState", "{}");
        assertEquals("SudMGSDK.OnState: {}", ShadowLog.getLogsForTag("Unity").get(0).msg);
    }

    @Test
    public void engineCommandsReachEachListenerOnce() throws Exception {
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // first is registered twice but must still hear each event only once, so duplicate
        // registrations are expected to be ignored.
        unity.registerListener(first);
        unity.registerListener(first);
        unity.registerListener(second);
        UnityGameCustomCommandHandler.onGameCustomCommand(3, "cmd", "{}", "s", "{}");
        // second is removed between the two events, so it hears only the game command while first
        // hears both.
        unity.unregisterListener(second);
        UnityGameCustomCommandHandler.onAppCustomCommandEventCallback(4, "s", "{\"ok\":1}");
        assertEquals(List.of("game 3 cmd", "answer 4 {\"ok\":1}"), first.heard);
        assertEquals(List.of("game 3 cmd"), second.heard);
    }

    @Test
    public void aDeadListenerLeavesNoBroadcastOpen() throws Exception {
        // Each callback throws DeadObjectException, as a binder call does when the listener's
        // process has died.
        Recorder dead = new Recorder() {
            @Override
            public void onUnityCreated() throws RemoteException {
                throw new DeadObjectException();
            }

            @Override
            public void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) throws RemoteException {
                throw new DeadObjectException();
            }

            @Override
            public void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) throws RemoteException {
                throw new DeadObjectException();
            }
        };
        // The throwing listener must not block creation or later broadcasts. After it is
        // unregistered, a newly registered listener still hears command 5.
        createPlayer(dead);
        UnityGameCustomCommandHandler.onGameCustomCommand(3, "cmd", "{}", "s", "{}");
        UnityGameCustomCommandHandler.onAppCustomCommandEventCallback(4, "s", "{}");
        Recorder live = new Recorder();
        unity.registerListener(live);
        unity.unregisterListener(dead);
        UnityGameCustomCommandHandler.onGameCustomCommand(5, "cmd", "{}", "s", "{}");
        assertEquals(List.of("game 5 cmd"), live.heard);
    }

    @Test
    public void foregroundRestartsTheActivityUntilDestroyed() throws Exception {
        // While the player exists and the activity counts as created, a move to the foreground
        // requests no activity.
        MPUnityPlayer player = createPlayer(new Recorder());
        unity.onForegroundChange(true);
        assertNull(startRequestedActivity());

        // With isCreated false, a move to the background still starts nothing. The next move to
        // the foreground restarts the activity with the stored library path.
        SudUnityMPPlayerActivity.isCreated = false;
        unity.onForegroundChange(false);
        assertNull(startRequestedActivity());
        unity.onForegroundChange(true);
        idle();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getFilesDir().getPath(), restart.getStringExtra(SudUnityMPPlayerActivity.LIBRARY_PATH));

        unity.resume();
        unity.windowFocusChanged(true);
        // destroyMG is expected to leave the player not running, not focused and destroyed, and to
        // kill the current process. ShadowProcess records the kill instead of ending the test.
        unity.destroyMG();
        idle();
        assertFalse(player.isRunning());
        assertFalse(player.isFocused());
        assertTrue(player.isDestroyed());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Once the player is destroyed, a move to the foreground no longer restarts the activity.
        unity.onForegroundChange(true);
        assertNull(startRequestedActivity());
    }
}
