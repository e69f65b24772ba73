/*
 * Finishes a list row once its template overlay image loads. It reveals the row, scales the
 * overlay to a square of the row width and places the photo that was loaded earlier into the photo
 * view. PhotoLoadCallback creates it and passes the photo bitmap, the photo frame size and the
 * scaled corner insets, so the photo and the overlay share one layout. When the overlay fails to
 * load, the row goes back to the adapter's bindOverlay.
 */
package com.zalrolix.screens.garlevel.list;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;

import app.garlevel.GarleVelOverlayTemplate;
import app.text.TextHelper;
import app.upsell4.MDProductFactory;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.views.CustomPhotoView;

public final class OverlayLoadCallback implements MDResourceHelper.ImageLoadCallback {

    public final GarleVelListActivity.GarleVelAdapter adapter;
    public final GarleVelListActivity.GarleVelAdapter.ItemViewHolder holder;
    /**
     * Width and height in pixels of the photo frame laid out before this load started; they size
     * the photo rectangle and the SizeF arguments.
     */
    public final float width, height;
    public final Bitmap imageBitmap;
    public final CustomPhotoView photoView;
    public final GarleVelOverlayTemplate template;
    public final float[] scaledMargins;
    public final MDProductFactory.Product layoutInfo;
    public final MDCart.MDCartItem cartItem;
    public final MDProductFactory.ProductGroup itemData;
    public final String url;

    public OverlayLoadCallback(GarleVelListActivity.GarleVelAdapter adapter, String url, GarleVelListActivity.GarleVelAdapter.ItemViewHolder holder, GarleVelOverlayTemplate template, MDProductFactory.ProductGroup itemData,
                               MDCart.MDCartItem item, MDProductFactory.Product layoutInfo, float x, float y, Bitmap source, CustomPhotoView photoView, float[] margins) {
        this.adapter = adapter;
        this.url = url;
        this.holder = holder;
        this.template = template;
        this.itemData = itemData;
        cartItem = item;
        this.layoutInfo = layoutInfo;
        width = x;
        height = y;
        imageBitmap = source;
        this.photoView = photoView;
        scaledMargins = margins;
    }

    @Override
    public void onImageResult(String imageUrl, View view, Bitmap bitmap) {
        Log.d("CACHE_DEBUG", "load overlay complete" + url + "--" + holder.overlayView.getTag());
        // The spinner is hidden and the photo and overlay are shown before the tag check, so a
        // result for a url the row no longer shows still ends the loading state.
        holder.progressBar.setVisibility(View.GONE);
        holder.photo1.setVisibility(View.VISIBLE);
        holder.overlayView.setVisibility(View.VISIBLE);
        // Results are applied only while the overlay view's tag still equals the url this callback
        // was made for.
        if (this.url.equals(holder.overlayView.getTag()) == false) {
            return;
        }
        if (bitmap != null) {
            Matrix tmpMatrix = new Matrix();
            // Each axis is scaled separately so the overlay fills itemWidth by itemWidth; a
            // 500x400 bitmap at itemWidth 250 gets factors 0.5 and 0.625.
            tmpMatrix.postScale(holder.itemWidth / (float) bitmap.getWidth(), holder.itemWidth / (float) bitmap.getHeight());
            holder.overlayView.setImageMatrix(tmpMatrix);
            holder.overlayView.setImageBitmap(bitmap);

            // The photo is placed only when the product group has a non-empty overlay photo map;
            // otherwise only the overlay is shown.
            if (itemData.overlays != null && itemData.overlays.photoMap != null && !itemData.overlays.photoMap.isEmpty()) {
                MDPhotoEditHelper editHelper = null;
                // Exactly two photo entries use the product's own width and height. Any other
                // count uses the laid-out size for both sizes. getSizeLabel runs first in both
                // branches.
                if (itemData.overlays.photoMap.size() == 2) {
                    layoutInfo.getSizeLabel();
                    editHelper = cartItem.createEditHelper(TextHelper.stringToFloat(layoutInfo.width), TextHelper.stringToFloat(layoutInfo.height),
                            new SizeF(width, height), new MDPhotoEditHelper.ImageSize(imageBitmap.getWidth(), imageBitmap.getHeight()));
                } else {
                    layoutInfo.getSizeLabel();
                    editHelper = cartItem.createEditHelperDefault(new SizeF(width, height), new SizeF(width, height),
                            new MDPhotoEditHelper.ImageSize(imageBitmap.getWidth(), imageBitmap.getHeight()));
                }
                // The photo is drawn into a rectangle anchored at 0,0 with the frame size, and the
                // scaled corner insets serve as its margins.
                photoView.setPhoto(editHelper, imageBitmap, new RectF(0, 0, width, height), scaledMargins);
            }
        } else {
            holder.photo1.setImageDrawable(null);
            adapter.bindOverlay(holder, this.url, template);
        }
    }
}
