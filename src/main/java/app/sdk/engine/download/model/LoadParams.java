package app.sdk.engine.download.model;

/**
 * What is known of a stored download, for Downloader.load to check.
 */
public class LoadParams {
    public LoadType loadType;
    public String requestVersion;
    public String version;
    public String packageDir;
    public String fileName;
    /**
     * Compared exactly with the file's length in bytes by Downloader.load.
     */
    public long size;
}
