package com.zalrolix.views.quadavik;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A frame that draws its children in perspective, as a product photo shows a flat print on a
 * tilted surface. Either corners (eight offsets, x,y pairs for top-left, top-right, bottom-right
 * and bottom-left, added to the corners of bounds) warp the whole frame, or each of rects is
 * drawn through its own perspective matrix from matrices.
 */
public class DistortFrameLayout extends FrameLayout {
    public float[] corners;
    public RectF bounds;
    public Matrix[] matrices;
    public RectF[] rects;
    public boolean needInterceptTouchEvent = false;

    public DistortFrameLayout(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public void setNeedInterceptTouchEvent(boolean needInterceptTouchEvent) {
        this.needInterceptTouchEvent = needInterceptTouchEvent;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.needInterceptTouchEvent || super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (this.matrices != null && this.rects != null) {
            for (int i = 0; i < this.matrices.length && i < this.rects.length; i++) {
                RectF rect = this.rects[i];
                if (rect == null || this.matrices[i] == null) {
                    continue;
                }
                int save = canvas.save();
                canvas.translate(rect.left, rect.top);
                canvas.concat(this.matrices[i]);
                canvas.clipRect(0, 0, rect.width(), rect.height());
                canvas.translate(-rect.left, -rect.top);
                super.dispatchDraw(canvas);
                canvas.restoreToCount(save);
            }
            return;
        }
        if (this.corners != null && this.corners.length >= 8 && this.bounds != null) {
            float[] src = {this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.top,
                    this.bounds.right, this.bounds.bottom, this.bounds.left, this.bounds.bottom};
            float[] dst = new float[8];
            for (int k = 0; k < 8; k++) {
                dst[k] = src[k] + this.corners[k];
            }
            Matrix matrix = new Matrix();
            matrix.setPolyToPoly(src, 0, dst, 0, 4);
            int save = canvas.save();
            canvas.concat(matrix);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(save);
            return;
        }
        super.dispatchDraw(canvas);
    }
}
