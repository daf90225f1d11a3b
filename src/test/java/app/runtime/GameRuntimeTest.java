/*
 * Checks GameRuntime's static engine rules and its singleton setup. engineRules feeds fixed inputs
 * to three lookups: which engine and framework pairs are supported, which URL a GameInfo yields
 * for its engine, and which library path an AbiPathSet gives for an ABI name.
 * initHandsOutTheRouters checks that getInstance fails before init and that a repeated init keeps
 * the first instance.
 */
package app.runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.pkg.GamePackage;
import tech.renlefen.mgp.core.GameInfo;

@RunWith(RobolectricTestRunner.class)
public class GameRuntimeTest {

    @Test
    public void engineRules() {
        assertTrue(GameRuntime.supportsEngineType(1, 0));
        assertTrue(GameRuntime.supportsEngineType(5, 1));
        assertTrue(GameRuntime.supportsEngineType(5, 4));
        // Type 5 accepts second arguments 1 and 4 but rejects 2; type 3 is rejected.
        assertFalse(GameRuntime.supportsEngineType(5, 2));
        assertFalse(GameRuntime.supportsEngineType(3, 1));

        GameInfo info = new GameInfo();
        info.eUrl = "e";
        info.autUrl = "a";
        info.engine = 1;
        assertEquals("e", GameRuntime.getEngineUrl(info));
        info.engine = 5;
        assertEquals("a", GameRuntime.getEngineUrl(info));
        info.engine = 2;
        // An engine other than 1 or 5 gets an empty URL rather than null.
        assertEquals("", GameRuntime.getEngineUrl(info));

        GamePackage.AbiPathSet paths = new GamePackage.AbiPathSet();
        paths.armeabiV7aPath = "v7";
        paths.arm64Path = "v8";
        paths.x86Path = "x86";
        assertEquals("v7", GameRuntime.getAbiPath(paths, "armeabi-v7a"));
        assertEquals("x86", GameRuntime.getAbiPath(paths, "x86"));
        // An ABI with no field of its own falls back to the arm64 path.
        assertEquals("v8", GameRuntime.getAbiPath(paths, "mips"));
        // x86_64 matches its own field, which is unset, so the result is an empty string instead
        // of a fallback.
        assertEquals("", GameRuntime.getAbiPath(paths, "x86_64"));
    }

    @Test
    public void initHandsOutTheRouters() {
        GameRuntime.INSTANCE = null;
        assertThrows(IllegalStateException.class, GameRuntime::getInstance);
        GameRuntime.init(RuntimeEnvironment.getApplication());
        GameRuntime runtime = GameRuntime.getInstance();
        // A second init does not replace the instance.
        GameRuntime.init(RuntimeEnvironment.getApplication());
        assertSame(runtime, GameRuntime.getInstance());
        assertSame(runtime.unityBridge, runtime.getUnityBridge());
        assertSame(runtime.loaderBridge, runtime.getLoaderBridge());
    }
}
