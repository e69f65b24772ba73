/*
 * Runs the first stage of filling a list row once the photo bitmap arrives. It may start face
 * detection for the cart item, then builds a GarleVelOverlayTemplate from the photo and sizes and
 * positions photo1 from the template's photo bounds. Every size is in template units multiplied by
 * one scale rate, itemWidth divided by template.rotation. It then returns the row to its loading
 * state and requests the overlay image, handing the frame size, photo and scaled corner insets to
 * OverlayLoadCallback.
 */
package com.zalrolix.screens.garlevel.list;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import app.core3.AppState;
import app.dispatch2.SwitchRunnable;
import app.log.BackgroundExecutor;
import app.imageloading2.DisplayOptions;
import app.imageloading2.ImageSize;
import app.garlevel.GarleVelOverlayTemplate;
import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;
import util.LayoutMath;

import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.views.CustomPhotoView;

/**
 * Places a row's photo inside the product template once the photo loads, then starts loading the
 * template overlay. A failed load flags the activity and falls back to the template alone.
 */
public final class PhotoLoadCallback implements MDResourceHelper.ImageLoadCallback {

    public final GarleVelListActivity.GarleVelAdapter.ItemViewHolder holder;
    public final String url;
    public final MDProductFactory.ProductGroup itemData;
    public final MDCart.MDCartItem cartItem;
    public final MDProductFactory.Product layoutData;
    public final GarleVelListActivity.GarleVelAdapter adapter;

    public PhotoLoadCallback(GarleVelListActivity.GarleVelAdapter adapter, GarleVelListActivity.GarleVelAdapter.ItemViewHolder holder, String url, MDProductFactory.ProductGroup itemData, MDCart.MDCartItem item,
                             MDProductFactory.Product layoutData) {
        this.adapter = adapter;
        this.holder = holder;
        this.url = url;
        this.itemData = itemData;
        this.cartItem = item;
        this.layoutData = layoutData;
    }

    @Override
    public void onImageResult(String imageUrl, View view, Bitmap bitmap) {
        final CustomPhotoView photoView = this.holder.photo1;
        Log.d("CACHE_DEBUG", "loading photo url complete " + this.url + "--" + holder.overlayView.getTag());
        // The result is ignored unless the overlay view's tag still equals this callback's url, so
        // a row now tagged for another url is left untouched.
        if (this.url.equals(holder.overlayView.getTag()) == false) {
            return;
        }
        if (bitmap != null) {
            // Any exception from the face step is printed and caught, so layout and the overlay
            // load still go ahead.
            try {
                // Face detection runs for SA apps or when the mode is not "normal"
                if (cartItem.face == null && (AppState.isSAApp() || !TextUtils.equals(adapter.activity.getEntrySource() != null ? adapter.activity.getEntrySource().source : null, "normal"))) {
                    // With no cached face result on UpsellManager, work is queued on the
                    // background executor with the bitmap and cart item; otherwise the cached
                    // result is applied directly.
                    if (UpsellManager.getInstance().faceResult == null) {
                        BackgroundExecutor.execute(new SwitchRunnable(14, bitmap, cartItem));
                    } else {
                        cartItem.applyFaceResult(UpsellManager.getInstance().faceResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            final GarleVelOverlayTemplate template = GarleVelOverlayTemplate.createTemplate(itemData, bitmap, 2, 1, itemData != null ? itemData.overlays : null);
            // Example: itemWidth 300 and template.rotation 1200 give a scale rate of 0.25.
            float scaleRate = holder.itemWidth / (float) template.rotation;

            // Safe-area padding of the product, scaled to the photo bounds
            float templateWidth = layoutData.backgroundSize.width;
            float templateHeight = layoutData.backgroundSize.height;
            float safeAreaWidth = (float) (layoutData.safeAreaX * 2.0);
            float safeAreaHeight = (float) (layoutData.safeAreaY * 2.0);
            // Template width 1200, photo bounds width 600 and safeAreaX 30 give 600 / 1200 * 60 =
            // 30. A zero template size yields 0 rather than dividing by zero, and the next line
            // replaces a NaN result with 0.
            float paddingX = templateWidth == 0.0F ? 0.0F : template.photoBounds.width() / templateWidth * safeAreaWidth;
            float paddingY = templateHeight == 0.0F ? 0.0F : template.photoBounds.height() / templateHeight * safeAreaHeight;
            PointF paddings = new PointF(Float.isNaN(paddingX) ? 0.0F : paddingX, Float.isNaN(paddingY) ? 0.0F : paddingY);

            // Frame size is truncated to int, e.g. (600 + 30) * 0.25 = 157.5 becomes 157.
            int targetWidth = (int) ((template.photoBounds.width() + paddings.x) * scaleRate);
            int targetHeight = (int) ((template.photoBounds.height() + paddings.y) * scaleRate);
            // Margins come from LayoutMath.scaledOffset over the padding and the photo bound edge,
            // truncated to int.
            int left = (int) LayoutMath.scaledOffset(paddings.x, 2.0F, template.photoBounds.left, scaleRate);
            int top = (int) LayoutMath.scaledOffset(paddings.y, 2.0F, template.photoBounds.top, scaleRate);

            final FrameLayout.LayoutParams photoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            photoParams.width = targetWidth;
            photoParams.height = targetHeight;
            photoParams.leftMargin = left;
            photoParams.topMargin = top;
            photoView.setLayoutParams(photoParams);

            // Corner insets use the same scale rate so they stay in proportion with the frame;
            // they reach OverlayLoadCallback as its margins.
            final float[] roundedInsets = new float[template.cornerInsets.length];
            for (int i = 0; i < template.cornerInsets.length; ++i) {
                roundedInsets[i] = template.cornerInsets[i] * scaleRate;
            }

            final float initX = photoParams.width;
            final float initY = photoParams.height;
            final int imageWidth = bitmap.getWidth();
            final int imageHeight = bitmap.getHeight();

            // The net effect of the two visibility blocks and the cleared overlay image is that
            // the spinner shows and photo1 and the overlay stay hidden until OverlayLoadCallback
            // reveals them.
            holder.progressBar.setVisibility(View.GONE);
            holder.photo1.setVisibility(View.VISIBLE);
            holder.overlayView.setVisibility(View.VISIBLE);
            holder.overlayView.setImageResource(0);

            holder.progressBar.setVisibility(View.VISIBLE);
            holder.photo1.setVisibility(View.GONE);
            holder.overlayView.setVisibility(View.GONE);
            // The overlay callback gets the same url, so its own tag check matches this row's
            // binding.
            MDResourceHelper.displayImage(template.originalImageUrl, new ImageSize(800, 800), null, template.drawableId,
                    new DisplayOptions(adapter.displayOptionsBuilder),
                    new OverlayLoadCallback(adapter, url, holder, template, itemData, cartItem, layoutData, initX, initY, bitmap, photoView, roundedInsets));
        } else {
            // A failed photo load is recorded on the activity before the template alone is
            // bound.
            adapter.activity.photoLoadFailed = true;
            adapter.bindTemplate(holder, itemData, url);
        }
    }
}
