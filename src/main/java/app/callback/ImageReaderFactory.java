/*
 * Supplies a new ImageReaderProxy on each newInstance call.
 */
package app.callback;

import androidx.annotation.NonNull;

import androidx.camera.core.impl.ImageReaderProxy;

public interface ImageReaderFactory
{
    @NonNull
    ImageReaderProxy newInstance();
}
