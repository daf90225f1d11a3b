/*
 * Robolectric tests for the shared GameViewHost singleton. Each test builds a GameHost into a
 * FrameLayout, then checks four things: where the player view ends up, when the load-game notice
 * is sent, how custom command results are answered, and how ReflectivePlayer forwards input.
 * Messages sent to the engine are read back from the log tag "Unity", where
 * UnityPlayer.UnitySendMessage writes them as "object.method: json". Because viewHost is a
 * process-wide INSTANCE, setUp clears its player, game reference and session state first, so no
 * ready flag, result or callback carries over between tests.
 */
package app.unity.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import app.bridge.NativeBridge;
import app.unity.view.player.ReflectivePlayer;
import app.unity.view.session.GameSession;
import tech.renlefen.mgp.core.GameInfo;
import tech.renlefen.mgp.engine.hub.real.unity.running.UnityGameCustomCommandHandler;

@RunWith(RobolectricTestRunner.class)
public class GameViewTest {
    /**
     * This is the same object GameHost uses, so tests read and reset its fields directly.
     */
    private final GameViewHost viewHost = GameViewHost.INSTANCE;
    private Activity activity;
    private FrameLayout container;
    private GameInfo gameInfo;

    @Before
    public void setUp() {
        // Without clearing unityPlayer, the first GameHost of a test would reuse a view from an
        // earlier test. Without gameObjectReady = false, the load notice would go out at once
        // instead of waiting.
        viewHost.unityPlayer = null;
        viewHost.gameRef = null;
        GameSession session = viewHost.gameState;
        session.gameObjectReady = false;
        session.readyListener = null;
        session.engineId = 0;
        session.bridge = null;
        // Tests that count sent messages rely on starting with no stored results or callbacks.
        session.results.clear();
        session.callbacks.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        gameInfo = new GameInfo();
        // This value is only echoed back in the load notice's unityFrameworkType, where the test
        // checks it.
        gameInfo.unityFrameworkType = 2;
        // Cleared last, so log lines from building the activity are not counted as engine
        // messages.
        ShadowLog.clear();
    }

    /**
     * Keeps log order, so index 0 is the first message sent to the engine since setUp.
     */
    private List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    private JSONObject sent(int index) throws Exception {
        String message = unityMessages().get(index);
        // Cuts at the first '{' to drop the "SudMGSDK.OnAppCustomCommand: " prefix and parse only
        // the JSON. A message with no brace makes indexOf return -1, and substring then throws.
        return new JSONObject(message.substring(message.indexOf('{')));
    }

    @Test
    public void showsTheGameView() throws Exception {
        GameHost host = new GameHost(1, container, gameInfo, "/games/1");
        ReflectivePlayer player = viewHost.unityPlayer;
        // Building a GameHost is expected to make the player the container's first child, focused
        // and running, and to mark the game ready.
        assertSame(player, container.getChildAt(0));
        assertTrue(player.isFocused());
        assertTrue(player.isRunning());
        assertTrue(GameViewHost.isGameReady());
        // The observer's dispatch method is not public, so reflection is used to fire a window
        // focus loss. The player must follow it and drop focus.
        Method focus = ViewTreeObserver.class.getDeclaredMethod("dispatchOnWindowFocusChange", boolean.class);
        focus.setAccessible(true);
        focus.invoke(container.getViewTreeObserver(), false);
        assertFalse(player.isFocused());

        // A second host with another container reuses the one player. The player moves into the
        // new container, and the old container is left empty.
        FrameLayout other = new FrameLayout(activity);
        new GameHost(2, other, gameInfo, "/games/2");
        assertSame(player, viewHost.unityPlayer);
        assertSame(player, other.getChildAt(0));
        assertEquals(0, container.getChildCount());
        // detachView removes the player from whichever container holds it now.
        viewHost.detachView();
        assertEquals(0, other.getChildCount());
        assertSame(host.viewHost, viewHost);
    }

    @Test
    public void loadsTheGameWhenItsObjectIsReady() throws Exception {
        new GameHost(7, container, gameInfo, "/games/7");
        // Until the SudMGSDK object reports ready, the load-game notice is held back and nothing
        // is logged.
        assertTrue(unityMessages().isEmpty());
        viewHost.onSudMGSDKGameObjectReady();
        // On ready, the pending listener is consumed and cleared, and the notice goes out as an
        // app custom command.
        assertNull(viewHost.gameState.readyListener);
        assertTrue(unityMessages().get(0).startsWith("SudMGSDK.OnAppCustomCommand: "));
        JSONObject message = sent(0);
        assertEquals("a2ms-notify-load-game", message.getString("state"));
        // data_json is a JSON string nested inside the message, so it is parsed a second time.
        // mgId 7 and the path come from the GameHost arguments.
        JSONObject data = new JSONObject(message.getString("data_json"));
        assertEquals(7, data.getLong("mgId"));
        assertEquals(2, data.getInt("unityFrameworkType"));
        assertEquals("/games/7", data.getString("gamePath"));

        // Replying with the ctx_id taken from the sent message routes the reply back. GameHost
        // logs the raw reply, and the session drops its callback for that context.
        UnityGameCustomCommandHandler.onAppCustomCommandEventCallback(message.getLong("ctx_id"), "a2ms-notify-load-game", "{\"ret_code\":0}");
        List<ShadowLog.LogItem> hostLogs = ShadowLog.getLogsForTag(GameHost.TAG);
        assertEquals("{\"ret_code\":0}", hostLogs.get(hostLogs.size() - 1).msg);
        assertTrue(viewHost.gameState.callbacks.isEmpty());

        // Already ready: the game loads at once.
        new GameHost(8, container, gameInfo, "/games/8");
        // Since the object is already ready, the new host sends its notice at once, and it becomes
        // the second message.
        assertEquals(2, unityMessages().size());
        assertEquals("/games/8", new JSONObject(sent(1).getString("data_json")).getString("gamePath"));
    }

    @Test
    public void answersAGameCommandOnce() throws Exception {
        new GameHost(1, container, gameInfo, "/games/1");
        // Game command 5 arrives from the engine. Its result is refused twice below: first because
        // the game object is not ready, then because init has not yet supplied an engine id and
        // bridge.
        UnityGameCustomCommandHandler.onGameCustomCommand(5, "cmd", "{}", "s", "{}");
        GameViewHost.sendCustomCommandResult(5, true, "s", "{}");
        assertEquals("SudMGSDK GameObject not ready", ShadowLog.getLogsForTag(GameSession.TAG).get(0).msg);
        viewHost.onSudMGSDKGameObjectReady();
        // Cleared so that index 0 under the session tag is the second refusal.
        ShadowLog.clear();
        GameViewHost.sendCustomCommandResult(5, true, "s", "{}");
        assertEquals("please call init", ShadowLog.getLogsForTag(GameSession.TAG).get(0).msg);

        // After init, the first result for context 5 is sent. The repeat for 5, and the result for
        // context 6 (never received), send nothing, which leaves exactly one message.
        viewHost.init(9, new NativeBridge());
        GameViewHost.sendCustomCommandResult(5, true, "s", "{\"a\":1}");
        GameViewHost.sendCustomCommandResult(5, true, "s", "{}");
        GameViewHost.sendCustomCommandResult(6, true, "s", "{}");
        assertEquals(1, unityMessages().size());
        assertTrue(unityMessages().get(0).startsWith("SudMGSDK.OnGameCustomCommandCallback: "));
        JSONObject answer = sent(0);
        assertEquals(5, answer.getLong("ctx_id"));
        assertTrue(answer.getBoolean("is_success"));
        assertEquals("{\"a\":1}", answer.getString("data_json"));
    }

    @Test
    public void reflectivePlayerPassesEventsAndSwapsItsContext() {
        // Built directly without GameHost, so the player starts paused and refuses key input until
        // resume.
        ReflectivePlayer player = new ReflectivePlayer(activity, viewHost);
        long now = SystemClock.uptimeMillis();
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0);
        assertFalse(player.onKeyDown(KeyEvent.KEYCODE_A, key));
        player.resume();
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_A, key));
        assertTrue(player.onKeyUp(KeyEvent.KEYCODE_A, key));
        assertTrue(player.onTouchEvent(touch));
        assertTrue(player.onGenericMotionEvent(touch));

        // kill is expected to leave this player running and keep its activity.
        player.kill();
        assertTrue(player.isRunning());
        assertSame(activity, player.getPlayerActivity());
        // The context and activity are replaced through reflective setters. A null activity is
        // accepted and reads back as null.
        player.setContextByReflect(RuntimeEnvironment.getApplication());
        player.setActivityByReflect(null);
        assertSame(RuntimeEnvironment.getApplication(), player.getPlayerContext());
        assertNull(player.getPlayerActivity());
    }
}
