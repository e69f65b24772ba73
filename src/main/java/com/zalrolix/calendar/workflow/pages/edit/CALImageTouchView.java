/*
 * A photo view for one page slot that lets the user drag, pinch-zoom, twist, flip, gray-filter and
 * double-tap-zoom the photo inside its frame. The edit is kept in maskHelper's ImageMeta, and the
 * view matrix is normally rebuilt from it through buildMatrix. Touch events reach
 * TouchListener.onTouch, which changes the meta while fingers move. When fingers lift, onTouch
 * refits the meta with adjustMetaToFrame and animates to the result through animateMatrix. Every
 * setImageMatrix call goes through applyMatrix, which refreshes the face rectangles and, when a
 * PhotoEditListener is set, copies the normalized meta onto the view with the same slot name in
 * the adjacent page view. setImageBitmap has to run before setInitialMaskHelper or
 * filterEffectBitmap, because both restore originalDrawable.
 */
package com.zalrolix.calendar.workflow.pages.edit;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.AppCompatImageView;

import app.config.GraphicsPrewarm;
import app.config.PreferencesManager;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.calendar.editlisteners.PageImageTouchListener;
import app.gesture.RotationGestureDetector;
import app.imageedit.AnimationFlagListener;
import app.imageedit.MatrixAnimationRunnable;
import app.imageedit.MatrixAnimatorUpdateListener;
import app.imageedit.PhotoEditHelper2;
import app.log.Logger;
import app.calendar2.PhotoSlot;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase;
import com.zalrolix.calendar.helper.CALPhotoEditHelperBase.ImageMeta;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.view.CALPageView;
import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CALEditEasierActivity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
public class CALImageTouchView extends AppCompatImageView {
    private final static String TAG = "CALImageTouchView";
    // Created in initGestureDetectors. onTouch feeds it only while gestureEnabled is true.
    public RotationGestureDetector scaleDetector;
    // Sees each event first in onTouch while gestureEnabled is true. Of its callbacks, only the
    // double tap acts.
    public GestureDetector gestureDetector;

    // Static, so all instances share it. The first constructor to run creates it, with
    // anti-aliasing and bitmap filtering.
    public static Paint filterPaint;

    // Set by setImageBitmap. The gray and color conversions start from this drawable, so a second
    // conversion works on the source rather than on an earlier result.
    public BitmapDrawable originalDrawable = null;
    // Owns the ImageMeta (offsets, zoom, rotate, flips, filterEffect) that stores the edit. Most
    // matrices shown by this view are built from it, and many methods here dereference it without
    // a null check.
    public PhotoEditHelper2 maskHelper;
    // 0 for color, 1 for gray, as toggled by filterEffectBitmap. It is copied to and from
    // meta.filterEffect.
    public int grayState = 0;
    // False by default. While false, onTouch skips both the GestureDetector and the
    // RotationGestureDetector.
    public boolean gestureEnabled = false;
    // In degrees. The rotate mode in onTouch reads it, and it goes back to 0 after each two-finger
    // lift.
    public float rotation = 0.0f;
    // dispatchTouchEvent calls it directly for events with more than one pointer.
    public final TouchListener touchListener = new TouchListener();
    // Set by animateMatrix before the animation runnable is posted. While it is true, onTouch
    // consumes events without changing the meta.
    public boolean animating = false;
    // Cast to CALPageView to reach adjacentPageView. Any other implementation makes the syncing
    // code throw ClassCastException.
    public PhotoEditListener photoEditListener;

    public CALPage wdPage = null;
    public PhotoSlot photoSlot;
    public CALPhoto photo;
    // Key into the adjacent page view's photoViews map, used to find the twin of this view.
    public String slotName = null;

    // Cast to PageImageTouchListener when two fingers lift, to reach the cover page and its image
    // view.
    public ChangeCoverModeListener changeCoverModeListener = null;
    public ImageChangeListener imageChangeListener = null;
    // setTouchMode casts it to CALEditEasierActivity.EditEasierTouchCallback to reach the overlay
    // grid.
    public TouchCallback touchCallback = null;
    // When it is non-null, a double tap no longer toggles zoom.
    public OnImageTappedListener onImageTappedListener = null;
    // A raw list copied from the helper by getFaceRect. onDraw casts each element to RectF.
    public ArrayList faceRects = null;
    // The combined face box from the helper. onDraw draws it in red when it has a positive width
    // and height.
    public RectF totalFaceRect = null;

    // Created by the first flip and reused by every later horizontal or vertical flip.
    public FlipAnimation flipAnimation;
    // When true, the parent may intercept touches and multi-pointer events take the normal
    // dispatch path.
    public boolean forceInterceptTouch = false;

    // region misc
    public interface TouchCallback {
    }

    public interface OnImageTappedListener {
    }

    public interface ImageChangeListener {
        /**
         * Called after a two-finger lift, and after an ACTION_UP that is not the one following
         * such a lift. photo.imageEdited is set to true before the call.
         */
        void onEditFinished();
    }

    public interface ChangeCoverModeListener {
    }

    public interface PhotoEditListener {
    }

    public PhotoEditHelper2 getMaskHelper() {
        return this.maskHelper;
    }

    public PhotoSlot getPhotoSlot() {
        return this.photoSlot;
    }

    public void setPhotoSlot(PhotoSlot photoSlot) {
        this.photoSlot = photoSlot;
    }

    public CALPhoto getPhoto() {
        return this.photo;
    }

    public void setPhoto(CALPhoto photo) {
        this.photo = photo;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    public CALPage getWDPage() {
        return this.wdPage;
    }

    public void setWDPage(CALPage wdPage) {
        this.wdPage = wdPage;
    }

    public void setTouchListener(TouchCallback touchListener) {
        this.touchCallback = touchListener;
    }

    public void setChangeCoverModeListener(ChangeCoverModeListener listener) {
        this.changeCoverModeListener = listener;
    }

    public void setPhotoEditListener(PhotoEditListener photoEditListener) {
        this.photoEditListener = photoEditListener;
    }

    public ImageChangeListener getImageChangeListener() {
        return this.imageChangeListener;
    }

    public void setImageChangeListener(ImageChangeListener listener) {
        this.imageChangeListener = listener;
    }

    // Installs the helper and draws its meta: the drawable goes back to originalDrawable, the
    // built matrix is applied, and the bitmap is grayed when filterEffect is 1. With a null helper
    // the field is cleared and the current image stays as it is. Because this goes through
    // setImageMatrix, the adjacent page's twin is synced too.
    public void setInitialMaskHelper(PhotoEditHelper2 maskHelper) {
        this.maskHelper = maskHelper;

        if (this.maskHelper == null) {
            return;
        }
        ImageMeta meta = this.maskHelper.meta;
        // Restoring the source first keeps a photo that was already grayed from being converted a
        // second time.
        setImageDrawable(originalDrawable);
        setImageMatrix(maskHelper.buildMatrix(meta));

        if (meta.filterEffect == 1) {
            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            drawable = CALPhotoEditHelperBase.grayBitmap(getResources(), drawable);
            setImageDrawable(drawable);
        }

        // Keeps grayState matching the meta, so the next filterEffectBitmap toggles from the right
        // state.
        grayState = meta.filterEffect;
    }

    // Returns the raw list typed as List<RectF>. It is null until getFaceRect has run with a
    // helper that has a sizeSpec.
    public List<RectF> getFaceRects() {
        return this.faceRects;
    }

    public RectF getTotalFaceRect() {
        return this.totalFaceRect;
    }

    public void setOnImageTappedListener(OnImageTappedListener listener) {
        this.onImageTappedListener = listener;
    }

    public OnImageTappedListener getOnImageTappedListener() {
        return  this.onImageTappedListener;
    }

    // endregion

    // region constructors

    public CALImageTouchView(Context context) {
        // The same setup is repeated in each of the three constructors. The GraphicsPrewarm
        // instance is not kept.
        super(context);
        new GraphicsPrewarm();

        // Only the first view to be built creates the shared paint. Later views reuse it.
        if (filterPaint == null) {
            filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            filterPaint.setFilterBitmap(true);
        }
        // Has to run in every constructor, because onTouch and onDraw dereference the detectors,
        // touchSlop and facePaint it creates.
        initGestureDetectors(context);
    }

    // The constructor used for inflation from XML attributes, with the same setup.
    public CALImageTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        new GraphicsPrewarm();

        if (filterPaint == null) {
            filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            filterPaint.setFilterBitmap(true);
        }
        initGestureDetectors(context);
    }

    // Like the attribute constructor, but also passes a default style attribute.
    public CALImageTouchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        new GraphicsPrewarm();

        if (filterPaint == null) {
            filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            filterPaint.setFilterBitmap(true);
        }
        initGestureDetectors(context);
    }
    // endregion

    private void getFaceRect() {

        // Runs on every matrix change, from applyMatrix. It re-runs layoutPhoto so that the
        // helper's face boxes match the current meta, then copies them out. It also sets
        // facePaint's style and color from photo.position. Nothing happens unless the photo, the
        // helper and the helper's sizeSpec are all set.
        if (this.photo != null
                && this.getMaskHelper()!=null
                && this.getMaskHelper().sizeSpec!=null) {
            this.getMaskHelper().layoutPhoto(this.photo);

            this.faceRects = this.getMaskHelper().faceRects;
            this.totalFaceRect = this.getMaskHelper().faceRect;

            PointF position = this.photo.position;
            // With face data, faces are outlined, in yellow when the faces list is not empty.
            if (position != null && this.photo.face != null) {
                this.facePaint.setStyle(Paint.Style.STROKE);
                if (this.photo.faces != null && this.photo.faces.size() > 0) {
                    this.facePaint.setColor(Color.YELLOW);
                }
            } else if (position != null && (position.x == -1 || position.y == -1)) {
                this.facePaint.setColor(Color.YELLOW);
                this.facePaint.setStyle(Paint.Style.FILL);
            } else if (position != null && (position.x == -2 || position.y == -2)) {
                this.facePaint.setColor(Color.RED);
                this.facePaint.setStyle(Paint.Style.FILL);
            }
        }
    }

    // A touch state machine with four modes: none, drag, zoom and rotate. Each event updates
    // helper.meta and workMatrix. Unless an animation or the rotate mode has already set the
    // matrix, workMatrix is applied at the end of the event.
    public final class TouchListener implements OnTouchListener {
        /**
         * The masked action of the previous event. It lets the ACTION_UP that follows a two-finger
         * POINTER_UP be skipped, so the refit and notification are not done twice.
         */
        public int lastAction;
        /**
         * Set from the meta on ACTION_DOWN and rebuilt on each move. It is what the view shows
         * between lifts.
         */
        public Matrix workMatrix = new Matrix();

        private final static int mTouchModeNone = 0;
        private final static int mTouchModeDrag = 1;
        private final static int mTouchModeZoom = 2;
        private final static int mTouchModeRotate = 3;

        public int touchMode = mTouchModeNone;
        /**
         * The last pointer position. Drag adds the difference between it and the current position
         * to the meta offsets.
         */
        public PointF lastPoint = new PointF();
        /**
         * The zoom pivot. It is set on a second pointer down when the fingers are more than 10 px
         * apart, and moved after each zoom step.
         */
        public final PointF midPoint = new PointF();
        /**
         * lastSpacing starts at 1 and spacing returns 1 for a single pointer, so the zoom ratio
         * never divides by zero. A startSpacing of 0 means no two-finger start has been recorded.
         */
        public float lastSpacing = 1f, startSpacing = 0f;
        /**
         * Set once a zoom has spread more than 1.5 touch slops from startSpacing. While it is set
         * during a zoom, a twist does not switch the mode to rotate.
         */
        public boolean rotating = false;

        /**
         * Stores the primary pointer's position in view coordinates.
         */
        public static void recordPoint(PointF target, MotionEvent event) {
            target.set(event.getX(), event.getY());
        }

        /**
         * The distance between the first two pointers. For example, (100,100) and (400,500) give
         * dx -300 and dy -400, so the result is 500.
         */
        public static float spacing(MotionEvent event) {
            if (event.getPointerCount() < 2) {
                return 1;
            }
            float dx = event.getX(0) - event.getX(1);
            float dy = event.getY(0) - event.getY(1);
            return (float) Math.sqrt(dx * dx + dy * dy);
        }

        /**
         * Averages the first two pointers, so (100,200) and (300,400) give (200,300). With a
         * single pointer, its coordinates are halved instead: (200,300) gives (100,150).
         */
        public final void midpoint(PointF target, MotionEvent event) {
            if (event.getPointerCount() < 2) {
                target.set(event.getX(0) / 2, event.getY(0) / 2);
            }
            else {
                target.set((event.getX(0) + event.getX(1)) / 2,
                        (event.getY(0) + event.getY(1)) / 2);
            }
        }

        public final void setTouchMode(int mode) {
            this.touchMode = mode;
            // touchCallback must be a CALEditEasierActivity.EditEasierTouchCallback. Any active
            // mode shows the grid at once, and returning to none fades it out over 500 ms.
            if (touchCallback != null) {
                boolean showTip = mode != mTouchModeNone;
                CALEditEasierActivity.EditEasierTouchCallback callback =
                        (CALEditEasierActivity.EditEasierTouchCallback) touchCallback;
                if (showTip) {
                    callback.activity.overlayGridView.animate().alpha(1.0f).setDuration(0).start();
                } else {
                    callback.activity.overlayGridView.animate().alpha(0.0f).setDuration(500).start();
                }
            }
        }

        /**
         * Order matters here. The GestureDetector gets the event first, and if it claims it the
         * event is passed on (false). With no helper the event is also passed on. During an
         * animation it is consumed unchanged. Only after these checks do the rotation detector and
         * the mode switch see the event. Every path updates lastPoint.
         */
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public final boolean onTouch(View view, MotionEvent event) {
            // handle gesture event
            if (gestureEnabled && gestureDetector.onTouchEvent(event)) {
                Logger.d(TAG, "ImageTouchView - onTouch--->>> return 1");
                recordPoint(lastPoint, event);
                return false;
            }

            PhotoEditHelper2 helper = maskHelper;

            if (helper == null) {
                Logger.d(TAG, "ImageTouchView - onTouch--->>> return 2");
                recordPoint(lastPoint, event);
                return false;
            }

            // Ignoring input here keeps the meta from changing while a posted
            // MatrixAnimationRunnable is still moving the matrix.
            if (animating) {
                Logger.d(TAG, "ImageTouchView - onTouch--->>> return 3");
                recordPoint(lastPoint, event);
                return true;
            }

            if (gestureEnabled) {
                // handle rotate event
                int detectorAction = event.getAction() & MotionEvent.ACTION_MASK;
                try {
                    // edgeCancelled chooses which of the detector's two entry points gets the
                    // event. MotionEvent pointer lookups can throw IllegalArgumentException; it is
                    // printed, and touch handling carries on.
                    if (!scaleDetector.edgeCancelled) {
                        scaleDetector.onPointerAction(event, detectorAction);
                    } else {
                        scaleDetector.onTouchAction(event, detectorAction);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            // Screen coordinates, compared with downRawX/Y on ACTION_MOVE. They do not shift when
            // the image matrix changes.
            lastRawX = (int) event.getRawX();
            lastRawY = (int) event.getRawY();
            CALImageTouchView imageView = (CALImageTouchView) view;
            // matrixSet marks that an animation was started, and rotated marks that rotate mode
            // applied its own matrix. Either one stops the stale workMatrix from being applied at
            // the end of the event.
            boolean matrixSet = false;
            boolean rotated = false;

            int action = event.getAction() & MotionEvent.ACTION_MASK;
            switch (action) {
                // Records the start of a gesture. workMatrix goes back to the meta's matrix, so a
                // tap without movement leaves the image unchanged.
                case MotionEvent.ACTION_DOWN:
                    Logger.d(TAG, "ImageTouchView - onTouch--->>>ACTION_DOWN count = " + event.getPointerCount());
                    downRawX = (int) event.getRawX();
                    downRawY = (int) event.getRawY();

                    workMatrix.set(helper.buildMatrix(helper.meta));
                    recordPoint(lastPoint, event);

                    // ACTION_DOWN usually has one pointer, so drag mode is normally entered later
                    // by ACTION_MOVE.
                    if (event.getPointerCount() > 1) {
                        setTouchMode(mTouchModeDrag);
                    }
                    break;

                case MotionEvent.ACTION_UP: {
                    rotating = false;
                    startSpacing = 0f;
                    // A two-finger lift has already refit, animated and notified. This final
                    // ACTION_UP only records the point. Setting lastAction to UP means the next
                    // gesture's ACTION_UP is processed fully.
                    if (lastAction == MotionEvent.ACTION_POINTER_UP) {
                        lastAction = MotionEvent.ACTION_UP;
                        recordPoint(lastPoint, event);
                        Logger.d(TAG, "ImageTouchView - onTouch--->>>ACTION_POINTER_UP count = " + event.getPointerCount());
                        return true;
                    }
                    Logger.d(TAG, "ImageTouchView - onTouch--->>>ACTION_UP count = " + event.getPointerCount());

                    // adjustMetaToFrame refits the meta to the frame. If the matrix rebuilt from
                    // it differs from the one on screen, the change is animated rather than jumped
                    // to.
                    Matrix matrix = imageView.getImageMatrix();
                    if (helper.meta != null) {
                        helper.adjustMetaToFrame();
                    }
                    Matrix adjustedMatrix = helper.buildMatrix(helper.meta);

                    if (!adjustedMatrix.equals(matrix)) {
                        // animate it
                        animateTo(adjustedMatrix, true, -1);
                        matrixSet = true;
                    }

                    if (imageChangeListener != null) {
                        if (photo != null) {
                            photo.imageEdited = true;
                        }
                        imageChangeListener.onEditFinished();
                    }
                    // Returning to none fades the overlay grid out.
                    setTouchMode(mTouchModeNone);
                    break;
                }

                // Only the spacing state is cleared. The meta and touchMode are left as they are,
                // and the matrix is applied at the end as usual.
                case MotionEvent.ACTION_CANCEL:
                    rotating = false;
                    startSpacing = 0f;
                    Logger.d(TAG, "ImageTouchView - onTouch--->>>ACTION_CANCEL count = " + event.getPointerCount());
                    break;

                // startSpacing is kept from the first time a second finger lands. lastSpacing is
                // reset on every pointer down to give a new base for the zoom ratio.
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (event.getPointerCount() == 2 && startSpacing == 0f) {
                        startSpacing = spacing(event);
                    }
                    lastSpacing = spacing(event);
                    if (lastSpacing > 10f) {
                        midpoint(midPoint, event);
                    }
                    break;

                // The pointer count still includes the lifting finger, so 2 means going from two
                // fingers to one. With three or more fingers, only the point is recorded.
                case MotionEvent.ACTION_POINTER_UP: {
                    if (event.getPointerCount() != 2) {
                        recordPoint(lastPoint, event);
                        return true;
                    }
                    if (event.getPointerCount() == 2) {
                        rotating = false;
                        startSpacing = 0f;
                    }

                    Logger.d(TAG, "ImageTouchView - onTouch--->>>ACTION_POINTER_UP count = " + event.getPointerCount());

                    // Saved before the reset, because the angle snapping below only applies to a
                    // gesture that ended in rotate mode.
                    int oldTouchMode = this.touchMode;
                    setTouchMode(mTouchModeNone);

                    // The cast requires a PageImageTouchListener. Its page and imageView describe
                    // the cover slot, which may belong to another view than this one.
                    if (changeCoverModeListener != null) {
                        final PageImageTouchListener coverListener = (PageImageTouchListener) changeCoverModeListener;
                        final CALPage p = coverListener.page;

                        // cover pages leave the initial fit mode after a manual edit
                        if (p.pageType == CALPage.PageType.CoverFront || p.pageType == CALPage.PageType.CoverRear) {
                            final ArrayList<PhotoSlot> photoSlots = p.getPhotoSlots();

                            if (photoSlots != null && photoSlots.size() > 0) {
                                final PhotoSlot slot = photoSlots.get(0);

                                final CALImageTouchView coverImageView = coverListener.imageView;

                                if (coverImageView == null) {
                                    Logger.e("a", "changeCoverMode--->imageView = null!");
                                } else {
                                    final PhotoEditHelper2 editHelper = coverImageView.getMaskHelper();

                                    if (editHelper == null) {
                                        Logger.e("a", "changeCoverMode--->editHelper = null!");
                                    } else {
                                        final CALPhoto coverPhoto = coverImageView.getPhoto();

                                        if (coverPhoto == null) {
                                            Logger.e("a", "changeCoverMode--->photo = null!");
                                        } else {
                                            // A cover photo without its own meta gets the helper's
                                            // normalized meta, so that fitInit can be cleared on
                                            // it.
                                            if (coverPhoto.imageMeta == null) {
                                                Logger.d("a", "changeCoverMode--->photo.getEditInfo() = null!");
                                                coverPhoto.setImageMeta(editHelper.getNormalizedMeta());
                                            }
                                            if (editHelper.meta.fitInit) {
                                                coverPhoto.imageMeta.fitInit = false;
                                                editHelper.setFitInit(false);
                                            }
                                        }
                                    }
                                }
                            } else {
                                Logger.e("a", "changeCoverMode--->photoSlots = null!");
                            }
                        }
                    }

                    // The matrix on screen, including any rotation shown live. The final matrix is
                    // compared with it to decide whether to animate.
                    Matrix tempMatrix = imageView.getImageMatrix();
                    Logger.d(TAG, "ACTION_POINTER_UP - rotate before--->>> " + 0);
                    int newRotation;
                    boolean isFlipped;
                    // The cast truncates rotation to whole degrees before the modulo, and the
                    // result is always in (-360, 0]. Each band commits whole quarter turns to the
                    // meta with rotateLeft (one, two or three) and keeps the rest as newRotation,
                    // negated. For example, rotation 70 gives -290, so rotateLeft runs three times
                    // and newRotation is 20. Rotation -70 gives one rotateLeft and -20. Rotation
                    // 30 gives -330, which becomes -30 with no quarter turn.
                    if (oldTouchMode == mTouchModeRotate) {
                        newRotation = (((int) rotation % 360) - 360) % 360;

                        if (newRotation > -50 && newRotation <= 0) {
                            Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> -45");
                            newRotation = -newRotation;
                            isFlipped = true;
                        } else if (newRotation > -360 && newRotation <= -315) {
                            Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> --360 -315");
                            newRotation += 360;
                            newRotation = -newRotation;
                            isFlipped = false;
                        } else if (newRotation > -90 && newRotation <= -50) {
                            Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> --90 -50");
                            helper.rotateLeft();
                            newRotation += 90;
                            newRotation = -newRotation;
                            isFlipped = false;
                        } else if (newRotation > -135 && newRotation <= -90) {
                            Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> ---135 -50");
                            helper.rotateLeft();
                            newRotation += 90;
                            newRotation = -newRotation;
                            isFlipped = true;
                        } else if (newRotation > -180 && newRotation <= -135) {
                            Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> ---180 -135");
                            helper.rotateLeft();
                            helper.rotateLeft();
                            newRotation += 180;
                            newRotation = -newRotation;
                            isFlipped = false;
                        } else if (newRotation > -225 && newRotation <= -180) {
                            Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> ---225 -180");
                            isFlipped = true;
                        } else if (newRotation > -270 && newRotation <= -225) {
                            Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> ---270 -225");
                            helper.rotateLeft();
                            helper.rotateLeft();
                            helper.rotateLeft();
                            newRotation += 270;
                            newRotation = -newRotation;
                            isFlipped = true;
                        } else if (newRotation > -315 && newRotation <= -270) {
                            Logger.d(TAG, "ACTION_POINTER_UP - rotate--->>> ---315 -270");
                            helper.rotateLeft();
                            helper.rotateLeft();
                            helper.rotateLeft();
                            newRotation += 270;
                            newRotation = -newRotation;
                            isFlipped = true;
                        } else {
                            isFlipped = true;
                        }
                    } else {
                        // Without a twist, no extra rotation is passed to the animation.
                        isFlipped = true;
                        newRotation = 0;
                    }
                    Logger.d(TAG, "ACTION_POINTER_UP - rotate after--->>> " + newRotation);
                    // Refits after the quarter turns, so the frame check sees the new orientation.
                    helper.adjustMetaToFrame();

                    if (changeCoverModeListener != null) {
                        final PageImageTouchListener coverListener = (PageImageTouchListener) changeCoverModeListener;
                        final CALPage coverPage = coverListener.page;
                        if (coverPage.pageType == CALPage.PageType.CoverFront || coverPage.pageType == CALPage.PageType.CoverRear) {
                            final ArrayList<PhotoSlot> photoSlots = coverPage.getPhotoSlots();

                            if (photoSlots != null && photoSlots.size() > 0) {
                                final PhotoSlot slot = photoSlots.get(0);

                                final CALImageTouchView coverImageView = coverListener.imageView;

                                if (coverImageView == null) {
                                    Logger.e("a", "changeCoverMode--->imageView = null!");
                                } else {
                                    final PhotoEditHelper2 editHelper = coverImageView.getMaskHelper();

                                    if (editHelper == null) {
                                        Logger.e("a", "changeCoverMode--->editHelper = null!");
                                    } else {
                                        final CALPhoto p = coverImageView.getPhoto();

                                        if (p == null) {
                                            Logger.e("a", "changeCoverMode--->photo = null!");
                                        } else {
                                            if (p.imageMeta == null) {
                                                Logger.d("a", "changeCoverMode--->photo.getEditInfo() = null!");
                                                p.setImageMeta(editHelper.getNormalizedMeta());
                                            }
                                            // This second pass also needs a mask template (photos
                                            // fill their frame), and it refits the meta after clearing the flag.
                                            if (editHelper.meta.fitInit &&
                                                    coverListener.page.isMaskMode()) {
                                                p.imageMeta.fitInit = false;
                                                editHelper.setFitInit(false);
                                                editHelper.adjustMetaToFrame();
                                            }
                                        }
                                    }
                                }
                            } else {
                                Logger.e("a", "changeCoverMode--->photoSlots = null!");
                            }
                        }
                    }

                    // Limits the zoom to three times the default. For example, default zoom 0.5
                    // and zoom 2.0 give a rate of 4. The factor 0.5*3/2.0 = 0.75 takes the zoom to
                    // 1.5, three times the default, scaled around the view center.
                    final ImageMeta defaultMeta = helper.createDefaultMeta();
                    final ImageMeta m = helper.meta;
                    float zoomRate = m.zoom / defaultMeta.zoom;

                    // Integer division runs first, so an odd width loses half a pixel.
                    float viewCenterX = getWidth() / 2;
                    float viewCenterY = getHeight() / 2;
                    if (zoomRate >= 3.0f) {
                        helper.scaleAround(new PointF(viewCenterX, viewCenterY), defaultMeta.zoom * 3.0f / m.zoom);
                        helper.adjustMetaToFrame();
                    }

                    Matrix matrix = helper.buildMatrix(helper.meta);

                    // Resets the angle so the next twist starts from zero.
                    rotation = 0f;
                    // apply the new matrix if changed
                    if (!matrix.equals(tempMatrix)) {
                        animateTo(matrix, isFlipped, newRotation);
                    }
                    if (imageChangeListener != null) {
                        if (photo != null) {
                            photo.imageEdited = true;
                        }
                        imageChangeListener.onEditFinished();
                    }

                    // Recording POINTER_UP here makes the following ACTION_UP take its short path.
                    lastAction = event.getAction() & MotionEvent.ACTION_MASK;
                    recordPoint(lastPoint, event);
                    return true;
                }

                // Picks the mode and then applies it. One finger that has moved more than
                // touchSlop on screen starts a drag. Several fingers whose spacing changed by more
                // than touchSlop start a zoom, unless rotate mode is already active. A downRaw of
                // 0 on either axis is treated as no recorded down, so it never counts as moved.
                case MotionEvent.ACTION_MOVE: {
                    float d = spacing(event);
                    boolean isMoved;
                    if (downRawX > 0 && downRawY > 0) {
                        isMoved = Math.abs(downRawX - lastRawX) > touchSlop || Math.abs(downRawY - lastRawY) > touchSlop;
                        Logger.d("test touch", "mDownInScreenX = " + downRawX + " mCurrentInScreenX " + lastRawX
                                + " mDownInScreenY = " + downRawY + " isMoved = " + isMoved);
                    } else {
                        isMoved = false;
                    }
                    if (isMoved && event.getPointerCount() == 1) {
                        setTouchMode(mTouchModeDrag);
                    } else if (touchMode != mTouchModeRotate && event.getPointerCount() > 1
                            && Math.abs(lastSpacing - d) > touchSlop) {
                        setTouchMode(mTouchModeZoom);
                    }
                    // With touchSlop 24, a spread of more than 36 px from the starting spacing
                    // marks the zoom as under way.
                    if (touchMode == mTouchModeZoom) {
                        if (Math.abs(startSpacing - d) > touchSlop * 1.5f)
                            rotating = true;
                    }

                    // A twist of more than 5 degrees switches to rotate mode, except during a zoom
                    // already marked as under way.
                    if (event.getPointerCount() > 1) {
                        if (Math.abs(rotation) > 5) {
                            if (rotating == false || touchMode != mTouchModeZoom) {
                                rotating = false;
                                setTouchMode(mTouchModeRotate);
                            }
                        }
                    }

                    // The meta offsets take the raw pixel difference since the last event, and the
                    // matrix is rebuilt from them.
                    if (this.touchMode == mTouchModeDrag) {
                        Logger.d(TAG, "ImageTouchView - onTouch--->>>ACTION_MOVE --- DRAG , count = " + event.getPointerCount());
                        float dx = event.getX() - lastPoint.x;
                        float dy = event.getY() - lastPoint.y;
                        ImageMeta m = helper.meta;
                        m.offsetX += dx;
                        m.offsetY += dy;
                        Logger.d("test touch", "origin offsetX = " + (event.getX() - lastPoint.x) + "  offsetY = " + (event.getY() - lastPoint.y) + "  scale = " + 0 + "  rotate = " + 0);
                        workMatrix = helper.buildMatrix(helper.meta);
                        lastPoint = new PointF(event.getX(), event.getY());
                    } else if (touchMode == mTouchModeZoom) {
                        Logger.d(TAG, "ImageTouchView - onTouch--->>>ACTION_MOVE --- ZOOM , count = " + event.getPointerCount());
                        float spacingX = spacing(event);
                        if (spacingX > 10f) {
                            float scale = (spacingX / lastSpacing);
                            helper.scaleAround(new PointF(midPoint.x, midPoint.y), scale);
                            midpoint(midPoint, event);

                            workMatrix = helper.buildMatrix(helper.meta);
                            lastSpacing = spacingX;
                        }
                    } else if (touchMode == mTouchModeRotate) {
                        midpoint(midPoint, event);

                        workMatrix = helper.buildMatrix(helper.meta);
                        lastPoint = new PointF(event.getX(), event.getY());

                        float centerX = getWidth() / 2;
                        float centerY = getHeight() / 2;

                        // Rotation
                        workMatrix.postRotate(rotation, centerX, centerY);
                        imageView.setImageMatrix(workMatrix);
                        rotated = true;
                    } else if (touchMode == mTouchModeNone) {
                        workMatrix = helper.buildMatrix(helper.meta);
                        lastPoint = new PointF(event.getX(), event.getY());
                    }

                    break;
                }
                default:
                    break;
            }

            // An animation or a rotate step has already set the matrix when either flag is true.
            if (!matrixSet && !rotated) {
                imageView.setImageMatrix(workMatrix);
            }

            // The twin gets its own meta matrix plus the same angle around its own center.
            // applyMatrix is called with isSynced true, so the twin does not sync back to this
            // view.
            if (rotated) {
                // also rotate the copy of this photo on the synced page
                if (photoEditListener != null) {
                    String slotName2 = slotName;
                    float degrees = rotation;
                    CALPageView pageView = ((CALPageView) photoEditListener).adjacentPageView;
                    if (pageView != null) {
                        CALImageTouchView temp = (CALImageTouchView) pageView.photoViews.get(slotName2);
                        if (temp != null) {
                            PhotoEditHelper2 syncedHelper = temp.getMaskHelper();
                            if (syncedHelper != null) {
                                ImageMeta syncedMeta = syncedHelper.meta;
                                if (syncedMeta != null) {
                                    Matrix syncedMatrix = syncedHelper.buildMatrix(syncedMeta);
                                    float centerX = temp.getWidth() / 2.0f;
                                    float centerY = temp.getHeight() / 2.0f;
                                    Logger.d("test touch ", "rotate center x = " + centerX + " y = " + centerY + " degree = " + degrees);
                                    syncedMatrix.postRotate(degrees, centerX, centerY);
                                    temp.applyMatrix(syncedMatrix, false, true);
                                }
                            }
                        }
                    }
                }
            }

            Logger.d(TAG, "ImageTouchView - onTouch--->>> return 4 , count = " + event.getPointerCount());

            // Stored on every path that reaches the end, so the next event can tell whether a
            // two-finger lift came before it.
            lastAction = event.getAction() & MotionEvent.ACTION_MASK;
            recordPoint(lastPoint, event);
            return true;
        }
    }

    // region implement own matrix
    public final ValueAnimator createMatrixAnimator(PhotoEditHelper2 sourceHelper) {
        // Builds an animator from 0 to 1 that moves this view from maskHelper's matrix toward
        // sourceHelper's. It returns null if either helper is missing, and the caller has to start
        // it. The change is split into one uniform scale and a shift of the center point, and the
        // listeners apply them and keep the animating flag.
        if (sourceHelper == null || maskHelper == null) {
            return null;
        }
        Matrix matrix = sourceHelper.buildMatrix(sourceHelper.meta);
        Matrix targetMatrix = maskHelper.buildMatrix(maskHelper.meta);

        Matrix original = new Matrix(targetMatrix);

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        SizeF sizeF = maskHelper.displaySize;
        // The center comes from maskHelper.displaySize, which replaces the view's measured size.
        viewWidth = (int) sizeF.width;
        viewHeight = (int) sizeF.height;
        PointF viewCenter = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);

        Matrix inverse = new Matrix();
        Matrix delta = new Matrix(matrix);
        // delta is the source matrix times the inverse of the target, mapping the target's screen
        // to the source's.
        targetMatrix.invert(inverse);
        delta.preConcat(inverse);
        float[] unitPoints = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f};
        float[] mappedPoints = new float[unitPoints.length];
        delta.mapPoints(mappedPoints, unitPoints);

        // scale between the current and the target matrix
        float scale = (float) (Math.sqrt((mappedPoints[2] - mappedPoints[0]) * (mappedPoints[2] - mappedPoints[0]) + (mappedPoints[3] - mappedPoints[1]) * (mappedPoints[3] - mappedPoints[1])) /
                Math.sqrt((unitPoints[2] - unitPoints[0]) * (unitPoints[2] - unitPoints[0]) + (unitPoints[3] - unitPoints[1]) * (unitPoints[3] - unitPoints[1])));

        // map view centre to help compute offset
        float[] viewCenterMapped = new float[]{viewCenter.x, viewCenter.y};
        delta.mapPoints(viewCenterMapped);

        float offsetX = viewCenterMapped[0] - viewCenter.x;
        float offsetY = viewCenterMapped[1] - viewCenter.y;

        final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);

        animator.addUpdateListener(new MatrixAnimatorUpdateListener(this, offsetX, offsetY, scale, viewCenter, original, this));

        animator.addListener(new AnimationFlagListener(this));
        return animator;
    }

    // Double tap: at three or more times the default zoom it scales back by default/zoom to the
    // default. Otherwise it scales by 3/rate up to three times the default. For example, a rate of
    // 1 gives a factor of 3. It needs maskHelper, and it sets the matrix directly, without
    // refitting or animation.
    public final void toggleZoom() {
        ImageMeta defaultMeta = maskHelper.createDefaultMeta();
        ImageMeta m = maskHelper.meta;

        float zoomRate = m.zoom / defaultMeta.zoom;
        float a = getWidth() / 2;
        float b = getHeight() / 2;

        Matrix matrix;
        if (zoomRate >= 3.0f) {
            maskHelper.scaleAround(new PointF(a, b), defaultMeta.zoom / m.zoom);
            matrix = maskHelper.buildMatrix(maskHelper.meta);
        } else {
            maskHelper.scaleAround(new PointF(a, b), 3.0f / zoomRate);
            matrix = maskHelper.buildMatrix(maskHelper.meta);
        }
        setImageMatrix(matrix);
    }

    public final void filterEffectBitmap() {
        // Toggles grayscale. It needs maskHelper, and it always converts from originalDrawable
        // after re-applying the meta matrix.
        ImageMeta m = maskHelper.meta;

        setImageDrawable(originalDrawable);
        setImageMatrix(maskHelper.buildMatrix(m));
        BitmapDrawable drawable = (BitmapDrawable) getDrawable();
        if (grayState == 0) {
            grayState = 1;
            drawable = CALPhotoEditHelperBase.grayBitmap(getResources(), drawable);
        }
        else {
            grayState = 0;
            drawable = CALPhotoEditHelperBase.colorBitmap(getResources(), drawable);
        }
        // Stored in the meta, so setInitialMaskHelper can restore the filter later.
        maskHelper.meta.filterEffect = grayState;
        setImageDrawable(drawable);
    }

    public final void flipBitmapH() {
        // Mirrors across the screen's vertical axis. When the normalized rotation is within 0.5
        // rad of a quarter or three-quarter turn, the image axes are swapped on screen, so
        // flippedV is toggled instead of flippedH.
        if (maskHelper == null)
            return;
        ImageMeta m = maskHelper.getNormalizedMeta();
        if (Math.abs(m.rotate-Math.PI/2) < 0.5 || Math.abs(m.rotate-Math.PI*3/2) < 0.5) {
            maskHelper.meta.flippedV = !maskHelper.meta.flippedV;
            maskHelper.adjustMetaToFrame();
        }
        else {
            maskHelper.meta.flippedH = !maskHelper.meta.flippedH;
            maskHelper.adjustMetaToFrame();
        }

        // The listener set here stays on the shared animation. On end it re-applies the meta
        // matrix, replacing the flip's fill-after transform.
        if (flipAnimation == null) {
            flipAnimation = new FlipAnimation();
            flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    setImageMatrix(maskHelper.buildMatrix(maskHelper.meta));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            flipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            flipAnimation.setDuration(500);
        }
        // The target is captured now and swapped in halfway. matrixApplied is reset so the swap
        // runs once for each flip.
        flipAnimation.targetMatrix = maskHelper.buildMatrix(maskHelper.meta);
        flipAnimation.matrixApplied = false;
        flipAnimation.flipX = false;
        flipAnimation.flipY = true;
        flipAnimation.flipZ = false;
        startAnimation(flipAnimation);
    }

    // The vertical counterpart of flipBitmapH. The flags are swapped in the same way at a quarter
    // or three-quarter turn, and the spin is around the X axis.
    public final void flipBitmapV() {
        if (maskHelper == null)
            return;
        ImageMeta m = maskHelper.getNormalizedMeta();
        if (Math.abs(m.rotate-Math.PI/2) < 0.5 || Math.abs(m.rotate-Math.PI*3/2) < 0.5) {
            maskHelper.meta.flippedH = !maskHelper.meta.flippedH;
            maskHelper.adjustMetaToFrame();
        }
        else {
            maskHelper.meta.flippedV = !maskHelper.meta.flippedV;
            maskHelper.adjustMetaToFrame();
        }
        if (flipAnimation == null) {
            flipAnimation = new FlipAnimation();
            flipAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    setImageMatrix(maskHelper.buildMatrix(maskHelper.meta));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            flipAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            flipAnimation.setDuration(500);
        }
        flipAnimation.targetMatrix = maskHelper.buildMatrix(maskHelper.meta);
        flipAnimation.matrixApplied = false;
        flipAnimation.flipX = true;
        flipAnimation.flipY = false;
        flipAnimation.flipZ = false;
        startAnimation(flipAnimation);
    }

    public final void rotateRCCW90() {
        // Turns the photo a quarter turn. The offset point is rotated 90 degrees around the frame
        // center, and rotate is increased by PI/2. For example, center (100,100) and offset
        // (150,100) give (100,150). The meta is refit before the animation.
        PhotoEditHelper2 helper = maskHelper;
        if (helper == null) {
            return;
        }
        RectF frame = helper.getViewRect();
        PointF center = new PointF(frame.centerX(), frame.centerY());

        // rotate the image offset by 90 degrees around the frame center
        Matrix matrix = new Matrix();
        matrix.postTranslate(-center.x, -center.y);
        matrix.postRotate(90.0f);
        matrix.postTranslate(center.x, center.y);
        float[] offset = new float[2];
        offset[0] = helper.meta.offsetX;
        offset[1] = helper.meta.offsetY;
        matrix.mapPoints(offset);

        ImageMeta m = helper.meta;
        m.offsetX = offset[0];
        m.offsetY = offset[1];
        m.rotate = CALPhotoEditHelperBase.normalizeAngle((float) (m.rotate + Math.PI / 2));
        maskHelper.adjustMetaToFrame();
        animateTo(maskHelper.buildMatrix(maskHelper.meta), true, (int) (maskHelper.meta.rotate + 90.0f) % 360);
    }

    // A 3D spin that is used for both flips. setFillAfter keeps its last transformation after it
    // ends.
    public final class FlipAnimation extends Animation {

        public Camera mCamera;
        public float centerX;
        public float centerY;
        public boolean matrixApplied;
        public Matrix targetMatrix;
        public boolean flipX = false;
        public boolean flipY = true;
        public boolean flipZ = false;

        public FlipAnimation() {
            setFillAfter(true);
        }
        /**
         * Creates the Camera and takes the view center, with integer halves, when the animation
         * starts.
         */
        @Override
        public final void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
            mCamera = new Camera();
            centerX = width/2;
            centerY = height/2;
        }
        /**
         * Spins from 0 to 180 degrees, and moves the image away from the viewer by up to 150 at
         * the midpoint. For example, time 0.75 gives 135 degrees, shifted to -45, and a depth of
         * about 106.
         */
        @Override
        public final void applyTransformation(float interpolatedTime, Transformation t) {
            // Rotation angle at the given time, in radians and degrees.
            final double radians = Math.PI * interpolatedTime;
            float degrees = (float) (180.0 * radians / Math.PI);

            // Past the midpoint, apply the target matrix once and shift the
            // angle by 180 degrees so the image does not appear mirrored
            if (interpolatedTime >= 0.5f) {
                degrees -= 180.f;
                if (!matrixApplied) {
                    setImageMatrix(targetMatrix);
                    matrixApplied = true;
                }
            }

            Matrix matrix = t.getMatrix();

            // Convert angle to Android Matrix values.
            mCamera.save();
            mCamera.translate(0.0f, 0.0f, (float) (150*Math.sin(radians)));
            mCamera.rotateX(flipX?degrees:0.0f);
            mCamera.rotateY(flipY?degrees:0.0f);
            mCamera.rotateZ(flipZ?degrees:0.0f);
            mCamera.getMatrix(matrix);
            mCamera.restore();

            // Rotate around the view center.
            matrix.preTranslate(-centerX, -centerY);
            matrix.postTranslate(centerX, centerY);
        }
    }

    // Passes the target matrix and the residual angle to animateMatrix as an unsynced animation.
    // The direction flag is only logged.
    public final void animateTo(Matrix matrix, boolean bclockwise, int newRotation) {
        Logger.d(TAG, "ImageTouchView - animateTo--->>>bclockwise = " + bclockwise);

        animateMatrix(matrix, newRotation, false);
    }

    // Splits the move from the current matrix to the target into a scale and a center offset, in
    // the same way as createMatrixAnimator but using the view's own size. A newRotation of -1
    // means no extra rotation. The adjacent twin is given this view's normalized meta and animated
    // with isSynced true, so it does not recurse back. The runnable is posted to the view's
    // message queue.
    public final void animateMatrix(Matrix matrix, int newRotation, boolean isSynced) {
        Matrix from = new Matrix(getImageMatrix());

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        PointF viewCenter = new PointF(viewWidth / 2.0f, viewHeight / 2.0f);

        Matrix inverse = new Matrix();
        Matrix delta = new Matrix(matrix);
        from.invert(inverse);
        delta.preConcat(inverse);
        float[] unitPoints = new float[]{0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f};
        float[] mappedPoints = new float[unitPoints.length];
        delta.mapPoints(mappedPoints, unitPoints);

        // scale between the current and the target matrix
        float scale = (float) (Math.sqrt((mappedPoints[2] - mappedPoints[0]) * (mappedPoints[2] - mappedPoints[0]) + (mappedPoints[3] - mappedPoints[1]) * (mappedPoints[3] - mappedPoints[1])) /
                Math.sqrt((unitPoints[2] - unitPoints[0]) * (unitPoints[2] - unitPoints[0]) + (unitPoints[3] - unitPoints[1]) * (unitPoints[3] - unitPoints[1])));

        float extraRotation = 0;
        if (newRotation != -1) {
            extraRotation = newRotation;
        }

        // map view centre to help compute offset
        float[] viewCenterMapped = new float[]{viewCenter.x, viewCenter.y};
        delta.mapPoints(viewCenterMapped);

        float offsetX = viewCenterMapped[0] - viewCenter.x;
        float offsetY = viewCenterMapped[1] - viewCenter.y;

        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();

        // Wall-clock start time passed to the runnable.
        final long startTime = System.currentTimeMillis();

        // Set before posting, so onTouch ignores input from the next event on.
        animating = true;

        if (photoEditListener != null && maskHelper != null && !isSynced) {
            PhotoEditListener listener = photoEditListener;
            String slotName2 = slotName;
            ImageMeta meta = maskHelper.getNormalizedMeta();

            CALPageView pageView = ((CALPageView) listener).adjacentPageView;
            if (pageView != null) {
                CALImageTouchView temp = (CALImageTouchView) pageView.photoViews.get(slotName2);
                if (temp != null) {
                    PhotoEditHelper2 syncedHelper = temp.getMaskHelper();
                    if (syncedHelper != null) {
                        syncedHelper.applyMeta(meta);
                        Matrix syncedMatrix = syncedHelper.buildMatrix(syncedHelper.meta);
                        temp.animateMatrix(syncedMatrix, -1, true);
                    }
                }
            }
        }

        Runnable runnable = new MatrixAnimationRunnable(this, startTime, interpolator, offsetX, offsetY, scale, viewCenter, extraRotation, from, this, isSynced, matrix);

        post(runnable);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        Logger.d("test touch ImageTouchView", " onTouchEvent " + event);
        return super.onTouchEvent(event);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        Logger.d("test touch ImageTouchView", " dispatchTouchEvent " + event);
        if (this.getParent() != null && !forceInterceptTouch) {
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }

        if (forceInterceptTouch) {
            return super.dispatchTouchEvent(event);
        }
        else {
            if (event.getPointerCount()>1) {
                return touchListener.onTouch(this, event);
            }
            else {

                return super.dispatchTouchEvent(event);

            }
        }
    }

    // Passing true lets the parent intercept, and sends all events through the normal dispatch.
    public void setParentForceInterceptTouchEvent(boolean intercept) {
        forceInterceptTouch = intercept;
    }

    // Every override returns false, so onTouch goes on to handle the same events.
    public final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        @Override
        public final void onLongPress(MotionEvent e) {
        }

        @Override
        public final boolean onDoubleTap(MotionEvent e) {
            // Double tap only toggles zoom when no tap listener is set.
            Logger.d(TAG, "MyGestureListener - double click");
            if (onImageTappedListener == null) {
                toggleZoom();
            }
            return false;
        }

        @Override
        public final boolean onSingleTapUp(MotionEvent e) {
            return false;
        }

        @Override
        public final boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }
    }

    // rotation detector listener
    public final class ScaleGestureListener extends RotationGestureDetector.EmptyRotationListener {
        /**
         * Lets code that only has the listener reach the view it belongs to.
         */
        public final CALImageTouchView outer = CALImageTouchView.this;
    }

    // endregion

    // region overrides

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Keeps the drawable made from the new bitmap as the base for the filter toggles and
        // setInitialMaskHelper.
        super.setImageBitmap(bm);
        originalDrawable = (BitmapDrawable) getDrawable();
    }

    // Every matrix change, including the ones inside this class, goes through applyMatrix, so the
    // adjacent twin follows.
    @Override
    public void setImageMatrix(Matrix matrix) {
        applyMatrix(matrix, false, false);
    }

    // Refreshes the face boxes first, then syncs the twin and applies the matrix. Syncing happens
    // only for direct, unanimated changes, and it copies the normalized meta rather than the
    // matrix. It needs maskHelper when photoEditListener is set. A twin updated with isSynced true
    // does not sync back.
    public final void applyMatrix(Matrix matrix, boolean animated, boolean isSynced) {
        getFaceRect();
        if (!animated && !isSynced && photoEditListener != null) {
            Matrix from = new Matrix(getImageMatrix());
            Matrix inverse = new Matrix();
            Matrix delta = new Matrix(matrix);
            from.invert(inverse);
            delta.preConcat(inverse);

            // also set other copies of this page
            PhotoEditListener listener = photoEditListener;
            String slotName2 = slotName;
            ImageMeta meta = maskHelper.getNormalizedMeta();
            CALPageView pageView = ((CALPageView) listener).adjacentPageView;
            if (pageView != null) {
                CALImageTouchView temp = (CALImageTouchView) pageView.photoViews.get(slotName2);
                if (temp != null) {
                    PhotoEditHelper2 syncedHelper = temp.getMaskHelper();
                    if (syncedHelper != null) {
                        syncedHelper.applyMeta(meta);
                        temp.applyMatrix(syncedHelper.buildMatrix(syncedHelper.meta), false, true);
                    }
                }
            }
        }
        super.setImageMatrix(matrix);
    }

    public void setSrcRect(RectF rect) {
    }

    public void setDstMargins(float[] dstMargins) {
    }

    // endregion

    // region view state

    @Override
    public final void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    // A debug overlay, controlled by the ShowFaceRectOption preference and photo.useFaceInfo. Each
    // face box uses facePaint, switched to yellow unless getFaceRect chose a fill. The combined
    // box is drawn last in red.
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // draw face rectangles (debug option)
        if(PreferencesManager.instance().getBoolean("ShowFaceRectOption", false) && this.photo != null && this.photo.useFaceInfo) {
            if (this.faceRects != null && this.faceRects.size() > 0) {
                if (!(this.facePaint.getStyle() == Paint.Style.FILL)) {
                    this.facePaint.setColor(Color.YELLOW);
                }
                for (Object r : this.faceRects) {
                    RectF rect = (RectF)r;
                    canvas.drawRect(rect, this.facePaint);
                }
            }
            if (this.totalFaceRect != null && this.totalFaceRect.width() > 0 && this.totalFaceRect.height() > 0) {
                this.facePaint.setColor(Color.RED);
                canvas.drawRect(this.totalFaceRect, this.facePaint);
            }
        }
    }

    // endregion

    // raw touch positions on screen
    public int lastRawX;
    public int lastRawY;
    public int downRawX;
    public int downRawY;
    // The device's scaled touch slop in pixels. It stays 0 until initGestureDetectors runs.
    public int touchSlop = 0;
    // Starts as a yellow stroke one dp wide. getFaceRect and onDraw change its style and color.
    public Paint facePaint;

    // Creates the tap detector, the rotation detector, the slop and the face paint. The one dp
    // stroke width is converted to pixels using the application context.
    public final void initGestureDetectors(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new RotationGestureDetector(context, new ScaleGestureListener());
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setColor(Color.YELLOW);
        facePaint.setStrokeWidth(ScreenUtils.dipToPixels(AppState.getApplication(), 1.0f));
    }
}
