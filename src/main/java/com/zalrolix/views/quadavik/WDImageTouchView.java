/*
 * Image touch view that carries the slot and photo it shows. It can also build an animator that
 * moves its current image matrix toward the matrix described by another edit helper.
 * createAnimator splits the relative transform into a scale factor and a translation of the image
 * center; the update and end listeners it attaches apply these. The returned animator is not
 * started.
 */
package com.zalrolix.views.quadavik;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.TShirtPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;
import com.zalrolix.views.ImageTouchView;

import app.layout3.PhotoSlot;
import app.quadavik.callbacks.ImageTouchAnimationFlagListener;
import app.quadavik.callbacks.MatrixAnimatorUpdate;
import text.MessageBuilder;

/**
 * ImageTouchView that holds a dynamic photo and its slot.
 */
public class WDImageTouchView extends ImageTouchView {

  public static final int DEFAULT_MODE = 0;

  public PhotoSlot photoSlot;
  public GalnoVio photo; 

  public WDImageTouchView(Context context) {
    this(context, null);
  }

  public WDImageTouchView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public WDImageTouchView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public final ValueAnimator createAnimator(TShirtPhotoEditHelper targetHelper) {
    // Returns null when either the target helper or this view's own photoEditHelper is missing.
    if (targetHelper == null) {
      return null;
    }

    if (photoEditHelper == null) {
      return null;
    }

    // Both matrices are built from their helper's own image metadata.
    Matrix targetMatrix = targetHelper.buildMatrix(targetHelper.imageMeta);
    MDPhotoEditHelper helper = photoEditHelper;
    Matrix currentMatrix = helper.buildMatrix(helper.imageMeta);

    final Matrix m2 = new Matrix(currentMatrix);
    getWidth();
    getHeight();
    MDPhotoEditHelper.ImageSize imageSize = photoEditHelper.imageSize;
    int imageWidth = (int) imageSize.width;
    int imageHeight = (int) imageSize.height;
    // The image center, for example (200, 150) for a 400 by 300 image, is the reference point for
    // the translation.
    final PointF centerCrossing = new PointF(imageWidth / 2f, imageHeight / 2f);

    // transform from the current matrix to the target matrix
    final Matrix m2Inverse = new Matrix();
    // m3 becomes target times the inverse of current, the transform that carries the current
    // placement to the target one. If current cannot be inverted, Matrix.invert fails and leaves
    // m2Inverse as identity, so m3 is just the target matrix.
    final Matrix m3 = new Matrix(targetMatrix);
    m2.invert(m2Inverse);
    m3.preConcat(m2Inverse);

    // Scale is the length of the mapped x unit vector, from the first two mapped points; pure
    // rotation leaves it at 1, and a doubling yields 2. dist4 is always 1, since it measures the
    // unmapped unit vector.
    float scaleDelta;
    {
      // scale factor: length of unit vectors after the transform
      final float[] pts = new float[] { 0, 0, 1, 0, 0, 1 };

      final float[] result3 = new float[pts.length];
      m3.mapPoints(result3, pts);
      double dist3 = Math.sqrt((result3[3] - result3[1]) * (result3[3] - result3[1]) +
          (result3[2] - result3[0]) * (result3[2] - result3[0]));

      final float[] pts4 = pts;
      double dist4 = Math.sqrt((pts4[3] - pts4[1]) * (pts4[3] - pts4[1]) + (pts4[2] - pts4[0]) *
          (pts4[2] - pts4[0]));

      scaleDelta = (float) (dist3 / dist4);
    }

    // The translation is how far m3 moves the image center: with a pure scale of 2 about the
    // origin, center (200, 150) maps to (400, 300), giving (200, 150).
    final float[] pts = new float[] { centerCrossing.x, centerCrossing.y };
    m3.mapPoints(pts);
    float translateX = pts[0] - centerCrossing.x;
    float translateY = pts[1] - centerCrossing.y;

    // The animator runs a fraction from 0 to 1. The update listener receives the deltas, center
    // and starting matrix, and the second listener is given this view.
    ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

    animator.addUpdateListener(
        new MatrixAnimatorUpdate(WDImageTouchView.this, translateX, translateY, scaleDelta,
        centerCrossing, m2, WDImageTouchView.this));
    animator.addListener(new ImageTouchAnimationFlagListener(WDImageTouchView.this));
    return animator;
  }

  public GalnoVio getPhoto() {
    return photo;
  }

  public PhotoSlot getPhotoSlot() {
    return photoSlot;
  }

  public void setPhoto(GalnoVio galnoVio) {
    this.photo = galnoVio;
  }

  public void setPhotoSlot(PhotoSlot slot) {
    this.photoSlot = slot;
  }

  public void setSlotName(String name) {
  }

  @Override
  public final String toString() {
    return MessageBuilder.of("WDImageTouchView").append(hashCode()).toString();
  }
}
