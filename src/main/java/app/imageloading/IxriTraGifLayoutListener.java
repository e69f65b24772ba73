/*
 * Waits for the first global layout of a view, then records its measured size as the activity's
 * device width and height. It then sizes each page and starts loading its photos. Each page layout
 * gets the screen width, a height that keeps the imageWidth to imageHeight ratio, and bottom-left
 * gravity. For each slot, up to the smaller of the page's item count and photo count, it creates
 * an IxriTraGifImageListener and asks the image loader to show the item's preview in that slot's
 * view. The activity's per-page arrays must each hold pageCount entries.
 */
package app.imageloading;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import app.display.FileUtils2;
import app.display.ScreenUtils;
import app.imageloading2.DisplayOptions;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.product.pcu.IxriTraGifPCUActivity;
import com.zalrolix.views.CustomPhotoView;

public final class IxriTraGifLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final IxriTraGifPCUActivity activity;
    public final View view;

    public IxriTraGifLayoutListener(IxriTraGifPCUActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Unregisters first so the work runs once. Later layout passes, including those caused by
        // the params set below, do not call back.
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.activity.deviceWidth = this.view.getMeasuredWidth();
        this.activity.deviceHeight = this.view.getMeasuredHeight();
        for (int i = 0; i < this.activity.pageCount; i++) {
            View frameView = this.activity.pageLayouts[i];
            int frameCount = this.activity.photoCounts[i];
            CustomPhotoView[] itemViews = this.activity.photoViews[i];
            Rect[] rects = this.activity.photoRects[i];
            int[][] borders = this.activity.photoOffsets[i];
            // If pageItems is null as a whole, pages are still sized but no loads start.
            MDCart.MDCartItem[] pageItems = this.activity.pageItems == null ? null : this.activity.pageItems[i];

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) frameView.getLayoutParams();
            layoutParams.width = ScreenUtils.getScreenWidth(this.activity);
            // Integer math, so imageWidth must be nonzero. For example, a 1080 px screen with a
            // 600 by 800 image gives 1080 * 800 / 600 = 1440.
            layoutParams.height = layoutParams.width * this.activity.imageHeight / this.activity.imageWidth;
            layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
            frameView.setLayoutParams(layoutParams);

            if (pageItems != null) {
                // Slots past the item list or past the page's photo count get no load.
                for (int slot = 0; slot < pageItems.length && slot < frameCount; slot++) {
                    IxriTraGifImageListener listener = new IxriTraGifImageListener(this.activity, i, slot,
                            pageItems, rects, itemViews, borders);
                    try {
                        // Local previews use the no-fade options, and all others use the fade
                        // options.
                        DisplayOptions options = FileUtils2.isLocalPath(pageItems[slot].preview)
                                ? this.activity.noFadeOptions : this.activity.fadeOptions;
                        String imageUrl = pageItems[slot].preview;
                        CustomPhotoView itemView = itemViews[slot];
                        app.imageloading2.ImageLoader.getInstance();
                        // Stops any running animation and drops the old image, so the view is
                        // blank until the new bitmap arrives.
                        itemView.clearAnimation();
                        itemView.setImageDrawable(null);
                        FrameLayout.LayoutParams itemLayoutParams = (FrameLayout.LayoutParams) itemView.getLayoutParams();
                        app.imageloading2.ImageSize targetSize = new app.imageloading2.ImageSize(512, 512);
                        app.imageloading2.ImageLoader.getInstance().displayImageFull(itemView, options, listener, targetSize, imageUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
