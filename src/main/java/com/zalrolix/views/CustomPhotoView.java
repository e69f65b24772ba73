/*
 * Displays a photo either through the normal ImageView drawing or, in frame and easel modes,
 * warped so that the four corners of a source rectangle land on the view corners plus per-corner
 * margins. setPhoto and setRotatedPhoto load the bitmap, apply the matrix built from the helper's
 * image metadata, apply an optional gray or sepia filter, switch to FRAME_MODE and store the
 * source corners and margins. onSizeChanged combines the view size with those margins into
 * mappedCorners, which onDraw passes to setPolyToPoly. Every setImageMatrix call also rebuilds the
 * face marker rectangles from the helper, and onDraw outlines them when the ShowFaceRectOption
 * preference is on.
 */
package com.zalrolix.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.core3.AppPreferences;
import app.display.ScreenUtils;

import com.zalrolix.fplib.mode.WDFace;
import com.zalrolix.screens.garlevel.MDPhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

import java.util.ArrayList;

public class CustomPhotoView extends AppCompatImageView {
    public enum PhotoViewMode {
        FRAME_MODE, // use photoEditHelper and srcPoints to display
        EASEL_MODE, // use photoEditHelper and srcPoints to display
        NORMAL_MODE // use super class settings to display
    }

    /**
     * Holds RectF entries already mapped through the helper's matrix; rebuilt by getFaceRect and
     * read only by onDraw.
     */
    public ArrayList faceRects = null; // detected faces rects
    public WDFace currentFace = null; // main face
    public RectF highlightRect = null; // highlighted main face rect

    /**
     * Shared by every instance and created by whichever view runs initPaints first.
     */
    public static Paint filterPaint;
    public Paint facePaint;

    public MDPhotoEditHelper photoEditHelper;
    /**
     * Eight floats, x then y, in the order top-left, top-right, bottom-right, bottom-left; the
     * same order as viewCorners, so setPolyToPoly pairs matching corners.
     */
    public float[] srcPoints = new float[0]; // source rect corners
    public float[] viewCorners = new float[0]; // view corners
    public float[] mappedCorners = new float[0]; // view corners + margins
    /**
     * Added index by index to viewCorners, so it needs at least eight entries in the same corner
     * order.
     */
    public float[] dstMargins; // margins added to the view corners
    public Matrix drawMatrix = new Matrix();
    /**
     * -1 marks a view that has not been laid out yet; onDraw skips the frame and easel drawing
     * until onSizeChanged replaces it.
     */
    public int viewWidth = -1, viewHeight = -1;
    public PhotoViewMode mode;

    public UpsellSizeCatalog.UpsellSizeDescription sizeDescription;

    public CustomPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    public CustomPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomPhotoView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Every constructor calls this, so each new view starts in NORMAL_MODE with a yellow 1 dp
     * outline paint.
     */
    public final void initPaints() {
        if (CustomPhotoView.filterPaint == null) {
            CustomPhotoView.filterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            CustomPhotoView.filterPaint.setFilterBitmap(true);
        }
        if (facePaint == null) {
            facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setColor(Color.YELLOW);
        facePaint.setStrokeWidth(ScreenUtils.dipToPixels(getContext(), 1.0f));

        mode = PhotoViewMode.NORMAL_MODE;
    }

    public final void setRotatedPhoto( MDPhotoEditHelper helper,
                                 Bitmap bitmap,
                                 RectF srcRect,
                                 float rotation,
                                 float[] dstMargins) {
        setPhoto(helper,
                bitmap,
                srcRect,
                dstMargins);

        // The pivot is the centre of the source rectangle measured from the view's origin: a 200 x
        // 100 rectangle gives a pivot at (100, 50), and the whole view rotates about that point.
        setPivotX(srcRect.width() / 2);
        setPivotY(srcRect.height() / 2);
        setRotation(rotation);
    }

    public final void setPhoto( MDPhotoEditHelper helper,
                          Bitmap bitmap,
                          RectF srcRect,
                          float[] dstMargins) {

        final PhotoViewMode mode = PhotoViewMode.FRAME_MODE;
        setScaleType(ImageView.ScaleType.MATRIX);

        MDPhotoEditHelper.MDImageMeta imgM = helper.imageMeta;
        // The helper is stored before setImageMatrix below, because that override calls
        // getFaceRect, which reads photoEditHelper.
        this.photoEditHelper = helper;

        setImageBitmap(bitmap);

        // The matrix comes only from the helper's image metadata, so later gestures that change
        // that metadata can rebuild the same view state.
        Matrix matrix = helper.buildMatrix(imgM);
        setImageMatrix(matrix);

        // 1 - black and white, 2 - sepia
        if (imgM.filterEffect == 1) {
            // Replaces the drawable with a filtered copy of the current one; the cast holds
            // because setImageBitmap has just installed a BitmapDrawable. Any filter value other
            // than 1 or 2 leaves the image unfiltered.
            setImageDrawable(MDPhotoEditHelper.grayBitmap(this.getResources(),
                    (BitmapDrawable) getDrawable()));
        } else if (imgM.filterEffect == 2) {
            setImageDrawable(MDPhotoEditHelper.sepiaBitmap(this.getResources(),
                    (BitmapDrawable) getDrawable()));
        }
        // FRAME_MODE makes onDraw warp the canvas. mappedCorners is rebuilt only in onSizeChanged,
        // so margins passed after layout take effect at the next size change.
        setCustomPhotoViewMode(mode);
        setSrcRect(srcRect);
        setDstMargins(dstMargins);
    }

    public UpsellSizeCatalog.UpsellSizeDescription getSizeDescription() {
        return sizeDescription;
    }

    public void setSizeDescription(UpsellSizeCatalog.UpsellSizeDescription sizeDescription) {
        this.sizeDescription = sizeDescription;
    }

    public void setCustomPhotoViewMode(PhotoViewMode mode){
        this.mode = mode;

        // NORMAL_MODE leaves the background as it was.
        switch (this.mode) {
            case EASEL_MODE:
            case FRAME_MODE:
                setBackgroundColor(Color.TRANSPARENT);
                break;
        }
    }

    public void setSrcRect(RectF srcRect) {
        srcPoints = new float[] {
                srcRect.left, srcRect.top, // top-left
                srcRect.right, srcRect.top, // top-right
                srcRect.right, srcRect.bottom, // bottom-right
                srcRect.left, srcRect.bottom // bottom-left
        };
    }

    public void setDstMargins(float[] dstMargins) {
        this.dstMargins = dstMargins;
    }

    /**
     * Face positions are fractions of the image size: with face.x 0.25 and width 0.5 on an
     * 800-pixel-wide image, the rect spans 200 to 600 before mapping into view space. If the
     * helper or its image size is missing, the previous rectangles stay as they were.
     */
    private void getFaceRect() {
        if (photoEditHelper != null && photoEditHelper.imageSize != null) {
            Matrix matrix = photoEditHelper.buildMatrix(photoEditHelper.imageMeta);

            // Clears old results so markers from a previous image are not drawn when the new one
            // has no face data.
            faceRects = null;
            highlightRect = null;

            if(photoEditHelper.eyeCenter != null && photoEditHelper.mainFace != null) {
                facePaint.setStyle(Paint.Style.STROKE);

                if (photoEditHelper.faces != null && photoEditHelper.faces.size() > 0) {
                    faceRects = new ArrayList();
                    for (WDFace face : photoEditHelper.faces) {
                        // The image size is cut to whole pixels before scaling the fractions.
                        int w = (int) photoEditHelper.imageSize.width;
                        int h = (int) photoEditHelper.imageSize.height;
                        float rectLeft = (float) face.x * w;
                        float rectTop = (float) face.y * h;
                        float rectRight = (float) (face.width * w + face.x * w);
                        float rectBottom = (float) (face.height * h + face.y * h);
                        RectF rect = new RectF(rectLeft, rectTop, rectRight, rectBottom);

                        matrix.mapRect(rect);

                        faceRects.add(rect);
                    }
                    facePaint.setColor(Color.YELLOW);
                }

                // The main face box is widened by 1 dp plus 1 px on each side and clamped to the
                // image. At density 2 the margin is 3 px, so a face at x = 0 keeps its left edge
                // at 0.
                if (photoEditHelper.mainFace != null) {
                    currentFace = photoEditHelper.mainFace;
                    int w = (int) photoEditHelper.imageSize.width;
                    int h = (int) photoEditHelper.imageSize.height;
                    float rectLeft = Math.max((float) currentFace.x * w -
                            (ScreenUtils.dipToPixels(getContext(), 1)) - 1, 0);
                    float rectTop = Math.max((float) currentFace.y * h -
                            (ScreenUtils.dipToPixels(getContext(), 1)) - 1, 0);
                    float rectRight = Math.min((float) (currentFace.width * w + currentFace.x * w +
                            ScreenUtils.dipToPixels(getContext(), 1) + 1.0), w);
                    float rectBottom = Math.min((float) (currentFace.height * h + currentFace.y * h +
                            ScreenUtils.dipToPixels(getContext(), 1) + 1.0), h);
                    RectF rect = new RectF(rectLeft, rectTop, rectRight, rectBottom);
                    matrix.mapRect(rect);

                    highlightRect = rect;
                }
            } else if (photoEditHelper.eyeCenter != null) {
                faceRects = new ArrayList();

                PointF eyeCenter = photoEditHelper.eyeCenter;
                int w = (int) photoEditHelper.imageSize.width;
                int h = (int) photoEditHelper.imageSize.height;
                float rectWidth = w * 0.1f;
                float rectHeight = h * 0.1f;

                // marker rect in the top-left corner, yellow for -1 coordinates
                if (eyeCenter.x == -1 || eyeCenter.y == -1) {
                    // The colour and fill style set here persist into onDraw, which keeps the
                    // colour of filled markers.
                    facePaint.setColor(Color.YELLOW);
                    facePaint.setStyle(Paint.Style.FILL);

                    RectF rect = new RectF(0, 0, rectWidth, rectHeight);
                    matrix.mapRect(rect);
                    faceRects.add(rect);
                    return;
                }

                // red for -2 coordinates
                if (eyeCenter.x == -2 || eyeCenter.y == -2) {
                    facePaint.setColor(Color.RED);
                    facePaint.setStyle(Paint.Style.FILL);

                    RectF rect = new RectF(0, 0, rectWidth, rectHeight);
                    matrix.mapRect(rect);
                    faceRects.add(rect);
                }
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try {
            switch (this.mode) {
                case EASEL_MODE:
                case FRAME_MODE:
                    // nothing to draw before layout or without an image
                    if(this.viewWidth == -1 || this.viewHeight == -1 || getDrawable() == null)
                        return;

                    // Maps the four source corners onto the margin-adjusted view corners. For
                    // example, a source rect (0, 0, 100, 100) in a 200 x 200 view with zero
                    // margins gives a plain 2x scale, while uneven margins give a perspective
                    // warp.
                    drawMatrix.reset();
                    drawMatrix.setPolyToPoly(srcPoints, 0, mappedCorners, 0, 4);

                    if (canvas.getMatrix() == null) {
                        canvas.setMatrix(this.drawMatrix);
                    } else {
                        // concat keeps any transform already on the canvas and adds the warp after
                        // it.
                        canvas.concat(this.drawMatrix);
                    }

                    if (this.viewWidth > 1 && this.viewHeight > 1) {
                        // The clip comes after the warp, so its bounds are read in source
                        // coordinates rather than view pixels.
                        canvas.clipRect(0, 0, this.viewWidth, this.viewHeight);
                    }

                    // Draws the drawable with its image matrix inside the warped and clipped
                    // canvas.
                    super.onDraw(canvas);
                    break;
                case NORMAL_MODE:
                    super.onDraw(canvas);

                    if(sizeDescription != null &&
                            viewWidth > 0 &&
                            viewHeight > 0) {
                        int fw = (int) Math.max(sizeDescription.width, sizeDescription.height);
                        float maxSize = Math.max(viewWidth, viewHeight);
                    }
                    break;
                default:
                    super.onDraw(canvas);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the frame path ran, the warp and clip are still on the canvas here, because the
        // canvas is never restored in this method.
        if (AppPreferences.instance().getBoolean("ShowFaceRectOption", false)) {
            if (faceRects != null && faceRects.size() > 0) {
                // Filled markers keep the colour chosen in getFaceRect, while outlines are reset
                // to yellow because the highlight below leaves the paint red.
                if(facePaint.getStyle() != Paint.Style.FILL)
                    facePaint.setColor(Color.YELLOW);
                for (Object r : faceRects) {
                    RectF rect = (RectF) r;
                    canvas.drawRect(rect, facePaint);
                }
            }

            if (highlightRect != null &&
                    highlightRect.width() > 0 &&
                    highlightRect.height() > 0) {
                // draw rectangle around key detected face in red
                facePaint.setColor(Color.RED);
                canvas.drawRect(highlightRect, facePaint);
            }
        }
    }

    @Override
    public void setImageMatrix(Matrix imageMatrix) {
        // The face rectangles are rebuilt from the helper's own matrix rather than from the
        // argument, so the helper must already match what is being shown.
        getFaceRect();

        super.setImageMatrix(imageMatrix);
    }

    @Override
    public void setImageBitmap(Bitmap imageBitmap) {
        super.setImageBitmap(imageBitmap);
        BitmapDrawable dr = (BitmapDrawable) getDrawable();
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Recording the size lets onDraw leave its skip-until-laid-out path.
        this.viewWidth = w;
        this.viewHeight = h;
        viewCorners = new float[] {
                0.f, 0.f, // top-left
                w, 0.f, // top-right
                w, h, // bottom-right
                0.f, h // bottom-left
        };

        // Example: with w = 300, h = 200 and margins {10, 10, -10, 10, ...}, top-left becomes (10,
        // 10) and top-right (290, 10). If dstMargins is null, every mapped corner stays at 0.
        mappedCorners = new float[8];
        for(int i = 0; i < viewCorners.length; i++) {
            if (this.dstMargins != null) {
                mappedCorners[i] = viewCorners[i] + dstMargins[i];
            }
        }
    }
}
