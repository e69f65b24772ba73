/*
 * Holds the back-cover layout settings as plain Serializable beans: a snipe string, a dedication
 * text block and a logo, each read and set through getters and setters that perform no checks.
 * DedicationBean carries the text, its area, alignment, maximum height, face, placeholder and dark
 * and light colors, while LogoBean carries only an area. Both use AreaBean, and every nested class
 * implements Serializable so the whole tree can go through Java serialization without a
 * NotSerializableException.
 */
package com.zalrolix.calendar.info;

import java.io.Serializable;

public class CALBackCoverConfig implements Serializable {

    private String snipe;
    /**
     * Null until setDedication is called; the getters return the stored objects themselves, so
     * changes made through them show in this config.
     */
    private DedicationBean dedication;
    private LogoBean logo;

    public String getSnipe() {
        return snipe;
    }

    public void setSnipe(String snipe) {
        this.snipe = snipe;
    }

    public DedicationBean getDedication() {
        return dedication;
    }

    public void setDedication(DedicationBean dedication) {
        this.dedication = dedication;
    }

    public LogoBean getLogo() {
        return logo;
    }

    public void setLogo(LogoBean logo) {
        this.logo = logo;
    }

    /**
     * Text block settings; align and verticalAlignment are kept as free strings with no check on
     * their values.
     */
    public static class DedicationBean implements Serializable {

        private String str;
        private AreaBean area;
        private String align;
        /**
         * Defaults to 0 when never set, like every float field here, while object fields default
         * to null.
         */
        private float max_h;
        private String face;
        private String place_holder;
        private ColorBean color;
        private String verticalAlignment;

        public String getStr() {
            return str;
        }

        public void setStr(String str) {
            this.str = str;
        }

        public AreaBean getArea() {
            return area;
        }

        public void setArea(AreaBean area) {
            this.area = area;
        }

        public String getAlign() {
            return align;
        }

        public void setAlign(String align) {
            this.align = align;
        }

        public float getMax_h() {
            return max_h;
        }

        public void setMax_h(float max_h) {
            this.max_h = max_h;
        }

        public String getFace() {
            return face;
        }

        public void setFace(String face) {
            this.face = face;
        }

        public String getPlace_holder() {
            return place_holder;
        }

        public void setPlace_holder(String place_holder) {
            this.place_holder = place_holder;
        }

        public ColorBean getColor() {
            return color;
        }

        public void setColor(ColorBean color) {
            this.color = color;
        }

        public String getVerticalAlignment() {
            return verticalAlignment;
        }

        public void setVerticalAlignment(String verticalAlignment) {
            this.verticalAlignment = verticalAlignment;
        }
    }

    /**
     * Position and size as four floats; no units or ranges are enforced, so w or h may be zero or
     * negative.
     */
    public static class AreaBean implements Serializable {

        private float x;
        private float y;
        private float w;
        private float h;

        public float getX() {
            return x;
        }

        public void setX(float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(float y) {
            this.y = y;
        }

        public float getW() {
            return w;
        }

        public void setW(float w) {
            this.w = w;
        }

        public float getH() {
            return h;
        }

        public void setH(float h) {
            this.h = h;
        }
    }

    /**
     * Two color strings, one for dark and one for light, kept as text and not parsed here.
     */
    public static class ColorBean implements Serializable {

        private String dark;
        private String light;

        public String getDark() {
            return dark;
        }

        public void setDark(String dark) {
            this.dark = dark;
        }

        public String getLight() {
            return light;
        }

        public void setLight(String light) {
            this.light = light;
        }
    }

    /**
     * Uses the same AreaBean as the dedication, so one four-float area format serves both.
     */
    public static class LogoBean implements Serializable {

        private AreaBean area;

        public AreaBean getArea() {
            return area;
        }

        public void setArea(AreaBean area) {
            this.area = area;
        }
    }
}
