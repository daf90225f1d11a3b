/*
 * Keeps a shared runtime, set by init, that builds an ApiRouter and an EngineRouter over one
 * RuntimeContext, plus static helpers that decide engine support, pick a game's engine URL and
 * choose a native library path by ABI. init must run before getInstance, which throws otherwise.
 */
package app.runtime;

import android.content.Context;

import androidx.annotation.NonNull;

import app.engine.api.Engine;
import app.engine.api.router.ApiRouter;
import app.sdk.engine.game.loading.resource.store.RuntimeContext;
import app.sdk.engine.game.loading.resource.core.LoaderAccess;
import app.engine.router.EngineRouter;
import sdk.pkg.GamePackage.AbiPathSet;
import tech.renlefen.mgp.core.GameInfo;

/**
 * 整合不同引擎的管理，路由
 */
public class GameRuntime {

    public static GameRuntime INSTANCE;

    public static void init(Context ctx) {
        // A second call keeps the first instance and ignores the new Context.
        if (null == INSTANCE) INSTANCE = new GameRuntime(ctx);
    }

    @NonNull
    public static GameRuntime getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("SudGameRuntime hasn't been initialized");
        }
        return INSTANCE;
    }

    /**
     * Engine type 1 is supported with any player type, and type 5 only when the player type is 1
     * or 4; for example (5, 2) gives false.
     */
    public static boolean supportsEngineType(int engineType, int autPlayerType) {
        if (1 == engineType) {
            return true;
        } else if (5 == engineType) {
            return  1 == autPlayerType ||
                    4 == autPlayerType;
        } else {
            return false;
        }
    }

    /**
     * Uses the same engine codes as supportsEngineType: 1 reads eUrl, 5 reads autUrl, and anything
     * else gives an empty string.
     */
    public static String getEngineUrl(GameInfo gameInfo) {
        if (1 == gameInfo.engine) {
            return gameInfo.eUrl;
        } else if (5 == gameInfo.engine) {
            return gameInfo.autUrl;
        } else {
            return "";
        }
    }

    public static String getAbiPath(@NonNull AbiPathSet abiPathSet, @NonNull String abiType) {
        String abiPath;
        if (abiType.equals("armeabi-v7a")) {
            abiPath = abiPathSet.armeabiV7aPath;
        } else if (abiType.equals("arm64-v8a")) {
            abiPath = abiPathSet.arm64Path;
        } else if (abiType.equals("x86")) {
            abiPath = abiPathSet.x86Path;
        } else if (abiType.equals("x86_64")) {
            abiPath = abiPathSet.x8664Path;
        } else {
            // Any unknown ABI name falls back to the arm64 path.
            abiPath = abiPathSet.arm64Path;
        }
        // A missing path becomes an empty string, so callers never get null.
        return abiPath == null ? "" : abiPath;
    }

    public final ApiRouter unityBridge;

    public final EngineRouter loaderBridge;

    public GameRuntime(Context ctx) {
        // Both routers receive the same RuntimeContext instance.
        RuntimeContext runtime = new RuntimeContext(ctx);
        unityBridge = new ApiRouter(ctx, runtime);
        loaderBridge = new EngineRouter(ctx, runtime);
    }

    public Engine getUnityBridge() {
        return unityBridge;
    }

    public LoaderAccess getLoaderBridge() {
        return loaderBridge;
    }
}
