/*
 * Glide transformation that splits the source into pages equal-width slices and returns the
 * two-page spread picked by mode. Spread 0 and the last spread hold one page beside a blank
 * transparent half so they keep the double width, while other spreads crop two adjacent pages
 * directly. The cache key, equals and hashCode cover mode and pages.
 */
package app.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import androidx.annotation.NonNull;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.Objects;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public final class PageTransformation extends BitmapTransformation {

	public int mode;
	public int pages;

	public PageTransformation(int mode, int pages) {
		this.mode = mode;
		this.pages = pages;
	}

	@Override
	public final void updateDiskCacheKey(MessageDigest md) {
		try {
			md.update("com.zalrolix.transformations.ISeeMePageTransformation".getBytes("UTF-8"));
			md.update((mode + "," + pages).getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
		int height = toTransform.getHeight();
		int width = toTransform.getWidth();
		if (pages == 0) {
			return toTransform;
		}
		else {
			// Counts spreads; for example, pages 6 gives (4 / 2) + 2 = 4, so mode runs 0 to 3.
			int pageSpreads = ((pages - 2) / 2) + 2;
			int segmentWidth = width / pages;
			int offsetX = 0;
			int offsetY = 0;
			int segmentHeight = height;
			// The first page is drawn on the right half, and the left half stays the empty ghost
			// bitmap.
			if (mode == 0) {
				Bitmap segment = Bitmap.createBitmap(toTransform, offsetX, offsetY, segmentWidth, segmentHeight);
				Bitmap segGhost = Bitmap.createBitmap(segmentWidth, segment.getHeight(), Bitmap.Config.ARGB_8888);
				Bitmap segSpread = Bitmap.createBitmap(segmentWidth * 2, segment.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(segSpread);
				canvas.drawBitmap(segGhost, 0, 0, null);
				canvas.drawBitmap(segment, segment.getWidth(), 0, null);
				return segSpread;
			}
			else if (mode != 1 && mode == pageSpreads - 1) {
				Bitmap segment = Bitmap.createBitmap(toTransform, offsetX + (segmentWidth + ((mode - 1) * (segmentWidth * 2))), offsetY, segmentWidth, segmentHeight);
				Bitmap segGhost = Bitmap.createBitmap(segmentWidth, segment.getHeight(), Bitmap.Config.ARGB_8888);
				Bitmap segSpread = Bitmap.createBitmap(segmentWidth * 2, segment.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(segSpread);
				canvas.drawBitmap(segment, 0, 0, null);
				canvas.drawBitmap(segGhost, segment.getWidth(), 0, null);
				return segSpread;
			}
			else {
				if (mode == 1) {
					offsetX += segmentWidth;
				}
				else {
					// Skips page 0 and mode - 1 full pairs; mode 2 with segmentWidth 100 starts at
					// 300 and covers the fourth and fifth pages.
					offsetX += segmentWidth + ((mode - 1) * (segmentWidth * 2));
				}
				return Bitmap.createBitmap(toTransform, offsetX, offsetY, segmentWidth * 2, segmentHeight);
			}
		}
	}
	
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PageTransformation that = (PageTransformation) o;
        return mode == that.mode && pages == that.pages;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(mode, pages);
    }
}
