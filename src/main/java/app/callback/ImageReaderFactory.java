package app.callback;

import androidx.annotation.NonNull;

import app.ui.ImageReaderWrapper;

/**
 * Supplies image reader wrappers; each call returns a wrapper.
 */
public interface ImageReaderFactory
{
    @NonNull
    ImageReaderWrapper newInstance();
}
