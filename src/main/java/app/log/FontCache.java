/*
 * Keeps font files in the app cache directory, named "font_0x" plus the hex resource ID, and
 * builds Typefaces from them. copyFontToCache and loadCachedRobotoLight handle only roboto_light:
 * the first writes the cache file if it is absent, and the second loads it or returns null.
 * loadTypeface works for any raw resource and copies the font into the cache when the file is
 * missing or cannot be loaded.
 */
package app.log;

import android.graphics.Typeface;

import app.core3.AppState;

import com.zalrolix.fpuk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

public final class FontCache {
    public static FontCache instance = new FontCache();

    public static void copyFontToCache() {
        // Example: resource ID 0x7f100000 gives the file name font_0x7f100000.
        File destFile = new File(AppState.getApplication().getCacheDir(), "font_0x" + Integer.toHexString(R.raw.roboto_light));

        if (!destFile.exists()) {
            try (InputStream inputStream = AppState.getApplication().getResources().openRawResource(R.raw.roboto_light);
                 OutputStream outputStream = new FileOutputStream(destFile)) {
                int length;
                byte[] buffer = new byte[1024];
                while ((length = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, length);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A partly written file is removed so no later call treats it as a complete cache.
                destFile.delete();
            }

        }
    }

    public static Typeface loadTypeface(int rawResId) {
        File destFile = new File(AppState.getApplication().getCacheDir(), "font_0x" + Integer.toHexString(rawResId));
        if (destFile.exists()) {
            // createTypeface checks existence again itself and uses the cached file only when both
            // checks pass.
            return createTypeface(rawResId, true, destFile);

        } else {
            return createTypeface(rawResId, false, destFile);
        }
    }

    public static Typeface createTypeface(int rawResId, boolean bExist, File destFile){
        // If the cached file fails to load, execution falls through and overwrites it with a fresh
        // copy from resources.
        if (destFile.exists() && bExist) {
            try {
                Typeface typeface = Typeface.createFromFile(destFile);
                return Objects.requireNonNull(typeface);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // copy the raw resource into the cache file and load it from there
        try (InputStream inputStream = AppState.getApplication().getResources().openRawResource(rawResId);
             OutputStream outputStream = new FileOutputStream(destFile)) {
            int length;
            byte[] buffer = new byte[1024];
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();

            Typeface typeface = Typeface.createFromFile(destFile);
            // requireNonNull turns a null Typeface into an exception, so the catch returns null.
            return Objects.requireNonNull(typeface);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Never copies the resource, so it returns a Typeface only after copyFontToCache or
     * loadTypeface has written the file.
     */
    public static Typeface loadCachedRobotoLight() {
        File destFile = new File(AppState.getApplication().getCacheDir(), "font_0x" + Integer.toHexString(R.raw.roboto_light));
        if (destFile.exists()) {
            if (destFile.exists()) {
                try {
                    Typeface typeface = Typeface.createFromFile(destFile);
                    return Objects.requireNonNull(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public static FontCache getInstance() {
        return instance;
    }
}
