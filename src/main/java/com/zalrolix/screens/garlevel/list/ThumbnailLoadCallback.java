/*
 * Shows a product group's sale icon at the row's right edge once its image loads. The icon is
 * sized from the row width and kept out of view while the row's spinner shows. A failed load
 * clears the icon image.
 */
package com.zalrolix.screens.garlevel.list;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.upsell4.MDProductFactory;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.views.VisibilityWatchableProgressBar;

public final class ThumbnailLoadCallback implements MDResourceHelper.ImageLoadCallback {

    public final GarleVelListActivity.GarleVelAdapter.ItemViewHolder holder;
    public final MDProductFactory.ProductGroup item;

    public ThumbnailLoadCallback(GarleVelListActivity.GarleVelAdapter.ItemViewHolder holder, MDProductFactory.ProductGroup item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onImageResult(String imageUrl, View view, Bitmap bitmap) {
        if (bitmap != null) {
            int imgWidth = bitmap.getWidth();
            int imgHeight = bitmap.getHeight();
            // The icon is 30% of itemWidth wide, with its height taken from the bitmap's aspect
            // ratio, e.g. itemWidth 400 and a 200x100 bitmap give 120 by 60.
            int maxWidth = (int) (holder.itemWidth * .3f);
            int maxHeight = (int) ((float) imgHeight / imgWidth * maxWidth);
            this.holder.saleIcon.setImageBitmap(bitmap);
            RelativeLayout.LayoutParams sLayoutParams = new RelativeLayout.LayoutParams(maxWidth, maxHeight);
            sLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.saleIcon.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.saleIcon.setLayoutParams(sLayoutParams);
            // While the spinner is visible, the icon's visibility is left as it is; otherwise the
            // icon is shown.
            if (this.holder.progressBar.getVisibility() == View.VISIBLE) {
            } else {
                this.holder.saleIcon.setVisibility(View.VISIBLE);
            }
            // Only groups with a non-empty promoBurst get a listener. It hides the icon whenever
            // the spinner becomes visible and shows it when the spinner leaves view.
            if (!TextUtils.isEmpty(item.promoBurst)) {
                this.holder.progressBar.setVisibilityChangeListener(new VisibilityWatchableProgressBar.VisibilityListener() {
                    @Override
                    public void onVisibilityChange(int visibility) {
                        if (visibility != View.VISIBLE) {
                            holder.saleIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.saleIcon.setVisibility(View.GONE);
                        }
                    }
                });
            }
        } else {
            this.holder.saleIcon.setImageBitmap(null);
        }
    }
}
