package app.sdk.engine.download.model;

/**
 * One download: where it comes from and what it is for.
 */
public class LoadRequest {
    public int engineType;
    public long packageId;
    public String packageName;
    public String version;
    public LoadType loadType;
    /**
     * Opened with java.net.URL, so an http or file URL.
     */
    public String url;
    /** Handed back to the PkgCallback as its listenerData once the file is down. */
    public Object packageInfo;
}
