/*
 * Places one loaded photo into a numbered slot of the combo PCA screen. If the cart item has no
 * face yet and the activity came from fromGarleVel, it applies the face result cached in
 * UpsellManager, or computes one in the background with BitmapItemTask. The slot's view is then
 * sized and placed from the activity's static photoRects times scale. The bitmap is cropped and
 * transformed by the item's edit-helper matrix, painted over white, optionally filtered to gray or
 * sepia, and set up as a frame-mode CustomPhotoView. A null bitmap only clears the slot's image.
 */
package app.photo;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDComboPbPtPCAActivity;
import com.zalrolix.views.CustomPhotoView;

import app.imageloading2.ImageLoadListener;
import app.log.BackgroundExecutor;
import app.upsell4.UpsellManager;

public final class ComboTileImageLoadingListener extends ImageLoadListener {
    public final MDComboPbPtPCAActivity activity;
    /**
     * Factor from photoRects and photoMargins design units to on-screen pixels, applied to every
     * size, margin and offset of the slot.
     */
    public final float scale;
    /**
     * Slot position, used to index photoRects, photoMargins, photoRotations and
     * activity.photoViews, so it must be in range for all four.
     */
    public final int index;
    public final MDCart.MDCartItem item;

    public ComboTileImageLoadingListener(MDComboPbPtPCAActivity activity, float scale, int index, MDCart.MDCartItem item) {
        this.activity = activity;
        this.scale = scale;
        this.index = index;
        this.item = item;
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view, final Bitmap loadedBitmap) {
        final MDCart.MDCartItem currentItem = item;
        MDComboPbPtPCAActivity activity = this.activity;
        float scale = this.scale;
        int index = this.index;

        if (loadedBitmap != null) {
            try {
                // When no cached result exists, detection runs on another thread, so the face may
                // reach the item only after this method has returned.
                if (currentItem.face == null) {
                    if (activity.fromGarleVel) {
                        if (UpsellManager.getInstance().faceResult == null) {
                            BackgroundExecutor.execute(new BitmapItemTask(0, loadedBitmap, currentItem));
                        }
                        else {
                            currentItem.applyFaceResult(UpsellManager.getInstance().faceResult);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception here is printed and swallowed so the slot is still laid out and
                // shown.
                e.printStackTrace();
            }

            //---------------------------------------------------------------------------------------
            // FrameLayout - for place image at the right location
            // fill and place the current item into the current slot
            //---------------------------------------------------------------------------------------
            FrameLayout.LayoutParams viewLayout = new FrameLayout.LayoutParams(
                    (int) (MDComboPbPtPCAActivity.photoRects[index].width() * scale),
                    (int) (MDComboPbPtPCAActivity.photoRects[index].height() * scale)
            );
            Rect photoRect = MDComboPbPtPCAActivity.photoRects[index];
            // Margins come from the design rect scaled. Example: left 100 and top 40 at scale 0.5
            // give margins of 50 and 20.
            viewLayout.leftMargin = (int) (photoRect.left * scale);
            viewLayout.topMargin = (int) (photoRect.top * scale);

            activity.photoViews[index].setLayoutParams(viewLayout);

            float[] margins = new float[MDComboPbPtPCAActivity.photoMargins[index].length];
            for (int i = 0; i < MDComboPbPtPCAActivity.photoMargins[index].length; i++) {
                margins[i] = MDComboPbPtPCAActivity.photoMargins[index][i] * scale;
            }

            int width = viewLayout.width;
            int height = viewLayout.height;
            int imageWidth = loadedBitmap.getWidth();
            int imageHeight = loadedBitmap.getHeight();

            MDPhotoEditHelper editor = currentItem.createEditHelperDefault(
                    new SizeF(width, height),
                    new SizeF(width, height),
                    new MDPhotoEditHelper.ImageSize(imageWidth, imageHeight));
            currentItem.getCountKeys();
            // Only the first key's meta is consulted, and only its filterEffect is copied onto the
            // default edit meta; zoom and offsets keep the defaults from createEditHelperDefault.
            if (currentItem.getCountKeys().size() > 0) {
                MDPhotoEditHelper.MDImageMeta meta = currentItem.getPhotoMeta(currentItem.getCountKeys().get(0));
                if (meta != null) {
                    editor.imageMeta.filterEffect = meta.filterEffect;
                }
            }

            int srcImageWidth = loadedBitmap.getWidth();
            int srcImageHeight = loadedBitmap.getHeight();

            Matrix matrix = editor.buildMatrix(editor.imageMeta);

            MDPhotoEditHelper.MDImageMeta photoMeta = editor.imageMeta;

            int canvasWidth, canvasHeight;
            int canvasXOffset, canvasYOffset;

            // Copying gives createBitmap its own Matrix instance rather than the one buildMatrix
            // returned.
            matrix = new Matrix(matrix);
            // The crop window is the view size divided by zoom, in source pixels, and the offsets
            // are taken as absolute values. Example: width 300, zoom 1.5 and offsetX -150 give
            // canvasWidth 200 and canvasXOffset 100.
            canvasWidth = (int) (width / photoMeta.zoom);
            canvasHeight = (int) (height / photoMeta.zoom);
            canvasXOffset = (int) Math.abs(photoMeta.offsetX / photoMeta.zoom);
            canvasYOffset = (int) Math.abs(photoMeta.offsetY / photoMeta.zoom);

            // An offset at or beyond the bitmap edge restarts the window at 0.
            if (canvasXOffset >= srcImageWidth) {
                canvasXOffset = 0;
            }

            if (canvasYOffset >= srcImageHeight) {
                canvasYOffset = 0;
            }

            // Shrinks the window so it stays inside the bitmap, as createBitmap requires. Example:
            // a 250-wide bitmap with offset 100 and width 200 gives width 150.
            if (canvasXOffset + canvasWidth > srcImageWidth) {
                canvasWidth = srcImageWidth - canvasXOffset;
            }

            if (canvasYOffset + canvasHeight > srcImageHeight) {
                canvasHeight = srcImageHeight - canvasYOffset;
            }

            // The matrix is applied to the cropped region with filtering on, so the result's size
            // follows the matrix, not just the crop.
            Bitmap ret = Bitmap.createBitmap(loadedBitmap, canvasXOffset, canvasYOffset, canvasWidth, canvasHeight, matrix, true);

            // Drawing the crop over a white fill on an ARGB_8888 copy makes transparent pixels
            // white; if this fails, the unfilled crop is shown instead.
            try {
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                Bitmap mutableRet = ret.copy(config, true);
                Canvas canvas = new Canvas(mutableRet);
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(ret, 0, 0, null);
                ret = mutableRet;
            } catch (Exception e) {
                e.printStackTrace();
            }

            activity.photoViews[index].setImageBitmap(ret);

            // set grayscale and sepia effect
            if (photoMeta.filterEffect == 1) {
                Resources res = activity.getResources();
                BitmapDrawable bitmapDrawable = (BitmapDrawable) activity.photoViews[index].getDrawable();
                BitmapDrawable grayDrawable = MDPhotoEditHelper.grayBitmap(res, bitmapDrawable);
                activity.photoViews[index].setImageDrawable(grayDrawable);
            } else if (photoMeta.filterEffect == 2) {
                Resources res = activity.photoViews[index].getResources();
                BitmapDrawable bitmapDrawable = (BitmapDrawable) activity.photoViews[index].getDrawable();
                BitmapDrawable sepiaDrawable = MDPhotoEditHelper.sepiaBitmap(res, bitmapDrawable);
                activity.photoViews[index].setImageDrawable(sepiaDrawable);
            }

            activity.photoViews[index].setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode.FRAME_MODE);
            // The source rect covers the whole view in pixels, while the destination margins and
            // rotation come from the slot's design data.
            activity.photoViews[index].setSrcRect(new RectF(0, 0, width, height));
            activity.photoViews[index].setDstMargins(margins);
            activity.photoViews[index].setRotation(MDComboPbPtPCAActivity.photoRotations[index]);
        } else {
            // On a null bitmap the slot keeps its previous layout and only loses its image.
            activity.photoViews[index].setImageBitmap(null);
        }
    }
}
