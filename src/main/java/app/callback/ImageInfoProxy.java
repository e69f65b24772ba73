/*
 * Contract for image metadata: tags, timestamp, rotation and writing into an Exif builder. The
 * default matrix is a new identity matrix on each call.
 */
package app.callback;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

import app.ui.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

public interface ImageInfoProxy
{
    @NonNull
    default Matrix getMatrix() {
        return new Matrix();
    }
    
    void populateBuilder(@NonNull final ExifData.Builder builder);
    
    @NonNull
    TagBundle getTagBundle();
    
    int getRotationDegrees();
    
    long getTimestamp();
}
