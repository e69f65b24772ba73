/*
 * Accepts only file names ending in ".bki" when listing a directory; the directory argument is
 * ignored.
 */
package app.calendar2;

import java.io.File;
import java.io.FilenameFilter;

public final class BkiFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File file, String filename) {
        return filename.endsWith(".bki");
    }
}
