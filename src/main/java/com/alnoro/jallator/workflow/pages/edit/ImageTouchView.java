/*
 * Shows a photo placed by a PhotoEditHelper's meta, and turns one- and two-finger touches into
 * drags, pinch zooms and rotations of that photo. Each gesture either edits maskHelper.imageMeta
 * (offset, zoom) or rotates the matrix built from it. setImageMatrix then rebuilds the face boxes
 * from the helper before applying the matrix. When fingers lift, the helper corrects the position,
 * and the view animates from the shown matrix to the rebuilt one, swallowing touches while the
 * animating flag is set. setImageBitmap should run before setInitialMaskHelper, so the gray or
 * sepia filter has an original drawable to start from.
 */
package com.alnoro.jallator.workflow.pages.edit;

import account.RemoteConfig;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.appcompat.widget.AppCompatImageView;

import app.editor.support.ImageAnimationRunnable;
import app.common.AppUtils;
import app.common.PreferenceStore;
import app.log.Logger;
import text.MessageBuilder;
import app.ui.LogStringHelpers;

import com.alnoro.jallator.workflow.pages.selectsize.CustomPhotoView;
import com.zalrolix.fplib.mode.WDFace;

import java.util.ArrayList;
import java.util.List;

public class ImageTouchView
  extends AppCompatImageView
{
  public static final int LOG_LEVEL = 0;
  /**
   * Edit state that every matrix here is built from: image size, meta, faces and focus point. It
   * is null until a helper is installed, and onTouch leaves events unhandled while it is null.
   */
  public PhotoEditHelper maskHelper;
  public FlipAnimation flipAnimation;
  /**
   * Raw screen coordinates of the latest event and of the last ACTION_DOWN. onTouch compares them
   * against touchSlop to decide when one finger has started a drag.
   */
  public int lastRawX;
  public int lastRawY;
  public int downRawX;
  public int downRawY;
  public Paint facePaint;
  /**
   * Set to true when a matrix animation starts; animateTo clears it on its last frame. onTouch
   * consumes events without acting while it is true.
   */
  public boolean animating = false;
  /**
   * Unfiltered drawable from the last setImageBitmap. It is restored before a gray or sepia filter
   * is built, so a new filter is never applied on top of an old one.
   */
  public BitmapDrawable originalDrawable = null;
  /**
   * Degrees of the current two-finger turn. onTouch enters rotate mode once it passes 5 degrees,
   * snaps it to a quarter turn when a finger lifts, and then resets it to 0.
   */
  public float rotationAngle = 0.0F;
  public long lastTouchTime = 0L;
  public ImageTouchView.GestureTouchListener touchListener = new ImageTouchView.GestureTouchListener();
  public ImageTouchView.GestureListener gestureListener = null;
  public ImageTouchView.ImageChangeListener imageChangeListener = null;
  /**
   * Platform touch slop in pixels, read once when the view is built.
   */
  public int touchSlop = 0;
  /**
   * Face boxes in view coordinates, rebuilt by getFaceRect on every setImageMatrix. It is null
   * when there is no helper data and empty or null when there are no faces.
   */
  public ArrayList faceRects = null;
  public WDFace selectedFace = null;
  public RectF selectedFaceRect = null;
  /**
   * Filter effect now on the drawable, compared by setInitialMaskHelper: 0 is none, 1 is gray, 2
   * is sepia.
   */
  public int lastFilterType = 0;
  /**
   * When true, dispatchTouchEvent stops asking the parent not to intercept touches.
   */
  public boolean parentInterceptDisabled = false;
  
  public ImageTouchView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initGestureDetectors(context);
  }
  
  public ImageTouchView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
    initGestureDetectors(context);
  }
  
  /**
   * Animates from the current image matrix to matrix over 500 ms, then sets matrix exactly. The
   * turn is always made around the view center, which travels with the translation. clockwise only
   * picks the sign of the angle, since acos cannot tell the direction.
   */
  public final void animateTo(final Matrix matrix, boolean clockwise)
  {
    final Matrix startMatrix = new Matrix(getImageMatrix());
    int viewWidth = getWidth();
    int viewHeight = getHeight();
    final PointF center = new PointF(viewWidth / 2.0F, viewHeight / 2.0F);
    Matrix inverseStart = new Matrix();
    Matrix stepMatrix = new Matrix(matrix);
    // stepMatrix becomes the step from the current matrix to the target (target times inverse of
    // current). Mapping the unit vector (0,0)-(1,0) through it gives scale and angle. A step that
    // doubles the size maps it to length 2, so scale = 2. A quarter turn maps it to (0,1), so
    // cosine = 0 and acos gives 90.
    startMatrix.invert(inverseStart);
    stepMatrix.preConcat(inverseStart);
    float[] unitVector = { 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F };
    float[] mappedVector = new float[6];
    stepMatrix.mapPoints(mappedVector, unitVector);
    float dx = mappedVector[2] - mappedVector[0];
    float dy = mappedVector[3] - mappedVector[1];
    double mappedLength = Math.sqrt(dy * dy + dx * dx);
    dx = unitVector[2] - unitVector[0];
    dy = unitVector[3] - unitVector[1];
    final float scale = (float)(mappedLength / Math.sqrt(dy * dy + dx * dx));
    double cosine = (mappedVector[2] - mappedVector[0]) / mappedLength;
    // This also catches NaN from a zero-length vector, and values pushed past 1 by rounding; acos
    // would return NaN for either. acos only yields 0..180, so the turn direction comes from
    // clockwise, not from the matrix.
    if (!(cosine < 1.0D)) {
      cosine = 1.0D;
    }
    final float angle;
    if (clockwise) {
      angle = (float)(Math.acos(cosine) / Math.PI * 180.0D);
    } else {
      angle = -(float)(Math.acos(cosine) / Math.PI * 180.0D);
    }
    // Where the step sends the view center gives the total shift. For example, center (500,400)
    // mapped to (520,380) gives a shift of 20,-20, which each frame scales by the eased progress.
    float[] movedCenter = { center.x, center.y };
    stepMatrix.mapPoints(movedCenter);
    final float translateX = movedCenter[0] - center.x;
    final float translateY = movedCenter[1] - center.y;
    final AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
    final long startTime = System.currentTimeMillis();
    animating = true;
    post(new Runnable()
    {
      public void run()
      {
        // Runs for 500 ms. After 250 ms progress is 0.5, which the accelerate-decelerate curve also
        // maps to 0.5.
        float progress = (float)(System.currentTimeMillis() - startTime) / 500.0F;
        if (progress > 1.0F) {
          progress = 1.0F;
        }
        float eased = interpolator.getInterpolation(progress);
        float offsetX = translateX * eased;
        float offsetY = translateY * eased;
        Matrix frameMatrix = new Matrix();
        frameMatrix.postTranslate(offsetX, offsetY);
        float scaleX = MessageBuilder.interpolate(scale, 1.0F, eased, 1.0F);
        float scaleY = MessageBuilder.interpolate(scale, 1.0F, eased, 1.0F);
        // Scale and rotation pivot on the center shifted by this frame's offset, so the pivot
        // moves with the image. preConcat then applies the whole frame transform after
        // startMatrix.
        frameMatrix.postScale(scaleX, scaleY, center.x + offsetX, center.y + offsetY);
        frameMatrix.postRotate(angle * eased, center.x + offsetX, center.y + offsetY);
        frameMatrix.preConcat(startMatrix);
        // Intermediate frames repost themselves. The last frame sets matrix exactly, so
        // rounding in the composed matrix does not linger, and only then clears animating, which
        // onTouch checks to ignore input.
        if (progress < 1.0F)
        {
          setImageMatrix(frameMatrix);
          post(this);
        }
        else
        {
          setImageMatrix(matrix);
          animating = false;
        }
        // Logs the frame's mapped origin and offset for debugging; the view is not changed.
        float[] topLeft = { 0.0F, 0.0F };
        frameMatrix.mapPoints(topLeft);
        StringBuilder logText = new StringBuilder();
        logText.append(topLeft[0]);
        logText.append(",");
        logText.append(topLeft[1]);
        Logger.debug("adjust-top", logText.toString());
        logText = new StringBuilder();
        logText.append(translateX * eased);
        logText.append(",");
        logText.append(translateY * eased);
        Logger.debug("adjust", logText.toString());
      }
    });
  }
  
  /**
   * Rebuilds faceRects and selectedFaceRect in view coordinates by mapping image-space boxes
   * through the matrix built from the current meta. Face coordinates are fractions of the image
   * size: x 0.25 and width 0.5 on a 1000 px wide image give 250 to 750 before mapping. With a
   * focus point and no selected face, it produces a single marker a tenth of the image size at the
   * image origin instead.
   */
  private void getFaceRect()
  {
    if ((maskHelper == null) || (maskHelper.imageSize == null)) {
      return;
    }
    Matrix matrix = maskHelper.buildMatrix(maskHelper.imageMeta);
    faceRects = null;
    selectedFaceRect = null;
    // Face boxes are built when there is no focus point, or when a face is selected even though a
    // focus point exists.
    if ((maskHelper.focusPoint == null) || (maskHelper.selectedFace != null))
    {
      facePaint.setStyle(Paint.Style.STROKE);
      List<WDFace> faces = maskHelper.faces;
      if ((faces != null) && (faces.size() > 0))
      {
        faceRects = new ArrayList();
        for (WDFace face : maskHelper.faces)
        {
          // The image size is truncated to whole pixels before the fractions are scaled.
          int imageWidth = (int)maskHelper.imageSize.width;
          int imageHeight = (int)maskHelper.imageSize.height;
          double faceX = face.x;
          double faceY = face.y;
          float faceRight = (float)(face.width * imageWidth + faceX * imageWidth);
          float faceBottom = (float)(face.height * imageHeight + faceY * imageHeight);
          RectF faceRect = new RectF((float)faceX * imageWidth, (float)faceY * imageHeight, faceRight, faceBottom);
          matrix.mapRect(faceRect);
          faceRects.add(faceRect);
        }
        facePaint.setColor(Color.YELLOW);
      }
      WDFace maskSelectedFace = maskHelper.selectedFace;
      if (maskSelectedFace != null)
      {
        selectedFace = maskSelectedFace;
        int imageWidth = (int)maskHelper.imageSize.width;
        int imageHeight = (int)maskHelper.imageSize.height;
        float widthLimit = imageWidth;
        float heightLimit = imageHeight;
        // Grow the selected face box by one pixel plus the stroke width, clamped to the image
        float left = Math.max((float)selectedFace.x * widthLimit - AppUtils.dipToPixels(1) - 1.0F, 0.0F);
        float top = Math.max((float)selectedFace.y * heightLimit - AppUtils.dipToPixels(1) - 1.0F, 0.0F);
        float right = Math.min((float)(selectedFace.width * imageWidth + selectedFace.x * imageWidth + AppUtils.dipToPixels(1) + 1.0D), widthLimit);
        float bottom = Math.min((float)(selectedFace.height * imageHeight + selectedFace.y * imageHeight + AppUtils.dipToPixels(1) + 1.0D), heightLimit);
        selectedFaceRect = new RectF(left, top, right, bottom);
        matrix.mapRect(selectedFaceRect);
      }
    }
    else
    {
      faceRects = new ArrayList();
      PointF focusPoint = maskHelper.focusPoint;
      int imageWidth = (int)maskHelper.imageSize.width;
      int imageHeight = (int)maskHelper.imageSize.height;
      // A coordinate of -1 on either axis gives a yellow marker. Otherwise, -2 on either axis
      // gives a red one. Any other focus point returns with faceRects empty.
      if ((focusPoint.x != -1.0F) && (focusPoint.y != -1.0F))
      {
        if ((focusPoint.x != -2.0F) && (focusPoint.y != -2.0F)) {
          return;
        }
        facePaint.setColor(Color.RED);
        facePaint.setStyle(Paint.Style.FILL);
        RectF selectedMarker = new RectF(0.0F, 0.0F, imageWidth * 0.1F, imageHeight * 0.1F);
        matrix.mapRect(selectedMarker);
        faceRects.add(selectedMarker);
        return;
      }
      facePaint.setColor(Color.YELLOW);
      facePaint.setStyle(Paint.Style.FILL);
      RectF faceMarker = new RectF(0.0F, 0.0F, imageWidth * 0.1F, imageHeight * 0.1F);
      matrix.mapRect(faceMarker);
      faceRects.add(faceMarker);
    }
  }
  
  public final void initGestureDetectors(Context context)
  {
    ViewConfiguration.get(context).getScaledEdgeSlop();
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    // Flag 1 is Paint.ANTI_ALIAS_FLAG. The one-dip stroke matches the padding getFaceRect adds
    // around the selected face.
    facePaint = new Paint(1);
    facePaint.setStyle(Paint.Style.STROKE);
    facePaint.setColor(Color.YELLOW);
    facePaint.setStrokeWidth(AppUtils.dipToPixels(1));
  }
  
  /**
   * Unless setParentForceInterceptTouchEvent(true) was called, every event asks the parent not to
   * intercept, so a scrolling container does not take the gesture. Events with more than one
   * pointer skip normal dispatch and go straight to touchListener, whose result is returned.
   */
  public final boolean dispatchTouchEvent(MotionEvent event)
  {
    if ((getParent() != null) && (!parentInterceptDisabled)) {
      getParent().requestDisallowInterceptTouchEvent(true);
    }
    if (event.getPointerCount() > 1) {
      return touchListener.onTouch(this, event);
    }
    return super.dispatchTouchEvent(event);
  }
  
  public PhotoEditHelper getMaskHelper()
  {
    return maskHelper;
  }
  
  /**
   * Errors from the superclass drawing are caught and printed, so the face overlay is still drawn.
   * The overlay appears only when the ShowFaceRectOption preference is true.
   */
  public final void onDraw(Canvas canvas)
  {
    try
    {
      super.onDraw(canvas);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (PreferenceStore.instance().getBoolean("ShowFaceRectOption", false))
    {
      if ((faceRects != null) && (faceRects.size() > 0))
      {
        // A FILL style means getFaceRect chose a red or yellow marker color, which is kept.
        // Stroked boxes are reset to yellow because drawing the selected box below leaves the
        // paint red.
        if (facePaint.getStyle() != Paint.Style.FILL) {
          facePaint.setColor(Color.YELLOW);
        }
        for (RectF rect : (ArrayList<RectF>)faceRects) {
          canvas.drawRect(rect, facePaint);
        }
      }
      if ((selectedFaceRect != null) && (selectedFaceRect.width() > 0.0F) && (selectedFaceRect.height() > 0.0F))
      {
        facePaint.setColor(Color.RED);
        canvas.drawRect(selectedFaceRect, facePaint);
      }
    }
  }
  
  public final void onSizeChanged(int w, int h, int oldw, int oldh)
  {
    super.onSizeChanged(w, h, oldw, oldh);
  }
  
  /**
   * Exceptions from the default touch handling are swallowed, and the event is reported as
   * unhandled.
   */
  @SuppressLint({"ClickableViewAccessibility"})
  public final boolean onTouchEvent(MotionEvent event)
  {
    try
    {
      return super.onTouchEvent(event);
    }
    catch (Exception e) {}
    return false;
  }
  
  /**
   * Only the mode with ordinal 2 gets a colored background, parsed from RemoteConfig's space color
   * string. Every other ordinal gives a transparent background.
   */
  public void setCustomPhotoViewMode(CustomPhotoView.PhotoViewMode mode)
  {
    int i = mode.ordinal();
    if ((i != 0) && (i != 1))
    {
      if (i != 2) {
        setBackgroundColor(Color.TRANSPARENT);
      } else {
        setBackgroundColor(Color.parseColor(RemoteConfig.getSpaceColor()));
      }
    }
    else {
      setBackgroundColor(Color.TRANSPARENT);
    }
  }
  
  public void setDstMargins(float[] margins) {}
  
  public void setGestureListener(ImageTouchView.GestureListener listener)
  {
    gestureListener = listener;
  }
  
  /**
   * The drawable set by super is a BitmapDrawable, kept as the unfiltered source.
   */
  public void setImageBitmap(Bitmap bitmap)
  {
    super.setImageBitmap(bitmap);
    originalDrawable = ((BitmapDrawable)getDrawable());
    // The new drawable carries no filter, so setInitialMaskHelper applies the meta's effect again.
    lastFilterType = 0;
  }
  
  public void setImageChangeListener(ImageTouchView.ImageChangeListener listener)
  {
    imageChangeListener = listener;
  }
  
  public void setImageMatrix(Matrix matrix)
  {
    // Face boxes are rebuilt from maskHelper's current meta before the new matrix is applied; they
    // do not use matrix.
    getFaceRect();
    super.setImageMatrix(matrix);
  }
  
  public void setImageOnClickListener(ImageTouchView.OnImageClickListener listener) {}
  
  /**
   * Installs helper, clears old face state and shows the image at the matrix built from its meta.
   * helper must not be null, since its meta is read at once. The drawable is rebuilt only when the
   * meta's effect differs from lastFilterType, so repeated calls with the same effect keep the
   * current drawable.
   */
  public void setInitialMaskHelper(PhotoEditHelper helper)
  {
    selectedFace = null;
    selectedFaceRect = null;
    faceRects = null;
    maskHelper = helper;
    PhotoEditHelper.ImageMeta imageMeta = helper.imageMeta;
    setImageMatrix(maskHelper.buildMatrix(imageMeta));
    // Gray (1) or sepia (2) is built from the original drawable restored below. lastFilterType is
    // updated only when the effect changes.
    if (imageMeta.filterEffect != lastFilterType)
    {
      setImageDrawable(originalDrawable);
      if (imageMeta.filterEffect == 1) {
        setImageDrawable(PhotoEditHelper.grayBitmap(getResources(), (BitmapDrawable)getDrawable()));
      } else if (imageMeta.filterEffect == 2) {
        setImageDrawable(PhotoEditHelper.sepiaBitmap(getResources(), (BitmapDrawable)getDrawable()));
      }
      lastFilterType = imageMeta.filterEffect;
    }
  }
  
  /**
   * Same as setInitialMaskHelper, except the original drawable is always restored and the effect
   * always reapplied. A null helper only clears the face state and detaches the old helper.
   */
  public void setInitialMaskHelper_AlwaysApplyFilter(PhotoEditHelper helper)
  {
    selectedFace = null;
    selectedFaceRect = null;
    faceRects = null;
    maskHelper = helper;
    if (helper == null) {
      return;
    }
    PhotoEditHelper.ImageMeta imageMeta = helper.imageMeta;
    setImageDrawable(originalDrawable);
    setImageMatrix(maskHelper.buildMatrix(imageMeta));
    if (imageMeta.filterEffect == 1) {
      setImageDrawable(PhotoEditHelper.grayBitmap(getResources(), (BitmapDrawable)getDrawable()));
    } else if (imageMeta.filterEffect == 2) {
      setImageDrawable(PhotoEditHelper.sepiaBitmap(getResources(), (BitmapDrawable)getDrawable()));
    }
    lastFilterType = imageMeta.filterEffect;
  }
  
  /**
   * Passing true lets the parent intercept touches again.
   */
  public void setParentForceInterceptTouchEvent(boolean disabled)
  {
    parentInterceptDisabled = disabled;
  }
  
  public void setSrcRect(RectF srcRect) {}
  
  /**
   * Plays a 3D flip around the view center, turning the Y axis by default. The angle runs from 0
   * to 180 as time goes from 0 to 1. At the halfway point the image is edge-on, so the view swaps
   * to flipMatrix and the angle drops by 180, which makes the second half turn from -90 to 0.
   * flipMatrix must be set and flipped must be false at the start of a run for the swap to happen.
   * setFillAfter keeps the final transform.
   */
  public final class FlipAnimation
    extends Animation
  {
    public Camera camera;
    public float centerX;
    public float centerY;
    public boolean flipped;
    public Matrix flipMatrix;
    public boolean rotateXEnabled = false;
    public boolean rotateYEnabled = true;
    public boolean rotateZEnabled = false;
    
    public FlipAnimation()
    {
      setFillAfter(true);
    }
    
    public final void applyTransformation(float interpolatedTime, Transformation transformation)
    {
      // d is the angle in radians and f the same angle in degrees; at time 0.25, f is 45.
      double d = interpolatedTime * Math.PI;
      float f = (float)(180.0D * d / Math.PI);
      if (interpolatedTime >= 0.5F)
      {
        f -= 180.0F;
        // Swap in the target matrix once the image is edge-on
        if (!flipped)
        {
          setImageMatrix(flipMatrix);
          flipped = true;
        }
      }
      Matrix matrix = transformation.getMatrix();
      camera.save();
      // Moves the image along z by sin(d)*150. This is 0 at both ends and 150 at mid-flip, when
      // the image is edge-on.
      camera.translate(0.0F, 0.0F, (float)(Math.sin(d) * 150.0D));
      Camera cam = camera;
      float axisAngle;
      if (rotateXEnabled) {
        axisAngle = f;
      } else {
        axisAngle = 0.0F;
      }
      cam.rotateX(axisAngle);
      cam = camera;
      if (rotateYEnabled) {
        axisAngle = f;
      } else {
        axisAngle = 0.0F;
      }
      cam.rotateY(axisAngle);
      cam = camera;
      if (rotateZEnabled) {
        axisAngle = f;
      } else {
        axisAngle = 0.0F;
      }
      cam.rotateZ(axisAngle);
      camera.getMatrix(matrix);
      camera.restore();
      // Pivots the camera transform on the center: shift the center to the origin, turn, then
      // shift back.
      matrix.preTranslate(-centerX, -centerY);
      matrix.postTranslate(centerX, centerY);
    }
    
    /**
     * Creates the Camera and the pivot from the animated view's size, using integer halves. For
     * example, 1081 by 720 gives 540,360.
     */
    public final void initialize(int width, int height, int parentWidth, int parentHeight)
    {
      super.initialize(width, height, parentWidth, parentHeight);
      camera = new Camera();
      centerX = (width / 2);
      centerY = (height / 2);
    }
  }
  
  /**
   * Applies touch events to maskHelper's meta. touchMode 1 moves the offset, 2 zooms, 3 rotates,
   * and 0 does neither; the mode is chosen again on each move from slop checks. Drag and zoom
   * rebuild savedMatrix, which the shared tail sets on the view. When a finger lifts, the position
   * is corrected, rotation is snapped and the view animates to the result.
   */
  public final class GestureTouchListener
    implements View.OnTouchListener
  {
    /**
     * Masked action of the previous handled pointer-up or tail event. A value of 6 makes the next
     * move or up only rebase startPoint before the gesture goes on.
     */
    public int lastAction;
    public Matrix savedMatrix = new Matrix();
    public int touchMode = 0;
    public PointF startPoint = new PointF();
    public PointF midPoint = new PointF();
    /**
     * Finger spacing at the last zoom step. Each step zooms by newSpacing/oldDistance, so going
     * from 200 to 220 px is a factor of 1.1.
     */
    public float oldDistance = 1.0F;
    /**
     * Spacing when the second finger went down; 0 means it has not been recorded.
     */
    public float startDistance = 0.0F;
    /**
     * True once a pinch has clearly begun; this blocks the switch to rotate mode.
     */
    public boolean scaling = false;
    public PointF downPoint = null;
    
    public GestureTouchListener() {}
    
    public static void savePoint(PointF point, MotionEvent event)
    {
      point.set(event.getX(), event.getY());
    }
    
    /**
     * Distance between the first two pointers. A single pointer gives 1 instead of 0.
     */
    public static float getSpacing(MotionEvent event)
    {
      if (event.getPointerCount() < 2) {
        return 1.0F;
      }
      float dx = event.getX(0) - event.getX(1);
      float dy = event.getY(0) - event.getY(1);
      return (float)Math.sqrt(dy * dy + dx * dx);
    }
    
    /**
     * Midpoint of the first two pointers, written into point.
     */
    public final void computeMidPoint(PointF point, MotionEvent event)
    {
      if (event.getPointerCount() < 2)
      {
        point.set(event.getX(0) / 2.0F, event.getY(0) / 2.0F);
        return;
      }
      float firstX = event.getX(0);
      float sumX = event.getX(1) + firstX;
      float firstY = event.getY(0);
      point.set(sumX / 2.0F, (event.getY(1) + firstY) / 2.0F);
    }
    
    /**
     * Stores mode. When a gesture listener is set, it shows the overlay grid at once for any
     * nonzero mode, or fades it out over 500 ms for mode 0. The listener must be an
     * EditorActivity.EditorActivityGestureListener, whose activity's grid is animated.
     */
    public final void setTouchMode(int mode)
    {
      touchMode = mode;
      if (gestureListener != null)
      {
        boolean bool;
        if (mode != 0) {
          bool = true;
        } else {
          bool = false;
        }
        EditorActivity.EditorActivityGestureListener editorListener = (EditorActivity.EditorActivityGestureListener)gestureListener;
        if (bool) {
          editorListener.activity.overlayGrid.animate().alpha(1.0F).setDuration(0L).start();
        } else {
          editorListener.activity.overlayGrid.animate().alpha(0.0F).setDuration(500L).start();
        }
      }
    }
    
    @SuppressLint({"ClickableViewAccessibility"})
    public final boolean onTouch(View view, MotionEvent event)
    {
      // With no helper there is nothing to edit, so the point is saved and the event is left
      // unhandled.
      if (maskHelper == null)
      {
        savePoint(startPoint, event);
        return false;
      }
      if (animating)
      {
        savePoint(startPoint, event);
        return true;
      }
      int rawX = (int)event.getRawX();
      int rawY = (int)event.getRawY();
      lastRawX = rawX;
      lastRawY = rawY;
      ImageTouchView touchedView = (ImageTouchView)view;
      // Masked action codes: 0 down, 1 up, 2 move, 3 cancel, 5 pointer down, 6 pointer up. Down,
      // move and cancel end in the shared tail after the switch.
      switch (event.getAction() & 0xFF)
      {
      default: 
        break;
      case 0: 
        LogStringHelpers.logPointerCount(event, MessageBuilder.newMessage("ImageTouchView - onTouch--->>>ACTION_DOWN count = "), "ImageTouchView");
        downRawX = rawX;
        downRawY = rawY;
        // savedMatrix starts from the meta's matrix, so a touch that edits nothing sets the same
        // matrix again in the tail.
        savedMatrix.set(maskHelper.buildMatrix(maskHelper.imageMeta));
        startPoint.set(event.getX(), event.getY());
        if (event.getPointerCount() > 1) {
          setTouchMode(1);
        }
        lastTouchTime = System.currentTimeMillis();
        downPoint = startPoint;
        break;
      case 2: 
      {
        float spacing = getSpacing(event);
        // A single finger that moves more than touchSlop from the down point on either raw axis
        // becomes a drag. With two fingers, a change in spacing beyond touchSlop since the last
        // zoom step switches to zoom, unless a rotation is already under way.
        boolean movedPastSlop = (Math.abs(downRawX - rawX) > touchSlop) || (Math.abs(downRawY - rawY) > touchSlop);
        if ((movedPastSlop) && (event.getPointerCount() == 1)) {
          setTouchMode(1);
        } else if ((touchMode != 3) && (event.getPointerCount() > 1) && (Math.abs(oldDistance - spacing) > touchSlop)) {
          setTouchMode(2);
        }
        // A pinch counts as real once the spacing has changed by more than 1.5 slops since the
        // second finger landed; with a slop of 16 that is 24 px.
        if ((touchMode == 2) && (Math.abs(startDistance - spacing) > touchSlop * 1.5F)) {
          scaling = true;
        }
        // A two-finger turn past 5 degrees takes over unless a real pinch is in progress, and it
        // clears scaling.
        if ((event.getPointerCount() > 1) && (Math.abs(rotationAngle) > 5.0F) && ((!scaling) || (touchMode != 2)))
        {
          scaling = false;
          setTouchMode(3);
        }
        if (touchMode == 1)
        {
          // After a finger lifts, the first drag move only rebases startPoint, so the offset
          // continues from the remaining finger's position.
          if (lastAction == 6)
          {
            lastAction = 1;
            savePoint(startPoint, event);
            LogStringHelpers.logPointerCount(event, MessageBuilder.newMessage("ImageTouchView - onTouch--->>>ACTION_POINTER_UP count = "), "ImageTouchView");
            return true;
          }
          LogStringHelpers.logPointerCount(event, MessageBuilder.newMessage("ImageTouchView - onTouch--->>>ACTION_MOVE --- DRAG , count = "), "ImageTouchView");
          // The offset grows by the movement since the previous move, and startPoint then moves
          // on, so each step adds only its own delta.
          float dx = event.getX() - startPoint.x;
          float dy = event.getY() - startPoint.y;
          PhotoEditHelper.ImageMeta meta = maskHelper.imageMeta;
          meta.offsetX += dx;
          meta.offsetY += dy;
          savedMatrix = maskHelper.buildMatrix(maskHelper.imageMeta);
          startPoint = new PointF(event.getX(), event.getY());
          break;
        }
        if (touchMode == 2)
        {
          Logger.debug("ImageTouchView", MessageBuilder.newMessage("ImageTouchView - onTouch--->>>ACTION_MOVE --- ZOOM , count = ").append(event.getPointerCount()).toString());
          float newSpacing = getSpacing(event);
          // Spacings of 10 px or less are skipped, which keeps fingers that nearly touch from
          // producing extreme factors.
          if (newSpacing > 10.0F)
          {
            float zoomFactor = newSpacing / oldDistance;
            // Zooms about the midpoint from the previous step, then updates the midpoint for the
            // next step.
            maskHelper.zoomAround(new PointF(midPoint.x, midPoint.y), zoomFactor);
            computeMidPoint(midPoint, event);
            savedMatrix = maskHelper.buildMatrix(maskHelper.imageMeta);
            oldDistance = newSpacing;
          }
          break;
        }
        if (touchMode == 3)
        {
          // Rotation is not written to the meta. The built matrix is turned by rotationAngle about
          // the view center and shown, and the tail then sets the same matrix again.
          computeMidPoint(midPoint, event);
          savedMatrix = maskHelper.buildMatrix(maskHelper.imageMeta);
          startPoint = new PointF(event.getX(), event.getY());
          float centerX = ImageTouchView.this.getWidth() / 2;
          float centerY = ImageTouchView.this.getHeight() / 2;
          savedMatrix.postRotate(rotationAngle, centerX, centerY);
          touchedView.setImageMatrix(savedMatrix);
          break;
        }
        if (touchMode == 0)
        {
          savedMatrix = maskHelper.buildMatrix(maskHelper.imageMeta);
          startPoint = new PointF(event.getX(), event.getY());
        }
        break;
      }
      // Cancel resets pinch tracking and then shows savedMatrix through the tail.
      case 3: 
        scaling = false;
        startDistance = 0.0F;
        LogStringHelpers.logPointerCount(event, MessageBuilder.newMessage("ImageTouchView - onTouch--->>>ACTION_CANCEL count = "), "ImageTouchView");
        break;
      // Records the spacing for later zoom ratios and the pinch check, then resets the mode to 0
      // so the next move chooses it again.
      case 5: 
        if ((event.getPointerCount() == 2) && (startDistance == 0.0F)) {
          startDistance = getSpacing(event);
        }
        oldDistance = getSpacing(event);
        if (oldDistance > 10.0F) {
          computeMidPoint(midPoint, event);
        }
        setTouchMode(0);
        break;
      // Last finger up: pinch state is reset, the helper corrects the position, and the view
      // animates there if the result differs from what is shown.
      case 1: 
      {
        scaling = false;
        startDistance = 0.0F;
        if (lastAction == 6)
        {
          lastAction = 1;
          savePoint(startPoint, event);
          LogStringHelpers.logPointerCount(event, MessageBuilder.newMessage("ImageTouchView - onTouch--->>>ACTION_POINTER_UP count = "), "ImageTouchView");
          return true;
        }
        Logger.debug("ImageTouchView", MessageBuilder.newMessage("ImageTouchView - onTouch--->>>ACTION_UP count = ").append(event.getPointerCount()).toString());
        // Captured before the correction, so the comparison sees whether the correction changed
        // anything.
        Matrix shownMatrix = touchedView.getImageMatrix();
        if (maskHelper.imageMeta != null) {
          maskHelper.adjustImagePosition();
        }
        Matrix adjustedMatrix = maskHelper.buildMatrix(maskHelper.imageMeta);
        if (!adjustedMatrix.equals(shownMatrix)) {
          animateTo(adjustedMatrix, true);
        }
        setTouchMode(0);
      }
      // falls through to the shared pointer-up handling
      case 6: 
      {
        // Up arrives here with one pointer and returns at once. A pointer-up finishes the gesture
        // only when exactly two pointers were down, leaving one finger. Any other count only saves
        // the point and notifies the change listener.
        if (event.getPointerCount() != 2)
        {
          savePoint(startPoint, event);
          if (imageChangeListener != null) {
            imageChangeListener.imageChanged(view);
          }
          return true;
        }
        if (event.getPointerCount() == 2)
        {
          scaling = false;
          startDistance = 0.0F;
        }
        LogStringHelpers.logPointerCount(event, MessageBuilder.newMessage("ImageTouchView - onTouch--->>>ACTION_POINTER_UP count = "), "ImageTouchView");
        int previousMode = touchMode;
        setTouchMode(0);
        Matrix shownMatrix = touchedView.getImageMatrix();
        Logger.debug("ImageTouchView", MessageBuilder.newMessage("ACTION_POINTER_UP - rotate before--->>> ").append(String.valueOf(0)).toString());
        int m;
        if (previousMode == 3)
        {
          // Snap the two-finger rotation to a quarter turn
          m = ((int)rotationAngle % 360 - 360) % 360;
          // m is the turn reduced to -359..0 first. For example, rotationAngle 70 gives
          // (70-360)%360 = -290, which falls in the -315..-270 band: three counterclockwise
          // quarter turns go to the helper, and m becomes -(-290+270) = 20, the angle passed to
          // the animation.
          if ((m > -50) && (m <= 0))
          {
            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> -45");
            m = -m;
          }
          else if ((m > -360) && (m <= -315))
          {
            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> --360 -315");
            m = -(m + 360);
          }
          else if ((m > -90) && (m <= -50))
          {
            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> --90 -50");
            maskHelper.rotateCounterClockwise();
            m = -(m + 90);
          }
          else if ((m > -135) && (m <= -90))
          {
            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> ---135 -50");
            maskHelper.rotateCounterClockwise();
            m = -(m + 90);
          }
          else if ((m > -180) && (m <= -135))
          {
            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> ---180 -135");
            maskHelper.rotateCounterClockwise();
            maskHelper.rotateCounterClockwise();
            m = -(m + 180);
          }
          else if ((m > -225) && (m <= -180))
          {
            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> ---225 -180");
          }
          else if ((m > -270) && (m <= -225))
          {
            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> ---270 -225");
            maskHelper.rotateCounterClockwise();
            maskHelper.rotateCounterClockwise();
            maskHelper.rotateCounterClockwise();
            m = -(m + 270);
          }
          else if ((m > -315) && (m <= -270))
          {
            Logger.debug("ImageTouchView", "ACTION_POINTER_UP - rotate--->>> ---315 -270");
            maskHelper.rotateCounterClockwise();
            maskHelper.rotateCounterClockwise();
            maskHelper.rotateCounterClockwise();
            m = -(m + 270);
          }
        }
        else
        {
          m = 0;
        }
        Logger.debug("ImageTouchView", MessageBuilder.newMessage("ACTION_POINTER_UP - rotate after--->>> ").append(String.valueOf(m)).toString());
        // The position is corrected after any quarter turns, so it reflects the new orientation.
        maskHelper.adjustImagePosition();
        // The zoom cap is skipped when the helper reports faceAdjusted.
        if (!maskHelper.faceAdjusted)
        {
          PhotoEditHelper.ImageMeta defaultMeta = maskHelper.createDefaultMeta();
          PhotoEditHelper.ImageMeta currentMeta = maskHelper.imageMeta;
          float zoomRatio = currentMeta.zoom / defaultMeta.zoom;
          float centerX = ImageTouchView.this.getWidth() / 2;
          float centerY = ImageTouchView.this.getHeight() / 2;
          // Limit zoom to three times the default
          if (zoomRatio >= 3.0F)
          {
            // With default zoom 1.2 and current zoom 4.8 the ratio is 4. The factor 1.2*3/4.8 =
            // 0.75 is the ratio that turns 4.8 into 3.6, and the position is corrected again
            // afterward.
            maskHelper.zoomAround(new PointF(centerX, centerY), defaultMeta.zoom * 3.0F / currentMeta.zoom);
            maskHelper.adjustImagePosition();
          }
        }
        Matrix targetMatrix = maskHelper.buildMatrix(maskHelper.imageMeta);
        // Cleared before the animation starts, so the next rotate gesture begins from 0.
        rotationAngle = 0.0F;
        if (!targetMatrix.equals(shownMatrix))
        {
          // Uses the same step decomposition as animateTo, except the angle is the snapped
          // remainder m instead of one taken from acos, and -1 becomes 0. The frames are run by
          // ImageAnimationRunnable with the start and target matrices.
          Matrix startMatrix = new Matrix(ImageTouchView.this.getImageMatrix());
          int viewWidth = ImageTouchView.this.getWidth();
          int viewHeight = ImageTouchView.this.getHeight();
          PointF center = new PointF(viewWidth / 2.0F, viewHeight / 2.0F);
          Matrix inverseStart = new Matrix();
          Matrix stepMatrix = new Matrix(targetMatrix);
          startMatrix.invert(inverseStart);
          stepMatrix.preConcat(inverseStart);
          float[] unitVector = { 0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F };
          float[] mappedVector = new float[6];
          stepMatrix.mapPoints(mappedVector, unitVector);
          float dx = mappedVector[2] - mappedVector[0];
          float dy = mappedVector[3] - mappedVector[1];
          double mappedLength = Math.sqrt(dy * dy + dx * dx);
          dx = unitVector[2] - unitVector[0];
          dy = unitVector[3] - unitVector[1];
          float scale = (float)(mappedLength / Math.sqrt(dy * dy + dx * dx));
          float angle = m == -1 ? 0 : m;
          float[] movedCenter = { center.x, center.y };
          stepMatrix.mapPoints(movedCenter);
          float translateX = movedCenter[0] - center.x;
          float translateY = movedCenter[1] - center.y;
          AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
          long startTime = System.currentTimeMillis();
          animating = true;
          ImageTouchView.this.post(new ImageAnimationRunnable(ImageTouchView.this, startTime, interpolator, translateX, translateY, scale, center, angle, startMatrix, ImageTouchView.this, targetMatrix));
        }
        // Stores 6 here, so the remaining finger's next move or up only rebases startPoint.
        lastAction = (event.getAction() & 0xFF);
        savePoint(startPoint, event);
        if (imageChangeListener != null) {
          imageChangeListener.imageChanged(view);
        }
        return true;
      }
      }
      // Shared end for down, move and cancel: it shows savedMatrix and remembers the action and
      // the point for the next event.
      touchedView.setImageMatrix(savedMatrix);
      lastAction = (event.getAction() & 0xFF);
      savePoint(startPoint, event);
      return true;
    }
  }
  
  public abstract interface OnImageClickListener
  {
    public abstract void onImageClick();
  }
  
  /**
   * Has no methods; setTouchMode casts it to the editor activity's listener to reach the overlay
   * grid.
   */
  public abstract interface GestureListener {}
  
  /**
   * Notified with the view each time a finger-lift event finishes its handling.
   */
  public abstract interface ImageChangeListener
  {
    public abstract void imageChanged(View view);
  }
}
