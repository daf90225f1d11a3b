/*
 * Exercises the runtime's two download routers under Robolectric: the package router from
 * GameRuntime.unityBridge and the core router from loaderBridge. Each test starts work from a
 * local file URI or a stalling loopback HTTP server and records every listener callback as a short
 * string in events. It then polls with await until the last entry is a success or failure. Global
 * state is reset around each test so one test's setup cannot change another's answers: the runtime
 * singleton, the embedded path for id 7, and AppState.current.
 */
package app.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.engine.api.Engine;
import app.engine.api.PackageInfo;
import app.engine.api.router.ApiRouter;
import app.engine.router.EngineRouter;
import app.runtime.GameRuntime;
import app.sdk.engine.download.Downloader;
import app.sdk.engine.download.model.LoadRequest;
import app.sdk.engine.download.model.LoadType;
import app.sdk.engine.embedded.Embedded;
import app.sdk.engine.game.loading.resource.core.LoaderAccess;
import app.sdk.engine.game.loading.resource.store.RuntimeContext;
import app.sdk.engine.game.loading.stage.CoreLoader;
import app.sdk.engine.game.loading.stage.LoadController;
import app.sdk.engine.game.loading.stage.PackageLoader;
import app.sdk.engine.state.AppState;
import app.sdk.engine.util.NameUtils;
import tech.renlefen.mgp.core.PkgDownloadStatus;

/**
 * Robolectric supplies the Android context, files and cache folders, and the main looper that the
 * routers and their callbacks use.
 */
@RunWith(RobolectricTestRunner.class)
public class EnginesTest {
    private Context context;
    private ApiRouter packages;
    private EngineRouter cores;
    private File packageDir;
    private HttpServer server;
    /**
     * Stays closed so slowUrl's handler stalls halfway; counting it down lets the handler finish,
     * which the cancel tests and tearDown both do.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Every callback appends here in call order; tests compare whole sequences or the last entry,
     * so it is cleared between phases.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Nulling the singleton first makes init build a fresh runtime, since a repeated init
        // keeps the existing instance.
        GameRuntime.INSTANCE = null;
        GameRuntime.init(context);
        packages = GameRuntime.getInstance().unityBridge;
        cores = GameRuntime.getInstance().loaderBridge;
        // Package files are written to this folder; tests build expected paths and seed stored
        // packages here.
        packageDir = new File(context.getFilesDir(), "sud/mgp/sudapp");
    }

    @After
    public void tearDown() {
        // Frees a stalled slow handler before the server stops, so it is not left waiting out its
        // ten seconds.
        release.countDown();
        if (server != null) {
            server.stop(0);
        }
        // Clears the embedded path and app state that checksEmbeddedAndStoredPackages sets, so
        // later package checks start from neither.
        Embedded.instance.setEmbeddedMGPkgPath(7, null);
        AppState.current = null;
    }

    /**
     * Polls for up to 10 s; the assertion message dumps events, so a timeout shows how far the
     * work got.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs messages posted to the main looper, where package onSuccess is expected to
            // arrive; without this the success entry would not be recorded.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue("timed out: " + events, done.getAsBoolean());
    }

    /**
     * Work is over once its last entry starts with success or failure; start, total, progress and
     * status entries mean it is still running.
     */
    private boolean ended() {
        return !events.isEmpty() && (last().startsWith("success") || last().startsWith("failure"));
    }

    private String last() {
        return events.get(events.size() - 1);
    }

    /**
     * Writes the content to the cache folder and returns a file: URI, so a download reads local
     * bytes with no network; "hello" gives 5 bytes.
     */
    private String fileUrl(String name, String content) throws Exception {
        File file = new File(context.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toString();
    }

    /** A server on 127.0.0.1 that sends half of its 16 KiB, then waits for release. */
    private String slowUrl() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/slow", exchange -> {
            // Declares 16384 bytes but sends only 8192 before waiting, so the client stays
            // mid-download until release opens or 10 s pass.
            exchange.sendResponseHeaders(200, 16384);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(new byte[8192]);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
                out.write(new byte[8192]);
            } catch (InterruptedException | java.io.IOException ignored) {
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/slow";
    }

    private LoadRequest request(int engineType, long packageId, String url) {
        LoadRequest request = new LoadRequest();
        request.engineType = engineType;
        request.packageId = packageId;
        // The name is game plus the id, e.g. game7; the stored file name is derived from it
        // through NameUtils.hashName.
        request.packageName = "game" + packageId;
        request.version = "1.0.0.2";
        request.loadType = LoadType.LoadMGPackageGamePackage;
        request.url = url;
        return request;
    }

    private final Engine.DownloadListener packageListener = new Engine.DownloadListener() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onTotalSize(long totalSize) {
            events.add("total " + totalSize);
        }

        @Override
        public void onProgress(long progress, long totalSize) {
            events.add("progress " + progress + "/" + totalSize);
        }

        @Override
        public void onStatus(long currentBytes, long totalBytes, PkgDownloadStatus status) {
            events.add("status " + status);
        }

        @Override
        public void onSuccess(String path) {
            // Checks that package success is delivered on the main thread.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            events.add("success " + path);
        }

        @Override
        public void onFailure(int code, Throwable t) {
            events.add("failure " + code);
        }
    };

    private final LoaderAccess.DownloadListener coreListener = new LoaderAccess.DownloadListener() {
        @Override
        public void onStart() {
            events.add("start");
        }

        @Override
        public void onProgress(long progress, long totalSize) {
            events.add("progress " + progress + "/" + totalSize);
        }

        @Override
        public void onSuccess(String path, long progress, long totalSize) {
            events.add("success " + path + " " + progress);
        }

        @Override
        public void onFailure(int code, Throwable t) {
            events.add("failure " + code);
        }
    };

    private final CoreLoader.Callback install = new CoreLoader.Callback() {
        @Override
        public void progress(float progress) {
            events.add("progress " + progress);
        }

        @Override
        public void onInstalled(String coreCode) {
            events.add("installed " + coreCode);
        }

        @Override
        public void fail(Throwable t) {
            events.add("fail");
        }
    };

    private final LoaderAccess.ResultCallback coreCheck = new LoaderAccess.ResultCallback() {
        @Override
        public void onResult(boolean isInstalled, String path, String version) {
            events.add(isInstalled + " " + path + " " + version);
        }

        @Override
        public void onFailure(Throwable t) {
            events.add("failure");
        }
    };

    /**
     * Seeds the store with a file of size zero-filled bytes in packageDir and a matching record;
     * lastUsed decides which entries trimming drops.
     */
    private PackageInfo stored(long id, String version, String fileName, int size, long lastUsed) throws Exception {
        packageDir.mkdirs();
        Files.write(new File(packageDir, fileName).toPath(), new byte[size]);
        PackageInfo info = new PackageInfo();
        info.packageId = id;
        info.version = version;
        info.fileName = fileName;
        info.size = size;
        info.lastUsed = lastUsed;
        new RuntimeContext(context).savePackage(info);
        return info;
    }

    private String checkPackage(long id, String version) {
        String[] answer = new String[1];
        // The answer is read right after the call, so this expects checkPackage to call back
        // synchronously; otherwise it returns null.
        packages.checkPackage(1, id, version, (isDownloaded, path, isStartLoad) -> answer[0] = isDownloaded + " " + path + " " + isStartLoad);
        return answer[0];
    }

    @Test
    public void downloadsGamePackagesOfBothTypes() throws Exception {
        // Types 1 and 5 take the same package path; the second pass rewrites the same file and
        // record for id 7.
        for (int type : new int[]{1, 5}) {
            events.clear();
            packages.start(request(type, 7, fileUrl("g.sud", "hello")), packageListener);
            await(this::ended);
            // The expected file name is the hash of the package name plus .sud, not the source
            // name g.sud.
            File file = new File(packageDir, NameUtils.hashName("game7") + ".sud");
            assertEquals("start", events.get(0));
            // The 5 bytes of hello give total 5 and progress 5/5.
            assertTrue(events.contains("total 5"));
            assertTrue(events.contains("progress 5/5"));
            assertEquals("success " + file.getAbsolutePath(), last());
            assertEquals("hello", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            PackageInfo info = new RuntimeContext(context).findPackage("7");
            assertEquals("1.0.0.2", info.version);
            assertEquals(5, info.size);
        }
    }

    @Test
    public void downloadTrimsTheStore() throws Exception {
        File old = new File(packageDir, "old.sud");
        // Id 7's existing copy is the oldest entry (lastUsed 0) and lives in old.sud, not the name
        // a fresh download gets.
        stored(7, "1.0.0.1", "old.sud", 3, 0);
        // Adds ids 101 to 121 with lastUsed 1 to 21, so the store holds 22 records once id 7 is
        // downloaded again.
        for (int i = 1; i <= 21; i++) {
            stored(100 + i, "1.0.0.1", "p" + i + ".sud", 1, i);
        }
        packages.start(request(1, 7, fileUrl("g.sud", "hello")), packageListener);
        await(this::ended);
        RuntimeContext store = new RuntimeContext(context);
        // The replaced copy's file is deleted, not left beside the new one.
        assertFalse(old.exists());
        // 22 records are trimmed to 20: the two lowest lastUsed, ids 101 and 102, go with their
        // files, while p3 (id 103) stays.
        assertEquals(20, store.listPackages().size());
        assertNull(store.findPackage("101"));
        assertNull(store.findPackage("102"));
        assertFalse(new File(packageDir, "p2.sud").exists());
        assertTrue(new File(packageDir, "p3.sud").exists());
        // The freshly downloaded id 7 comes last, after id 121 with lastUsed 21.
        assertEquals(7, store.listPackages().get(19).packageId);
    }

    @Test
    public void unreadableUrlFailsAndUnknownTypeDoesNothing() throws Exception {
        packages.start(request(1, 7, new File(context.getCacheDir(), "missing").toURI().toString()), packageListener);
        await(this::ended);
        assertEquals("failure " + Downloader.ERROR_IO, last());
        // A port out of range fails the same way instead of never ending.
        events.clear();
        // Port 70000 is above 65535, so no connection is made, yet the listener still gets a
        // FAILED status and a failure.
        packages.start(request(1, 7, "http://127.0.0.1:70000/x"), packageListener);
        await(this::ended);
        assertEquals(List.of("start", "status FAILED", "failure " + Downloader.ERROR_IO), events);

        events.clear();
        // Type 3 is not handled: start returns 0 and nothing is posted, even after the looper is
        // idled.
        assertEquals(0, packages.start(request(3, 7, fileUrl("g.sud", "hello")), packageListener));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.isEmpty());
    }

    @Test
    public void checksEmbeddedAndStoredPackages() throws Exception {
        String embedded = "/app/games/g_1.0.0.2.sud";
        Embedded.instance.setEmbeddedMGPkgPath(7, embedded);
        // The answer reads isDownloaded, path, isStartLoad; an embedded match reports no start
        // load.
        assertEquals("true " + embedded + " false", checkPackage(7, "1.0.0.2"));
        // A different version falls through to the store, which is empty.
        assertEquals("false  true", checkPackage(7, "2.0.0.0"));
        // No version asked for: the newer of the shipped and the stored copy.
        String newer = new File(packageDir, "n.sud").getAbsolutePath();
        stored(7, "1.0.0.10", "n.sud", 4, 1);
        assertEquals("true " + newer + " false", checkPackage(7, ""));
        stored(7, "1.0.0.1", "n.sud", 4, 1);
        assertEquals("true " + embedded + " false", checkPackage(7, ""));

        // With the policy off, the shipped copy wins whatever version is asked for.
        AppState.current = new AppState();
        // A Policy left at its defaults is what the check treats as off.
        AppState.current.config = new AppState.Config();
        AppState.current.config.policy = new AppState.Policy();
        assertEquals("true " + embedded + " false", checkPackage(7, "2.0.0.0"));

        // A stored copy counts only when Downloader.load accepts it.
        Embedded.instance.setEmbeddedMGPkgPath(7, null);
        AppState.current = null;
        // With only the stored copy left, a match returns its path with isStartLoad true, unlike
        // the embedded answer.
        assertEquals("true " + newer + " true", checkPackage(7, "1.0.0.1"));
        assertEquals("false  true", checkPackage(7, "1.0.0.3"));
        // The record claims 5 bytes while n.sud holds 4, so the stored copy is rejected even when
        // any version is accepted.
        PackageInfo wrongSize = stored(7, "1.0.0.1", "n.sud", 4, 1);
        wrongSize.size = 5;
        new RuntimeContext(context).savePackage(wrongSize);
        assertEquals("false  true", checkPackage(7, ""));
    }

    @Test
    public void downloadStartShowsTheHintUnlessCancelled() {
        PackageLoader loader = new PackageLoader();
        loader.context = context;
        loader.view = (LoadController.StageView) tip -> events.add("tip " + tip);
        for (boolean cancel : new boolean[]{false, true}) {
            // The callback's start runs first; the tip is shown only if the loader is not
            // cancelled after it, and finish follows either way.
            packages.onDownloadStart(1, "url", new PackageLoader.Callback(loader) {
                @Override
                public void start() {
                    events.add("start");
                    // Cancellation is set inside start, so onDownloadStart must check it after
                    // calling start.
                    loader.cancelled = cancel;
                }

                @Override
                public void finish() {
                    events.add("finish");
                }
            });
        }
        // The cancelled second round has no tip between start and finish.
        assertEquals(List.of("start", "tip Downloading the game package…", "finish", "start", "finish"), events);
    }

    @Test
    public void cancelStopsAPackageDownload() throws Exception {
        // The slow server keeps this download in flight, so cancel reaches it before it can
        // finish.
        long id = packages.start(request(1, 7, slowUrl()), packageListener);
        packages.cancel(1, id);
        // The server sends the rest only after cancel, so completion cannot win the race.
        release.countDown();
        await(this::ended);
        assertEquals("failure " + Downloader.ERROR_CANCELLED, last());
        assertTrue(events.contains("status " + PkgDownloadStatus.CANCELLED));
        // A cancelled download saves no record for the package.
        assertNull(new RuntimeContext(context).findPackage("7"));
    }

    @Test
    public void startsCoreDownloadsByType() throws Exception {
        // Type 1 returns a positive task id and writes the 4-byte core to the local engine's file
        // for version 2.1.
        long id = cores.start(1, LoadType.LoadMGPackageGamePackage, "t", "2.1", "2.1", fileUrl("c", "core"), "p", coreListener);
        assertTrue(id > 0);
        await(this::ended);
        File core = cores.localEngine.coreFile("2.1");
        assertEquals(List.of("start", "progress 4/4", "success " + core.getAbsolutePath() + " 4"), events);

        events.clear();
        // Type 5 fetches nothing: start returns 0 after reporting start, progress 0/0 and success
        // with an empty path.
        assertEquals(0, cores.start(5, LoadType.LoadMGPackageGamePackage, "t", "2.1", "2.1", "u", "p", coreListener));
        assertEquals(List.of("start", "progress 0/0", "success  0"), events);

        events.clear();
        // Any other type fails at once with code -1 and start returns 0.
        assertEquals(0, cores.start(2, LoadType.LoadMGPackageGamePackage, "t", "2.1", "2.1", "u", "p", coreListener));
        assertEquals(List.of("failure -1"), events);
    }

    @Test
    public void installsAndChecksCoresByType() throws Exception {
        // Before any download type 1 has no core file, so install fails and the check reports
        // false with empty path and version.
        cores.onInstall(1, "3.0", install);
        cores.checkPackage(1, "3.0", coreCheck);
        assertEquals(List.of("fail", "false  "), events);

        events.clear();
        cores.start(1, LoadType.LoadMGPackageGamePackage, "t", "3.0", "3.0", fileUrl("c", "core"), "p", coreListener);
        await(this::ended);
        events.clear();
        cores.onInstall(1, "3.0", install);
        cores.checkPackage(1, "3.0", coreCheck);
        // Type 5 installs with no file and checks as installed with empty path and version.
        cores.onInstall(5, "5.0", install);
        cores.checkPackage(5, "5.0", coreCheck);
        // Type 2 fails both install and check.
        cores.onInstall(2, "x", install);
        cores.checkPackage(2, "x", coreCheck);
        assertEquals(List.of("progress 100.0", "installed 3.0",
                "true " + cores.localEngine.coreFile("3.0").getAbsolutePath() + " 3.0",
                "progress 100.0", "installed 5.0", "true  ", "fail", "failure"), events);
    }

    @Test
    public void cancelStopsACoreDownload() throws Exception {
        // The stalled server keeps the core download open until after cancel.
        long id = cores.start(1, LoadType.LoadMGPackageGamePackage, "t", "4.0", "4.0", slowUrl(), "p", coreListener);
        cores.cancel(1, id);
        release.countDown();
        await(this::ended);
        assertEquals("failure " + Downloader.ERROR_CANCELLED, last());
        // No core file is left behind for the cancelled version.
        assertFalse(cores.localEngine.coreFile("4.0").exists());
    }
}
