package com.zalrolix.views.quadavik;

import android.graphics.PointF;
import android.view.View;

import java.util.List;

import callbacks.SlotLayoutCallback;

/**
 * The slots of a QuadaVik that PhotoSlotTouchHandler resizes: after a drag the new fractions go to
 * slots and, in pixels of frame and fullSize, to the slot views' params.
 */
public final class PcuSlotLayoutCallback implements SlotLayoutCallback {
    public final QuadaVik quadaVik;
    public final List slots;
    public final View frame;
    public final PointF fullSize;

    public PcuSlotLayoutCallback(QuadaVik quadaVik, List slots, View frame, PointF fullSize) {
        this.quadaVik = quadaVik;
        this.slots = slots;
        this.frame = frame;
        this.fullSize = fullSize;
    }
}
