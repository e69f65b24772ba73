/*
 * Accepts names ending in ".json", case-sensitively, and ignores the directory argument.
 */
package app.calendar2;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter for all json files
 *
 * */
public final class JsonFileFilter
        implements FilenameFilter
{
    @Override
    public final boolean accept(final File f, final String n)
    {
        return n.endsWith(".json");
    }
}
