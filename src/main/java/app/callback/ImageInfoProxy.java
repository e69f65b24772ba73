package app.callback;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

import app.ui.TagBundle;
import metadata.ImageMetadata;

public interface ImageInfoProxy
{
    @NonNull
    default Matrix getMatrix() {
        return new Matrix();
    }
    
    void populateBuilder(@NonNull final ImageMetadata.Builder builder);
    
    @NonNull
    TagBundle getTagBundle();
    
    int getRotationDegrees();
    
    long getTimestamp();
}
