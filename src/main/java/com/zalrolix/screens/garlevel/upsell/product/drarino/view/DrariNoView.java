/*
 * Shows an overlay image above one DrariNoPhotoView per photo slot id and tells the listener as
 * the layout comes up. loadOverlayImage reports the overlay loaded, hides loading and sets the
 * overlay from the resource id kept in its params. It then sizes the overlay and photo layers and
 * rebuilds the photo layer from photoSlotIds. Photo views are cached in photoViews by slot id, and
 * each new one is bound against the "mask_layer" params. Once the last slot's photo is set, the
 * listener gets onLayoutReady.
 */
package com.zalrolix.screens.garlevel.upsell.product.drarino.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.QuadaVik;

import app.tasks.CallbackAdapter;
import app.upsell.dynamic.MultiActionClickListener;

/**
 * 用来管理PhotoBundle中的所有photo图片
 */
public class DrariNoView extends QuadaVik {
    /**
     * Slot ids ending in "_" plus this value, such as "photo_0", get a photo change listener when
     * their slot is selectable.
     */
    public static final int DEFAULT_INDEX = 0;

    public DrariNoView(FragmentActivity context) {
        super(context);
    }

    public DrariNoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrariNoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final void setSlotBitmap(ImageView imageView, SlotViewParams viewParams, Bitmap bitmap) {
        if (bitmap == null) {
            imageView.setTag(viewParams.slotIndex);
        } else {
            imageView.setTag(viewParams.imageUrl);
        }
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        applyLayoutParams(imageView, viewParams);
    }

    @Override
    public final void loadOverlayImage() {
        if (listener != null) {
            listener.onOverlayLoaded(this);
        }
        setLoadingVisible(false);

        final SlotViewParams overlayParams = getViewParams("overlay");
        // The overlay params carry a drawable resource id in slotIndex, and the null bitmap below
        // tags the view with that same id.
        overlayView.setImageResource(overlayParams.slotIndex);
        setSlotBitmap(overlayView, overlayParams, null);

        photosLayout.setVisibility(View.VISIBLE);
        applyLayoutParams(overlayLayout, getViewParams("overlay_layout"));
        applyLayoutParams(photosLayout, getViewParams("mask_layer"));

        // With no photo slots, the photo layer stays in the layout but is hidden.
        if (!photoSlotIds.isEmpty()) {
            photosLayout.setVisibility(View.VISIBLE);
            // Cached views are added again below, and a view that still has a parent cannot be
            // added, so all children are removed first.
            photosLayout.removeAllViews();
            for (int i = 0; i < photoSlotIds.size(); i++) {
                final int index = i;
                final String slotId = photoSlotIds.get(i);
                final SlotViewParams slotParams = getViewParams(photoSlotIds.get(i));
                DrariNoPhotoView photoView = (DrariNoPhotoView) photoViews.get(slotId);
                // A cached view is reused as it is and not bound again, so it keeps the load
                // listener from when it was first created.
                if (photoView == null) {
                    photoView = new DrariNoPhotoView(context);
                    // A slot id without params still gets an unbound view that is cached and
                    // added.
                    if (viewParamsMap.get(slotId) != null) {
                        photoView.bind(context,
                                slotParams,
                                getViewParams("mask_layer"),
                                pcuFlag,
                                new PCUPhotoView.PhotoLoadListener() {
                                    @Override
                                    public void onLoadStarted(PCUPhotoView photoView) {

                                    }

                                    @Override
                                    public void onPhotoSet(PCUPhotoView photoView) {
                                        ImageTouchView touchView = photoView.getImageTouchView();
                                        // Drag and pinch are enabled only when touch is on for the
                                        // whole view and the slot is selectable, while the click
                                        // handlers below are set for every slot.
                                        if (touchEnabled && slotParams.selectable) {
                                            touchView.addTouchSupport();
                                            touchView.multiTouchEnabled = true;
                                        }
                                        touchView.setOnClickListener(new MultiActionClickListener(DrariNoView.this, 4));
                                        // A tap on the photo selects its slot, as for the other PCU photo slots.
                                        touchView.setImageOnClickListener(v -> {
                                            if (listener != null) {
                                                listener.onSlotSelected(DrariNoView.this, slotId);
                                            }
                                        });
                                        if (slotParams.selectable && slotId.endsWith("_" + DEFAULT_INDEX)) {
                                            photoView.setPhotoChangedListener(new CallbackAdapter(9, DrariNoView.this, slotId));
                                        }
                                        // the last photo slot is ready, the whole layout is ready
                                        if (index == photoSlotIds.size() - 1) {
                                            if (listener != null) {
                                                listener.onLayoutReady(DrariNoView.this);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(PCUPhotoView photoView) {

                                    }
                                });
                    }
                    photoViews.put(slotId, photoView);
                }
                // Layout params are applied on every call, so cached views follow changed slot
                // params.
                applyLayoutParams(photoView, slotParams);
                photosLayout.addView(photoView);
            }
        } else {
            photosLayout.setVisibility(View.INVISIBLE);
        }

    }

}
