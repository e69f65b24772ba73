/*
 * Drives the purchased-item preview on the order detail screen as an image loads. On start it
 * shows the loading frame and clears the thumbnail and overlay; on failure it hides the frame; on
 * success it shows the bitmap. For product type 5 (except subtype 2), the loaded image's width and
 * height choose an overlay drawable and a window rectangle. That rectangle is scaled to the
 * activity's cover size and applied as the thumbnail's size and margins.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alnoro.jallator.workflow.pages.shoppingcart.GiftBoxInfo;

import giftbox.GiftBoxLayouts;
import app.imageloading2.FailReason;
import app.imageloading2.ImageLoadListener;

public final class OrderDetailImageLoadListener extends ImageLoadListener {
    public final MyOrderDetailActivity activity;
    public final OrderInfo.OrderItem item;

    public OrderDetailImageLoadListener(MyOrderDetailActivity activity, OrderInfo.OrderItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        if (activity.loadingFrame != null) activity.loadingFrame.setVisibility(View.VISIBLE);
        // Clearing both images first keeps a previous item's bitmap from showing while the new one
        // loads.
        activity.purchasedThumbnail.setImageBitmap(null);
        activity.purchasedOverlay.setImageBitmap(null);
        activity.purchasedOverlay.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason f) {
        super.onLoadingFailed(imageUri, view, null);
        if (activity.loadingFrame != null) activity.loadingFrame.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Product type 5 (except subtype 2) is shown inside a gift box frame.
        if (item.productTypeId == 5 && item.productTypeId2 != 2) {
            activity.purchasedOverlay.setImageResource(GiftBoxLayouts.getLayoutResId(loadedImage.getWidth(), loadedImage.getHeight()));
            activity.purchasedOverlay.setVisibility(View.VISIBLE);

            GiftBoxInfo.Point gbl = GiftBoxLayouts.getLayoutPoints(loadedImage.getWidth(), loadedImage.getHeight())
                    .getScaledPoints(activity.computeCoverSize());

            // The cast requires the thumbnail's parent to use margin layout params. The
            // rectangle's left and top become margins so the photo sits inside the box's window,
            // and FIT_XY stretches it to fill exactly that rectangle.
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) activity.purchasedThumbnail.getLayoutParams();
            lp.width = gbl.getRectWidth();
            lp.height = gbl.getRectHeight();
            lp.leftMargin = (int) gbl.getLeft();
            lp.topMargin = (int) gbl.getTop();
            activity.purchasedThumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
        }

        activity.purchasedThumbnail.setImageBitmap(loadedImage);
        activity.purchasedThumbnail.setVisibility(View.VISIBLE);

        if (activity.loadingFrame != null) activity.loadingFrame.setVisibility(View.GONE);
    }
}
