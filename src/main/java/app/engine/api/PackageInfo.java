/*
 * Mutable record of one stored package: id, version, file location, size and last-use time.
 */
package app.engine.api;

public class PackageInfo {
    public long packageId = 0;
    public String version = "";
    public String dir = "";
    public String fileName = "";
    public String url = "";
    public long size = 0;
    public long lastUsed = 0;
}
