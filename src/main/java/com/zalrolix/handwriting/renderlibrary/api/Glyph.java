/*
 * Holds a glyph's bounds, stroke and point lists, and the rectangle given to the constructor.
 */
package com.zalrolix.handwriting.renderlibrary.api;

import android.graphics.RectF;

import java.util.ArrayList;

public final class Glyph {
    public RectF bounds = new RectF();
    public ArrayList strokes = new ArrayList<>();
    public ArrayList points;
    public RectF rect;

    public Glyph(RectF rect) {
        new ArrayList<>();
        points = new ArrayList<>();
        this.rect = rect;
    }
}
