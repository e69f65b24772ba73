/*
 * Builds padded or outlined copies of bitmaps on a Canvas, and each result except the zero-border
 * case is a new ARGB_8888 bitmap. getNorriroBitmap grows a white silhouette around the image, adds
 * a blurred gray shadow around that and centers the original on top. The two border helpers only
 * add a transparent margin, and one of them also widens the canvas to an aspect ratio. No method
 * keeps state, and getNorriroBitmapAsync posts the bitmap and callback to the main thread instead
 * of returning a value.
 */
package norriro;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.core3.AppState;
import app.dispatch2.SwitchRunnable;

public final class NorriroBitmapUtils {

    /**
     * Receives the finished bitmap from the async variant.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    public static Bitmap getNorriroBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The outline width is 4% of the shorter side, capped at 26 pixels: a 200x100 image gives
        // 100*0.08/2 = 4.
        int shadowRadius = (int) (Math.min(width, height) * 0.08f / 2.0f);
        int outlineWidth = Math.min(shadowRadius, 26);
        Bitmap extractAlpha = bitmap.extractAlpha();
        // This is a white copy of the alpha mask, so the outline follows the image's shape rather
        // than its colors.
        Bitmap whiteAlphaBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas paddingCanvas = new Canvas(whiteAlphaBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paddingCanvas.drawBitmap(extractAlpha, 0.0f, 0.0f, paint);
        Bitmap outlineBitmap = Bitmap.createBitmap(width + outlineWidth, height + outlineWidth, Bitmap.Config.ARGB_8888);
        Canvas shapeCanvas = new Canvas(outlineBitmap);
        // Drawing the white mask at every offset along the four edges of an outlineWidth square
        // smears it into a silhouette that is outlineWidth pixels larger in each direction. That
        // is why outlineBitmap measures width + outlineWidth by height + outlineWidth.
        for (int i = 0; i <= outlineWidth; i++) {
            float offset = i;
            shapeCanvas.drawBitmap(whiteAlphaBitmap, offset, 0.0f, (Paint) null);
            shapeCanvas.drawBitmap(whiteAlphaBitmap, 0.0f, offset, (Paint) null);
            float edge = (float) outlineWidth;
            shapeCanvas.drawBitmap(whiteAlphaBitmap, edge, offset, (Paint) null);
            shapeCanvas.drawBitmap(whiteAlphaBitmap, offset, edge, (Paint) null);
        }

        int shadowAlpha = 50;
        Paint shadowPaint = new Paint();
        shadowPaint.setAlpha(shadowAlpha);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setColor(Color.GRAY);
        shadowPaint.setMaskFilter(new BlurMaskFilter(8.0f, BlurMaskFilter.Blur.OUTER));
        int[] offsetXY = new int[2];
        // The outer blur spreads alpha beyond the outline's bounds, and offsetXY receives the
        // position of the returned, larger mask relative to outlineBitmap.
        Bitmap alphaShadowBitmap = outlineBitmap.extractAlpha(shadowPaint, offsetXY);
        // extractAlpha returns an alpha-only bitmap, so it is copied to a mutable ARGB_8888 bitmap
        // before the white outline is drawn into it.
        Bitmap shadowCanvasBitmap = alphaShadowBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Drawing at the negated offset lines the outline up with its own blurred shadow.
        new Canvas(shadowCanvasBitmap).drawBitmap(outlineBitmap, (float) (-offsetXY[0]), (float) (-offsetXY[1]), (Paint) null);
        Bitmap mShadowBitmap = Bitmap.createBitmap(shadowCanvasBitmap.getWidth(), shadowCanvasBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas shadowBitmapCanvas = new Canvas(mShadowBitmap);
        shadowBitmapCanvas.drawBitmap(shadowCanvasBitmap, 0.0f, 0.0f, (Paint) null);
        // The original is centered in the larger shadow bitmap, so the outline and shadow show
        // around it on all sides.
        shadowBitmapCanvas.drawBitmap(
                bitmap,
                (((float) mShadowBitmap.getWidth()) - ((float) width)) / 2.0f,
                (((float) mShadowBitmap.getHeight()) - ((float) height)) / 2.0f,
                (Paint) null
        );
        return mShadowBitmap;
    }
    /**
     * 在给定的aspect下填充透明像素留边
     */
    public static Bitmap addTransparentBorderAndFitRate(Bitmap src, float aspect, int borderWidth) {
        if (src == null) {
            return null;
        }

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        if (borderWidth < 0) {
            borderWidth = 0;
        }

        // The border is added once to each dimension and later split across both sides. Example: a
        // 100x50 source with border 10 and aspect 1 gives 110x60. Since 110/60 is wider than 1,
        // the height grows to 110, and the source lands at dx 5, dy 30.
        float dstWidth = srcWidth + borderWidth;
        float dstHeight = srcHeight + borderWidth;

        if (dstWidth / dstHeight > aspect) {
            dstHeight = dstWidth / aspect;
        } else {
            dstWidth = dstHeight * aspect;
        }

        float dx = (dstWidth - srcWidth) / 2;
        float dy = (dstHeight - srcHeight) / 2;
        // The float sizes are truncated to whole pixels here; processImage only calls this with a
        // positive aspect.
        Bitmap dst = Bitmap.createBitmap((int)dstWidth, (int)dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(src, dx, dy, null);

        return dst;
    }

    /**
     * 在图片四周填充透明像素
     */
    public static Bitmap addTransparentBorderForImage(Bitmap src, int borderWidth){
        if (src == null){
            return null;
        }

        // 下限设定为0不留边
        borderWidth = Math.max(borderWidth, 0);
        // With no border the input bitmap itself is returned, so the caller gets back the same
        // object, not a copy.
        if (borderWidth <= 0){
            return src;
        }

        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();

        float dstWidth = srcWidth + borderWidth;
        float dstHeight = srcHeight + borderWidth;

        // Half the border goes on each side: a border of 10 on 100x50 gives a 110x60 bitmap with
        // the source drawn at (5, 5), and an odd border such as 7 places it at 3.5.
        float dx = borderWidth / 2.0f;
        float dy = borderWidth / 2.0f;
        Bitmap dst = Bitmap.createBitmap((int)dstWidth, (int)dstHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        canvas.drawBitmap(src, dx, dy, null);

        return dst;
    }

    public static void getNorriroBitmapAsync(Bitmap bitmap, BitmapCallback callback){
        // The work is posted to the main thread through the application, with the bitmap and
        // callback handed to SwitchRunnable.
        AppState.getApplication().postMain(new SwitchRunnable(17, bitmap, callback));
    }
}
