package storage;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folder: the external cache when it is available, else the internal one.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    public static String getCachePath(Context context) {
        return getCacheDir(context).getAbsolutePath();
    }
}
