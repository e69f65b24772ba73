/*
 * Draws a photo preview in one of three modes. In frame and easel modes the bitmap goes through a
 * four-corner perspective map from a source rectangle to the view bounds, which are shifted by
 * per-corner margins. Normal mode draws the image as usual on a remote-configured background
 * color, with an optional white border whose thickness comes from the print size. Face rectangles
 * from the edit helper are recomputed each time the image matrix is set, and they are drawn over
 * the image when the "ShowFaceRectOption" preference is on. Callers normally use applyFrameMode or
 * setEditedBitmap, and the polygon map is only usable once onSizeChanged has run.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.common.AppUtils;
import app.common.PreferenceStore;
import account.RemoteConfig;

import com.alnoro.jallator.workflow.pages.edit.FillPhotoEditHelper;
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog.UpsellSizeDescription;

import java.util.ArrayList;
import java.util.Iterator;

public class CustomPhotoView extends AppCompatImageView
{
    /**
     * Static, so one Paint is shared by every instance. onDraw sets its color, style and width
     * again before each frame border.
     */
    public static Paint framePaint;
    public Paint facePaint;
    public PhotoViewMode mode;
    public UpsellSizeDescription sizeDescription;
    public boolean showFrame = false;
    /**
     * Holds four x,y corner pairs in the order top-left, top-right, bottom-right, bottom-left. It
     * stays empty until setSrcRect is called.
     */
    public float[] srcPoints = new float[0];
    public float[] dstPoints = new float[0];
    /**
     * Added element by element to dstPoints, so it needs at least eight values in the same corner
     * order.
     */
    public float[] dstMargins;
    public float[] transformedPoints = new float[0];
    public SizeListener sizeListener = null;
    public Matrix polyMatrix = new Matrix();
    /**
     * Stays -1 until the first onSizeChanged. onDraw uses this to skip perspective drawing before
     * layout.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;
    /**
     * Updated only by setImageBitmap. Drawables set through setImageDrawable, such as the gray or
     * sepia results, do not change it.
     */
    public BitmapDrawable bitmapDrawable = null;
    // Show face rects
    public PhotoEditHelper editHelper;
    /**
     * Holds RectF entries already mapped into view coordinates. It is null when there is no
     * helper, and empty when there is a focus point but no selected face.
     */
    public ArrayList faceRects = null;
    public com.zalrolix.fplib.mode.WDFace highlightFace = null;
    public RectF highlightRect = null;

    public enum PhotoViewMode
    {
        FRAME_MODE,
        EASEL_MODE,
        NORMAL_MODE,
    }

    /**
     * Frame and easel modes use a transparent background so nothing shows around the warped image.
     * Normal mode uses the remote-configured space color.
     */
    public void setCustomPhotoViewMode(PhotoViewMode mode){
        this.mode = mode;
        switch (mode)
        {
            case FRAME_MODE:
            case EASEL_MODE:
                setBackgroundColor(Color.TRANSPARENT);
                break;
            case NORMAL_MODE:
                // Color.parseColor throws IllegalArgumentException if this string is not a color
                // it recognizes.
                String color = RemoteConfig.getSpaceColor();
                setBackgroundColor(Color.parseColor(color));
                break;
        }
    }

    public void setSizeDescription(UpsellSizeDescription sizeDescription)
    {
        this.sizeDescription = sizeDescription;
    }

    public UpsellSizeDescription getSizeDescription() {
        return sizeDescription;
    }

    public CustomPhotoView(Context context) {
        super(context);
        initPaints();
    }

    public CustomPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public CustomPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * Rebuilds faceRects and highlightRect from the edit helper. All coordinates go through the
     * same matrix as the image, so they line up with what is drawn. It does nothing until a helper
     * with a known image size is set.
     */
    private void getFaceRect(){
        if(editHelper!=null && editHelper.imageSize!=null){
            Matrix imageViewMatrix = editHelper.buildMatrix(editHelper.imageMeta);
            // Both results are cleared first, so an early return leaves no stale rectangles from
            // an earlier image.
            faceRects = null;
            highlightRect = null;
            // This branch runs when either the focus point or the selected face is missing. Only
            // the full face pass below needs both.
            if(editHelper.focusPoint==null || !(editHelper.selectedFace!=null)){
                faceRects = new ArrayList();
                PointF focusPoint = editHelper.focusPoint;
                // No focus point leaves faceRects empty and highlightRect null.
                if (focusPoint == null) { return; }
                int maxX = (int)editHelper.imageSize.width;
                int maxY = (int)editHelper.imageSize.height;
                // A focus of -1 on either axis gets a yellow filled marker covering the top-left
                // 10% of the image. For a 400x300 image that is the rectangle (0,0)-(40,30) before
                // mapping.
                if(focusPoint.x == -1f || focusPoint.y== -1) {
                    facePaint.setColor(Color.YELLOW);
                    facePaint.setStyle(Paint.Style.FILL);
                    RectF rect = new RectF(0, 0, maxX*0.1f, maxY*0.1f);
                    imageViewMatrix.mapRect(rect);
                    faceRects.add(rect);
                    return;
                }else if(focusPoint.x == -2f || focusPoint.y==-2f) {
                    facePaint.setColor(Color.RED);
                    facePaint.setStyle(Paint.Style.FILL);
                    RectF rect = new RectF(0, 0, maxX*0.1f, maxY*0.1f);
                    imageViewMatrix.mapRect(rect);
                    faceRects.add(rect);
                    return;
                }
                // Any other focus point without a selected face ends with an empty list.
                return;
            }
            // Calculate the face rect based on matrix
            facePaint.setStyle(Paint.Style.STROKE);
            if (editHelper.faces != null && editHelper.faces.size() > 0) {
                faceRects = new ArrayList();
                for (com.zalrolix.fplib.mode.WDFace face : editHelper.faces) {
                    int maxX = (int)editHelper.imageSize.width;
                    int maxY = (int)editHelper.imageSize.height;
                    // Face coordinates are fractions of the image size. For a 400-wide image,
                    // x=0.25 and width=0.5 give left 100 and right 300.
                    float realX = (float) face.x * maxX;
                    float realY = (float) face.y * maxY;
                    float realMx = (float) (maxX * face.x + maxX * face.width);
                    float realMy = (float) (maxY * face.y + maxY * face.height);
                    RectF rect = new RectF(realX, realY, realMx, realMy);
                    imageViewMatrix.mapRect(rect);
                    faceRects.add(rect);
                }
                facePaint.setColor(Color.YELLOW);
            }
            // The selected face is padded by one dip plus one pixel on each side, then clamped to
            // the image bounds, so the red box surrounds the yellow one without leaving the image.
            if(editHelper.selectedFace!=null){
                highlightFace = editHelper.selectedFace;
                int maxX = (int)editHelper.imageSize.width;
                int maxY = (int)editHelper.imageSize.height;
                float left = (float)highlightFace.x*maxX;
                // Left and top are clamped at 0. Right and bottom are clamped at the image width
                // and height.
                left = Math.max(left - AppUtils.dipToPixels(1) - 1, 0);
                float top = (float)highlightFace.y*maxY;
                top = Math.max(top - AppUtils.dipToPixels(1) - 1, 0);
                float right = (float) (highlightFace.x*maxX + highlightFace.width*maxX + AppUtils.dipToPixels(1) + 1);
                right = Math.min(right, maxX);
                float bottom = (float)(highlightFace.y*maxY + highlightFace.height*maxY + AppUtils.dipToPixels(1) + 1);
                bottom = Math.min(bottom, maxY);
                highlightRect = new RectF(left, top, right, bottom);
                imageViewMatrix.mapRect(highlightRect);
            }
        }
    }

    /**
     * The shared frame paint is created only by the first instance. The face paint and the default
     * normal mode are set for each new view.
     */
    private void initPaints()
    {
        if (framePaint == null)
        {
            framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            framePaint.setFilterBitmap(true);
        }
        if(facePaint==null){
            facePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }
        facePaint.setStyle(Paint.Style.STROKE);
        facePaint.setColor(Color.YELLOW);
        facePaint.setStrokeWidth(AppUtils.dipToPixels(1));
        mode = PhotoViewMode.NORMAL_MODE;
    }

    /**
     * The order matters. The matrix scale type must be in place before setEditedBitmap installs
     * the helper's matrix. The mode then switches drawing to the polygon map, and the source
     * corners and margins feed the next onSizeChanged and onDraw.
     */
    public final void applyFrameMode(FillPhotoEditHelper editHelper, Bitmap bitmap, RectF rect, float rotate, float[] margin)
    {
        PhotoViewMode m = PhotoViewMode.FRAME_MODE;
        setScaleType(ScaleType.MATRIX);
        setEditedBitmap(editHelper, bitmap);
        setCustomPhotoViewMode(m);

        setSrcRect(rect);
        setDstMargins(margin);
        // The pivot is half the source rectangle's size, so the rotation is about that rectangle's
        // center in view coordinates.
        setPivotX(rect.width() / 2);
        setPivotY(rect.height() / 2);
        setRotation(rotate);
    }

    /**
     * Stores the helper first, because setImageMatrix calls getFaceRect, which reads it. The gray
     * or sepia effect is applied after the matrix, on the drawable just created from the bitmap.
     */
    public final void setEditedBitmap(PhotoEditHelper helper, Bitmap bitmap)
    {
        this.editHelper = helper;
        PhotoEditHelper.ImageMeta imgMeta = helper.imageMeta;
        setImageBitmap(bitmap);
        Matrix m = helper.buildMatrix(imgMeta);
        setImageMatrix(m);
        // Effect 1 is grayscale and 2 is sepia. Any other value keeps the plain bitmap.
        if(imgMeta.filterEffect == 1){
            setImageDrawable(PhotoEditHelper.grayBitmap(getResources(), (BitmapDrawable)getDrawable()));
        }else if(imgMeta.filterEffect == 2){
            setImageDrawable(PhotoEditHelper.sepiaBitmap(getResources(), (BitmapDrawable)getDrawable()));
        }
    }

    public void setSrcRect(RectF rect)
    {
        // The corner order matches dstPoints, so setPolyToPoly pairs each rectangle corner with
        // the same view corner.
        srcPoints = new float[]{rect.left, rect.top, rect.right, rect.top, rect.right, rect.bottom, rect.left, rect.bottom};
    }

    public void setDstMargins(float[] margins)
    {
        dstMargins = margins;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The view's corners in the same top-left-first order. For a 200x100 view, margins
        // {10,10,-10,10,-10,-10,10,-10} give the quad (10,10),(190,10),(190,90),(10,90).
        dstPoints = new float[]{0, 0, w, 0, w, h, 0, h};
        transformedPoints = new float[dstPoints.length];
        for (int i = 0; i < dstPoints.length; i++)
        {
            if (dstMargins != null)
            {
                transformedPoints[i] = dstPoints[i] + dstMargins[i];
            }
        }
        try
        {
            if (mode == PhotoViewMode.EASEL_MODE && getDrawable() != null)
            {
                BitmapDrawable d = (BitmapDrawable)getDrawable();
                Bitmap bmp = d.getBitmap();
                EaselTemplate.PhotoOrientation orientation = EaselTemplate.checkPhotoSize(this.sizeDescription, bmp);
                Rect maskRect = EaselImages.getEaselMaskImageCommon(orientation, sizeDescription.sizeName);
                int maskWidth = maskRect.width();
                int maskHeight = maskRect.height();
                RectF bound = EaselTemplate.DEFAULT_BOUNDS[orientation.ordinal()];
                float boundWidth = bound.width();
                float boundHeight = bound.height();
            }

            // The listener is told only once both sides are positive. Any exception in this block
            // is printed and swallowed.
            if(viewWidth>0 && viewHeight>0){
                if(sizeListener!=null){
                    sizeListener.onSizeReady();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gives view pixels per size unit by matching the longest sides. A size of 8x10 in a 400x500
     * view gives 500/10 = 50. It returns -1 when there is no size or the view has not been
     * measured.
     */
    public final float getScaleFor(UpsellSizeDescription sizeDescription){
        if(sizeDescription!=null && viewWidth>0 && viewHeight>0){
            float maxSize = Math.max(sizeDescription.width, sizeDescription.height);
            float maxView = Math.max(viewWidth, viewHeight);
            float scale = maxView/maxSize;
            return maxView>0?scale:-1;
        }
        return -1;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        try{
            switch (mode)
            {
                case FRAME_MODE:
                case EASEL_MODE:
                    // Perspective drawing waits for a measured size and a drawable. srcPoints must
                    // already hold eight values from setSrcRect.
                    if (viewWidth != -1 && viewHeight != -1 && getDrawable() != null)
                    {
                        polyMatrix.reset();
                        // Maps all four corner pairs. The result is appended to the canvas matrix,
                        // so the image drawn by super follows the warp.
                        polyMatrix.setPolyToPoly(srcPoints, 0, transformedPoints, 0, 4);
                        if (canvas.getMatrix() == null)
                        {
                            canvas.setMatrix(polyMatrix);
                        }
                        else
                        {
                            canvas.concat(polyMatrix);
                        }
                        super.onDraw(canvas);
                    }
                    break;
                case NORMAL_MODE:
                    super.onDraw(canvas);
                    // A non-positive rate means no size or no layout yet, so no border is drawn.
                    float viewRate = getScaleFor(sizeDescription);
                    if(viewRate > 0 && showFrame) {
                        framePaint.setColor(Color.WHITE);
                        framePaint.setStyle(Paint.Style.STROKE);
                        // Border thickness is the size's frame thickness in size units times the
                        // view scale, plus 0.3. For example, 0.5 × 50 + 0.3 = 25.3 px.
                        float thickness = (float) (PhotoEditHelper.getPhotoFrameThickness(sizeDescription.sizeName) * viewRate + 0.3);
                        if (thickness > 0) {
                            framePaint.setStrokeWidth(thickness);
                            // A stroke is centered on its path, so insetting by half the thickness
                            // keeps the whole border inside the view. For 25.3 px, the rect starts
                            // at 12.65.
                            float center = thickness / 2;
                            RectF rectF = new RectF(center, center, viewWidth - center, viewHeight - center);
                            canvas.drawRect(rectF, framePaint);
                        }
                    }
                    break;
                default:
                    super.onDraw(canvas);
                    break;
            }

        }catch (Exception e){
            e.printStackTrace();
        }
        // The face overlay is drawn after the image in every mode. It is controlled only by the
        // stored preference, which defaults to off.
        if(PreferenceStore.instance().getBoolean("ShowFaceRectOption", false)){
            if(faceRects!=null && faceRects.size()>0){
                // Outlines are reset to yellow because the highlight below leaves the paint red. A
                // red filled marker keeps its color.
                if(facePaint.getStyle()!= Paint.Style.FILL){
                    facePaint.setColor(Color.YELLOW);
                }
                Iterator i = faceRects.iterator();
                while(i.hasNext()){
                    canvas.drawRect((RectF)i.next(), facePaint);
                }
            }
            if(highlightRect!=null && highlightRect.width()>0 && highlightRect.height()>0){
                // The highlight uses the paint's current style, which is stroke whenever a
                // selected face exists.
                facePaint.setColor(Color.RED);
                canvas.drawRect(highlightRect, facePaint);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmapDrawable = (BitmapDrawable)getDrawable();
    }

    @Override
    public void setImageMatrix(Matrix matrix) {
        // Face rectangles are rebuilt from the helper's matrix before the new matrix is applied,
        // so the overlay follows every matrix change.
        getFaceRect();
        super.setImageMatrix(matrix);
    }

    public interface SizeListener{
        public void onSizeReady();
    }
}
