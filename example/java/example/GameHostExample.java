/*
 * Drives the app-side flow once under Robolectric and prints each result. It initializes
 * GameRuntime with the activity's application and checks package 42. It then downloads a local
 * file as that package and checks it again. Next it runs ShowModal through a ComponentHost and
 * presses the dialog's positive button. Finally it binds SudUnityService, registers a listener,
 * asks for a player and starts the activity that the request launched. The main looper is idled
 * between steps so that work posted to it has run before the next step reads anything.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import app.engine.api.Engine;
import app.game.feedback.ShowModal;
import app.runtime.GameRuntime;
import app.sdk.engine.download.model.LoadRequest;
import app.sdk.engine.download.model.LoadType;
import app.ui.element.ComponentHost;
import app.ui.element.ViewComponent;
import for_.do_.for_.try_.do_.try_.for_.case_.IUnityListener;
import for_.do_.for_.try_.do_.try_.for_.case_.IUnityService;
import tech.renlefen.mgp.core.PkgDownloadStatus;
import tech.renlefen.mgp.engine.hub.real.unitymp.service.SudUnityMPPlayerActivity;
import tech.renlefen.mgp.engine.hub.real.unitymp.service.SudUnityService;

/**
 * The app's part, once, with Robolectric as the Android host: start the runtime, check and download
 * a game package, answer a modal, and create a player in the game view service.
 */
@RunWith(RobolectricTestRunner.class)
public class GameHostExample {

    /**
     * Runs the tasks queued on the main looper, so listener calls that were posted to the UI
     * thread happen here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameRuntime.init(activity.getApplication());
        Engine packages = GameRuntime.getInstance().getUnityBridge();

        // First check, before any download, for comparison with the check after it; the callback
        // prints whether the package counts as downloaded and where it is.
        packages.checkPackage(1, 42, "1.0.0.0", (downloaded, path, startLoad) ->
                System.out.println("check package 42: downloaded=" + downloaded + " path='" + path + "'"));

        // A small file in the cache directory acts as the package, and its file: URI is the
        // download URL, so the transfer reads from disk.
        File source = new File(activity.getCacheDir(), "game.zip");
        Files.write(source.toPath(), "a game package".getBytes());
        LoadRequest request = new LoadRequest();
        request.engineType = 1;
        request.packageId = 42;
        request.packageName = "example-game";
        request.version = "1.0.0.0";
        request.loadType = LoadType.LoadMGPackageGamePackage;
        request.url = source.toURI().toString();
        // A one-element array lets the anonymous listener hand the outcome back, because inner
        // classes can only capture effectively final locals.
        String[] result = new String[1];
        packages.start(request, new Engine.DownloadListener() {
            public void onStart() {
                System.out.println("download: started");
            }

            public void onTotalSize(long totalSize) {
                System.out.println("download: " + totalSize + " bytes");
            }

            public void onProgress(long progress, long totalSize) {
            }

            public void onStatus(long currentBytes, long totalBytes, PkgDownloadStatus status) {
            }

            public void onSuccess(String path) {
                result[0] = "download: done at " + path;
            }

            public void onFailure(int code, Throwable t) {
                result[0] = "download: failed " + code + " " + t;
            }
        });
        // Polls at most 1000 times, idling and sleeping 10 ms each time, so it waits about 10
        // seconds at most; it stops as soon as onSuccess or onFailure fills result[0], and it
        // prints null if neither fired.
        for (int i = 0; i < 1000 && result[0] == null; i++) {
            idle();
            Thread.sleep(10);
        }
        System.out.println(result[0]);
        packages.checkPackage(1, 42, "1.0.0.0", (downloaded, path, startLoad) ->
                System.out.println("check package 42: downloaded=" + downloaded + " path='" + path + "'"));

        // ComponentHost needs a FrameLayout in the activity as its container; its listener prints
        // every answer and event with the component's class name.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        ComponentHost host = new ComponentHost(activity, container, new ComponentHost.Listener() {
            public void onCallback(ViewComponent component, String name, JSONObject data) {
                System.out.println(component.getClass().getSimpleName() + " answers " + name + " " + data);
            }

            public void onEvent(ViewComponent component, String name, JSONObject data) {
                System.out.println(component.getClass().getSimpleName() + " event " + name);
            }
        });
        // run parses the parameters before executing ShowModal; parameters that fail to parse
        // would be answered "fail" and show no dialog.
        host.run(new ShowModal(), new JSONObject("{title:'Start the game?', confirmText:'Yes', cancelText:'No'}"));
        // Takes the most recent AlertDialog shown and presses its positive button as a user
        // tapping "Yes" would; the idle that follows runs whatever the click posted.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("modal shows: " + shadowOf(dialog).getTitle() + "; pressing Yes");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        SudUnityService service = Robolectric.buildService(SudUnityService.class).create().get();
        // The service's binder is wrapped with Stub.asInterface, so the calls below go through the
        // IUnityService interface the way a client's would.
        IUnityService unity = IUnityService.Stub.asInterface(service.onBind(new Intent()));
        // Only onUnityCreated prints; the two command callbacks ignore what they receive.
        unity.registerListener(new IUnityListener.Stub() {
            public void onUnityCreated() {
                System.out.println("service: player created (stand-in Unity)");
            }

            public void onGameCustomCommand(long ctxId, String cmd, String param, String state, String dataJson) {
            }

            public void onAppCustomCommandEventCallback(long ctxId, String state, String dataJson) {
            }
        });
        unity.createUnityPlayer(activity.getFilesDir().getPath());
        idle();
        // Robolectric records the activity that createUnityPlayer started instead of launching it,
        // so the recorded intent is taken and the player activity is built from it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(SudUnityMPPlayerActivity.class, started).create();
        // Reports whether the service now counts the player as created.
        System.out.println("service: isUnityPlayerCreated=" + unity.isUnityPlayerCreated());
    }
}
