/*
 * Holds a tutorial configuration read by Gson and made parcelable by Parceler. It has three
 * separate lists of TutorialItem under the JSON keys "normal", "ipad" and "s8". Each item is a
 * flat record of strings and float dimensions. The code only stores and returns these values;
 * nothing here chooses a list or interprets the fields.
 */
package com.zalrolix.tutoriallib.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.parceler.Parcel;

@Parcel
public class TutorialConfig {

    /**
     * A list stays null when its key is absent from the JSON, because Gson leaves unmapped fields
     * at their default.
     */
    @SerializedName("normal")
    private List<TutorialItem> normal;

    @SerializedName("ipad")
    private List<TutorialItem> ipad;

    @SerializedName("s8")
    private List<TutorialItem> s8;


    /**
     * Getters return the stored list itself, so changes made through the returned list show up in
     * this config.
     */
    public List<TutorialItem> getIpad() {
        return ipad;
    }

    public List<TutorialItem> getNormal() {
        return normal;
    }

    public List<TutorialItem> getS8() {
        return s8;
    }

    /**
     * Setters store the given list reference as is, without copying it.
     */
    public void setIpad(List<TutorialItem> ipad) {
        this.ipad = ipad;
    }

    public void setNormal(List<TutorialItem> normal) {
        this.normal = normal;
    }

    public void setS8(List<TutorialItem> s8) {
        this.s8 = s8;
    }

    /**
     * One entry of a list, filled by Gson through the SerializedName keys. A Java field can be
     * renamed freely, but changing a key string stops existing JSON from being read into that
     * field.
     */
    @Parcel
    public static class TutorialItem {

        @SerializedName("type")
        private String type;

        @SerializedName("res_id")
        private String resId;

        @SerializedName("scaleType")
        private String scaleType;

        @SerializedName("view_id")
        private String viewId;

        @SerializedName("view_type")
        private String viewType;

        @SerializedName("relative_view_id")
        private String relativeViewId;

        @SerializedName("gravity")
        private String gravity;

        /**
         * Margins and sizes are floats, so JSON values such as 12.5 keep their fraction. Their
         * units are not fixed anywhere in this class.
         */
        @SerializedName("left_margin")
        private float leftMargin;
        @SerializedName("top_margin")
        private float topMargin;
        @SerializedName("right_margin")
        private float rightMargin;
        @SerializedName("bottom_margin")
        private float bottomMargin;
        @SerializedName("width")
        private float width;
        @SerializedName("height")
        private float height;

        public float getBottomMargin() {
            return bottomMargin;
        }

        public String getGravity() {
            return gravity;
        }

        public float getHeight() {
            return height;
        }

        public float getLeftMargin() {
            return leftMargin;
        }

        public String getRelativeViewId() {
            return relativeViewId;
        }

        public String getResId() {
            return resId;
        }

        public float getRightMargin() {
            return rightMargin;
        }

        public String getScaleType() {
            return scaleType;
        }

        public float getTopMargin() {
            return topMargin;
        }

        public String getType() {
            return type;
        }

        public String getViewId() {
            return viewId;
        }

        public String getViewType() {
            return viewType;
        }

        public float getWidth() {
            return width;
        }

        /**
         * The numeric setters take int and widen it to float. Values set from code are therefore
         * whole numbers, while values read from JSON can be fractional.
         */
        public void setBottomMargin(int bottomMargin) {
            this.bottomMargin = bottomMargin;
        }

        public void setGravity(String gravity) {
            this.gravity = gravity;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setLeftMargin(int leftMargin) {
            this.leftMargin = leftMargin;
        }

        public void setRelativeViewId(String relativeViewId) {
            this.relativeViewId = relativeViewId;
        }

        public void setResId(String resId) {
            this.resId = resId;
        }

        public void setRightMargin(int rightMargin) {
            this.rightMargin = rightMargin;
        }

        public void setScaleType(String scaleType) {
            this.scaleType = scaleType;
        }

        public void setTopMargin(int topMargin) {
            this.topMargin = topMargin;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setViewId(String viewId) {
            this.viewId = viewId;
        }

        public void setViewType(String viewType) {
            this.viewType = viewType;
        }

        public void setWidth(int width) {
            this.width = width;
        }

    }
}
