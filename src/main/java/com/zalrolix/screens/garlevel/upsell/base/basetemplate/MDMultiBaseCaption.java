package com.zalrolix.screens.garlevel.upsell.base.basetemplate;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A caption that is laid out on screen. canvasRect is the design area in view pixels; the slot
 * box (slotRect) is the caption's "x", "y", "w", "h" taken onto it, and textRect is the box that
 * the text takes inside the slot. contentRect and baseRect follow the slot box while the customer
 * moves and scales the caption, and clipRect is the area the caption has to stay in.
 */
public class MDMultiBaseCaption extends MDBaseCaption {

    /** Inner padding of a text slot, as a fraction of the slot height. */
    public static final float TEXT_SLOT_PADDING = 0.1f;
    public static final boolean TEXT_SLOT_INITIAL = true;
    public static final int DEFAULT_LINE_MODE = 0;

    public RectF canvasRect = new RectF();
    public RectF slotRect = new RectF();
    public RectF textRect = new RectF();
    public RectF contentRect = new RectF();
    public RectF baseRect = new RectF();
    public RectF clipRect = new RectF();

    public MDMultiBaseCaption() {
        super();
    }

    public MDMultiBaseCaption(JSONObject json) {
        super(json);
    }

    public MDMultiBaseCaption(Parcel in) {
        super(in);
    }

    /** Marks a caption that still holds its template slot's defaults. */
    public void setTextSlotInitial(boolean initial) throws JSONException {
        json.put("is_text_slot_initial", initial);
    }

    public void setLineMode(int lineMode) throws JSONException {
        json.put("line_mode", lineMode);
    }

    public void setLineCount(int lineCount) throws JSONException {
        json.put("line_count", lineCount);
    }

    /** The slot box's top left corner in view pixels. */
    public Point getPosition() {
        return new Point(Math.round(canvasRect.left + getX() * canvasRect.width()),
                Math.round(canvasRect.top + getY() * canvasRect.height()));
    }

    /** The slot box's size in view pixels. */
    public Point getSize() {
        return new Point(Math.round(getW() * canvasRect.width()), Math.round(getH() * canvasRect.height()));
    }

    /**
     * Takes the given box as the slot box. With save, the box is also kept in "x", "y", "w", "h"
     * as fractions of canvasRect.
     */
    public void updateRects(RectF box, boolean save) {
        slotRect = new RectF(box);
        contentRect = new RectF(box);
        baseRect = new RectF(box);
        if (textRect == null || textRect.isEmpty()) {
            textRect = new RectF(box);
        }
        if (clipRect == null || clipRect.isEmpty()) {
            clipRect = new RectF(canvasRect);
        }
        if (save) {
            saveBox(box);
        }
    }

    /** Takes contentRect, as the customer moved or scaled it, as the new slot box and keeps it. */
    public void updateRects() {
        slotRect = new RectF(contentRect);
        saveBox(contentRect);
    }

    /** Takes the given box as the text box; with save it is kept as fractions of canvasRect. */
    public void setTextRect(RectF rect, boolean save) {
        textRect = new RectF(rect);
        if (save && canvasRect.width() > 0 && canvasRect.height() > 0) {
            try {
                json.put("text_x", (rect.left - canvasRect.left) / canvasRect.width());
                json.put("text_y", (rect.top - canvasRect.top) / canvasRect.height());
                json.put("text_w", rect.width() / canvasRect.width());
                json.put("text_h", rect.height() / canvasRect.height());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void saveBox(RectF box) {
        if (canvasRect.width() <= 0 || canvasRect.height() <= 0) {
            return;
        }
        try {
            json.put("x", (box.left - canvasRect.left) / canvasRect.width());
            json.put("y", (box.top - canvasRect.top) / canvasRect.height());
            json.put("w", box.width() / canvasRect.width());
            json.put("h", box.height() / canvasRect.height());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public Point getEditPosition() {
        return new Point(Math.round(slotRect.left), Math.round(slotRect.top));
    }

    public Point getEditSize() {
        return new Point(Math.round(slotRect.width()), Math.round(slotRect.height()));
    }

    public Point getTextViewOrigin() {
        return new Point(Math.round(textRect.left), Math.round(textRect.top));
    }

    public Point getTextViewSize() {
        return new Point(Math.round(textRect.width()), Math.round(textRect.height()));
    }

    public PointF getTextStart() {
        return new PointF(textRect.left, textRect.top);
    }

    public PointF getSlotSize() {
        return new PointF(slotRect.width(), slotRect.height());
    }

    public Point getContentSize() {
        return new Point(Math.round(contentRect.width()), Math.round(contentRect.height()));
    }

    public float getSlotHeight() {
        return slotRect.height();
    }

    /** The scale the customer gave the caption by pinching; 1 until then. */
    public float getBaseScale() {
        return (float) json.optDouble("slot_scale", 1.0);
    }

    /** The line height in view pixels. */
    public float getLineHeightValue() {
        return getLineHeight() * getSlotHeight();
    }

    public float getTextSlotPadding() {
        return TEXT_SLOT_PADDING;
    }

    /** The slot height that the paddings are fractions of. */
    public float getPaddingBase() {
        return getSlotHeight();
    }

    public float getHorizontalPadding() {
        return TEXT_SLOT_PADDING * getPaddingBase();
    }
}
