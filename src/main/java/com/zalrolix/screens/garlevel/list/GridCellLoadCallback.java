/*
 * Image-load listener for one photo cell in a grid row. It holds the adapter, the row holder, the
 * overlay template, the shared photo view array and a cell list. The item and product arguments
 * passed to the constructor are not kept.
 */
package com.zalrolix.screens.garlevel.list;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import app.imageloading2.ImageLoadListener;
import app.garlevel.GarleVelOverlayTemplate;
import app.upsell4.MDProductFactory;

import com.zalrolix.common.MDCart;
import com.zalrolix.views.CustomPhotoView;

import java.util.ArrayList;
import java.util.List;

public final class GridCellLoadCallback extends ImageLoadListener {

    public final GarleVelListActivity.GarleVelAdapter adapter;
    public final GarleVelListActivity.GarleVelAdapter.ItemViewHolder holder;
    /**
     * Position in views of the photo view this load belongs to; it must be a valid index into that
     * array.
     */
    public final int index;
    public final CustomPhotoView[] views;
    public final GarleVelOverlayTemplate template;
    public final List cells;

    public GridCellLoadCallback(GarleVelListActivity.GarleVelAdapter adapter, GarleVelListActivity.GarleVelAdapter.ItemViewHolder holder, GarleVelOverlayTemplate template, int index, MDCart.MDCartItem item, MDProductFactory.Product itemData, CustomPhotoView[] photoViews, ArrayList cells) {
        this.adapter = adapter;
        this.holder = holder;
        this.template = template;
        this.index = index;
        this.views = photoViews;
        this.cells = cells;
    }

    @Override
    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
        float scaledWidth = holder.itemWidth;
        int scale = template.rotation;
        // The photo view's layout params are cast to FrameLayout params, so that view must sit in
        // a FrameLayout.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) views[index].getLayoutParams();
        throw null;
    }
}
