/*
 * Shows an image full screen and turns touches into pans, pinch zooms and a double-tap zoom
 * toggle. The inner listener, installed by addTouchSupport, keeps the gesture state: a mode (1
 * while one finger moves the image, 2 while pinching, 0 otherwise), the last touch point, and a
 * pending first tap whose time is stored in the outer view's _firstDownTime and reached through
 * the static accessors. Each event updates maskHelper and then writes the resulting matrix back to
 * the view.
 */
package com.zalrolix.fplib.workflow.selectphoto;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.alnoro.wrenda.commonlibrary.tools.m0_2;
import com.zalrolix.fplib.workflow.edit.ImageTouchView;
import com.zalrolix.fplib.workflow.edit.g_2;

/**
 * Full-screen image view supporting drag, pinch zoom and double-tap zoom.
 */
public class FullScreenImageView extends ImageTouchView {

    /**
     * Reference scale for the double-tap toggle; a qualifying double tap zooms to twice this value
     * or back to it.
     */
    private float _initscale = 1;
    /**
     * Time of a pending first tap in milliseconds; 0 means none is pending, so the next down
     * starts a new double-tap window.
     */
    private long  _firstDownTime = 0;

    public FullScreenImageView(Context context) {
        super(context);
    }

    public FullScreenImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        load(context);
    }

    public FullScreenImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        load(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void addTouchSupport() {
        // The listener consumes every event it receives, since its onTouch returns true on each
        // path.
        setOnTouchListener(new FullScreenMulitPointTouchListener());
        setParentForceInterceptTouchEvent(true);

    }

    private void load(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
    }

    public class FullScreenMulitPointTouchListener extends g_2 {
        private PointF _previousDown = null;

        public FullScreenMulitPointTouchListener() {
            super(FullScreenImageView.this);
        }

        @SuppressLint({ "NewApi", "FloatMath", "ClickableViewAccessibility" })
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Events are swallowed while there is no maskHelper or an animation runs, so no
            // gesture state changes and the matrix is not rewritten.
            if (maskHelper == null || inMovingAnimation) {
                // if mask or moving animation not finished, receive no touch
                // event
                return true;
            }
            ImageTouchView view = (FullScreenImageView) v;

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:

                    // Each gesture starts from the helper's current matrix so the steps below
                    // build on what is shown.
                    matrix.set(maskHelper.D(maskHelper.g));
                    lastPoint.set(event.getX(), event.getY());

                    // A first tap stores its time and position and sets mode 1 so a following move
                    // pans the image.
                    if (FullScreenImageView.getFirstDownTime(FullScreenImageView.this)== 0){
                        FullScreenImageView.setFirstDownTime(FullScreenImageView.this,System.currentTimeMillis());
                        if(_previousDown == null){
                            _previousDown = new PointF(lastPoint.x, lastPoint.y);
                        }
                        lastPoint.set(event.getX(), event.getY());
                        setMode(1);

                    } else if (System.currentTimeMillis() - FullScreenImageView.getFirstDownTime(FullScreenImageView.this) < 1000 ){
                        // lastPoint was just set to this tap, so this is the distance between the
                        // two taps; a second tap within 1000 ms and under 30 px of the first
                        // toggles the zoom, and either way the pending tap is cleared afterwards.
                        float deltaX = (_previousDown.x - lastPoint.x);
                        float deltaY = (_previousDown.y - lastPoint.y);
                        float distance = (float) Math.sqrt(deltaX * deltaX
                                + deltaY * deltaY);

                        if  (distance < 30 ) {

                            float[] values = new float[9];
                            maskHelper.D(maskHelper.g).getValues(values);
                            float currentScale = values[Matrix.MSCALE_X];

                            //already zoomed ,then initial to it's org mode
                            if( Math.abs(currentScale - FullScreenImageView.getInitscale(FullScreenImageView.this)) > 0.0001 ){
                                maskHelper.A(new PointF(event.getX(), event.getY()),FullScreenImageView.getInitscale(FullScreenImageView.this)/currentScale);
                                matrix = maskHelper.D(maskHelper.g);

                            }else{
                                maskHelper.A(new PointF(event.getX(), event.getY()),FullScreenImageView.getInitscale(FullScreenImageView.this)*2/currentScale);
                                matrix = maskHelper.D(maskHelper.g);
                            }

                            m0_2.d("test", "zoom factor:" + String.valueOf(currentScale - FullScreenImageView.getInitscale(FullScreenImageView.this)));

                        }

                        // Clearing the time and point makes a third quick tap start a new pair
                        // instead of toggling again.
                        FullScreenImageView.setFirstDownTime(FullScreenImageView.this,0);
                        _previousDown = null;
                        m0_2.d("test", "ACTION_DOWN less then second");
                    } else {
                        // A tap after more than 1000 ms is recorded as a new first tap.
                        FullScreenImageView.setFirstDownTime(FullScreenImageView.this,System.currentTimeMillis());
                        _previousDown = new PointF(lastPoint.x, lastPoint.y);
                        setMode(0);
                        lastPoint.set(event.getX(), event.getY());
                        setMode(1);
                    }

                    break;
                case MotionEvent.ACTION_MOVE:
                    // Panning waits until the finger is more than 2 px from the first-tap point on
                    // either axis, so jitter during a tap does not shift the image; with
                    // _previousDown null, as after a double tap, no pan happens. Each step passes
                    // the offset from lastPoint.
                    if (mode == 1) {
                        if (_previousDown != null && (Math.abs(event.getX() - _previousDown.x) > 2  ||   Math.abs(event.getY() - _previousDown.y) > 2 ) ){
                            // move image
                            maskHelper.t(
                                    event.getX() - lastPoint.x, event.getY()
                                            - lastPoint.y);
                            matrix = maskHelper.D(maskHelper.g);
                            lastPoint = new PointF(event.getX(), event.getY());
                        }

                    } else if (mode == 2) {
                        // The factor passed is the ratio of finger spacings, e.g. 120 / 100 = 1.2;
                        // spacings of 10 px or less are ignored.
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            // pinch zooming
                            float sc = (newDist / lastDist);
                            maskHelper.A(new PointF(midPoint.x,
                                    midPoint.y), sc);
                            matrix = maskHelper
                                    .D(maskHelper.g);
                            lastDist = newDist;
                        }

                       // A pinch cancels any pending first tap so the next down is not taken as
                       // the second half of a double tap.
                       FullScreenImageView.setFirstDownTime(FullScreenImageView.this,0);
                        _previousDown = null;
                    }

                    break;

                case MotionEvent.ACTION_UP:
                    setMode(0);

                    // fill Rect directly
                    Matrix originMatrix = view.getImageMatrix();
                    maskHelper.B();
                    Matrix toFillRectMatrix = maskHelper
                            .D(maskHelper.g);

                    if (!toFillRectMatrix.equals(originMatrix)) {
                        // animate only when the rect can be filled
                        animateTo(toFillRectMatrix, true, -1);
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger switches to pinch mode only when the fingers are more than
                    // 10 px apart; the midpoint is fixed here for the whole pinch.
                    lastDist = spacing(event);
                    // limit zoom
                    if (lastDist > 10f) {
                        setMidPoint(midPoint, event);
                        setMode(2);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting one finger ends the gesture and tells listener, if one is set, that
                    // the image changed.
                    setMode(0);
                    if (listener != null) {
                        listener.imageChanged(v);
                    }
                    break;
            }

            // The matrix is written back on every handled event, even when no branch changed it.
            view.setImageMatrix(matrix);

            return true;
        }
    }

    /**
     * These static accessors take the view explicitly; the inner listener reads the pending-tap
     * time and reference scale through them.
     */
    public static long getFirstDownTime(FullScreenImageView fullScreenImageView) {
        return fullScreenImageView._firstDownTime;
    }

    public static float getInitscale(FullScreenImageView fullScreenImageView) {
        return fullScreenImageView._initscale;
    }

    public static void setFirstDownTime(FullScreenImageView fullScreenImageView,long time) {
        fullScreenImageView._firstDownTime = time;
    }
}
