/*
 * Image metadata value type whose concrete instance comes from create, which builds a
 * RedeemRewardCallback from the tag bundle, timestamp, rotation and matrix. populateBuilder copies
 * only the rotation into an Exif builder. The abstract getMatrix replaces the interface's
 * fresh-matrix default with a stored value.
 */
package app.callback;

import android.graphics.Matrix;

import androidx.annotation.NonNull;

import app.ui.TagBundle;
import androidx.camera.core.impl.utils.ExifData;

import com.google.auto.value.AutoValue;

@AutoValue
public abstract class ImageInfoData implements ImageInfoProxy
{
    @NonNull
    public static ImageInfoProxy create(@NonNull final TagBundle tagBundle, final long timestamp, final int rotationDegrees, @NonNull final Matrix matrix) {
        return new RedeemRewardCallback(tagBundle, timestamp, rotationDegrees, matrix);
    }
    
    @Override
    public final void populateBuilder(@NonNull final ExifData.Builder builder) {
        builder.setOrientationDegrees(this.getRotationDegrees());
    }
    
    @NonNull
    @Override
    public abstract TagBundle getTagBundle();
    
    @Override
    public abstract int getRotationDegrees();
    
    @NonNull
    @Override
    public abstract Matrix getMatrix();
    
    @Override
    public abstract long getTimestamp();
}
