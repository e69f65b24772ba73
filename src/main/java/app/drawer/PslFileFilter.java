/*
 * Accepts file names ending in ".psl", case-sensitive, whatever the directory.
 */
package app.drawer;

import java.io.File;
import java.io.FilenameFilter;

public final class PslFileFilter implements FilenameFilter {
  @Override
  public boolean accept(File file, String filename) {
    return filename.endsWith(".psl");
  }
}
