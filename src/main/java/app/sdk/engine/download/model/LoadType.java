/*
 * The kinds of load; only game-package loading is defined here.
 */
package app.sdk.engine.download.model;

public enum LoadType {
    LoadMGPackageGamePackage
}
