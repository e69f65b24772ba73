/*
 * Accepts only names that end in ".json", case-sensitively, whatever the directory.
 */
package app.cart.dynamic;

import java.io.File;
import java.io.FilenameFilter;

public final class DynamicCacheFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".json");
    }
}
