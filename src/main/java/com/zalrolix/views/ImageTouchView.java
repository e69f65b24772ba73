/*
 * Lets the user pan, pinch-zoom and twist a photo whose placement is held in an
 * MDPhotoEditHelper's imageMeta, and shows the photo through the ImageView matrix built from that
 * meta. Touches reach TouchListener through the OnTouchListener installed by addTouchSupport, or
 * directly from dispatchTouchEvent for multi-pointer events when multiTouchEnabled is set. Moves
 * edit the meta or preview a rotation, and lifting a finger snaps, clamps and caps the meta, then
 * animates the shown matrix to the rebuilt one. onDraw can clip the image through a mask bitmap,
 * warp it with a four-corner mapping, and outline faces that getFaceRect recomputes on each
 * setImageMatrix. setImageBitmap must run before the setInitialMaskHelper methods and
 * filterEffectBitmap, which all restart from the drawable it records.
 */
package com.zalrolix.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.AppCompatImageView;

import app.core3.AppPreferences;
import app.designer.AppSettings;
import app.display.ScreenUtils;
import app.gesture3.RotationGestureDetector;
import app.log.Logger;
import app.util6.ViewUtils;

import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Touch editing stays off until a helper is attached, because onTouch returns false while
 * photoEditHelper is null and lets the event reach normal ImageView handling.
 */
public class ImageTouchView extends AppCompatImageView {

    private static final String TAG = "ImageTouchView";

    /**
     * Support multi-touch multi-pointer
     */
    public boolean multiTouchEnabled = false;
    /** Set once a cart photo has been laid into this view with its edit helper. */
    public boolean photoApplied = false;

    /**
     * The ScaleListener callback adds into rotation; the detector is fed only while
     * multiTouchEnabled is true.
     */
    private RotationGestureDetector scaleDetector;

    /**
     * Rotation accumulated from the rotation detector
     */
    private float rotation = 0f;

    /**
     * Offsets added to the view corners when warping
     */
    private float[] dstMargins;

    /**
     * Source quad for the warp in onDraw. Its four corners are mapped onto the view corners plus
     * dstMargins, so it must be set through setSrcRect before useDstMargins is enabled with
     * non-zero margins.
     */
    private RectF srcRect;
    /**
     * whether _dstMargins_ is used
     */
    public boolean useDstMargins;

    /**
     * Both stay -1 until onSizeChanged runs; onDraw uses them as the destination rectangle of the
     * warp.
     */
    private int viewWidth = -1, viewHeight = -1;

    /**
     * Created eagerly, but it only receives single-pointer events after addTouchSupport installs
     * it, while dispatchTouchEvent can hand it multi-pointer events directly.
     */
    protected TouchListener touchListener = new TouchListener();
    private GestureListener gestureListener = null;
    /**
     * While null, onTouch returns false, and getFaceRect and filterEffectBitmap return without
     * doing anything.
     */
    public MDPhotoEditHelper photoEditHelper;
    public FlipAnimation flipAnimation;
    /**
     * When non-null, onDraw paints the image only where this bitmap has alpha and skips
     * super.onDraw; maskDirty asks the next onDraw to replace it with a copy scaled to the view.
     */
    private Bitmap maskBitmap = null;
    private boolean maskDirty = false;

    public ImageChangeListener imageChangeListener = null;
    private OnImageClickListener imageClickListener = null;

    /**
     * Starting value of pointerState; it equals MotionEvent.ACTION_DOWN, so before any event the
     * click switch in ACTION_UP treats the last action as a down.
     */
    public static final int INITIAL_STATE = 0;

    /**
     * Raw screen coordinates of the latest event. ACTION_MOVE compares them with downRawX and
     * downRawY, so the drag test does not depend on the image matrix.
     */
    private int lastRawX, lastRawY;
    /**
     * Read from ViewConfiguration in the constructor and used three ways: the drag start distance,
     * the spacing change that starts a zoom, and 1.5 times that for hasZoomed.
     */
    private int touchSlop = 0;

    /**
     * Read once from preferences in the constructor; onDraw outlines faces only when it is true.
     */
    private boolean showFaceRect = false;
    private Paint facePaint;
    /**
     * View-space rectangles that getFaceRect rebuilds on every setImageMatrix; left null when the
     * helper has no faces and no eye centre.
     */
    public ArrayList<RectF> faceRects = null;
    public WDFace primaryFace = null;
    public RectF primaryFaceRect = null;

    /**
     * The drawable that setImageBitmap recorded. Each filter path swaps back to it before
     * filtering, so a gray or sepia pass is applied to the unfiltered image and filters do not
     * stack.
     */
    private BitmapDrawable originalDrawable = null;
    // 0 = color, 1 = gray, 2 = sepia
    public int filterMode = 0;

    /**
     * When true, dispatchTouchEvent no longer asks the parent to keep from intercepting events.
     */
    private boolean parentInterceptForced = false;

    public interface GestureListener {
        void gestureStart(boolean started);
    }

    /**
     * Set by both animateTo methods when their runnable starts and cleared on its last frame;
     * onTouch consumes and ignores events while it is true.
     */
    public boolean animating = false;
    /**
     * Event time of the last ACTION_DOWN. MotionEvent times use the SystemClock.uptimeMillis base,
     * so isTap can subtract it from uptimeMillis to get milliseconds.
     */
    private long downTime = 0;

    public void setImageChangeListener(ImageChangeListener imageChangeListener) {
        this.imageChangeListener = imageChangeListener;
    }

    public void setImageOnClickListener(OnImageClickListener imageClikListener) {

        this.imageClickListener = imageClikListener;
    }

    public OnImageClickListener getImageOnClickListener() {

        return imageClickListener;
    }

    /**
     * Fired by onTouch when fingers lift: after a release that is not a tap, and after every
     * two-finger pointer-up.
     */
    public interface ImageChangeListener {
        void imageChanged(View v);
    }

    /**
     * Fired only from ACTION_UP, and only when the previous event was a down, or a move that isTap
     * accepts.
     */
    public interface OnImageClickListener {
        void onClick(View v);
    }

    /**
     * Inner listener that reads and writes the outer view's fields (photoEditHelper, rotation,
     * animating, downTime, the raw coordinates). Modes go from 0 (idle) to drag, zoom or rotate,
     * and pointerState remembers the previous event's action so the next release knows how the
     * gesture ended.
     */
    class TouchListener implements View.OnTouchListener {

        // matrix applied to the view at the end of each touch event
        protected Matrix savedMatrix = new Matrix();

        /**
         * Masked action of the previous event that ran to the end of onTouch. ACTION_UP and
         * ACTION_MOVE use it to tell the end of a multi-touch gesture from a real release, and a
         * tap from a drag.
         */
        private int pointerState = INITIAL_STATE;

        /**
         * 0 when idle, otherwise one of the STATE_ constants; it is changed through setMode so the
         * gesture listener hears of each change.
         */
        protected int mode = 0;

        protected PointF startPoint = new PointF();
        protected PointF midPoint = new PointF();
        /**
         * Spacing at the previous zoom step. Each move scales by newDist / startSpacing and then
         * stores newDist, so the step factors multiply: spacing 200 to 220 to 242 gives 1.1 twice,
         * 1.21 in all.
         */
        protected float startSpacing = 1f;
        /**
         * Spacing when the second finger first landed; 0 means unset, and it is cleared on
         * ACTION_UP, ACTION_CANCEL and two-finger pointer-up.
         */
        private float initialSpacing = 0f;

        /**
         * Becomes true once the zoom spacing has drifted more than 1.5 times touchSlop from
         * initialSpacing; after that a twist of more than 5 degrees no longer turns a zoom into a
         * rotate.
         */
        private boolean hasZoomed = false;

        /**
         * Touch point at ACTION_DOWN, used for tap detection
         */
        private PointF downPoint = null;

        public static final int STATE_DRAG = 1;
        public static final int STATE_ZOOM = 2;
        public static final int STATE_ROT = 3;

        /**
         * Passes true for any non-zero mode, so gestureStart(false) is sent on every reset to 0,
         * even when the mode was already 0.
         */
        protected void setMode(int mode) {
            this.mode = mode;
            if (gestureListener != null) {
                gestureListener.gestureStart(mode != 0);
            }
        }

        /**
         * A touch counts as a tap when no more than 200 ms have passed since the down and the down
         * point is within 80 px of startPoint. Example: 150 ms with a 30 by 40 px move gives a
         * distance of 50, a tap; 250 ms fails whatever the distance.
         */
        private boolean isTap() {
            long spendTime = SystemClock.uptimeMillis() - downTime;
            Logger.d(TAG, "SpendTime--" + spendTime);
            if (spendTime > 200) {
                return false;
            }

            float distance = (float) Math.sqrt((downPoint.y - startPoint.y) * (downPoint.y - startPoint.y) + (downPoint.x - startPoint.x) * (downPoint.x - startPoint.x));
            if (distance > 80) {
                return false;
            }
            return true;
        }

        private static void setPointFromEvent(PointF point, MotionEvent event) {
            point.set(event.getX(), event.getY());
        }

        /**
         * Once a helper is attached and no animation runs, every path returns true and consumes
         * the event, and every return path first refreshes startPoint from the event.
         */
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Without a helper there is no meta to edit, so the event is left unconsumed for the
            // ImageView.
            if (photoEditHelper == null) {
                setPointFromEvent(startPoint, event);
                return false;
            }

            // Consumed but ignored, so a new gesture cannot compete with the setImageMatrix calls
            // of a running animation.
            if (animating) {
                setPointFromEvent(startPoint, event);
                return true;
            }

            // The rotation detector sees the event before the switch below, so a change it makes
            // to rotation is already visible when ACTION_MOVE runs. An IllegalArgumentException is
            // printed and the rest of the handling still runs.
            if (multiTouchEnabled) {
                // Detect a rotate gesture
                RotationGestureDetector detector = scaleDetector;
                int detectorAction = event.getAction() & MotionEvent.ACTION_MASK;
                try {
                    if (!detector.inProgress) {
                        detector.processPointerDown(event, detectorAction);
                    } else {
                        detector.processTouch(event, detectorAction);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            // getRawX and getRawY are in screen coordinates, so the slop test is not affected by
            // how the image is transformed.
            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();

            ImageTouchView view = (ImageTouchView) v;

            int actionCode = event.getAction() & MotionEvent.ACTION_MASK;
            switch (actionCode) {
                case MotionEvent.ACTION_DOWN:
                    Logger.d(TAG, "ImageTouchView - onTouch--->>>ACTION_DOWN count = " + event.getPointerCount());

                    //Save current cropping position
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();

                    // The baseline is rebuilt from the meta instead of read from the view, and the
                    // tail of onTouch applies it, so a rotation preview still on screen is
                    // replaced at the next down.
                    savedMatrix.set(photoEditHelper.buildMatrix(photoEditHelper.imageMeta));
                    startPoint.set(event.getX(), event.getY());

                    // A down that already reports more than one pointer goes straight to drag
                    // mode.
                    if (event.getPointerCount() > 1) {
                        setMode(STATE_DRAG);
                    }

                    // The down time is stored from the event for isTap.
                    downTime = event.getEventTime();
                    Logger.d(TAG, "firstTime" + downTime);

                    downPoint = startPoint;
                    break;
                // initialSpacing is captured only once per gesture, when exactly two pointers are
                // down and it is still 0. startSpacing is refreshed on every extra finger.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount() == 2 && initialSpacing == 0) {
                        initialSpacing = getFingerSpacing(event);
                    }
                    startSpacing = getFingerSpacing(event);

                    // The zoom pivot moves only when the two fingers are more than 10 px apart.
                    if (startSpacing > 10f)
                        setMidpoint(midPoint, event);

                    // The mode resets to 0 so the next move chooses again between zoom and rotate.
                    setMode(0);

                    break;
                // The last finger has lifted.
                case MotionEvent.ACTION_UP:

                    hasZoomed = false;
                    initialSpacing = 0;

                    // The previous event was a pointer-up, so the multi-touch gesture was already
                    // settled there; the clamp, animation and click logic is skipped.
                    if (pointerState == MotionEvent.ACTION_POINTER_UP) {
                        pointerState = MotionEvent.ACTION_UP;
                        setPointFromEvent(startPoint, event);
                        return true;
                    }

                    // Taken before clampToBounds so it can be compared with the matrix built from
                    // the clamped meta; the animation starts only when the two differ.
                    Matrix beforeRotateMatrix = view.getImageMatrix();

                    if (photoEditHelper.imageMeta != null) {
                        photoEditHelper.clampToBounds();
                    }

                    Matrix saved = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);

                    if (!saved.equals(beforeRotateMatrix)) {
                        // rotating = true keeps the angle that animateTo derives with acos
                        // positive.
                        animateTo(saved, true);
                    }

                    setMode(0);

                    // The click decision uses the previous event: a down followed directly by the
                    // up always clicks, while after moves the click needs isTap to pass.
                    if (imageClickListener != null) {

                        switch (pointerState) {
                            case MotionEvent.ACTION_DOWN:
                                Logger.d(TAG, "onClick");
                                imageClickListener.onClick(v);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                if (isTap()) {
                                    Logger.d(TAG, "onClick");
                                    imageClickListener.onClick(v);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    // fall through
                case MotionEvent.ACTION_POINTER_UP:

                    // Reached after ACTION_UP (one pointer) and for pointer-ups with three or more
                    // pointers. These only refresh startPoint and report a change when the touch
                    // was not a tap; only a pointer-up with exactly two pointers goes on to settle
                    // the gesture.
                    if (event.getPointerCount() != 2) {
                        setPointFromEvent(startPoint, event);

                        if (!isTap()) {
                            if (imageChangeListener != null) {
                                imageChangeListener.imageChanged(v);
                            }
                        }
                        return true;
                    }

                    // Release state
                    if (event.getPointerCount() == 2) {
                        // Clearing these lets the next two-finger contact capture a fresh
                        // initialSpacing.
                        hasZoomed = false;
                        initialSpacing = 0;
                    }

                    // The mode is read before setMode(0) because the snapping below runs only when
                    // the gesture ended in rotate mode.
                    int originalMode = mode;

                    setMode(0);
                    // The view's current matrix, which includes the rotation preview when
                    // rotating; it is compared with the rebuilt matrix to decide whether to
                    // animate.
                    Matrix curM = view.getImageMatrix();

                    // Rotate
                    int rotate = 0;
                    if (originalMode == STATE_ROT) {
                        // Java's % keeps the sign of the dividend, so these two lines bring any
                        // angle into -359..0: rotation 30 gives 30 and then -330, -30 stays -30, 0
                        // stays 0, and 400 gives 40 and then -320.
                        rotate = ((int) rotation) % 360;
                        rotate = (rotate - 360) % 360;

                        // map rotate
                        if (MDPhotoEditHelper.isTestUser()) {
                            // rotate the image position around the crop center
                            float radians = (float) Math.toRadians(rotate);
                            // The image origin (offset) is rotated about the display centre, and the same
                            // angle is added to meta.rotate. This keeps the point under the display
                            // centre fixed while the image turns.
                            RectF cropRect = photoEditHelper.getDisplayRect();
                            // Pivot at the centre of the helper's display rect; the offset point
                            // is turned about it by the angle of the gesture.
                            PointF pivot = new PointF(cropRect.centerX(), cropRect.centerY());
                            Matrix rotateMatrix = new Matrix();
                            rotateMatrix.postTranslate(-pivot.x, -pivot.y);
                            rotateMatrix.postRotate((float) Math.toDegrees(radians));
                            rotateMatrix.postTranslate(pivot.x, pivot.y);
                            float[] position = new float[2];
                            MDPhotoEditHelper.MDImageMeta currentMeta = photoEditHelper.imageMeta;
                            position[0] = currentMeta.offsetX;
                            position[1] = currentMeta.offsetY;
                            rotateMatrix.mapPoints(position);
                            // With a canvasSize, the turn is first tried on a copy of the meta and
                            // is written to the live meta only when isNearCenter accepts the copy;
                            // otherwise the meta keeps its old offset and angle. Without a
                            // canvasSize it is written at once.
                            if (photoEditHelper.canvasSize != null) {
                                MDPhotoEditHelper.MDImageMeta rotatedMeta = new MDPhotoEditHelper.MDImageMeta(photoEditHelper.imageMeta);
                                rotatedMeta.offsetX = position[0];
                                rotatedMeta.offsetY = position[1];
                                rotatedMeta.rotate = MDPhotoEditHelper.normalizeAngle(photoEditHelper.imageMeta.rotate + radians);
                                if (photoEditHelper.isNearCenter(rotatedMeta)) {
                                    MDPhotoEditHelper.MDImageMeta imageMeta = photoEditHelper.imageMeta;
                                    imageMeta.offsetX = position[0];
                                    imageMeta.offsetY = position[1];
                                    imageMeta.rotate = MDPhotoEditHelper.normalizeAngle(imageMeta.rotate + radians);
                                }
                            } else {
                                MDPhotoEditHelper.MDImageMeta imageMeta = photoEditHelper.imageMeta;
                                imageMeta.offsetX = position[0];
                                imageMeta.offsetY = position[1];
                                imageMeta.rotate = MDPhotoEditHelper.normalizeAngle(imageMeta.rotate + radians);
                            }
                        } else {
                            // Snaps to a quarter turn: the helper is turned counter-clockwise 0 to
                            // 3 times and rotate becomes the remaining angle with its sign
                            // flipped, which animateTo uses. The counts are 0 for (-50,0], 1 for
                            // (-135,-50], 2 for (-225,-135], 3 for (-315,-225] and 0 for
                            // (-360,-315]. Example: -20 becomes 20; -70 gives one turn and
                            // -(90-70) = -20; -330 gives no turn and -30.
                            if (rotate > -50 && rotate <= 0) {
                                Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> -45");
                                rotate = -rotate;
                            } else if (rotate > -360 && rotate <= -315) {
                                Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> --360 -315");
                                rotate = 360 + rotate;
                                rotate = -rotate;
                            } else if (rotate > -90 && rotate <= -50) {
                                Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> --90 -50");
                                photoEditHelper.rotateCounterClockwise();
                                rotate = 90 + rotate;
                                rotate = -rotate;
                            } else if (rotate > -135 && rotate <= -90) {
                                Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> ---135 -50");
                                photoEditHelper.rotateCounterClockwise();
                                rotate = 90 + rotate;
                                rotate = -rotate;
                            } else if (rotate > -180 && rotate <= -135) {
                                Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> ---180 -135");
                                photoEditHelper.rotateCounterClockwise();
                                photoEditHelper.rotateCounterClockwise();
                                rotate = 180 + rotate;
                                rotate = -rotate;
                            } else if (rotate > -225 && rotate <= -180) {
                                Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> ---225 -180");
                                photoEditHelper.rotateCounterClockwise();
                                photoEditHelper.rotateCounterClockwise();
                                rotate = 180 + rotate;
                                rotate = -rotate;
                            } else if (rotate > -270 && rotate <= -225) {
                                Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> ---270 -225");
                                photoEditHelper.rotateCounterClockwise();
                                photoEditHelper.rotateCounterClockwise();
                                photoEditHelper.rotateCounterClockwise();
                                rotate = 270 + rotate;
                                rotate = -rotate;
                            } else if (rotate > -315 && rotate <= -270) {
                                Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> ---315 -270");
                                photoEditHelper.rotateCounterClockwise();
                                photoEditHelper.rotateCounterClockwise();
                                photoEditHelper.rotateCounterClockwise();
                                rotate = 270 + rotate;
                                rotate = -rotate;
                            }
                        }
                    }
                    Logger.d(TAG, "ACTION_POINTER_UP - rotate after--->>> " + rotate);

                    // make sure after rotation, image is not out of range
                    photoEditHelper.clampToBounds();

                    // limit the zoom to 3x the initial zoom unless the app is iseeme or a face was detected
                    boolean iSeeMe = AppSettings.getInstance().apId != null
                            && AppSettings.getInstance().apId.toLowerCase(Locale.ROOT).contains("iseeme");
                    // Example of the cap: base zoom 0.5 from loadMeta and current zoom 2.0 give a
                    // factor of 4, which is at least 3, so diff = 1.5 / 2.0 = 0.75 is passed to
                    // scaleAround at the view centre. A factor of exactly 3 also triggers it, with
                    // diff 1.
                    if (!iSeeMe && !photoEditHelper.faceDetected) {
                        MDPhotoEditHelper.MDImageMeta rawMeta = photoEditHelper.loadMeta();
                        float curZoom = photoEditHelper.imageMeta.zoom;
                        float minZoom = rawMeta.zoom;
                        float scaleFac = curZoom / minZoom;

                        float px = view.getWidth() / 2f;
                        float py = view.getHeight() / 2f;
                        if (scaleFac >= 3f) {
                            float diff = 3 * rawMeta.zoom / curZoom;
                            photoEditHelper.scaleAround(new PointF(px, py), diff);
                            // Clamped again because scaling about the view centre can move the
                            // image.
                            photoEditHelper.clampToBounds();
                        }
                    }

                    // Built after the snap, clamp and cap, so it reflects the settled meta;
                    // rotation is reset so the next gesture starts from zero.
                    Matrix unRotate = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);
                    rotation = 0;

                    // Non-test users get an animation to the settled matrix only when it differs
                    // from what is on screen; this branch returns below without reaching the
                    // common setImageMatrix at the end.
                    if (!unRotate.equals(curM)) {
                        if (!MDPhotoEditHelper.isTestUser()) {
                            animateTo(rotate, unRotate);
                        }
                    }

                    // Only a two-finger pointer-up reaches this point, so pointerState becomes
                    // ACTION_POINTER_UP, and the following move or release treats the gesture as
                    // finished.
                    pointerState = event.getAction() & MotionEvent.ACTION_MASK;

                    setPointFromEvent(startPoint, event);

                    if (imageChangeListener != null)
                        imageChangeListener.imageChanged(v);

                    return true;

                case MotionEvent.ACTION_MOVE:
                    float spacing = getFingerSpacing(event);

                    // One pointer that has moved more than touchSlop in raw coordinates since the
                    // down starts a drag. Otherwise, several pointers whose spacing changed by
                    // more than touchSlop start a zoom, unless a rotate is already running.
                    // Example with touchSlop 24: a 30 px raw move starts a drag.
                    if ((Math.abs(downRawX - lastRawX) > touchSlop || Math.abs(downRawY - lastRawY) > touchSlop)
                            && event.getPointerCount() == 1) { // pure touch
                        setMode(STATE_DRAG);
                    } else if (mode != STATE_ROT && event.getPointerCount() > 1
                            && Math.abs(startSpacing - spacing) > touchSlop) { // Zoom
                        setMode(STATE_ZOOM);
                    }

                    if (mode == STATE_ZOOM && Math.abs(initialSpacing - spacing) > 1.5f * touchSlop) {
                        hasZoomed = true;
                    }

                    // A twist of more than 5 degrees with several pointers turns the gesture into
                    // a rotate, unless a zoom has already moved far enough to set hasZoomed.
                    // Example with touchSlop 24: once the spacing differs from initialSpacing by
                    // more than 36 px, the zoom stays a zoom.
                    if (event.getPointerCount() > 1 && Math.abs(rotation) > 5f && !(hasZoomed && mode == STATE_ZOOM)) {
                        hasZoomed = false;
                        setMode(STATE_ROT);
                    }

                    // The first move after a multi-touch gesture only refreshes startPoint and
                    // marks pointerState as ACTION_UP, so the first drag delta is measured from
                    // the finger that is still down.
                    if (mode == STATE_DRAG) {
                        if (pointerState == MotionEvent.ACTION_POINTER_UP) {
                            pointerState = MotionEvent.ACTION_UP;
                            setPointFromEvent(startPoint, event);
                            Logger.d(TAG, "ImageTouchView - onTouch--->>>ACTION_POINTER_UP count = " + event.getPointerCount());
                            return true;
                        }
                        Logger.d(TAG, "ImageTouchView - onTouch--->>>ACTION_MOVE --- DRAG , count = " + event.getPointerCount());

                        // move image
                        photoEditHelper.moveBy(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        // The matrix is rebuilt after each step and applied at the end of onTouch.
                        // startPoint is replaced, so each delta is relative to the last move: from
                        // (100,100) to (110,95) calls moveBy(10,-5).
                        savedMatrix = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);
                        startPoint = new PointF(event.getX(), event.getY());

                    } else if (mode == STATE_ZOOM) {
                        Logger.d(TAG, "ImageTouchView - onTouch--->>>ACTION_MOVE --- ZOOM , count = " + event.getPointerCount());
                        // Spacings of 10 px or less are ignored. Each step scales about the
                        // previous midpoint, then moves the pivot to the current midpoint.
                        float newDist = getFingerSpacing(event);
                        if (newDist > 10f) {
                            float scale = newDist / startSpacing;
                            PointF center = new PointF(midPoint.x, midPoint.y);
                            photoEditHelper.scaleAround(center, scale);
                            setMidpoint(midPoint, event);

                            savedMatrix = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);
                            startSpacing = newDist;
                        }
                    } else if (mode == STATE_ROT) {
                        // Rotate mode leaves the meta alone and only rotates the shown matrix by
                        // the accumulated angle about the view centre; the meta is updated when a
                        // finger lifts.
                        setMidpoint(midPoint, event);

                        savedMatrix = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);

                        startPoint = new PointF(event.getX(), event.getY());

                        float px = (float) getWidth() / 2;
                        float py = (float) getHeight() / 2;

                        savedMatrix.postRotate(rotation, px, py);
                        view.setImageMatrix(savedMatrix);
                    } else if (mode == 0) {
                        // Idle moves keep savedMatrix and startPoint in step with the meta, so a
                        // later drag or zoom starts from current values.
                        savedMatrix = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);
                        startPoint = new PointF(event.getX(), event.getY());
                    }

                    break;

                // Clears the zoom tracking; the shared tail below still reapplies savedMatrix and
                // records the action.
                case MotionEvent.ACTION_CANCEL:
                    hasZoomed = false;
                    initialSpacing = 0;
                    break;
                default:
                    break;
            }

            // Shared tail: applies savedMatrix, records this event's action in pointerState for
            // the next event, and refreshes startPoint.
            view.setImageMatrix(savedMatrix);
            pointerState = event.getAction() & MotionEvent.ACTION_MASK;
            setPointFromEvent(startPoint, event);
            return true;
        }

        /**
         * Distance between pointers 0 and 1, ignoring any further pointers: (0,0) and (30,40) give
         * 50. One pointer returns 1, not 0.
         */
        public float getFingerSpacing(MotionEvent event) { // Get the distance between two fingers
            if (event.getPointerCount() < 2) {
                return 1;
            } else {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(y * y + x * x);
            }
        }

        //Get the midpoint of two fingers
        public final void setMidpoint(PointF point, MotionEvent event) {

            if (event.getPointerCount() < 2) {
                float x = event.getX(0) / 2;
                float y = event.getY(0) / 2;
                point.set(x, y);
            } else {
                // With two or more pointers, the midpoint of pointers 0 and 1: (100,200) and
                // (300,400) give (200,300).
                float x = event.getX(1) + event.getX(0);
                float y = event.getY(1) + event.getY(0);
                point.set(x / 2, y / 2);
            }
        }
    }

    /**
     * Raw screen position of the last ACTION_DOWN, used by the drag slop test in ACTION_MOVE.
     */
    private int downRawX, downRawY;

    /**
     * Sets up the rotation detector, the touch slop and a 1 dp anti-aliased stroke paint for face
     * outlines. Multi-touch stays off and no touch listener is installed until a caller enables
     * them.
     */
    public ImageTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        scaleDetector = new RotationGestureDetector(context, new ScaleListener());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setColor(Color.YELLOW);
        facePaint.setStrokeWidth(ScreenUtils.dipToPixels(getContext(), 1f));
        showFaceRect = AppPreferences.instance().getBoolean("ShowFaceRectOption", false);
    }

    public ImageTouchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Draws in three stages: the mask composite, which replaces normal drawing; the warp, whose
     * concat affects every later drawing in this call including the face outlines; and the face
     * rectangles on top. While a mask is set, a view-sized bitmap is allocated on each frame.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected final void onDraw(Canvas canvas) {

        // direct draw from mask
        if (maskBitmap != null) {
            // The drawable must be a BitmapDrawable, because its bitmap is read by a cast below.
            Drawable drawable = getDrawable();
            if (drawable != null) {
                // create mask bitmap
                Bitmap temp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                Canvas tempCanvas = new Canvas(temp);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                // The mask is scaled once with the factor from ViewUtils.getScaleForFitCenter for
                // the view and mask sizes. It replaces the field, so later frames reuse it, and it
                // is drawn at (0,0) without centring.
                if (maskDirty) {
                    Matrix matrix = new Matrix();
                    float scale;
                    scale = ViewUtils.getScaleForFitCenter(getWidth(), getHeight(), maskBitmap.getWidth(), maskBitmap.getHeight());
                    matrix.postScale(scale, scale);
                    maskBitmap = Bitmap.createBitmap(maskBitmap, 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight(), matrix, true);
                    maskDirty = false;
                }

                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setFilterBitmap(false);
                tempCanvas.drawBitmap(maskBitmap, 0, 0, paint);
                // SRC_IN keeps the image's pixels only where the mask already drawn into temp has
                // alpha. The image is drawn with the view's image matrix, so it lines up with what
                // normal drawing would show.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                tempCanvas.drawBitmap(bitmap, getImageMatrix(), paint);
                paint.setXfermode(null);

                canvas.drawBitmap(temp, 0, 0, paint);
            }
        }

        // dstMargins must hold 8 floats, an x and y offset for each corner; when all of them are
        // zero nothing is warped and the plain drawing path runs.
        if (useDstMargins) {

            // nothing to warp when all margins are zero
            boolean valid = false;
            for (float f : dstMargins) {
                if (f != 0) {
                    valid = true;
                    break;
                }
            }
            if (!valid) {
                if (maskBitmap == null) {
                    super.onDraw(canvas);
                }
            } else if (viewWidth != 1 && viewHeight != -1) {
                if (getDrawable() != null) {

                    // Corners go top-left, top-right, bottom-right, bottom-left, and viewDst below
                    // lists the view's corners in the same order. Example: a 100 by 50 view with
                    // only dstMargins[2] = 10 pulls the top-right corner to (110,0).
                    float[] src = new float[8];

                    src[0] = srcRect.left;
                    src[1] = srcRect.top;

                    src[2] = srcRect.right;
                    src[3] = srcRect.top;

                    src[4] = srcRect.right;
                    src[5] = srcRect.bottom;

                    src[6] = srcRect.left;
                    src[7] = srcRect.bottom;

                    float[] dst = new float[8];
                    {
                        float[] viewDst = new float[]{
                                0, 0, viewWidth, 0,
                                viewWidth, viewHeight, 0, viewHeight
                        };
                        for (int k = 0; k < dst.length; k++) {
                            dst[k] = viewDst[k] + dstMargins[k];
                        }
                    }

                    Matrix warpMatrix = new Matrix();
                    // src.length >> 1 is 4 point pairs, which makes setPolyToPoly build a
                    // perspective mapping from the source quad to the shifted view corners.
                    warpMatrix.setPolyToPoly(src, 0, dst, 0, src.length >> 1);
                    if (canvas.getMatrix() == null) {
                        canvas.setMatrix(warpMatrix);
                    } else {
                        canvas.concat(warpMatrix);
                    }
                    // When a mask is set, the composite above already drew the image, so the
                    // normal drawing is skipped here as well.
                    if (maskBitmap == null) {
                        super.onDraw(canvas);
                    }
                }
            }
        } else {
            if (maskBitmap == null) {
                super.onDraw(canvas);
            }
        }

        // The color is reset to yellow only for stroke style, so the filled marker that
        // getFaceRect colored red or yellow keeps its color; the primary face is drawn in red
        // afterwards.
        if (showFaceRect) {

            if (faceRects != null && faceRects.size() > 0) {
                if (facePaint.getStyle() != Paint.Style.FILL) {
                    facePaint.setColor(Color.YELLOW);
                }
                for (RectF rect : faceRects) {
                    canvas.drawRect(rect, facePaint);
                }
            }

            if (primaryFaceRect != null && primaryFaceRect.width() > 0 && primaryFaceRect.height() > 0) {

                facePaint.setColor(Color.RED);

                canvas.drawRect(primaryFaceRect, facePaint);
            }
        }
    }

    /**
     * ImageView wraps the bitmap in a BitmapDrawable, so the cast holds here. Other setImage calls
     * do not update originalDrawable, so the filter methods revert to the last bitmap given to
     * this method.
     */
    @Override
    public void setImageBitmap(Bitmap b) {
        super.setImageBitmap(b);
        originalDrawable = (BitmapDrawable) getDrawable();
    }

    /**
     * maskHelper must be non-null, because its imageMeta is read at once. The drawable is reset to
     * the original and filterMode to 0 first. A filter is then applied only when the meta's
     * filterEffect differs from 0.
     */
    public void setInitialMaskHelper(MDPhotoEditHelper maskHelper) {

        // Face state is cleared before the new helper is bound; setImageMatrix below runs
        // getFaceRect, which rebuilds it from the new helper.
        primaryFace = null;
        primaryFaceRect = null;
        faceRects = null;

        photoEditHelper = maskHelper;
        MDPhotoEditHelper.MDImageMeta initialMeta = photoEditHelper.imageMeta;

        // The original drawable is restored and filterMode reset before the meta is checked, so a
        // filter left from an earlier helper does not carry over.
        setImageDrawable(originalDrawable);
        filterMode = 0;
        Matrix saved = photoEditHelper.buildMatrix(initialMeta);
        setImageMatrix(saved);

        // filterEffect 1 applies gray and 2 applies sepia. Any other non-zero value is stored in
        // filterMode without changing the drawable, and 0 leaves the unfiltered original in place.
        if (initialMeta.filterEffect != filterMode) {
            if (initialMeta.filterEffect == 1) {
                BitmapDrawable drawable = (BitmapDrawable) getDrawable();
                drawable = MDPhotoEditHelper.grayBitmap(getResources(), drawable);
                setImageDrawable(drawable);
            } else if (initialMeta.filterEffect == 2) {
                BitmapDrawable drawable = (BitmapDrawable) getDrawable();
                drawable = MDPhotoEditHelper.sepiaBitmap(getResources(), drawable);
                setImageDrawable(drawable);
            }
            filterMode = initialMeta.filterEffect;
        }
    }

    /**
     * This version always apply filter
     *
     * @param maskHelper mask helper
     */
    public void setInitialMaskHelper_AlwaysApplyFilter(MDPhotoEditHelper maskHelper) {

        primaryFace = null;
        primaryFaceRect = null;
        faceRects = null;

        photoEditHelper = maskHelper;

        // A null helper is still stored, which stops touch editing, but the drawable and matrix
        // are left as they were.
        if (photoEditHelper == null) return;

        MDPhotoEditHelper.MDImageMeta initialMeta = photoEditHelper.imageMeta;
        setImageDrawable(originalDrawable);
        Matrix saved = photoEditHelper.buildMatrix(initialMeta);
        setImageMatrix(saved);

        if (initialMeta.filterEffect == 1) {
            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            drawable = MDPhotoEditHelper.grayBitmap(getResources(), drawable);
            setImageDrawable(drawable);
        } else if (initialMeta.filterEffect == 2) {
            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            drawable = MDPhotoEditHelper.sepiaBitmap(getResources(), drawable);
            setImageDrawable(drawable);
        }
        // Unlike setInitialMaskHelper, filterMode is not reset to 0 first but always set from the
        // meta, and the filter runs even when the meta asks for the mode already shown.
        filterMode = initialMeta.filterEffect;
    }

    /**
     * @param maskBitmapRef Will use a scaled version of given bitmap
     */
    @SuppressWarnings("unused")
    public void setMaskBitmap(final Bitmap maskBitmapRef) {

        // The given bitmap is kept only until the next onDraw, which replaces the field with a
        // copy scaled to the view because maskDirty is set.
        maskBitmap = maskBitmapRef;
        maskDirty = true;
    }

    @SuppressWarnings("unused")
    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    public MDPhotoEditHelper getMaskHelper() {
        return photoEditHelper;
    }


    /**
     * Recomputes the face rectangles before applying the matrix
     *
     * @param matrix new matrix to set
     */
    @SuppressWarnings("unused")
    @Override
    public void setImageMatrix(Matrix matrix) {
        // getFaceRect uses the matrix built from the helper's meta, not the matrix passed in, so
        // during animations and rotation previews the face rectangles follow the meta rather than
        // the frame being shown.
        getFaceRect();
        super.setImageMatrix(matrix);
    }

    /**
     * Animates from the current matrix to dst over 300 ms by posting a runnable to the view once
     * per frame. It takes the change that leads from start to dst, reads its scale, angle and
     * centre shift, and rebuilds each frame from those on top of start; the last frame sets dst
     * exactly.
     */
    public final void animateTo(final Matrix dst, final boolean rotating) {

        final Matrix start = new Matrix(getImageMatrix());

        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;

        final Matrix mBaseMatrix = new Matrix();
        Matrix mSuppMatrix = new Matrix();
        Matrix mDrawMatrix = new Matrix();

        mSuppMatrix = start;
        mDrawMatrix = dst;

        final PointF center = new PointF(cx, cy);

        final float[] dstPoint = new float[]{0, 0, 1, 0, 0, 1};
        final float[] from = new float[6];
        final Matrix transformers = new Matrix();

        // transformers = dst × start⁻¹, the change that turns the current placement into the
        // target. It is applied to the points (0,0), (1,0) and (0,1).
        mSuppMatrix.invert(mBaseMatrix);
        transformers.set(mDrawMatrix);
        transformers.preConcat(mBaseMatrix);
        transformers.mapPoints(from, dstPoint);

        // l1 is the squared length of the mapped unit x vector, and l2 is always 1 because
        // dstPoint is fixed. Example: a change that scales by 2 and turns 90 degrees maps (1,0) to
        // 2 units along y from the origin, so l1 = 4, dis = 2, tmp = 0 and the angle is 90.
        final float l1 = (from[3] - from[1]) * (from[3] - from[1]) + (from[2] - from[0]) * (from[2] - from[0]);
        final float l2 = (dstPoint[3] - dstPoint[1]) * (dstPoint[3] - dstPoint[1]) + (dstPoint[2] - dstPoint[0]) * (dstPoint[2] - dstPoint[0]);

        final float dis = (float) (Math.sqrt(l1) / Math.sqrt(l2));
        final double tmp = (from[2] - from[0]) / Math.sqrt(l1);
        // acos yields only 0 to 180 degrees, so the direction of the turn comes from the rotating
        // flag, not from the matrix; tmp is capped at 1 so rounding just above 1 cannot give NaN.
        final double radian = Math.acos(tmp < 1 ? tmp : 1);

        float rotatedAngle = (float) (radian / Math.PI * 180);
        if (!rotating) {
            rotatedAngle = -rotatedAngle;
        }

        final float currentAngle = rotatedAngle;

        final float[] theta = new float[2];
        theta[0] = cx; // The initial position of a mapping
        theta[1] = cy;

        // The view centre mapped through the change; dx and dy are how far the change moves that
        // centre.
        transformers.mapPoints(theta); // Perform transformation, get the transformed coordinates

        final float dx = theta[0] - center.x; // Calculated using the new coordinates
        final float dy = theta[1] - center.y;

        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        final long startTime = System.currentTimeMillis();

        animating = true;

        // post runs each frame on the view's UI thread, and the runnable re-posts itself until
        // progress reaches 1.
        post(new Runnable() {

            @Override
            public void run() {
                // Progress comes from elapsed wall-clock time, so late frames skip ahead rather
                // than slowing the animation. At t = 150 ms, progress is 0.5, and the
                // accelerate-decelerate curve gives 0.5 there too.
                long t = System.currentTimeMillis() - startTime;
                long duration = 300;
                float progress = Math.min(t / (float) duration, 1);
                float percent = interpolator.getInterpolation(progress);

                float transX = dx * percent; //  translation = from.center - to.center
                float transY = dy * percent;

                Matrix m = new Matrix();
                m.postTranslate(transX, transY);
                // Scale goes linearly from 1 to dis with percent: dis 2 at percent 0.5 gives 1.5.
                float scale = (dis - 1) * percent + 1;
                m.postScale(scale, scale, center.x + transX, center.y + transY);
                // Scale and rotation use the centre after this frame's translation as their pivot,
                // so the image turns about the moving point.
                m.postRotate(currentAngle * percent, center.x + transX, center.y + transY); // The interpolation of rotate, pay attention to the image center is translate + center

                // The partial change is applied on top of the starting matrix, so at percent 0 the
                // frame equals start.
                m.preConcat(start); // previous matrix

                // The last frame sets dst itself instead of the interpolated matrix, then clears
                // animating so onTouch handles events again.
                if (progress < 1) {
                    ImageTouchView.this.setImageMatrix(m);
                    post(this);
                } else {
                    ImageTouchView.this.setImageMatrix(dst);
                    animating = false;
                }

                float[] temp = {0, 0};
                m.mapPoints(temp);
                Logger.d("adjust-top", temp[0] + "," + temp[1]);
                Logger.d("adjust", transX + "," + transY);
            }
        });
    }

    /**
     * An exception thrown by ImageView's own handling is printed, and the event is reported as not
     * handled.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Records the size that onDraw's warp uses as its destination rectangle.
     */
    @Override
    public final void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Each callback subtracts the detector's rotation from the view's rotation, so the value
     * builds up over a gesture until a two-finger pointer-up resets it.
     */
    class ScaleListener extends RotationGestureDetector.SimpleRotationListener {
        @Override
        public void onRotate(RotationGestureDetector rotationDetector) {
            float rotate = rotationDetector.getRotation();
            rotation -= rotate;
        }
    }

    /**
     * Camera-based flip about the view centre. Halfway through, the view's matrix is swapped to
     * mFlipMatrix once, which needs mFlipMatrix set and isFlip false before the animation starts;
     * setFillAfter keeps the final transform.
     */
    public class FlipAnimation extends Animation {
        private Camera mCamera;
        private float pivotPointX;
        private float pivotPointY;

        public boolean isFlip;
        public boolean rotateX = false;
        public boolean rotateY = true;
        public boolean rotateZ = false;
        public Matrix mFlipMatrix;

        public FlipAnimation() {
            setFillAfter(true);
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            // A new Camera is made on each initialize, and the pivot is the centre of the animated
            // view.
            mCamera = new Camera();
            pivotPointX = width / 2f;
            pivotPointY = height / 2f;
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
            // phi runs from 0 to π, so roll is simply 180 × interpolatedTime. From the halfway
            // point 180 is subtracted, so the second half runs from -90 back to 0: t = 0.75 gives
            // 135 and then -45.
            final double phi = interpolatedTime * Math.PI;
            float roll = (float) (180 * phi / Math.PI);

            if (interpolatedTime >= 0.5f) {
                roll -= 180f;
                if (!isFlip) {
                    ImageTouchView.this.setImageMatrix(mFlipMatrix);
                    isFlip = true;
                }
            }

            Matrix matrix = transformation.getMatrix();
            mCamera.save();
            // The z offset follows sin(phi), so it is 0 at both ends and reaches 150 at the
            // halfway point.
            mCamera.translate(0.0f, 0.0f, (float) (Math.sin(phi) * 150));
            mCamera.rotateX(rotateX ? roll : 0);
            mCamera.rotateY(rotateY ? roll : 0);
            mCamera.rotateZ(rotateZ ? roll : 0);
            mCamera.getMatrix(matrix);
            mCamera.restore();

            // The camera matrix turns about the origin; shifting by the pivot before and after
            // makes the flip turn about the view's centre.
            matrix.preTranslate(-pivotPointX, -pivotPointY);
            matrix.postTranslate(pivotPointX, pivotPointY);
        }
    }

    /**
     * This translates the view's matrix while rotating
     *
     * @param rotateDegrees the current snapped angle of the image
     * @param finalMatrix   the proper, final view Matrix
     */
    private void animateTo(int rotateDegrees, final Matrix finalMatrix) {

        // A copy of the current matrix is kept as the base for every frame.
        final Matrix start = new Matrix(getImageMatrix());
        // this is the point in space to rotate about

        int w = getWidth();
        int h = getHeight();

        // Unlike the other animateTo, this one scales about the moving centre but rotates about
        // the fixed view centre, by an angle given by the caller instead of one read from the
        // matrices.
        final PointF center = new PointF(w / 2f, h / 2f);

        final Matrix mBaseMatrix = new Matrix();
        Matrix mSuppMatrix = new Matrix();
        Matrix mDrawMatrix = new Matrix();

        mSuppMatrix = start;
        mDrawMatrix = finalMatrix;

        // to get the position at some stage in this transition we will invert the supp,
        // concat the target matrix and apply that to a an array of points

        final float[] dstPoint = new float[]{0, 0, 1, 0, 0, 1};
        final float[] from = new float[6];
        final Matrix transformers = new Matrix();

        mSuppMatrix.invert(mBaseMatrix);// reverse
        transformers.set(mDrawMatrix);
        transformers.preConcat(mBaseMatrix);
        transformers.mapPoints(from, dstPoint);

        final float l1 = (from[3] - from[1]) * (from[3] - from[1]) + (from[2] - from[0]) * (from[2] - from[0]);
        final float l2 = (dstPoint[3] - dstPoint[1]) * (dstPoint[3] - dstPoint[1]) + (dstPoint[2] - dstPoint[0]) * (dstPoint[2] - dstPoint[0]);

        final float dis = (float) (Math.sqrt(l1) / Math.sqrt(l2));

        // Only -1 is mapped to 0; other values pass through. The leftover from the snap in
        // ACTION_POINTER_UP, such as -20, turns the frames gradually by up to -20 degrees before
        // the last frame sets finalMatrix.
        if (rotateDegrees == -1) {
            rotateDegrees = 0;
        }

        final float targetRotate = rotateDegrees;

        final float[] theta = new float[2];
        theta[0] = center.x; // The initial position of a mapping
        theta[1] = center.y;

        transformers.mapPoints(theta); // Perform transformation, get the transformed coordinates

        final float dx = theta[0] - center.x; // Calculated using the new coordinates
        final float dy = theta[1] - center.y;

        final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
        final long startTime = System.currentTimeMillis();

        animating = true;

        // Same frame loop as the other animateTo: 300 ms, accelerate-decelerate, and the last
        // frame sets finalMatrix and clears animating.
        post(new Runnable() {

            @Override
            public void run() {
                long t = System.currentTimeMillis() - startTime;
                long duration = 300;
                float progress = Math.min(t / (float) duration, 1);
                float percent = interpolator.getInterpolation(progress);

                float transX = dx * percent; //  translation = from.center - to.center
                float transY = dy * percent;

                Matrix m = new Matrix();
                m.postTranslate(transX, transY);
                float scale = (dis - 1) * percent + 1;
                m.postScale(scale, scale, center.x + transX, center.y + transY);

                // Rotate
                m.postRotate(targetRotate * percent, w / 2f, h / 2f);

                m.preConcat(start); // previous matrix

                if (progress < 1) {
                    ImageTouchView.this.setImageMatrix(m);
                    post(this);
                } else {
                    ImageTouchView.this.setImageMatrix(finalMatrix);
                    animating = false;
                }

                float[] temp = {0, 0};
                m.mapPoints(temp);
                Logger.d("adjust-top", temp[0] + "," + temp[1]);
                Logger.d("adjust", transX + "," + transY);
            }
        });
    }

    /**
     * Only the enum value whose ordinal is 2 keeps the current background; reordering
     * PhotoViewMode would change which mode does.
     */
    public void setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode mode) {
        if (mode.ordinal() != 2) {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Stored as given; onDraw reads all 8 entries, so fewer than 8 would fail once the warp runs.
     */
    public void setDstMargins(float[] margins) {
        this.dstMargins = margins;
    }

    /**
     * Stored as given; onDraw reads its four edges to build the source corners of the warp.
     */
    public void setSrcRect(RectF srcRect) {
        this.srcRect = srcRect;
    }

    /**
     * Maps the detected face rectangles into view coordinates
     */
    private void getFaceRect() {

        // Without image dimensions the helper's fractional face boxes cannot be turned into
        // pixels, so the previous rectangles are kept.
        if (photoEditHelper == null || photoEditHelper.imageSize == null) {
            return;
        }

        // The rectangles are mapped through the matrix built from the current meta, which puts
        // them in view coordinates.
        Matrix saved = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);

        faceRects = null;
        primaryFaceRect = null;

        // Three cases. With an eye centre and a main face, every face gets a yellow outline and
        // the main face a red one. With only an eye centre, a filled marker over the top-left
        // tenth of the image is shown for the values tested below. Without an eye centre, nothing
        // is drawn.
        if (photoEditHelper.eyeCenter != null && photoEditHelper.mainFace != null) {

            facePaint.setStyle(Paint.Style.STROKE);

            if (photoEditHelper.faces != null && photoEditHelper.faces.size() > 0) {

                faceRects = new ArrayList<>();

                for (WDFace face : photoEditHelper.faces) {
                    // Face coordinates are fractions of the image size: x 0.25 and width 0.5 on an
                    // 800 px wide image give left 200 and right 600 before mapping.
                    int iw = (int) photoEditHelper.imageSize.width;
                    int ih = (int) photoEditHelper.imageSize.height;
                    RectF rectF = new RectF(
                            (float) face.x * iw,
                            (float) face.y * ih,
                            (float) (face.width * iw + face.x * iw),
                            (float) (face.height * ih + face.y * ih));

                    saved.mapRect(rectF);

                    faceRects.add(rectF);
                }

                facePaint.setColor(Color.YELLOW);
            }

            WDFace primaryFace = photoEditHelper.mainFace;
            if (primaryFace != null) {
                this.primaryFace = primaryFace;
                int iw = (int) photoEditHelper.imageSize.width;
                int ih = (int) photoEditHelper.imageSize.height;

                // The primary box is padded by 1 dp plus 1 px and kept inside the image. At a
                // density where 1 dp is 2 px, the padding is 3 px, so the 200 to 600 example
                // becomes 197 to 603 on an 800 px image.
                RectF rectF = new RectF(
                        Math.max((float) primaryFace.x * iw
                                - ScreenUtils.dipToPixels(getContext(), 1f) - 1f, 0f),
                        Math.max((float) primaryFace.y * ih
                                - ScreenUtils.dipToPixels(getContext(), 1f) - 1f, 0f),
                        Math.min((float) (primaryFace.width * iw + primaryFace.x * iw
                                + ScreenUtils.dipToPixels(getContext(), 1f) + 1.0), iw),
                        Math.min((float) (primaryFace.height * ih + primaryFace.y * ih
                                + ScreenUtils.dipToPixels(getContext(), 1f) + 1.0), ih)
                );

                saved.mapRect(rectF);
                primaryFaceRect = rectF;
            }
        } else if (photoEditHelper.eyeCenter != null) {
            faceRects = new ArrayList<>();
            PointF eye = photoEditHelper.eyeCenter;
            int iw = (int) photoEditHelper.imageSize.width;
            int ih = (int) photoEditHelper.imageSize.height;
            // When neither coordinate is -1, a red filled marker is added only if one of them is
            // -2, and otherwise nothing is added. When either coordinate is -1, a yellow filled
            // marker is added.
            if (eye.x != -1f && eye.y != -1f) {
                if (eye.x == -2f || eye.y == -2f) {
                    facePaint.setColor(Color.RED);
                    facePaint.setStyle(Paint.Style.FILL);
                    RectF rectF = new RectF(
                            0, 0, 0.1f * iw, 0.1f * ih);

                    saved.mapRect(rectF);
                    faceRects.add(rectF);
                }
            } else {
                facePaint.setColor(Color.YELLOW);
                facePaint.setStyle(Paint.Style.FILL);
                RectF rectF = new RectF(
                        0, 0, 0.1f * iw, 0.1f * ih);

                saved.mapRect(rectF);
                faceRects.add(rectF);
            }

        }
    }

    /**
     * Receives setMode's notifications: true whenever a gesture mode starts, false on each reset
     * to idle.
     */
    public void setGestureListener(GestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    /**
     * Checked on every dispatched event, so a change takes effect with the next event.
     */
    public void setParentForceInterceptTouchEvent(boolean intercept) {
        this.parentInterceptForced = intercept;
    }

    /**
     * Installing the listener lets single-pointer events reach onTouch through the normal
     * dispatch.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void addTouchSupport() {
        setOnTouchListener(touchListener);
    }

    /**
     * Logs every event, then optionally asks the parent not to intercept, so containers above the
     * view do not take over the gesture.
     */
    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        Logger.d(this.toString(), event.toString());

        // Ask the parent not to intercept the event unless interception is forced
        if (getParent() != null) {
            // This request is repeated on every event while interception is not forced.
            if (!parentInterceptForced)
                getParent().requestDisallowInterceptTouchEvent(true);
        }

        // Multi-pointer events go straight to the listener and bypass super.dispatchTouchEvent, so
        // onTouchEvent and the installed OnTouchListener do not see them and onTouch runs once per
        // event.
        if (multiTouchEnabled) {
            if (event.getPointerCount() > 1) {
                return touchListener.onTouch(this, event);
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Toggles between color and gray: filterMode 0 becomes 1 with a gray drawable, and any other
     * value, sepia 2 included, becomes 0 with colorBitmap. The new mode is written to the meta,
     * where the setInitialMaskHelper methods read it back.
     */
    public final void filterEffectBitmap() {

        if (photoEditHelper == null) {
            return;
        }

        MDPhotoEditHelper.MDImageMeta initialMeta = photoEditHelper.imageMeta;

        // Each toggle restarts from the original drawable and reapplies the meta's matrix before
        // the filter is applied.
        setImageDrawable(originalDrawable);
        Matrix saved = photoEditHelper.buildMatrix(initialMeta);
        setImageMatrix(saved);

        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        BitmapDrawable resultDrawable;

        if (filterMode == 0) {
            filterMode = 1;
            resultDrawable = MDPhotoEditHelper.grayBitmap(getResources(), drawable);

        } else {
            filterMode = 0;
            resultDrawable = MDPhotoEditHelper.colorBitmap(getResources(), drawable);
        }

        // The meta is updated before the drawable is swapped, so both hold the new mode once the
        // method returns.
        photoEditHelper.imageMeta.filterEffect = filterMode;
        setImageDrawable(resultDrawable);
    }
}
