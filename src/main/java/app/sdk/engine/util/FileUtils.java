/*
 * Path checks that return false for a null path instead of building a File.
 */
package app.sdk.engine.util;

import java.io.File;

public class FileUtils {
    public static boolean delete(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
