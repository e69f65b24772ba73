/*
 * Loads two images for a mask view and shows them once both are ready. The two loads run one after
 * the other and block the calling thread. The bitmaps are then handed to the view's main handler,
 * which hides the progress bar, sets the front and back images, and makes the front container open
 * the photo picker through the view's callback.
 */
package com.zalrolix.screens.garlevel.upsell.product.mask.view;

import app.template.MaskTemplate;

import android.graphics.Bitmap;
import android.view.View;

import app.imageloading2.ImageLoader;
import app.imageloading2.ImageSize;

public final class MaskImageLoader implements Runnable {

    public final McMaskView maskView;
    public final String firstImageUrl;
    public final String secondImageUrl;

    public MaskImageLoader(McMaskView mcMaskView, String firstImageUrl, String secondImageUrl) {
        this.maskView = mcMaskView;
        this.firstImageUrl = firstImageUrl;
        this.secondImageUrl = secondImageUrl;
    }

    @Override
    public final void run() {
        // Both images are requested as a square whose side is the shorter view edge, so a view 400
        // high and 300 wide asks for 300x300 bitmaps.
        int size = Math.min(maskView.height, maskView.width);
        final Bitmap firstBitmap = ImageLoader.getInstance().loadBitmapSync(firstImageUrl, new ImageSize(size, size), maskView.displayOptions);
        final Bitmap secondBitmap = ImageLoader.getInstance().loadBitmapSync(secondImageUrl, new ImageSize(size, size), maskView.displayOptions);
        // View changes are posted to mainHandler instead of being made here, because this method
        // is still on the thread that did the blocking loads. Either bitmap may be whatever
        // loadBitmapSync returned, and it is passed to setImageBitmap unchecked.
        maskView.mainHandler.post(new Runnable() {
            public final void run() {
                maskView.progressBar.setVisibility(View.GONE);
                maskView.frontBgView.setImageBitmap(firstBitmap);
                maskView.backFrameView.setImageBitmap(secondBitmap);
                // The click listener is attached only once both images are shown.
                // The callback is read at click time, so one set later is still used.
                maskView.frontBgContainer.setOnClickListener(new View.OnClickListener() {
                    public final void onClick(View param1View) {
                        // A tap on the mask image picks a photo for the template's first slot.
                        McMaskView.Callback2 listener = MaskImageLoader.this.maskView.callback;
                        MaskTemplate template = MaskImageLoader.this.maskView.template;
                        // With no callback, no template, or a template with no photo slots, the
                        // tap does nothing.
                        if (listener != null && template != null && !template.photoSlots.isEmpty()) {
                            listener.onMaskClick(template.photoSlots.get(0).name);
                        }
                    }
                });
            }
        });
    }
}
