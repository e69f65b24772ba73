package com.google.mlkit.vision.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Sits over the camera preview: it draws the frame in which a card is read, and maps positions
 * from the analysed camera image to its own coordinates (the preview fills the view, centred,
 * and may be cropped).
 */
public class GraphicOverlay extends View {
    private final Paint framePaint = new Paint();
    private int imageWidth;
    private int imageHeight;
    private boolean isImageFlipped;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(4f * getResources().getDisplayMetrics().density);
    }

    /**
     * Size of the images that the analyser sees, already turned upright; isFlipped for a front
     * camera, whose preview is mirrored.
     */
    public void setImageSourceInfo(int imageWidth, int imageHeight, boolean isFlipped) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.isImageFlipped = isFlipped;
        postInvalidate();
    }

    /** Scale from image to view; 1 until the image size is known. */
    float getScaleFactor() {
        if (imageWidth <= 0 || imageHeight <= 0) {
            return 1f;
        }
        return Math.max((float) getWidth() / imageWidth, (float) getHeight() / imageHeight);
    }

    float getOffsetX() {
        return (imageWidth * getScaleFactor() - getWidth()) / 2;
    }

    float getOffsetY() {
        return (imageHeight * getScaleFactor() - getHeight()) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(CardUtils.getScanRect(getWidth(), getHeight()), framePaint);
    }

    /**
     * Something placed on the overlay in image coordinates.
     */
    public abstract static class Graphic {
        private final GraphicOverlay overlay;

        public Graphic(GraphicOverlay overlay) {
            this.overlay = overlay;
        }

        public abstract void draw(Canvas canvas);

        /** Maps an x position in the image to the overlay. */
        public float translateX(float x) {
            float mapped = x * overlay.getScaleFactor() - overlay.getOffsetX();
            return overlay.isImageFlipped ? overlay.getWidth() - mapped : mapped;
        }

        /** Maps a y position in the image to the overlay. */
        public float translateY(float y) {
            return y * overlay.getScaleFactor() - overlay.getOffsetY();
        }
    }
}
