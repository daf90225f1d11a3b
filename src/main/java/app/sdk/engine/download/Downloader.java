/*
 * Copies a request's URL into a file on a cached thread pool and reports each stage to a Listener.
 * start hands out an increasing id, marks it running and queues the transfer. cancel only removes
 * the id, and the worker notices this between reads. Bytes go to a ".part" file that is renamed
 * into place. On an error or a cancel the part file is deleted and onStatus then onFailure are
 * called. On success the PkgCallback receives the file and the request's packageInfo, and
 * onSuccess fires only when the PkgCallback calls onResult on the LoadCallback it was given. load
 * checks a stored download without any network access.
 */
package app.sdk.engine.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.sdk.engine.download.callback.PkgCallback;
import app.sdk.engine.download.model.LoadParams;
import app.sdk.engine.download.model.LoadRequest;
import app.sdk.engine.download.model.LoadType;
import tech.renlefen.mgp.core.PkgDownloadStatus;

/**
 * Downloads a request's URL (http or file) into a file, off the caller's thread.
 */
public class Downloader {
    /**
     * Code -1 covers a bad URL, a read or write error and a failed rename.
     */
    public static final int ERROR_IO = -1;
    /**
     * Code -2 is reported only when a cancel is seen during the transfer.
     */
    public static final int ERROR_CANCELLED = -2;

    /**
     * Holder idiom: the single Downloader is built when Holder.instance is first used.
     */
    public static class Holder {
        public static final Downloader instance = new Downloader();
    }

    public interface Listener {
        void onStart();

        void onTotalSize(long totalSize);

        void onProgress(long progress, long totalSize);

        void onStatus(long currentBytes, long totalBytes, PkgDownloadStatus status);

        void onSuccess(String filePath, long progress, Object userData);

        void onFailure(int code, Throwable t);

        LoadType getLoadType();
    }

    /**
     * The cached pool gives each concurrent download its own thread and reuses idle threads.
     */
    private final ExecutorService network = Executors.newCachedThreadPool();
    /**
     * Ids start at 1, because incrementAndGet advances from 0 before returning.
     */
    private final AtomicLong lastId = new AtomicLong();
    /**
     * A concurrent set, because start and cancel run on the caller's threads while download runs
     * on pool threads.
     */
    private final Set<Long> running = ConcurrentHashMap.newKeySet();

    /**
     * Returns the download's id. Once the file is down, pkgCallback gets it with the request's
     * packageInfo, and its onResult(userData) ends in listener.onSuccess.
     */
    public long start(LoadRequest request, String dir, String fileName, Listener listener, PkgCallback pkgCallback) {
        // The id is marked running before the task is queued; a cancel that comes before the first
        // read is noticed only after that read.
        long id = lastId.incrementAndGet();
        running.add(id);
        network.execute(() -> download(id, request, new File(dir, fileName), listener, pkgCallback));
        return id;
    }

    /** Stops that transfer; its listener hears onFailure with ERROR_CANCELLED. */
    public void cancel(long id) {
        // Removing an id that is not running does nothing; a transfer already past its last read
        // still completes normally.
        running.remove(id);
    }

    private void download(long id, LoadRequest request, File file, Listener listener, PkgCallback pkgCallback) {
        // Written aside and moved in place when complete, so the file is there only whole.
        File part = new File(file.getPath() + ".part");
        // done and total live outside the try block so that failure reports carry the bytes copied
        // so far; total stays -1 if the connection fails first, and getContentLengthLong also
        // returns -1 when the length is unknown.
        long done = 0;
        long total = -1;
        listener.onStart();
        try {
            URLConnection connection = new URL(request.url).openConnection();
            total = connection.getContentLengthLong();
            listener.onTotalSize(total);
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // The check comes after a read and before the write, so a cancelled transfer
                    // stops within one 8192-byte chunk and drops that chunk.
                    if (!running.contains(id)) {
                        throw new CancellationException("download " + id + " cancelled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(done, total);
                    listener.onStatus(done, total, PkgDownloadStatus.DOWNLOADING);
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot move " + part + " to " + file);
            }
        } catch (IOException | IllegalArgumentException | CancellationException e) {
            // Example: a cancel seen after three chunks gives onStatus(24576, total, CANCELLED)
            // and then onFailure(-2, e), with the id cleared and the part file deleted.
            boolean cancelled = e instanceof CancellationException;
            running.remove(id);
            part.delete();
            listener.onStatus(done, total, cancelled ? PkgDownloadStatus.CANCELLED : PkgDownloadStatus.FAILED);
            listener.onFailure(cancelled ? ERROR_CANCELLED : ERROR_IO, e);
            return;
        }
        // The id leaves the running set before COMPLETED is reported, so a cancel from now on has
        // no effect.
        running.remove(id);
        listener.onStatus(done, total, PkgDownloadStatus.COMPLETED);
        long size = done;
        // Success waits on the PkgCallback: onSuccess runs only when it calls onResult on the
        // LoadCallback, with the same path and size.
        pkgCallback.onFile(file, size, request.packageInfo,
                (LoadCallback) userData -> listener.onSuccess(file.getAbsolutePath(), size, userData));
    }

    /**
     * Accepts a stored download when its file is there with the recorded size and the requested
     * version is empty or the stored one.
     */
    public boolean load(LoadParams params) {
        File file = new File(params.packageDir, params.fileName);
        boolean versionOk = params.requestVersion == null || params.requestVersion.isEmpty()
                || params.requestVersion.equals(params.version);
        return versionOk && file.isFile() && file.length() == params.size;
    }
}
