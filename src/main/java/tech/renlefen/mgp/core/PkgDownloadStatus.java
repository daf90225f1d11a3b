/*
 * Names the four states a package download can report.
 */
package tech.renlefen.mgp.core;

public enum PkgDownloadStatus {
    DOWNLOADING,
    COMPLETED,
    FAILED,
    CANCELLED
}
