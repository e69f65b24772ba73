package loaders;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.views.ImageTouchView;
import com.zalrolix.views.quadavik.DistortFrameLayout;
import com.zalrolix.views.quadavik.PCUPhotoClickBinder;
import com.zalrolix.views.quadavik.PCUPhotoView;
import com.zalrolix.views.quadavik.PCUTextView;
import com.zalrolix.views.quadavik.QuadaVik;
import com.zalrolix.views.quadavik.QuadaVikImageLoadListener;

import java.util.Objects;

import app.imageloading2.ImageSize;
import app.layout3.TemplateElement;
import app.quadavik.callbacks.QuadaVikPngLoadCallback;
import app.template.TextSlot;

/**
 * Shared callback object; kind selects the behaviour, target and extra carry the captured values.
 */
public final class MultiCallback implements MDResourceHelper.ImageLoadCallback {
    public final int kind;
    public final Object target;
    public final Object extra;

    public MultiCallback(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    /**
     * Kind 10: the overlay of a QuadaVik built by initSlots (target) has loaded; extra is the
     * overlay's params. Shows the overlay, the sample image under the slots, and puts every slot
     * of the z-order into the distort frame of its rect, then tells the listener the layout is ready.
     */
    @Override
    public void onImageResult(String url, View view, Bitmap bitmap) {
        if (kind != 10) {
            return;
        }
        QuadaVik quadaVik = (QuadaVik) target;
        quadaVik.setSlotBitmap(quadaVik.overlayView, (QuadaVik.SlotViewParams) extra, bitmap);
        quadaVik.loadGifOverlay();
        QuadaVik.SlotViewParams sampleParams = quadaVik.getViewParams("sample");

        // With photo or text content, or sample text hidden, the slots show at once. Otherwise
        // the sample image is shown first, unless a text slot has sample text of its own.
        boolean showSlots = quadaVik.pcuFlag.hideSampleText || quadaVik.hasPhotoSlotImage() || quadaVik.hasEditableCaption();
        if (!showSlots && quadaVik.photoSlotIds.isEmpty() && quadaVik.template != null) {
            for (String captionId : quadaVik.captionSlotIds) {
                TextSlot slot = quadaVik.template.findTextSlot(captionId);
                if (slot != null && !TextUtils.isEmpty(slot.sampleText)) {
                    showSlots = true;
                    break;
                }
            }
        }
        if (!showSlots && sampleParams != null && !TextUtils.isEmpty(sampleParams.imageUrl)) {
            quadaVik.overlayLayout.setVisibility(View.INVISIBLE);
            QuadaVik.loadImage(sampleParams.imageUrl, new ImageSize(sampleParams.width, sampleParams.height),
                    quadaVik.imageOptions, new QuadaVikImageLoadListener(quadaVik));
        } else {
            quadaVik.setLoadingVisible(false);
            quadaVik.overlayLayout.setVisibility(View.VISIBLE);
        }

        // A repeated load must not stack the slot views twice.
        for (DistortFrameLayout layout : quadaVik.distortLayoutByRect.values()) {
            layout.removeAllViews();
        }
        for (String slotId : quadaVik.zorders) {
            RectF rect = quadaVik.findRectForSlot(slotId);
            DistortFrameLayout layout = Objects.requireNonNull(quadaVik.getLayoutForRect(rect));
            QuadaVik.SlotViewParams params = quadaVik.getViewParams(slotId);
            if (quadaVik.pngSlotIds.contains(slotId)) {
                ImageTouchView pngView = quadaVik.pngViews.get(slotId);
                if (pngView == null) {
                    pngView = new ImageTouchView(quadaVik.context, null);
                }
                quadaVik.pngViews.put(slotId, pngView);
                // QuadaVikPngLoadCallback sets the bitmap only on a view tagged with its url.
                pngView.setTag(R.id.png_slot_tag, params.imageUrl);
                MDResourceHelper.getInstance().loadBitmap(params.imageUrl, new ImageSize((int) params.position.x, (int) params.position.y),
                        new QuadaVikPngLoadCallback(params, quadaVik, slotId));
                QuadaVik.applyLayoutParamsOffset(pngView, params, rect);
                layout.addView(pngView);
            } else if (quadaVik.photoSlotIds.contains(slotId)) {
                PCUPhotoView photoView = quadaVik.photoViews.get(slotId);
                if (photoView == null) {
                    photoView = new PCUPhotoView(quadaVik.context);
                    if (params != null) {
                        // Photos are clipped to the overlay element's padded rect within its rect.
                        if (quadaVik.template != null && quadaVik.product != null && sampleParams != null) {
                            TemplateElement overlay = quadaVik.product.findOverlay(quadaVik.template.getOverlay());
                            if (overlay != null) {
                                sampleParams.captionId = overlay.paddedRect;
                                sampleParams.frameRect = overlay.rect;
                            }
                        }
                        photoView.bind(quadaVik.context, params, sampleParams, quadaVik.pcuFlag, new PCUPhotoClickBinder(params, quadaVik, slotId));
                    }
                    quadaVik.photoViews.put(slotId, photoView);
                    layout.addView(photoView);
                } else {
                    layout.addView(photoView);
                    photoView.updateImage(params, true, null);
                }
                QuadaVik.applyLayoutParamsOffset(photoView, params, rect);
                // Rotation turns the view about the slot's origin.
                photoView.setPivotX(0);
                photoView.setPivotY(0);
                photoView.setRotation(params.rotationDegrees);
                if (quadaVik.pcuFlag.editable) {
                    quadaVik.selection.slotViews.put(slotId, photoView);
                    quadaVik.selection.touchViews.put(slotId, photoView);
                }
            } else if (quadaVik.captionSlotIds.contains(slotId)) {
                // A caption spans the whole sample; its frame's offset is taken back as margins.
                quadaVik.addCaptionView(layout, slotId, sampleParams.width, sampleParams.height);
                PCUTextView captionView = quadaVik.captionViews.get(slotId);
                if (captionView != null) {
                    FrameLayout.LayoutParams captionParams = (FrameLayout.LayoutParams) captionView.getLayoutParams();
                    captionParams.leftMargin = -(int) rect.left;
                    captionParams.topMargin = -(int) rect.top;
                }
            }
        }

        // Selection works on the frame that covers the whole sample.
        if (quadaVik.pcuFlag.editable && quadaVik.product != null) {
            RectF bounds = new RectF(0, 0, sampleParams.width, sampleParams.height);
            DistortFrameLayout layout = quadaVik.getLayoutForRect(bounds);
            quadaVik.selection.attach(quadaVik, layout, quadaVik.product.productId, quadaVik.template.layoutId, quadaVik.viewParamsMap, bounds);
            Objects.requireNonNull(layout).setNeedInterceptTouchEvent(true);
        }
        if (quadaVik.listener != null) {
            quadaVik.listener.onLayoutReady(quadaVik);
        }
    }
}
