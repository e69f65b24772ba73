/*
 * Scales its drawable uniformly in setFrame, like the bottom-clipping view, but by default aligns
 * the image bottom with the view bottom so the overflow is cut from the top; clipBottom switches
 * to top alignment. scaledWidth and scaledHeight keep the size from the last frame that had a
 * drawable and stay 0 before one.
 */
package com.alnoro.jallator.workflow.pages.home.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class ScaleWidthAndClipTopImageView extends AppCompatImageView {

    public boolean clipBottom = false; // clip from top by default

    public float scaledWidth = 0;
    public float scaledHeight = 0;

    @Override
    public final boolean setFrame(int l, int t, int r, int b) {
        if( getDrawable() == null)
            return super.setFrame(l, t, r, b);

        float width = r-l;
        float height = b-t;

        float imageWidth = getDrawable().getIntrinsicWidth();
        float imageHeight = getDrawable().getIntrinsicHeight();

        // to fit the width
        scaledWidth = width;
        scaledHeight = scaledWidth * imageHeight / imageWidth;
        // A 200x100 view and a 100x100 image skip this branch: scale is 2, scaledHeight is 200,
        // and the default shift of 100 - 200 = -100 shows only the bottom half.
        if (width / height < imageWidth / imageHeight) {
            // too tall, need to scale to fit the height
            scaledHeight = height;
            scaledWidth = scaledHeight * imageWidth / imageHeight;
        }
        float scale = scaledWidth / imageWidth;
        Matrix matrix = getImageMatrix();
        matrix.setScale(scale, scale);

        // centre horizontally; keep either the top or the bottom of the image
        if (clipBottom) {
            matrix.postTranslate((width - scaledWidth)/2, 0);
        }
        else {
            matrix.postTranslate((width - scaledWidth)/2, height - scaledHeight);
        }

        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);

    }

    public Rect getClickRec(){
        return new Rect();
    }

    public void setClipBottom(boolean b) {
        clipBottom = b;
        // The matrix is only rebuilt in setFrame, so a layout pass is needed for the new alignment
        // to show.
        requestLayout();
    }

    public ScaleWidthAndClipTopImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ScaleWidthAndClipTopImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
    }
}
