/*
 * Sizes a list header to the loaded sale banner. With a bitmap, the header spans the screen width
 * and keeps the banner's aspect ratio; without one, it collapses to zero height. The params object
 * passed in is changed in place and set again on headerRoot.
 */
package com.zalrolix.screens.garlevel.list;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.display.ScreenUtils;

import com.zalrolix.common.MDResourceHelper;

public final class LayoutSizeLoadCallback implements MDResourceHelper.ImageLoadCallback {

    public final ViewGroup.LayoutParams params;
    public final GarleVelListActivity.GarleVelAdapter.HeaderViewHolder holder;
    public final GarleVelListActivity.GarleVelAdapter adapter;

    public LayoutSizeLoadCallback(GarleVelListActivity.GarleVelAdapter adapter, GarleVelListActivity.GarleVelAdapter.HeaderViewHolder holder, ViewGroup.LayoutParams params) {
        this.adapter = adapter;
        this.holder = holder;
        this.params = params;
    }

    @Override
    public void onImageResult(String imageUrl, View view, Bitmap bitmap) {
        if (bitmap != null) {
            int viewWidth = ScreenUtils.getScreenWidth(adapter.activity);
            ViewGroup.LayoutParams headerLayout = holder.nameContainer.getLayoutParams();
            // The name container takes six elevenths of the screen plus one pixel, e.g. 1080 px
            // gives (int) 589.09 + 1 = 590.
            headerLayout.width = (int) (viewWidth * 6f / 11f) + 1;
            holder.nameContainer.setLayoutParams(headerLayout);
            params.width = viewWidth;
            // Height follows the banner's aspect ratio: a 1000x250 bitmap on a 1080 px screen
            // gives 0.25 * 1080 = 270.
            params.height = (int) ((float) bitmap.getHeight() / bitmap.getWidth() * viewWidth);
            holder.headerRoot.setLayoutParams(params);
            holder.salesBanner.setImageBitmap(bitmap);
            holder.salesBanner.setScaleType(ImageView.ScaleType.FIT_XY);
        } else {
            params.height = 0;
            holder.headerRoot.setLayoutParams(params);
        }
    }
}
