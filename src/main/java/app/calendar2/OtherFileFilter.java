package app.calendar2;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Filter for all files that are neither json nor zip files
 *
 * */
public final class OtherFileFilter
        implements FilenameFilter
{
    @Override
    public final boolean accept(final File f, final String n)
    {
        // Case-sensitive. Passes exactly the names that both the json and the zip checks reject.
        return !n.endsWith(".json") && !n.endsWith(".zip");
    }
}
