package com.zalrolix.screens.garlevel.upsell.base.basetemplate;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A caption of a product design. Everything the caption holds lives in json, under the keys that
 * the order sends to the server: "slot", "str", "align", "valign", "color", "font", "face",
 * "font_id", "font_size", "line_height", "scale", "rotate", "linebreaks" and the slot box "x", "y",
 * "w", "h" as fractions of the design. Only json is parcelled.
 */
public class MDBaseCaption implements Parcelable {

    /** Horizontal alignment; the order matters to MDTextView.applyAlignment. */
    public enum BaseCaptionAlign {
        LEFT("left"), CENTER("center"), RIGHT("right");

        public final String value;

        BaseCaptionAlign(String value) {
            this.value = value;
        }

        /** Case-insensitive; null or unknown input gives null. */
        public static BaseCaptionAlign fromString(String value) {
            if (value != null) {
                for (BaseCaptionAlign align : values()) {
                    if (value.equalsIgnoreCase(align.value)) {
                        return align;
                    }
                }
            }
            return null;
        }
    }

    /** Vertical alignment; the order matters to MDTextView.applyAlignment. */
    public enum BaseCaptionType {
        TOP("top"), CENTER("center"), BOTTOM("bottom");

        public final String value;

        BaseCaptionType(String value) {
            this.value = value;
        }

        /** Case-insensitive; null or unknown input gives null. */
        public static BaseCaptionType fromString(String value) {
            if (value != null) {
                for (BaseCaptionType type : values()) {
                    if (value.equalsIgnoreCase(type.value)) {
                        return type;
                    }
                }
            }
            return null;
        }
    }

    /** The three text sizes that the size menu offers. */
    public enum CaptionSize {
        SMALL("s"), MEDIUM("m"), BIG("l");

        public final String value;

        CaptionSize(String value) {
            this.value = value;
        }

        /** Case-insensitive; null or unknown input gives null. */
        public static CaptionSize fromString(String value) {
            if (value != null) {
                for (CaptionSize size : values()) {
                    if (value.equalsIgnoreCase(size.value)) {
                        return size;
                    }
                }
            }
            return null;
        }
    }

    public static final BaseCaptionType DEFAULT_TYPE = BaseCaptionType.CENTER;

    public JSONObject json;

    public MDBaseCaption() {
        json = new JSONObject();
    }

    public MDBaseCaption(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    /** Reads the form that writeToParcel writes. */
    public MDBaseCaption(Parcel in) {
        String s = in.readString();
        try {
            json = s == null ? new JSONObject() : new JSONObject(s);
        } catch (JSONException e) {
            e.printStackTrace();
            json = new JSONObject();
        }
    }

    /** The gravity of a caption edit box for an alignment; vertical text (orientation 1) starts at the top. */
    public static int getGravity(BaseCaptionAlign align, int orientation) {
        int horizontal = Gravity.CENTER_HORIZONTAL;
        if (align == BaseCaptionAlign.LEFT) {
            horizontal = Gravity.LEFT;
        } else if (align == BaseCaptionAlign.RIGHT) {
            horizontal = Gravity.RIGHT;
        }
        return horizontal | (orientation == 1 ? Gravity.TOP : Gravity.CENTER_VERTICAL);
    }

    public String getSlotId() {
        return json.optString("slot");
    }

    public String getText() {
        return json.optString("str");
    }

    /**
     * With withLineBreaks, a line break is put at each stored break index that does not already
     * end a line. For example "Happy Holidays" with the break 6 gives "Happy \nHolidays".
     */
    public String getText(boolean withLineBreaks) {
        String text = getText();
        ArrayList<Integer> lineBreaks = getLineBreaks();
        if (!withLineBreaks || TextUtils.isEmpty(text) || lineBreaks == null || lineBreaks.isEmpty()) {
            return text;
        }
        StringBuilder builder = new StringBuilder();
        int start = 0;
        for (int lineBreak : lineBreaks) {
            if (lineBreak <= start || lineBreak > text.length()) {
                continue;
            }
            builder.append(text, start, lineBreak);
            if (text.charAt(lineBreak - 1) != '\n' && lineBreak < text.length()) {
                builder.append('\n');
            }
            start = lineBreak;
        }
        builder.append(text.substring(start));
        return builder.toString();
    }

    public void setText(String text) throws JSONException {
        json.put("str", text);
    }

    public String getDefaultText() {
        return json.optString("default_text");
    }

    public String getHint() {
        return json.optString("hint");
    }

    public void setHint(String hint) throws JSONException {
        json.put("hint", hint);
    }

    public void setDefaultHint(String hint) throws JSONException {
        json.put("default_hint", hint);
    }

    public String getPlaceholder() {
        return json.optString("placeholder");
    }

    public void setPlaceholder(String placeholder) throws JSONException {
        json.put("placeholder", placeholder);
    }

    /** True once the placeholder text is kept as the customer's own text. */
    public boolean keepsPlaceholder() {
        return json.optBoolean("keep_placeholder", false);
    }

    /** True while the caption shows the placeholder rather than text of its own. */
    public boolean isPlaceholder() {
        String placeholder = getPlaceholder();
        return !TextUtils.isEmpty(placeholder) && (TextUtils.isEmpty(getText()) || placeholder.equals(getText()));
    }

    /** The text the customer typed; empty while only the placeholder is shown. */
    public String getCustomText() {
        return isPlaceholder() ? "" : getText();
    }

    public boolean hasCustomText() {
        return !TextUtils.isEmpty(getCustomText());
    }

    /** True once the customer has edited the text here or in another editor. */
    public boolean isTextEdited() {
        return json.optBoolean("is_text_edited", false) || json.optBoolean("is_local_edited", false);
    }

    public boolean isTextEditable() {
        return json.optBoolean("editable", true);
    }

    public boolean isEditable() {
        return isTextEditable();
    }

    public boolean isOptional() {
        return json.optBoolean("optional", false);
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(getText());
    }

    public String getColor() {
        return json.optString("color");
    }

    public String getColorHex() {
        return getColor();
    }

    public void setColor(String color) throws JSONException {
        json.put("color", color);
    }

    public void setColorHex(String color) throws JSONException {
        setColor(color);
    }

    public void setTextColor(int color) throws JSONException {
        setColor(String.format("#%06X", 0xFFFFFF & color));
    }

    public String getFont() {
        return json.optString("font");
    }

    public String getFontName() {
        return getFont();
    }

    public void setFontName(String font) throws JSONException {
        json.put("font", font);
    }

    public void setFontFamily(String family) throws JSONException {
        setFontName(family);
    }

    /** The font file. */
    public String getFace() {
        return json.optString("face");
    }

    public void setFontPath(String path) throws JSONException {
        json.put("face", path);
    }

    public void setFontFace(String face) throws JSONException {
        setFontPath(face);
    }

    public String getFontId() {
        return json.optString("font_id");
    }

    public float getFontSize() {
        return (float) json.optDouble("font_size", 0);
    }

    public float getTextSize() {
        return getFontSize();
    }

    public void setFontSize(float size) throws JSONException {
        json.put("font_size", size);
    }

    public void setFontStyle(String style) throws JSONException {
        json.put("font_style", style);
    }

    public void setFontWeight(String weight) throws JSONException {
        json.put("font_weight", weight);
    }

    public void setBold(boolean bold) throws JSONException {
        json.put("bold", bold);
    }

    public void setItalic(boolean italic) throws JSONException {
        json.put("italic", italic);
    }

    public void setUnderline(boolean underline) throws JSONException {
        json.put("underline", underline);
    }

    public BaseCaptionAlign getAlign() {
        return BaseCaptionAlign.fromString(json.optString("align"));
    }

    public BaseCaptionAlign getHorizontalAlignment() {
        return getAlign();
    }

    /** A null alignment removes it. */
    public void setAlign(BaseCaptionAlign align) throws JSONException {
        if (align != null) {
            json.put("align", align.value);
        } else {
            json.remove("align");
        }
    }

    public BaseCaptionType getVerticalAlignment() {
        return BaseCaptionType.fromString(json.optString("valign"));
    }

    /** A null type removes the vertical alignment. */
    public void setType(BaseCaptionType type) throws JSONException {
        if (type != null) {
            json.put("valign", type.value);
        } else {
            json.remove("valign");
        }
    }

    /** 0 for horizontal text, 1 for vertical text. */
    public int getOrientation() {
        return json.optInt("orientation", 0);
    }

    public float getLineHeight() {
        return (float) json.optDouble("line_height", 1.0);
    }

    public float getScale() {
        return (float) json.optDouble("scale", 1.0);
    }

    public void setScale(float scale) throws JSONException {
        json.put("scale", scale);
    }

    public float getRotate() {
        return (float) json.optDouble("rotate", 0.0);
    }

    public float getRotation() {
        return getRotate();
    }

    public float getX() {
        return (float) json.optDouble("x", 0.0);
    }

    public float getY() {
        return (float) json.optDouble("y", 0.0);
    }

    public float getW() {
        return (float) json.optDouble("w", 0.0);
    }

    public float getH() {
        return (float) json.optDouble("h", 0.0);
    }

    public float getRelativeX() {
        return getX();
    }

    public float getRelativeY() {
        return getY();
    }

    public float getRelativeWidth() {
        return getW();
    }

    public float getRelativeHeight() {
        return getH();
    }

    public void setDefaultHeight(float height) throws JSONException {
        json.put("default_h", height);
    }

    /** Parses "3,10" into [3, 10]; an absent or empty value gives null. */
    public ArrayList<Integer> getLineBreaks() {
        String value = json.optString("linebreaks");
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        ArrayList<Integer> lineBreaks = new ArrayList<>();
        for (String part : value.split(",")) {
            try {
                lineBreaks.add(Integer.parseInt(part.trim()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return lineBreaks;
    }

    /** A null list removes the breaks. */
    public void setLineBreaks(ArrayList<Integer> lineBreaks) {
        try {
            if (lineBreaks == null) {
                json.remove("linebreaks");
            } else {
                json.put("linebreaks", TextUtils.join(",", lineBreaks));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static final Creator<MDBaseCaption> CREATOR = new Creator<MDBaseCaption>() {
        @Override
        public MDBaseCaption createFromParcel(Parcel in) {
            return new MDBaseCaption(in);
        }

        @Override
        public MDBaseCaption[] newArray(int size) {
            return new MDBaseCaption[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json == null ? null : json.toString());
    }
}
