/*
 * Glide bitmap transformation that crops one vertical strip of the source at full height, the left
 * one or, when shifted, the next one to its right. The disk cache key, equals and hashCode all
 * cover shifted and segments, so differently configured instances never share cached output.
 */
package app.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Objects;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class CoverTransformation extends BitmapTransformation {

	public boolean shifted;
	public int segments;

	public CoverTransformation(boolean shifted) {
		this.shifted = shifted;
		segments = 2;
	}

	@Override
	public final void updateDiskCacheKey(MessageDigest md) {
		try {
			md.update("com.zalrolix.transformations.ISeeMeCoverTransformation".getBytes("UTF-8"));
			// The two fields are concatenated as text, so true and 2 give "true2".
			md.update(("" + shifted + segments).getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		int height = toTransform.getHeight();
		int width = toTransform.getWidth();
		if (segments == 0) {
			return toTransform;
		}
		else {
			// Each strip is narrowed by 15 pixels. For example, width 400 and segments 2 give 185,
			// and shifted moves the start to 215, so the crop spans 215 to 400.
			int segmentWidth = (width / segments) - 15;
			int offsetX = shifted ? segmentWidth + 30 : 0;
			int offsetY = 0;
			int segmentHeight = height;
			return Bitmap.createBitmap(toTransform, offsetX, offsetY, segmentWidth, segmentHeight);
		}
	}
	
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CoverTransformation that = (CoverTransformation) o;
        return shifted == that.shifted && segments == that.segments;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(shifted, segments);
    }
}
