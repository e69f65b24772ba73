/*
 * Receives a decoded overlay bitmap and, depending on mode, either sets only that bitmap, sets the
 * background bitmap, or rebuilds the whole QuadaVik. In a full rebuild it picks and loads the
 * mask, starts background and foreground loads, sizes the photo and caption layers from the sample
 * slot, and recreates their child views. The background load creates a new instance of this class
 * with mode 12, so one callback type handles both steps. All state it touches lives on the
 * QuadaVik it holds.
 */
package app.quadavik.callbacks;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.imageloading2.ImageSize;
import app.layout3.TemplateElement;
import app.dispatch2.MultiCallback;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.views.quadavik.PCUPhotoBindListener;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.QuadaVik;
import com.zalrolix.views.quadavik.QuadaVikSlotImageListener;

/**
 * Handles the loaded overlay bitmap. Mode 0 also lays out the mask, background, foreground, photo
 * and caption slots; mode 12 sets the background bitmap; any other mode only sets the overlay bitmap.
 */
public final class QuadaVikImageLoadCallback implements MDResourceHelper.ImageLoadCallback {
    public final int mode;
    public final QuadaVik view;
    public final QuadaVik.SlotViewParams slot;

    public QuadaVikImageLoadCallback(final QuadaVik view,
                                    final QuadaVik.SlotViewParams slot,
                                    final int mode) {
        this.mode = mode;
        this.view = view;
        this.slot = slot;
    }

    @Override
    public void onImageResult(String src, View target, Bitmap bitmap) {
        switch (mode) {
            case 0: {
                // v and p are fixed aliases for the view and the triggering slot, handed to the
                // nested background and foreground loads.
                final QuadaVik v = view;
                final QuadaVik.SlotViewParams p = slot;
                view.setSlotBitmap(view.overlayView, slot, bitmap);

                // The mask slot is "mask_layer" when sample text is hidden, or when there is a
                // photo slot image or an editable caption. Otherwise it stays "sample". For
                // example, with hideSampleText false, no photo image and no editable caption, the
                // overlay layout goes invisible and "sample" is loaded as the mask.
                String maskSlotName = "sample";
                if (view.pcuFlag.hideSampleText) {
                    view.overlayLayout.setVisibility(View.VISIBLE);
                    maskSlotName = "mask_layer";

                } else if (!view.hasPhotoSlotImage() && !view.hasEditableCaption()) {
                    view.overlayLayout.setVisibility(View.INVISIBLE);
                } else {
                    view.overlayLayout.setVisibility(View.VISIBLE);
                    maskSlotName = "mask_layer";
                }

                QuadaVik.SlotViewParams maskSlot = view.getViewParams(maskSlotName);
                // With no mask slot or an empty URL, the loading indicator is hidden at once and
                // the overlay layout is made visible, even if the branch above had set it
                // INVISIBLE.
                if ((maskSlot != null) && !TextUtils.isEmpty(maskSlot.imageUrl)) {
                    QuadaVik.loadImage(maskSlot.imageUrl,
                            new ImageSize(maskSlot.width, maskSlot.height),
                            view.imageOptions,
                            new QuadaVikSlotImageListener(view, maskSlot));
                }
                else {
                    view.setLoadingVisible(false);
                    view.overlayLayout.setVisibility(View.VISIBLE);
                }

                QuadaVik.SlotViewParams backgroundSlot = view.getViewParams("background");
                if ((backgroundSlot != null) && !TextUtils.isEmpty(backgroundSlot.imageUrl)) {
                    // The requested size comes from the triggering slot's position x and y, not
                    // from the background slot's own size. The mode 12 callback lands in the case
                    // 12 branch below.
                    MDResourceHelper.getInstance().loadBitmap(
                            backgroundSlot.imageUrl,
                            new ImageSize((int) p.position.x, (int) p.position.y),
                            new QuadaVikImageLoadCallback(v, backgroundSlot, 12)
                    );
                } else {
                    // Without a background URL the background view is removed from layout with
                    // GONE rather than left empty.
                    view.backgroundView.setVisibility(View.GONE);
                }

                QuadaVik.SlotViewParams forgroundSlot = view.getViewParams("foreground");
                if ((forgroundSlot != null) && !TextUtils.isEmpty(forgroundSlot.imageUrl)) {
                    // The foreground result goes to a MultiCallback built with 14, the view and
                    // the foreground slot, sized the same way as the background request.
                    MDResourceHelper.getInstance().loadBitmap(
                            forgroundSlot.imageUrl,
                            new ImageSize((int) p.position.x, (int) p.position.y),
                            new MultiCallback(14, v, forgroundSlot)
                    );
                } else {
                    view.foregroundView.setVisibility(View.GONE);
                }

                //update sample rect
                QuadaVik.SlotViewParams sampleSlot = view.getViewParams("sample");
                // The sample slot takes its caption rect and frame rect from the template's
                // overlay element. This happens only when template, product, the sample slot and
                // the found overlay are all present; otherwise it keeps its previous values.
                if (view.template != null && view.product != null && sampleSlot != null) {
                    TemplateElement overlay = view.product.findOverlay(view.template.getOverlay());
                    if (overlay != null) {
                        sampleSlot.captionId = overlay.paddedRect;
                        sampleSlot.frameRect = overlay.rect;
                    }
                }


                // Photos and captions share the sample slot's geometry, so both layers line up
                // with the mask.
                QuadaVik.applyLayoutParams(view.photosLayout, sampleSlot);
                QuadaVik.applyLayoutParams(view.captionLayout, sampleSlot);

                if (!view.photoSlotIds.isEmpty()) {
                    view.photosLayout.setVisibility(View.VISIBLE);
                    // Children are cleared and re-added each time, but the PCUPhotoView objects
                    // are cached in photoViews by slot name. A slot therefore keeps its view
                    // across rebuilds.
                    view.photosLayout.removeAllViews();
                    for (int i = 0; i < view.photoSlotIds.size(); ++i) {
                        String slotName = view.photoSlotIds.get(i);
                        QuadaVik.SlotViewParams params = view.getViewParams(slotName);
                        PCUPhotoView photoView = view.photoViews.get(slotName);
                        // A new view is bound once with its slot params. A cached view only gets
                        // updateImage, so binding does not repeat.
                        if (photoView == null) {
                            photoView = new PCUPhotoView(view.context);
                            if (params != null) {
                                photoView.bind(view.context, params, sampleSlot, view.pcuFlag, new PCUPhotoBindListener(view, params, slotName, i));
                            }
                            view.photoViews.put(slotName, photoView);
                        } else {
                            photoView.updateImage(params, true, null);
                        }
                        QuadaVik.applyLayoutParams(photoView, params);
                        // A pivot at (0, 0) makes rotationDegrees turn the photo about its
                        // top-left corner, the point the layout params position.
                        photoView.setPivotX(0);
                        photoView.setPivotY(0);
                        photoView.setRotation(params.rotationDegrees);

                        // A cached view may still sit in an old parent, and a View can have only
                        // one parent. It is detached first so addView does not throw
                        // IllegalStateException.
                        if (photoView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) photoView.getParent()).removeView(photoView);
                        }
                        view.photosLayout.addView(photoView);
                        // In editable mode each photo view is registered under its slot name both
                        // as a selectable slot and as a touch target.
                        if (view.pcuFlag.editable) {
                            view.selection.slotViews.put(slotName, photoView);
                            view.selection.touchViews.put(slotName, photoView);
                        }
                    }

                    // Selection is attached after the loop, so its maps already hold every photo
                    // view. Its bounds are the mask slot's size at the origin.
                    if (view.pcuFlag.editable && view.product != null && view.template != null && maskSlot != null) {
                        view.selection.attach(view, view.photosLayout, view.product.productId, view.template.layoutId, view.viewParamsMap, new RectF(0f, 0f, maskSlot.width, maskSlot.height));
                        view.photosLayout.setNeedInterceptTouchEvent(true);
                    }
                } else {
                    view.photosLayout.setVisibility(View.INVISIBLE);
                }

                // Captions are rebuilt from scratch. Each caption slot gets a view sized to the
                // sample slot. A null or empty caption list, or a missing sample slot, hides the
                // caption layer instead.
                if (view.captionSlotIds != null && view.captionSlotIds.size() > 0 && sampleSlot != null) {
                    view.captionLayout.setVisibility(View.VISIBLE);
                    view.captionLayout.removeAllViews();
                    for (int i = 0; i < view.captionSlotIds.size(); ++i) {
                        String slotName = view.captionSlotIds.get(i);
                        view.addCaptionView(view.captionLayout, slotName, sampleSlot.width, sampleSlot.height);
                    }
                } else {
                    view.captionLayout.setVisibility(View.INVISIBLE);
                }
            } break;

            case 12: {
                // The background is shown before the bitmap is set, even when the bitmap is null.
                view.backgroundView.setVisibility(View.VISIBLE);
                QuadaVik.setLayoutBitmap(view.backLayout, view.backgroundView, slot, bitmap);
            } break;

            // Any mode other than 0 or 12 only sets the overlay bitmap, with none of the layout
            // work that mode 0 does.
            default: {
                view.setSlotBitmap(view.overlayView, slot, bitmap);
            } break;
        }
    }
}
