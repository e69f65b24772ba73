/*
 * A full-screen photo viewer whose touch handler edits the photo helper's image metadata and then
 * shows the result by setting the view's image matrix. One finger drags the image, two fingers
 * pinch-zoom around their starting midpoint, and two taps within one second and 30 px toggle
 * between the initial scale and twice that scale. Releasing the last finger clamps the image to
 * its bounds and animates it back if the clamp moved it. Each gesture step first changes the
 * helper, then rebuilds savedMatrix from it, and the handler ends every handled event by applying
 * savedMatrix to the view.
 */
package com.zalrolix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.log.Logger;
import text.MessageBuilder;
import app.ui.LogStringHelpers;

/**
 * Image view supporting drag, pinch zoom and double tap zoom.
 **/
public class FullScreenImageView extends ImageTouchView {
    /**
     * 0 means no first tap is waiting for a second one.
     */
    public long lastTapTime = 0;
    /**
     * The scale treated as unzoomed; a double tap compares the current scale against it.
     */
    public float initialScale = 1.0f;
    public TouchHandler touchHandler = new TouchHandler();

    public FullScreenImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    public FullScreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setBackgroundColor(Color.TRANSPARENT);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final void addTouchSupport() {
        touchListener = touchHandler;
        setOnTouchListener(touchListener);
        setParentForceInterceptTouchEvent(true);
    }

    /**
     * Touch listener handling drag, pinch zoom, double tap zoom and snapping the image back on release.
     */
    public final class TouchHandler extends TouchListener {
        /**
         * Assigned a copy of startPoint, not the object itself.
         */
        public PointF firstTapPoint = null;  //x, y坐标

        @SuppressLint({"NewApi", "FloatMath", "ClickableViewAccessibility"})
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // Consuming events while animating keeps a new gesture from fighting the snap-back
            // animation.
            if (photoEditHelper == null || animating) {
                return true;
            }

            FullScreenImageView view = (FullScreenImageView) v;

            // modes: 0 - none, 1 - drag, 2 - zoom
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    LogStringHelpers.logPointerCount(event,
                            MessageBuilder.start("ImageTouchView - onTouch--->>>ACTION_DOWN count = "),
                            "FullScreenImageView");
                    // Reloading savedMatrix means a touch without any movement still applies the
                    // helper's current state at the end.
                    savedMatrix.set(photoEditHelper.buildMatrix(photoEditHelper.imageMeta));
                    startPoint.set(event.getX(), event.getY());

                    if(FullScreenImageView.this.lastTapTime == 0) {
                        FullScreenImageView.this.lastTapTime = System.currentTimeMillis();
                        if(this.firstTapPoint == null)
                            this.firstTapPoint = new PointF(startPoint.x, startPoint.y);
                    } else {
                        long tapTime = System.currentTimeMillis();
                        // Example: a first tap at (100, 100) and a second at (110, 120) are 22.4
                        // px apart, which counts as a double tap.
                        if(tapTime - FullScreenImageView.this.lastTapTime < 1000){
                            float xDistance = this.firstTapPoint.x - startPoint.x;
                            float yDistance = this.firstTapPoint.y - startPoint.y;
                            float dist = (float)Math.sqrt(xDistance * xDistance + yDistance * yDistance);
                            // taps closer than 30 px count as the same point
                            if(dist < 30.f) {
                                float[] matrixValues = new float[9];
                                Matrix matrix = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);
                                matrix.getValues(matrixValues);
                                // Only the x scale entry is read as the current zoom.
                                float scaleFactor = matrixValues[Matrix.MSCALE_X];

                                // With initialScale 1, a current scale of 2.5 gives a factor of
                                // 0.4, which returns the image to its initial size. A current
                                // scale of 1 gives a factor of 2, which zooms in.
                                if(Math.abs(scaleFactor - FullScreenImageView.this.initialScale) > 0.0001) {
                                    photoEditHelper.scaleAround(new PointF(event.getX(), event.getY()), FullScreenImageView.this.initialScale / scaleFactor);
                                    savedMatrix = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);
                                } else {
                                    photoEditHelper.scaleAround(new PointF(event.getX(), event.getY()),
                                            (2.0f * FullScreenImageView.this.initialScale) / scaleFactor);
                                    savedMatrix = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);
                                }

                                Logger.d("test", MessageBuilder.start("zoom factor:")
                                        .append(scaleFactor - FullScreenImageView.this.initialScale).toString());
                            }

                            // Tap state is cleared whether or not the taps were close. The break
                            // skips drag setup, so the second tap does not start a drag.
                            FullScreenImageView.this.lastTapTime = 0;
                            this.firstTapPoint = null;
                            Logger.d("test", "ACTION_DOWN less then second");
                            break;
                        } else {
                            // A slow second tap is not kept as a new first tap, so the next tap
                            // starts a fresh sequence.
                            FullScreenImageView.this.lastTapTime = 0;
                            this.firstTapPoint = null;
                            setMode(0);
                        }
                    }

                    startPoint.set(event.getX(), event.getY());
                    if (event.getPointerCount() == 1) {
                        setMode(1);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A pinch starts only when the fingers are more than 10 px apart. The midpoint
                    // taken here is used for the whole pinch.
                    startSpacing = getFingerSpacing(event);
                    if (startSpacing > 10f) {
                        PointF midPoint = this.midPoint;
                        if (event.getPointerCount() < 2) {
                            midPoint.set(event.getX(0) / 2, event.getY(0) / 2);
                        }
                        midPoint.set(
                                (event.getX(0) + event.getX(1)) / 2,
                                (event.getY(0) + event.getY(1)) / 2);
                        setMode(2);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    setMode(0);
                    Matrix myMatrix = view.getImageMatrix();
                    // Clamping changes the helper's metadata. The animation runs only when the
                    // clamped matrix differs from the one on screen.
                    photoEditHelper.clampToBounds();
                    Matrix snapBack = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);
                    if (!snapBack.equals(myMatrix))
                        animateTo(snapBack, true);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Ends zooming; the remaining finger does not drag until a new ACTION_DOWN.
                    setMode(0);
                    if (imageChangeListener != null) {
                        imageChangeListener.imageChanged(v);
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == 1) {
                        // Dragging happens only while a first-tap point is recorded and the finger
                        // is more than 2 px from it on either axis.
                        if (this.firstTapPoint != null && !(Math.abs(event.getX() - this.firstTapPoint.x) <= 2.0f && Math.abs(event.getY() - this.firstTapPoint.y) <= 2.0f)) {
                            photoEditHelper.moveBy(event.getX() - startPoint.x, event.getY() - startPoint.y);
                            savedMatrix = photoEditHelper.buildMatrix(photoEditHelper
                                    .imageMeta);
                            // Moving startPoint makes each move event shift the image only by the
                            // distance since the previous event.
                            startPoint = new PointF(event.getX(), event.getY());
                        }
                    } else if (mode == 2) {
                        float distance = getFingerSpacing(event);
                        if (distance > 10f) {
                            // The factor is relative to the previous spacing, so zoom builds up
                            // step by step: going from 100 to 110 px scales by 1.1.
                            float factor = distance / startSpacing;
                            photoEditHelper.scaleAround(
                                    new PointF(midPoint.x, midPoint.y), factor);
                            savedMatrix = photoEditHelper.buildMatrix(photoEditHelper
                                    .imageMeta);
                            startSpacing = distance;
                        }
                        // Pinching cancels any pending double tap.
                        FullScreenImageView.this.lastTapTime = 0;
                        this.firstTapPoint = null;
                    }
                    break;
                default:
            }

            view.setImageMatrix(savedMatrix);

            return true;
        }
    }
}
