/*
 * Renders a cart item's photo into an easel template as a JPEG file, used as an RxJava mapping
 * step. It sizes the print area to match the photo's orientation and places the photo with the
 * item's saved edits through PhotoEditHelper. The photo is drawn into the template bounds,
 * optionally grayed, then warped to the template's corner offsets. It is composed under the
 * template background, shrunk to 70% and centered on a white square. The square is saved under the
 * app file path, and the result of convertBitmapToJpgFile is the mapper's output.
 */
package app.photos2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.edit.PhotoEditHelper;
import com.alnoro.jallator.workflow.pages.selectsize.EaselTemplate;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog.UpsellSizeDescription;

import app.core3.AppState;
import app.editor.support.FloatPair;
import app.display.FileUtils2;
import app.colors.BitmapUtils;
import io.reactivex.functions.Function;

import java.io.File;

public final class CropImageMapper implements Function {
    public final Bitmap bitmap;
    public final Cart.CartItem cartItem;
    public final UpsellSizeDescription spec;
    public final SelectSizeActivity.SelectSizeTaskHolder holder;

    public CropImageMapper(SelectSizeActivity.SelectSizeTaskHolder holder, Bitmap bitmap, Cart.CartItem cartItem, UpsellSizeDescription spec) {
        super();
        this.holder = holder;
        this.bitmap = bitmap;
        this.cartItem = cartItem;
        this.spec = spec;
    }

    @Override
    public final Object apply(Object object) {
        Bitmap bitmap = this.bitmap;
        Cart.CartItem cartItem = this.cartItem;
        UpsellSizeDescription spec = this.spec;
        Boolean hasCard = (Boolean)object;

        // Saved edits are looked up by spec.sizeName, so each print size keeps its own crop.
        PhotoEditHelper.ImageMeta editInfo = cartItem.getEditInfo(spec.sizeName);

        final EaselTemplate t = EaselTemplate.createEaselTemplate(bitmap, spec);
        float specWidth = spec.width;
        float specHeight = spec.height;
        // The content size starts as the spec's size; the two checks below may swap it to match
        // the photo's orientation.
        float contentWidth = specWidth, contentHeight = specHeight;
        int boundsWidth = (int)t.bounds.width();
        int boundsHeight = (int)t.bounds.height();

        PhotoEditHelper helper = new PhotoEditHelper();
        helper.viewSize = new FloatPair((float)boundsWidth, (float)boundsHeight);
        helper.marginRect = new RectF(0, 0, 0, 0);

        // Match the print orientation to the photo orientation
        if (!PhotoEditHelper.isAlmostSquareBitmap(bitmap.getWidth(), bitmap.getHeight()) && Math.max(bitmap.getWidth(), bitmap.getHeight()) == bitmap.getHeight()) {
            // A portrait photo with a landscape spec swaps the content size. For example, spec 6x4
            // with a 3000x4000 photo gives content 4x6.
            if (Math.max(specWidth, specHeight) == specWidth) {
                contentWidth = specHeight;
                contentHeight = specWidth;
            }
        }
        // A landscape photo with portrait content swaps it back the other way. For example, spec
        // 4x6 with a 4000x3000 photo gives content 6x4. Almost-square photos skip both checks and
        // keep the spec's orientation.
        if (!PhotoEditHelper.isAlmostSquareBitmap(bitmap.getWidth(), bitmap.getHeight()) && Math.max(bitmap.getWidth(), bitmap.getHeight()) == bitmap.getWidth()) {
            if (Math.max(contentWidth, contentHeight) == contentHeight) {
                contentWidth = specHeight;
                contentHeight = specWidth;
            }
        }

        helper.contentSize = new FloatPair(contentWidth, contentHeight);
        helper.sizeName = spec.sizeName;
        helper.imageSize = new PhotoEditHelper.ImageSize(bitmap.getWidth(), bitmap.getHeight());
        // The saved meta is applied before adjustImagePosition, and imageMeta is read only after
        // both calls; buildMatrix then maps the photo into the bounds-sized canvas.
        helper.applyMeta(editInfo);
        helper.adjustImagePosition();

        PhotoEditHelper.ImageMeta imageMeta = helper.imageMeta;

        Matrix imageMatrix = helper.buildMatrix(imageMeta);

        Bitmap framed;
        {
            // This canvas has the template bounds' size, not the full template size, so the matrix
            // is in bounds coordinates.
            Bitmap content = Bitmap.createBitmap(boundsWidth, boundsHeight, Bitmap.Config.ARGB_8888);

            Canvas contentCanvas = new Canvas(content);

            contentCanvas.drawBitmap(bitmap, imageMatrix, null);

            // filterEffect 1 redraws the content onto itself through a zero-saturation filter,
            // which makes it grayscale. Any other value keeps the colors.
            if (imageMeta.filterEffect == 1)
            {
                Paint grayPaint = new Paint();
                ColorMatrix grayMatrix = new ColorMatrix();
                grayMatrix.setSaturation(0);
                grayPaint.setColorFilter(new ColorMatrixColorFilter(grayMatrix));
                contentCanvas.drawBitmap(content, 0, 0, grayPaint);
            }

            // Corners are x,y pairs in the order top-left, top-right, bottom-right, bottom-left,
            // so even indices are x and odd indices are y.
            float[] corners = new float[]{0, 0, (float)boundsWidth, 0, (float)boundsWidth, (float)boundsHeight, 0, (float)boundsHeight};
            float[] warpedCorners = new float[8];

            // Shift each corner by the template's offsets
            int[] offsets = t.offsets;
            // offsets[i] is added to coordinate i. For example, an offsets[0] of 5 moves the
            // top-left corner 5 pixels right.
            for (int i = 0; i < 8; i++) {
                if (offsets != null) {
                    warpedCorners[i] = corners[i] + offsets[i];
                }
            }

            // The matrix is reused after the photo is drawn, so it must be reset before the
            // four-point warp from the bounds corners to the warped corners is set.
            imageMatrix.reset();
            imageMatrix.setPolyToPoly(corners, 0, warpedCorners, 0, 4);
            // createBitmap with a matrix returns a bitmap sized to the transformed area, so its
            // size can differ from the bounds.
            Bitmap warped = Bitmap.createBitmap(content, 0, 0, content.getWidth(), content.getHeight(), imageMatrix, true);

            int offsetX = 0;
            int offsetY = 0;

            if (boundsWidth != warped.getWidth())
            {
                // When the width changed, x shifts by the smaller of the top-left and bottom-left
                // x values. For example, 10 and 4 give offsetX 4.
                offsetX = (int)Math.min(warpedCorners[0], warpedCorners[6]);
            }

            if (boundsHeight != warped.getHeight())
            {
                offsetY = (int)Math.min(warpedCorners[1], warpedCorners[3]);
            }

            // The full template canvas is t.x by t.y. The warped photo goes at the bounds
            // position, and the background is drawn after it, so the background lies over the
            // photo.
            Bitmap composed = Bitmap.createBitmap(t.x, t.y, Bitmap.Config.ARGB_8888);
            Canvas composedCanvas = new Canvas(composed);

            composedCanvas.drawBitmap(warped, t.bounds.left + (float)offsetX, t.bounds.top + (float)offsetY, null);

            composedCanvas.drawBitmap(t.backgroundImage, 0, 0, null);

            framed = composed;
        }

        //Add border
        int scaledWidth = (int) (framed.getWidth() * 0.7f);
        // Both sides use the same 0.7 factor as the matrix below. For example, a 1000x800 frame
        // becomes 700x560 on a 700x700 white square, drawn 70 pixels down.
        int scaledHeight = (int) (framed.getHeight() * 0.7f);

        Bitmap newImg = Bitmap.createBitmap(Math.max(scaledWidth, scaledHeight), Math.max(scaledWidth, scaledHeight), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newImg);

        Paint whiteBg = new Paint();
        whiteBg.setColor(Color.WHITE);
        canvas.drawRect(0, 0, Math.max(scaledWidth, scaledHeight), Math.max(scaledWidth, scaledHeight), whiteBg);

        Matrix matrix = new Matrix();

        matrix.setScale(0.7f, 0.7f);

        {
        Bitmap bitmapResult = Bitmap.createBitmap(framed, 0, 0, framed.getWidth(), framed.getHeight(), matrix, true);

        // Centering uses the gap between the square side and each scaled side, halved. For a
        // square frame both gaps are 0.
        canvas.drawBitmap(bitmapResult, (Math.max(scaledWidth, scaledHeight) - scaledWidth) / 2.0f, (Math.max(scaledWidth, scaledHeight) - scaledHeight) / 2.0f, null);
        }

        // The file is named by the current time in milliseconds inside the directory from
        // getFilePath.
        String name = FileUtils2.getFilePath(AppState.getApplication()) + File.separator + System.currentTimeMillis() + ".jpg";
        return BitmapUtils.convertBitmapToJpgFile(newImg, name);
    }
}
