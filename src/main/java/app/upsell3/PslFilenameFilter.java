/*
 * Accepts directory entries whose names end in .psl, with case matched exactly and the directory
 * ignored.
 */
package app.upsell3;

import java.io.File;
import java.io.FilenameFilter;

public class PslFilenameFilter implements FilenameFilter {
    public PslFilenameFilter() {
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.endsWith(".psl");
    }
}
