package com.zalrolix.fplib.workflow.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The photo editor's touch view: drag, pinch and the optional two-finger rotation of the shared
 * image touch view, plus the editor's flip and quarter-turn actions. Its mask helper is an
 * EditMaskHelper.
 */
public class ImageTouchView extends com.zalrolix.views.ImageTouchView {

    public boolean gestureEnabled = true;
    public boolean pinchEnabled = true;
    public boolean dragEnabled = true;

    public ImageTouchView(Context context) {
        super(context, null);
    }

    public ImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public EditMaskHelper getMaskHelper() {
        return (EditMaskHelper) super.getMaskHelper();
    }

    public void removeMaskHelper() {
        photoEditHelper = null;
    }

    public void enableGesture(boolean enabled) {
        gestureEnabled = enabled;
    }

    public void enablePinch(boolean enabled) {
        pinchEnabled = enabled;
    }

    public void dragEnable(boolean enabled) {
        dragEnabled = enabled;
    }

    /**
     * Two-finger rotation is read only while multi-touch is on.
     */
    public void setRotateEnable(boolean enabled) {
        multiTouchEnabled = enabled;
    }

    /**
     * Touches reach the shared touch handling unless gestures are off, a second finger comes while
     * pinching is off, or one finger moves while dragging is off.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void addTouchSupport() {
        final View.OnTouchListener handler = touchListener;
        setOnTouchListener((v, event) -> {
            if (!gestureEnabled) {
                return false;
            }
            if (!pinchEnabled && event.getPointerCount() > 1) {
                return true;
            }
            if (!dragEnabled && event.getPointerCount() == 1 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                return true;
            }
            return handler.onTouch(v, event);
        });
    }

    /**
     * Mirrors the photo left to right within its place; the new matrix is set at once.
     */
    public void flipBitmapH() {
        EditMaskHelper helper = getMaskHelper();
        if (helper == null) {
            return;
        }
        helper.imageMeta.flipped = !helper.imageMeta.flipped;
        helper.clampToBounds();
        setImageMatrix(helper.buildMatrix(helper.imageMeta));
    }

    public void flipBitmapV() {
        EditMaskHelper helper = getMaskHelper();
        if (helper == null) {
            return;
        }
        helper.imageMeta.flippedVertical = !helper.imageMeta.flippedVertical;
        helper.clampToBounds();
        setImageMatrix(helper.buildMatrix(helper.imageMeta));
    }

    /**
     * Turns the photo a quarter turn counterclockwise about the frame's centre.
     */
    public void rotateRCCW90() {
        EditMaskHelper helper = getMaskHelper();
        if (helper == null) {
            return;
        }
        helper.rotateCounterClockwise();
        helper.clampToBounds();
        // false turns the animation counterclockwise, the way the meta turned.
        animateTo(helper.buildMatrix(helper.imageMeta), false);
    }
}
