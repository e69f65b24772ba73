/*
 * An image view that, on each layout frame, scales its drawable uniformly to fill the view width
 * and pins it to the top, so any extra height is clipped at the bottom; when the view is
 * relatively narrower than the image, it scales to the height instead and centres horizontally,
 * cropping both sides.
 */
package com.alnoro.jallator.workflow.pages.home.view;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * scale width, fixed top, and clip bottom ...
 */
public class ScaleWidthAndClipBottomImageView extends AppCompatImageView {

    @Override
    public final boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() == null)
            return super.setFrame(l, t, r, b);

        float width = r - l;
        float height = b - t;

        float imageWidth = getDrawable().getIntrinsicWidth();
        float imageHeight = getDrawable().getIntrinsicHeight();

        // to fit the width
        float scaledWidth = width;
        // Example: a 100x200 view and a 100x100 image give scaledWidth 200 and scale 2, then a
        // shift of -50 crops 50 pixels from each side.
        if (width / height < imageWidth / imageHeight) {
            // too tall, need to scale to fit the height
            scaledWidth = height * imageWidth / imageHeight;
        }
        float scale = scaledWidth / imageWidth;

        Matrix matrix = getImageMatrix();
        matrix.setScale(scale, scale);
        // move to center
        matrix.postTranslate((width - scaledWidth) / 2, 0);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }

    public ScaleWidthAndClipBottomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    public ScaleWidthAndClipBottomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ImageView.ScaleType.MATRIX);
    }
}
