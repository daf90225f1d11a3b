/*
 * Downloads game packages into an app-private directory, keeps a bounded record of them in the
 * RuntimeContext store, and decides which copy a caller should load. start hands the request to
 * the shared Downloader with a listener that reposts every event through ThreadUtils.postUITask,
 * plus downloadCallback, which records the finished file in the store and trims old entries on the
 * disk-I/O executor. trimCache reports a PackageHandle through onResult, and the listener's
 * onSuccess forwards success only when its userData is a PackageHandle. checkPackage looks at an
 * embedded package first and then at a stored one vetted by Downloader.load, and resolveVersion
 * picks between embedded and stored by dotted version.
 */
package app.engine.api.pkg;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.sdk.engine.download.Downloader;
import app.sdk.engine.download.LoadCallback;
import app.sdk.engine.download.callback.PkgCallback;
import app.sdk.engine.download.executor.AppExecutors;
import app.sdk.engine.download.model.LoadParams;
import app.sdk.engine.download.model.LoadRequest;
import app.sdk.engine.download.model.LoadType;
import app.sdk.engine.embedded.Embedded;
import app.engine.api.Engine;
import app.engine.api.PackageInfo;
import app.sdk.engine.game.loading.resource.store.RuntimeContext;
import app.sdk.engine.game.loading.stage.LoadController;
import app.sdk.engine.game.loading.stage.PackageLoader;
import app.sdk.engine.state.AppState;
import app.sdk.engine.util.FileUtils;
import app.sdk.engine.util.NameUtils;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tech.renlefen.mgp.R;
import tech.renlefen.mgp.base.ThreadUtils;
import tech.renlefen.mgp.core.PkgDownloadStatus;
import tech.renlefen.mgp.logger.SudLogger;

public class PackageEngine implements Engine {
    public static final String TAG = "SudMGP " + PackageEngine.class.getSimpleName();
    /**
     * Store of PackageInfo records looked up by the package id as a string; start's callbacks,
     * checkPackage and resolveVersion all read or write it.
     */
    public final RuntimeContext packageStore;
    /**
     * Every stored file name is resolved against this directory, both when deleting files and when
     * building paths for callers.
     */
    public final String packageDir;

    public PackageEngine(Context context, RuntimeContext packageStore) {
        this.packageStore = packageStore;
        this.packageDir = new File(context.getFilesDir(), "sud/mgp/sudapp").getAbsolutePath();
    }

    @Override
    public long start(@NonNull LoadRequest request, @NonNull DownloadListener downloadListener) {
        // The file name depends only on request.packageName, not on the package id or version.
        String name = NameUtils.hashName(request.packageName) + ".sud";
        PackageInfo gpInfo = new PackageInfo();
        gpInfo.packageId = request.packageId;
        gpInfo.version = request.version;
        gpInfo.fileName = name;
        // The record rides on the request; downloadCallback.onFile expects a PackageInfo as its
        // listenerData and reports a null result otherwise.
        request.packageInfo = gpInfo;
        SudLogger.d(TAG,"downloadPackage");
        // The Downloader's return value is passed back as the download id, which cancel later
        // hands to the same Downloader.
        return Downloader.Holder.instance.start(request, packageDir, name, new Downloader.Listener() {
            @Override
            public void onStart() {
                // Each event is handed to ThreadUtils.postUITask, so downloadListener is called
                // from the posted task rather than directly from the Downloader's callback.
                ThreadUtils.postUITask(() -> {
                    SudLogger.d(TAG,"onDownloadStart");
                    downloadListener.onStart();
                });
            }

            @Override
            public void onTotalSize(long totalSize) {
                ThreadUtils.postUITask(() -> {
                    SudLogger.d(TAG,"onDownloadInfo totalSize=" + totalSize);
                    downloadListener.onTotalSize(totalSize);
                });
            }

            @Override
            public void onProgress(long progress, long totalSize) {
                ThreadUtils.postUITask(() -> {
                    downloadListener.onProgress(progress, totalSize);
                });
            }

            @Override
            public void onStatus(long currentBytes, long totalBytes, PkgDownloadStatus status) {
                ThreadUtils.postUITask(() -> {
                    downloadListener.onStatus(currentBytes, totalBytes, status);
                });
            }

            @Override
            public void onSuccess(String filePath, long progress, Object userData) {
                ThreadUtils.postUITask(() -> {
                    // Only a PackageHandle userData counts as success; any other value, including
                    // null, is reported as failure code -1.
                    if (userData instanceof PackageHandle) {
                        SudLogger.d(TAG,"onDownloadSuccess path=" + filePath);
                        downloadListener.onSuccess(filePath);
                    } else {
                        downloadListener.onFailure(-1, new Throwable("extendInfo empty"));
                    }
                });
            }

            @Override
            public void onFailure(int code, Throwable t) {
                ThreadUtils.postUITask(() -> {
                    SudLogger.d(TAG,"onDownloadFailure error" + t.toString());
                    downloadListener.onFailure(code, t);
                });
            }

            @Override
            public LoadType getLoadType() {
                return request.loadType;
            }
        }, downloadCallback);
    }

    /**
     * Runs once a download has produced a file: records it in the store, removes stale files, then
     * calls onResult on the callback, which must be a LoadCallback.
     */
    public final PkgCallback downloadCallback = new PkgCallback() {
        @Override
        public void onFile(File file, long size, Object listenerData, Listener callback) {
            // A missing file or listener data that is not a PackageInfo ends here with a null
            // result, skipping any store update.
            if (file == null || !(listenerData instanceof PackageInfo)) {
                ((LoadCallback) callback).onResult(null);
                return;
            }
            PackageHandle packageHandle = new PackageHandle();
            PackageInfo gamePackageInfo = (PackageInfo) listenerData;
            // The byte size saved here is what checkPackage later passes to Downloader.load as
            // params.size.
            gamePackageInfo.size = size;
            // Store writes and file deletions run on the disk-I/O executor, so onResult is called
            // from that executor, not from onFile's caller.
            AppExecutors.diskIo.execute(() -> trimCache(gamePackageInfo, file, callback, packageHandle));
        }

        // Replaces the file of any previous record for this package id, saves the new record, then
        // caps the store; the new record is saved before listPackages is called, so it counts
        // toward the cap.
        private void trimCache(PackageInfo gamePackageInfo, File file, Listener downloadListener, PackageHandle extendHandle) {
            long currentPackageId = gamePackageInfo.packageId;
            PackageInfo currentPackage = packageStore.findPackage(String.valueOf(currentPackageId));
            if (null != currentPackage && !TextUtils.isEmpty(currentPackage.fileName)) {
                // The equality check keeps the file just downloaded when the old record names that
                // same file.
                if (!new File(packageDir, currentPackage.fileName).equals(file)) {
                    FileUtils.delete(new File(packageDir, currentPackage.fileName).getAbsolutePath());
                }
            }
            // lastUsed is refreshed here on every install and again in checkPackage whenever a
            // stored package is reused.
            gamePackageInfo.lastUsed = System.currentTimeMillis();
            packageStore.savePackage(gamePackageInfo);

            // Keep only the last 20 stored packages; the current one is never removed.
            List<PackageInfo> packageList = packageStore.listPackages();
            final int MAX_PACKAGES = 20;
            if (packageList.size() > MAX_PACKAGES) {
                // With 23 entries the sublist holds the first 3 in listPackages order, and those
                // are the ones dropped, so which entries go first depends on how the store orders
                // its list.
                List<PackageInfo> subList = packageList.subList(0, packageList.size() - MAX_PACKAGES);
                for (PackageInfo info : subList) {
                    // The current package is skipped even when it falls in the sublist, so 21
                    // entries can remain after trimming.
                    if (info.packageId != currentPackageId) {
                        packageStore.removePackage(info.packageId);
                        FileUtils.delete(packageDir + "/" + info.fileName);
                    }
                }
            }
            ((LoadCallback) downloadListener).onResult(extendHandle);
        }
    };
    /**
     * Marker object with no state; its type alone signals a successful install to the listener in
     * start.
     */
    public static class PackageHandle {}

    /**
     * Casts extend to PackageLoader.Callback, so any other InfoHolder fails with
     * ClassCastException; type and targetUrl are not used.
     */
    @Override
    public void onDownloadStart(int type, String targetUrl, @NonNull InfoHolder extend) {
        ((PackageLoader.Callback) extend).start();
        // The progress tip is shown only while the loader is not cancelled, but finish runs in
        // both cases, pairing with the start call above.
        if (!((PackageLoader.Callback) extend).loader.cancelled) {
            String tip = ((PackageLoader.Callback) extend).loader.context.getString(R.string.fsm_mgp_game_loading_stage_loadPackage_install_game_package_downloading);
            ((LoadController.StageView) ((PackageLoader.Callback) extend).loader.view).showProgress(tip);
        }
        ((PackageLoader.Callback) extend).finish();
    }

    /**
     * Answers through callback.onResult(isDownloaded, path, isStartLoad): embedded packages come
     * back with isStartLoad false, stored ones with true, and (false, "", true) when neither is
     * usable. The policy flag decides how strictly an embedded package must match the requested
     * version.
     */
    @Override
    public void checkPackage(int type, long packageId, String version, ResultCallback callback) {
        // Without a callback there is nowhere to report, so nothing is checked.
        if (null == callback) {
            return;
        }
        // A missing state, config or policy is treated like an enabled policy; in this branch an
        // embedded package counts only when its path carries a version, and a mismatch with the
        // requested version falls through to the store lookup.
        if (AppState.current == null || AppState.current.config == null || AppState.current.config.policy == null || AppState.current.config.policy.enabled) {
            String localPath = Embedded.instance.getEmbeddedMGPkgPath(packageId);
            if (!TextUtils.isEmpty(localPath)) {
                String localVersion = null;
                Pattern pattern = Pattern.compile("\\d+(\\.\\d+){3}");
                Matcher matcher = pattern.matcher(localPath);
                if (matcher.find()) {
                    localVersion = matcher.group();
                }
                if (!TextUtils.isEmpty(localVersion)) {
                    // With no requested version, the embedded and stored versions are compared
                    // instead.
                    if (TextUtils.isEmpty(version)) {
                        resolveVersion(packageId, localVersion, localPath, callback);
                        return;
                    } else if (localVersion.equals(version)) {
                        callback.onResult(true, localPath, false);
                        return;
                    }
                }
            }
        } else {
            // With the policy disabled, an existing embedded package always wins and the store is
            // not consulted.
            String localPath = Embedded.instance.getEmbeddedMGPkgPath(packageId);
            if (!TextUtils.isEmpty(localPath)) {
                String localVersion = null;
                Pattern pattern = Pattern.compile("\\d+(\\.\\d+){3}");
                Matcher matcher = pattern.matcher(localPath);
                if (matcher.find()) {
                    localVersion = matcher.group();
                }
                // An embedded path without a version is used as is, since there is nothing to
                // compare.
                if (TextUtils.isEmpty(localVersion)) {
                    callback.onResult(true, localPath, false);
                } else {
                    resolveVersion(packageId, localVersion, localPath, callback);
                }
                return;
            }
        }
        // Reached only when no embedded package decided the result.
        PackageInfo gamePackageInfo = packageStore.findPackage(String.valueOf(packageId));
        if (null != gamePackageInfo) {
            SudLogger.d(TAG,"isPackageInstalled gamePackageInfo != null");
            if (null != gamePackageInfo.fileName && !gamePackageInfo.fileName.isEmpty()) {
                String packagePath = (new File(packageDir, gamePackageInfo.fileName)).getAbsolutePath();
                // Downloader.load judges from these params whether the stored file fits the
                // requested version; only a true result counts as installed.
                LoadParams params = new LoadParams();
                params.loadType = LoadType.LoadMGPackageGamePackage;
                params.requestVersion = version;
                params.version = gamePackageInfo.version;
                params.packageDir = packageDir;
                params.fileName = gamePackageInfo.fileName;
                params.size = gamePackageInfo.size;
                boolean isOk = Downloader.Holder.instance.load(params);
                SudLogger.d(TAG,"isPackageInstalled isOk=" + isOk);
                if (isOk) {
                    gamePackageInfo.lastUsed = System.currentTimeMillis();
                    packageStore.savePackage(gamePackageInfo);
                    callback.onResult(true, packagePath, true);
                    return;
                }
            }
        }
        // Fallback for no stored record, an empty file name or a failed load check.
        callback.onResult(false, "", true);
    }

    // Uses the stored package only when its version is newer than the embedded one.
    public final void resolveVersion(long packageId, String version, String localPath, ResultCallback callback) {
        // The stored package is a candidate only if its record has a version and a file name and
        // that file exists under packageDir.
        boolean isExist = false;
        PackageInfo gamePackageInfo = packageStore.findPackage(String.valueOf(packageId));
        if (null != gamePackageInfo && !TextUtils.isEmpty(gamePackageInfo.version) && !TextUtils.isEmpty(gamePackageInfo.fileName)) {
            isExist = FileUtils.exists(new File(packageDir, gamePackageInfo.fileName).getAbsolutePath());
        }
        if (isExist) {
            gamePackageInfo = packageStore.findPackage(String.valueOf(packageId));
            // Holds the stored version string, not a path.
            String storePath = gamePackageInfo.version;
            String[] storeVersionElements = storePath.split("\\.");
            String[] localVersionElements = version.split("\\.");
            int index = 0;
            int storeLength = storeVersionElements.length;
            int localLength = localVersionElements.length;
            int length = Math.min(storeLength, localLength);
            long difference = 0;
            // Components are compared numerically from the left until the first difference; a
            // component that is not a number makes Long.parseLong throw NumberFormatException.
            while (index < length) {
                difference = Long.parseLong(storeVersionElements[index]) - Long.parseLong(localVersionElements[index]);
                if (difference != 0) {
                    break;
                }
                index++;
            }
            int ifDifferenceZero = difference < 0 ? -1 : difference != 0 ? 1 : 0;
            int end = 0;
            int change = 0;
            if (ifDifferenceZero == 0) {
                // index starts at the shorter length, so at most one of these two loops scans
                // anything.
                for (index = index; index < storeLength; index++) {
                    if (Long.parseLong(storeVersionElements[index]) > 0) {
                        change = 1;
                        break;
                    }
                }
                for (index = index; index < localLength; index++) {
                    if (Long.parseLong(localVersionElements[index]) > 0) {
                        end = 1;
                        break;
                    }
                }
                // change ends as 1 if the stored version has the nonzero tail, -1 if the embedded
                // one does, else 0.
                change -= end;
            } else {
                change = ifDifferenceZero;
            }
            if (change > 0) {
                callback.onResult(true, (new File(packageDir, gamePackageInfo.fileName)).getAbsolutePath(), false);
                return;
            }
        }
        // Both outcomes report isDownloaded true and isStartLoad false.
        callback.onResult(true, localPath, false);
    }

    /**
     * type is ignored; the id goes straight to the Downloader.
     */
    @Override
    public void cancel(int type, long downloadId) {
        Downloader.Holder.instance.cancel(downloadId);
    }
}
