package com.zalrolix.views.quadavik;

import android.view.View;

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
}
