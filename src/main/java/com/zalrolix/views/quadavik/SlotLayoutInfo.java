/*
 * Holds a photo map, an item list, a size and a point, each in a final field, for a photo slot
 * callback; the constructor stores every argument as given.
 */
package com.zalrolix.views.quadavik;

import android.graphics.PointF;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

import callbacks.PhotoSlotCallback;

public final class SlotLayoutInfo implements PhotoSlotCallback {
    public final QuadaVikPhotoMap parent;
    public final List items;
    public final Size size;
    public final PointF position;
    public SlotLayoutInfo(QuadaVikPhotoMap par, ArrayList item, Size siz, PointF pos) {
        parent = par;
        items = item;
        size = siz;
        position = pos;
    }
}
