/*
 * Positions an image with an explicit matrix that is recomputed whenever the frame changes. By
 * default the image is scaled to the frame width and anchored at the top-left. With needScaleCrop
 * it is scaled to cover the frame, centered horizontally and top-aligned.
 */
package com.zalrolix.views;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.log.Logger;

public class MDTopCropImageView extends AppCompatImageView {
    public boolean needScaleCrop = false;


    public MDTopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type makes the view draw with the matrix built in setFrame.
        setScaleType(ImageView.ScaleType.MATRIX);
    }


    @Override
    public final boolean setFrame(int left, int top, int right, int bottom) {
        // Without a drawable there is no intrinsic size, so the frame is applied and the matrix is
        // left untouched.
        if (getDrawable() == null) {
            return super.setFrame(left, top, right, bottom);
        }
        float frameWidth = right - left;
        float frameHeight = bottom - top;
        float originalImageWidth = getDrawable().getIntrinsicWidth();
        float originalImageHeight = getDrawable().getIntrinsicHeight();

        Logger.i("MDTopCropImageView", "frameHeight " + frameHeight + "  originalImageHeight " + originalImageHeight);
        // 计算图像宽高和view宽高的比率
        float widthRatio = frameWidth / originalImageWidth;
        float heightRatio = frameHeight / originalImageHeight;

        Matrix matrix = getImageMatrix();

        float dx = 0, dy = 0;
        // Example: a 200x300 frame and a 100x100 image give ratios 2 and 3; the larger ratio, 3,
        // makes the image 300 wide, so dx = -50 trims 50 px from each side.
        if (needScaleCrop) {
            float maxRatio = Math.max(widthRatio, heightRatio);

            // 计算偏移量以使图像水平居中
            dx = (frameWidth - originalImageWidth * maxRatio) / 2;
            // 垂直方向靠上
            dy = 0;

            widthRatio = maxRatio;
        }

        // 应用计算的比率来调整图像大小
        matrix.setScale(widthRatio, widthRatio, 0, 0);
        // Both axes use widthRatio, which holds the cover ratio in crop mode; otherwise the image
        // fits the width and its height may overflow or leave space below.
        matrix.postTranslate(dx, dy);

        // 设置调整后的Matrix到ImageView
        setImageMatrix(matrix);

        return super.setFrame(left, top, right, bottom);
    }

    /**
     * Takes effect at the next setFrame call; nothing here rebuilds the matrix.
     */
    public void setNeedScaleCrop(boolean needScaleCrop) {
        this.needScaleCrop = needScaleCrop;
    }
}
