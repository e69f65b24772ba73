package com.zalrolix.calendar.mode;

import android.text.TextUtils;

import app.calendar2.PhotoSlot;

public class CALCaptionModel extends PhotoSlot {
    private static final long serialVersionUID = 1L;

    public String text;

    public String kind;

    public boolean bold = false;

    public float fontSize;
    public float spacing;
    public float rotation;
    public String fontName;
    /**
     * Caption slot settings read from a template: text, font, colors, alignment and line limits.
     */
    public String placeholder;//占位提示文字
    public String hint;//编辑提示
    public String colorLight;
    public String colorDark;
    public String fontFace;
    public String style;
    public float maxHeight;
    public CALCaption.CaptionAlign alignment;
    public int verticalAlignment;
    public int lineCount;
    public double angle;
    public double weight;

    /**
     * Exact, case-sensitive match on "emoji_only". A null or empty kind gives false.
     */
    public final boolean isEmojiOnly() {
        return !TextUtils.isEmpty(this.kind) && this.kind.equals("emoji_only");
    }

    /**
     * A slot whose caption is not drawn on a png layer: its colours come from the no-png palette.
     * Exact match on "no_png", like isEmojiOnly.
     */
    public final boolean isNoPng() {
        return !TextUtils.isEmpty(this.kind) && this.kind.equals("no_png");
    }

    /** The template gives the slot a text of its own. */
    public final boolean hasText() {
        return !TextUtils.isEmpty(this.text);
    }

    /** The caption lies over a photo slot, named by overlapSlotName. */
    public final boolean isOverlap() {
        return !TextUtils.isEmpty(this.overlapSlotName);
    }
}
