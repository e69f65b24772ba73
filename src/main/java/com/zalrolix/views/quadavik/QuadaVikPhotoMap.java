package com.zalrolix.views.quadavik;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.designer.AppSettings;
import app.layout3.LayoutTemplate;
import app.layout3.PhotoSlot;
import app.photos2.TouchDispatchListener;

/**
 * The photo-slot selection of a product designer (QuadaVik): the selected slot, whether drag
 * borders show, and the touch handler that moves photos between slots. Touches on the slots go
 * to touchListener.
 */
public class QuadaVikPhotoMap {
    public String selectedSlotName;
    public boolean showDragBorders = false;
    public PhotoSlotTouchHandler slotTouchHandler;
    public View.OnTouchListener touchListener;
    /** The photo views of the slots that the touch handler lays out, by slot name. */
    public HashMap<String, PCUPhotoView> slotViews = new HashMap<>();
    /** The photo views whose touch views the touch handler selects and moves, by slot name. */
    public HashMap<String, PCUPhotoView> touchViews = new HashMap<>();

    /**
     * Builds the photo slots of slotViews from their view params, as fractions of the "sample"
     * slot's size, and puts a new PhotoSlotTouchHandler over layout with the touch area bounds.
     * The layout's touches reach the handler through touchListener. The slot spacing is the
     * margins of the template with productId and layoutId.
     */
    public void attach(QuadaVik view, DistortFrameLayout layout, String productId, String layoutId,
                       Map<String, QuadaVik.SlotViewParams> viewParamsMap, RectF bounds) {
        QuadaVik.SlotViewParams page = viewParamsMap.get("sample");
        ArrayList<PhotoSlot> slots = new ArrayList<>();
        for (String slotName : slotViews.keySet()) {
            QuadaVik.SlotViewParams params = viewParamsMap.get(slotName);
            if (params != null) {
                PhotoSlot slot = new PhotoSlot();
                slot.name = slotName;
                slot.x = (float) params.left / page.width;
                slot.y = (float) params.top / page.height;
                slot.w = (float) params.width / page.width;
                slot.h = (float) params.height / page.height;
                slots.add(slot);
            }
        }
        LayoutTemplate template = AppSettings.getInstance().loadLayoutTemplate(productId, layoutId);
        float[] slotSpacing = template != null ? template.getMargins() : new float[2];
        RectF pageRect = new RectF(0f, 0f, page.width, page.height);
        PhotoSlotTouchHandler handler = new PhotoSlotTouchHandler(layout, slots,
                new Size(page.width, page.height), pageRect, new RectF(pageRect), slotSpacing, bounds);
        handler.pageWidth = page.width;
        handler.pageHeight = page.height;
        handler.callback = new PcuSlotLayoutCallback(view, slots, layout, new PointF(page.width, page.height));
        // The handler reads each touch view's tag as its slot name.
        for (Map.Entry<String, PCUPhotoView> entry : touchViews.entrySet()) {
            ImageView touchView = entry.getValue().getImageTouchView();
            touchView.setTag(entry.getKey());
            handler.photoSlotViews.put(entry.getKey(), touchView);
        }
        handler.savePhotoSlotsToCache();
        slotTouchHandler = handler;
        handler.selectSlotByName(selectedSlotName);
        handler.showSlotBorder(showDragBorders);

        PcuTouchHandler gestures = new PcuTouchHandler(layout);
        gestures.listeners.add(handler);
        touchListener = gestures;
        layout.setOnTouchListener(new TouchDispatchListener(this, 1));
    }
}
