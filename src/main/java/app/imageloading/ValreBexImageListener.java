/*
 * Lays out and fills one photo view of the ValreBex activity when its bitmap arrives. The slot's
 * template rect and span margins are scaled from the target width to the screen width. An edit
 * helper built for that size supplies a matrix, a zoom and offsets. The bitmap is cropped through
 * that matrix, drawn over white and set on the view. A filter value of 1 or 2 then swaps in a gray
 * or sepia drawable, and the view is switched to frame mode with its source rect and scaled
 * margins.
 */
package app.imageloading;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import app.display.ScreenUtils;
import app.imageloading2.ImageLoadListener;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.pcu.ValreBexPCUActivity;
import com.zalrolix.views.CustomPhotoView;

public final class ValreBexImageListener extends ImageLoadListener {
    public final ValreBexPCUActivity activity;
    public final int position;
    public final MDCart.MDCartItem item;

    public ValreBexImageListener(ValreBexPCUActivity activity, int position, MDCart.MDCartItem item) {
        this.activity = activity;
        this.position = position;
        this.item = item;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        super.onLoadingComplete(imageUri, view, loadedImage);
        // A null bitmap leaves the view's layout and image unchanged.
        if (loadedImage == null) {
            return;
        }
        // Scale template coordinates to the current screen width
        float scale = (float) ScreenUtils.getScreenWidth(this.activity) / this.activity.getTargetWidth();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.activity.photoViews[this.position].getLayoutParams();
        Rect rect = this.activity.photoRects[this.position];
        // The int casts truncate rather than round.
        layoutParams.leftMargin = (int) (rect.left * scale);
        layoutParams.topMargin = (int) (rect.top * scale);
        layoutParams.width = (int) (rect.width() * scale);
        layoutParams.height = (int) (this.activity.photoRects[this.position].height() * scale);
        this.activity.photoViews[this.position].setLayoutParams(layoutParams);

        // Each span entry is scaled by the same factor into dstMargins.
        float[] dstMargins = new float[this.activity.photoSpans[this.position].length];
        for (int i = 0; i < this.activity.photoSpans[this.position].length; i++) {
            dstMargins[i] = this.activity.photoSpans[this.position][i] * scale;
        }

        float width = layoutParams.width;
        float height = layoutParams.height;
        MDPhotoEditHelper helper = this.item.createEditHelperDefault(new SizeF(width, height), new SizeF(width, height),
                new MDPhotoEditHelper.ImageSize(loadedImage.getWidth(), loadedImage.getHeight()));
        this.item.getCountKeys();
        // Only the first count key's filter is copied. With no keys or no meta, the helper's own
        // filter stays.
        if (this.item.getCountKeys().size() > 0) {
            MDPhotoEditHelper.MDImageMeta meta = this.item.getPhotoMeta(this.item.getCountKeys().get(0));
            if (meta != null) {
                helper.imageMeta.filterEffect = meta.filterEffect;
            }
        }
        MDPhotoEditHelper.MDImageMeta imageMeta = helper.imageMeta;
        Matrix matrix = new Matrix(helper.buildMatrix(imageMeta));
        // The crop is the view size in source pixels. For example, a 300 px view at
        // imageMeta.zoom 1.5 crops 200 px. The offsets are made positive with abs.
        int cropWidth = (int) (layoutParams.width / imageMeta.zoom);
        int cropHeight = (int) (layoutParams.height / imageMeta.zoom);
        int cropX = (int) Math.abs(imageMeta.offsetX / imageMeta.zoom);
        int cropY = (int) Math.abs(imageMeta.offsetY / imageMeta.zoom);
        // An offset at or past the bitmap's edge falls back to zero.
        cropX = cropX >= loadedImage.getWidth() ? 0 : cropX;
        cropY = cropY >= loadedImage.getHeight() ? 0 : cropY;
        // Width and height are cut back so the crop stays inside the bitmap. For example, a 200 px
        // crop at x 900 on a 1000 px image becomes 100 px. The final true turns on filtering when
        // the matrix transforms pixels.
        Bitmap cropped = Bitmap.createBitmap(loadedImage,
                cropX > loadedImage.getWidth() ? 0 : cropX,
                cropY <= loadedImage.getHeight() ? cropY : 0,
                cropWidth + cropX > loadedImage.getWidth() ? loadedImage.getWidth() - cropX : cropWidth,
                cropHeight + cropY > loadedImage.getHeight() ? loadedImage.getHeight() - cropY : cropHeight,
                matrix, true);
        try {
            // Put the cropped image on a white background
            Bitmap opaque = cropped.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(opaque);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(cropped, 0.0f, 0.0f, null);
            cropped = opaque;
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity.photoViews[this.position].setImageBitmap(cropped);

        // Filter values other than 1 and 2 leave the cropped bitmap as it is.
        int filter = imageMeta.filterEffect;
        if (filter == 1) {
            // Reads back the drawable just set, which must be a BitmapDrawable for the cast.
            BitmapDrawable drawable = MDPhotoEditHelper.grayBitmap(this.activity.getResources(),
                    (BitmapDrawable) this.activity.photoViews[this.position].getDrawable());
            this.activity.photoViews[this.position].setImageDrawable(drawable);
        } else if (filter == 2) {
            BitmapDrawable drawable = MDPhotoEditHelper.sepiaBitmap(this.activity.photoViews[this.position].getResources(),
                    (BitmapDrawable) this.activity.photoViews[this.position].getDrawable());
            this.activity.photoViews[this.position].setImageDrawable(drawable);
        }
        // Mode, source rect and margins are set after the image in every non-null case.
        this.activity.photoViews[this.position].setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode.FRAME_MODE);
        this.activity.photoViews[this.position].setSrcRect(new RectF(0.0f, 0.0f, layoutParams.width, layoutParams.height));
        this.activity.photoViews[this.position].setDstMargins(dstMargins);
    }
}
