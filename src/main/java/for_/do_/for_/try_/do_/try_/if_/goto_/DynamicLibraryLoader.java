package for_.do_.for_.try_.do_.try_.if_.goto_;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import tech.renlefen.mgp.logger.SudLogger;

/**
 * Lets a class loader find native libraries in a folder of the app's choosing.
 */
public class DynamicLibraryLoader {
    private static final String TAG = "SudMGP DynamicLibraryLoader";

    /**
     * Puts the folder first among the loader's native library folders, where it keeps them in
     * Android's path list; a loader that keeps none is left as it is.
     */
    @SuppressWarnings("unchecked")
    public static void load(ClassLoader classLoader, File folder) {
        // Android's class loaders keep a pathList field; a loader without one gives null.
        Object pathList = fieldValue(classLoader, "pathList");
        if (pathList == null) {
            SudLogger.w(TAG, classLoader + " keeps no native library folders");
            return;
        }
        try {
            Field dirsField = findField(pathList.getClass(), "nativeLibraryDirectories");
            // Copied, so the loader's list is replaced rather than changed in place.
            List<File> dirs = new ArrayList<>((List<File>) dirsField.get(pathList));
            // Removing first keeps the folder from appearing twice when it is already listed.
            dirs.remove(folder);
            dirs.add(0, folder);
            dirsField.set(pathList, dirs);
            // The lookup itself goes through the elements made from all the folders.
            List<File> all = new ArrayList<>(dirs);
            // System folders go after all the app folders.
            Object system = fieldValue(pathList, "systemNativeLibraryDirectories");
            if (system != null) {
                all.addAll((List<File>) system);
            }
            // makePathElements is static, hence the null target in invoke.
            Method make = pathList.getClass().getDeclaredMethod("makePathElements", List.class);
            make.setAccessible(true);
            findField(pathList.getClass(), "nativeLibraryPathElements").set(pathList, make.invoke(null, all));
        } catch (ReflectiveOperationException e) {
            SudLogger.e(TAG, "cannot add " + folder + ": " + e);
        }
    }

    private static Object fieldValue(Object owner, String name) {
        try {
            return findField(owner.getClass(), name).get(owner);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Field findField(Class<?> type, String name) throws NoSuchFieldException {
        // Walks up the superclasses, since the field may be declared on a parent class.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // Reached only when no class in the chain declares the field.
        throw new NoSuchFieldException(name);
    }
}
