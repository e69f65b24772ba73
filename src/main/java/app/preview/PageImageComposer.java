/*
 * Turns a loaded pattern bitmap into a masked image for one page layer. The pattern is cropped to
 * the layer's relative frame and scaled to that frame's size in page pixels. A mask bitmap is then
 * multiplied over it, and the result is shown in the ImageView. Every outcome of a completed or
 * failed load calls onPhotoLoadComplete with the layer name, including a null bitmap, a stale load
 * and an empty crop.
 */
package app.preview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zalrolix.calendar.mode.CALBookCoverLayers;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.view.CALPageView;

import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadingListener;
import app.log.Logger;
import app.math.DecimalUtils;

public final class PageImageComposer implements ImageLoadingListener {
    public final Bitmap maskBitmap;
    public final CALPage page;
    public final CALBookCoverLayers pageData;
    public final CALPageView pageView;
    public final String pngPath;
    public final ImageView imageView;

    public PageImageComposer(CALPageView cALPageView, CALBookCoverLayers cALBookCoverLayers, String str, CALPage cALPage, Bitmap bitmap, ImageView imageView) {
        this.pageView = cALPageView;
        this.pageData = cALBookCoverLayers;
        this.pngPath = str;
        this.page = cALPage;
        this.maskBitmap = bitmap;
        this.imageView = imageView;
    }

    @Override
    public final void onLoadingComplete(String str, View view, Bitmap bitmap) {
        if (bitmap == null) {
            this.pageView.onPhotoLoadComplete(this.pageData.layerName);
            return;
        }
        // The page's pattern may have changed while this load was running. If the loaded path no
        // longer matches the current pattern name, the result is dropped.
        if (!TextUtils.equals(this.pngPath, this.page.getPatternImageName())) {
            int bleedOffsetX = CALPageView.bleedOffsetX;
            Logger.e("CALPageView", "onLoadingComplete: pageview png loaded too late");
            this.pageView.onPhotoLoadComplete(this.pageData.layerName);
            return;
        }
        // Clamp the layer's relative frame to the unit square
        CALBookCoverLayers cALBookCoverLayers = this.pageData;
        float x = cALBookCoverLayers.x < 0.0f ? 0.0f : cALBookCoverLayers.x;
        float y = cALBookCoverLayers.y < 0.0f ? 0.0f : cALBookCoverLayers.y;
        float width = cALBookCoverLayers.width;
        // Example: x 0.7 and width 0.5 give width 0.3, so the frame ends at the right edge. A
        // negative x is raised to 0, but width is not changed for it.
        if (width + x > 1.0f) {
            width = 1.0f - x;
        }
        float height = cALBookCoverLayers.height;
        if (height + y > 1.0f) {
            height = 1.0f - y;
        }
        // Maps the relative frame to source pixels: a 1000-pixel-wide bitmap with x 0.25 and width
        // 0.5 gives cropX 250 and cropWidth 500.
        int cropX = DecimalUtils.mathRound2Int(bitmap.getWidth() * x);
        int cropY = DecimalUtils.mathRound2Int(bitmap.getHeight() * y);
        int cropWidth = DecimalUtils.mathRound2Int(bitmap.getWidth() * width);
        int cropHeight = DecimalUtils.mathRound2Int(bitmap.getHeight() * height);
        // Rounding can push the crop past the bitmap's edge, so these checks trim it back inside
        // the source before createBitmap is called.
        if (cropX + cropWidth > bitmap.getWidth()) {
            cropWidth = bitmap.getWidth() - cropX;
        }
        if (cropY + cropHeight > bitmap.getHeight()) {
            cropHeight = bitmap.getHeight() - cropY;
        }
        // Bitmap.createBitmap throws for a zero or negative size, for example when the layer width
        // is 0, so such a crop ends the load without an image.
        if (cropX < 0 || cropY < 0 || cropWidth <= 0 || cropHeight <= 0) {
            this.pageView.onPhotoLoadComplete(this.pageData.layerName);
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, cropX, cropY, cropWidth, cropHeight);
        // Sizes the output by the same frame in page pixels: pageWidth 600 with width 0.5 gives
        // 300. The cropped pattern is stretched to fit that size.
        int outWidth = DecimalUtils.mathRound2Int(this.pageView.pageWidth * width);
        int outHeight = DecimalUtils.mathRound2Int(this.pageView.pageHeight * height);
        if (outWidth > 0 && outHeight > 0) {
            // Draw the cropped pattern and multiply the mask over it
            Bitmap composed = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(composed);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
            canvas.drawColor(0);
            // The offscreen layer confines the multiply blend to the pattern and the mask;
            // restoreToCount then composites the layer into the composed bitmap.
            int saveLayer = canvas.saveLayer(new RectF(0.0f, 0.0f, outWidth, outHeight), paint, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(cropped, (Rect) null, new RectF(0.0f, 0.0f, outWidth, outHeight), paint);
            paint.setXfermode(porterDuffXfermode);
            // The mask is stretched to the same rectangle, so its shape lines up with the pattern
            // whatever the mask's own size.
            canvas.drawBitmap(this.maskBitmap, (Rect) null, new RectF(0.0f, 0.0f, outWidth, outHeight), paint);
            paint.setXfermode(null);
            canvas.restoreToCount(saveLayer);
            this.imageView.setImageBitmap(composed);
            // FIT_XY fills the view's bounds with the composed image, and any color filter on the
            // ImageView is removed.
            this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            this.imageView.clearColorFilter();
            this.pageView.onPhotoLoadComplete(this.pageData.layerName);
            return;
        }
        // Reached when the page size gives a zero output width or height; no image is set.
        this.pageView.onPhotoLoadComplete(this.pageData.layerName);
    }

    @Override
    public final void onLoadingFailed(String str, View view, FailReason failReason) {
        this.pageView.onPhotoLoadComplete(this.pageData.layerName);
    }

    @Override
    public final void onLoadingStarted(String str, View view) {
    }
}
