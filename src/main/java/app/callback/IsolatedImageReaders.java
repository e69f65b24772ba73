/*
 * Creates a platform ImageReader with the given size, format and image limit, and returns it
 * wrapped in a HostScreen.
 */
package app.callback;

import android.media.ImageReader;

import androidx.annotation.NonNull;

import app.ui.ImageReaderWrapper;

public final class IsolatedImageReaders
{
    @NonNull
    public static ImageReaderWrapper createIsolatedReader(final int width, final int height, final int format, final int maxImages) {
        return new HostScreen(ImageReader.newInstance(width, height, format, maxImages));
    }
}
