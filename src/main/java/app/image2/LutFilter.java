/*
 * Runs a colour lookup table over an image as a Glide bitmap transformation, using RenderScript's
 * 3D LUT intrinsic. Subclasses supply the table through getLutValues and may build it in
 * prepareLut. transform copies the source into an ARGB_8888 bitmap, maps every pixel through the
 * table and returns an immutable copy. Any exception is reported to Crashlytics, and the untouched
 * source is returned instead.
 */
package app.image2;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.Type;

import androidx.annotation.NonNull;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public abstract class LutFilter extends LutTransform {
    public abstract void prepareLut();

    public LutFilter(Context context) {
        super(context);
    }

    @Override
    public final Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap source, int outWidth, int outHeight) {
        RenderScript rs = null;
        try {
            // When the pool gives null, a new ARGB_8888 bitmap of the source size is allocated
            // instead.
            Bitmap bitmap = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            // Flag 2 is Paint.FILTER_BITMAP_FLAG, which turns on bilinear filtering while the
            // source is drawn into the working bitmap.
            paint.setFlags(2);
            canvas.drawBitmap(source, 0.0f, 0.0f, paint);
            rs = RenderScript.create(this.context);
            // The working bitmap, not the source, feeds the script and receives its output; usage
            // 1 is USAGE_SCRIPT.
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
            Allocation output = Allocation.createTyped(rs, input.getType());
            ScriptIntrinsic3DLUT lut = ScriptIntrinsic3DLUT.create(rs, Element.U8_4(rs));
            prepareLut();
            prepareLut();
            prepareLut();
            Type.Builder b = new Type.Builder(rs, Element.U8_4(rs));
            // The table is a 7×7×7 cube of U8_4 cells, so the array from getLutValues is read as
            // 343 packed RGBA entries.
            b.setX(7);
            b.setY(7);
            b.setZ(7);
            Allocation lutAllocation = Allocation.createTyped(rs, b.create());
            lutAllocation.copyFromUnchecked(getLutValues());
            lut.setLUT(lutAllocation);
            lut.forEach(input, output);
            output.copyTo(bitmap);
            rs.destroy();
            return bitmap.copy(bitmap.getConfig(), false);
        } catch (RSIllegalArgumentException e) {
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("AbsLUTFilter lib " + e.toString()));
            // The RenderScript context is freed on the failure paths too; rs stays null if
            // RenderScript.create itself failed.
            if (rs != null) rs.destroy();
            return source;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(new RuntimeException("AbsLUTFilter lib" + e.toString()));
            if (rs != null) rs.destroy();
            return source;
        }
    }
}
