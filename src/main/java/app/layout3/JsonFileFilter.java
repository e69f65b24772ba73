/*
 * Accepts file names ending in ".json" (case-sensitive) and rejects null or empty names; the
 * directory argument is ignored.
 */
package app.layout3;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

public final class JsonFileFilter implements FilenameFilter {
    public JsonFileFilter() {
    }

    @Override
    public final boolean accept(File file, String str) {
        return !TextUtils.isEmpty(str) && str.endsWith(".json");
    }
}
