/*
 * Static helpers for Android bitmaps. They filter colors through a RenderScript 3D lookup table,
 * decode images (from base64, from resources with memory-failure retries, or bounds-only with EXIF
 * rotation), write bitmaps to JPEG or PNG files, flip, scale, merge or render views into bitmaps,
 * classify image shape, and detect PNG or GIF sources. The only shared state is the pair of static
 * DisplayOptions built once in the static initializer and handed out by
 * getThumbnailDisplayOptions. Size reading chains decodeBitmapSize to getOrientationFromExif to
 * getExif, and isPNG falls back through getRealPathFromUri and isPNGUrl. Most failures are printed
 * and turned into a null or unchanged result rather than thrown.
 */
package app.colors;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsic3DLUT;
import android.renderscript.Type;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.alnoro.wrenda.commonlibrary.model.SizeF;
import com.zalrolix.fpuk.R;

import app.core3.AppState;
import exif.Exif;
import app.display.FileUtils2;
import app.imageloading2.DisplayOptions;
import app.log.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public final class BitmapUtils {

    /**
     * Public mutable statics, assigned once by the static block below; getThumbnailDisplayOptions
     * selects between them.
     */
    public static DisplayOptions cachedOptions, uncachedOptions;

    static {
        // Both option sets load with the same placeholder and error drawables, decode
        // progressively as RGB_565 at priority 3, and set skipCache; they differ only in fadeIn,
        // which is true here and false for uncachedOptions.
        DisplayOptions.Builder builder = new DisplayOptions.Builder();
        builder.loadingResId = R.drawable.ic_empty;
        builder.errorResId = R.drawable.ic_error;
        builder.skipCache = true;
        builder.fadeIn = true;
        builder.progressiveDecode = true;
        builder.priority = 3;
        builder.pixelFormat = Bitmap.Config.RGB_565;
        cachedOptions = new DisplayOptions(builder);

        DisplayOptions.Builder uncachedBuilder = new DisplayOptions.Builder();
        uncachedBuilder.loadingResId = R.drawable.ic_empty;
        uncachedBuilder.errorResId = R.drawable.ic_error;
        uncachedBuilder.skipCache = true;
        uncachedBuilder.fadeIn = false;
        uncachedBuilder.progressiveDecode = true;
        uncachedBuilder.priority = 3;
        uncachedBuilder.pixelFormat = Bitmap.Config.RGB_565;
        uncachedOptions = new DisplayOptions(uncachedBuilder);
    }

    /**
     * Applies a 7x7x7 color lookup table to a copy of the given bitmap.
     *
     * @param source The bitmap to filter.
     * @return The filtered bitmap, or the source bitmap if filtering fails.
     */
    public static Bitmap applyFilter(Context context, Bitmap source, int[] intArray) {
        RenderScript rs = null;
        try {
            int w = source.getWidth();
            int h = source.getHeight();
            // Drawing the source into a fresh ARGB_8888 bitmap gives the allocation four unsigned
            // bytes per pixel, matching the U8_4 element the LUT script is created with, whatever
            // config the source had.
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setFlags(Paint.FILTER_BITMAP_FLAG);

            canvas.drawBitmap(source, 0, 0, paint);

            // The RenderScript context is released on success and in both catch blocks; nulling it
            // after destroy keeps a later exception from destroying it twice.
            rs = RenderScript.create(context);
            Allocation input = Allocation.createFromBitmap(rs, bitmap, Allocation.MipmapControl.MIPMAP_NONE,
                    Allocation.USAGE_SCRIPT);
            Allocation output = Allocation.createTyped(rs, input.getType());

            ScriptIntrinsic3DLUT script = ScriptIntrinsic3DLUT.create(rs, Element.U8_4(rs));

            // Seven cells per axis make 7 × 7 × 7 = 343 table cells, each holding one packed int
            // from intArray; copyFromUnchecked copies the ints without checking them against the
            // U8_4 element type.
            int dim = 1 + 2 + 4;
            Type.Builder tb = new Type.Builder(rs,
                    Element.U8_4(rs));
            tb.setX(dim);
            tb.setY(dim);
            tb.setZ(dim);
            Type t = tb.create();

            Allocation table = Allocation.createTyped(rs, t);

            table.copyFromUnchecked(intArray);

            script.setLUT(table);

            script.forEach(input, output);

            // The result is written back over the working bitmap, then an immutable copy of it is
            // returned, so callers never receive the mutable working buffer.
            output.copyTo(bitmap);
            rs.destroy();
            rs = null;
            return bitmap.copy(bitmap.getConfig(), false);
        } catch(RSIllegalArgumentException argumentException) {
            FirebaseCrashlytics.getInstance().recordException(argumentException);
            if (rs != null) rs.destroy();
            return source;
        } catch(Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
            if (rs != null) rs.destroy();
            return source;
        }
    }

    public enum ImageShape {
        LANDSCAPE,
        PORTRAIT,
        SQUARE
    }

    /**
     * Defaults the JPEG quality to 80.
     */
    public static String convertBitmapToJpgFile(Bitmap src, String filePath) {
        return convertBitmapToJpgFile(src, 80, filePath);
    }

    public static String convertBitmapToJpgFile(Bitmap src, int quality, String filePath) {
        OutputStream os = null;
        try {
            File f = new File(filePath);
            // An existing file is removed and recreated empty before writing; a missing file is
            // created by the FileOutputStream itself.
            if (f.exists()) {
                f.delete();
                f.createNewFile();
            }
            os = new BufferedOutputStream(new FileOutputStream(f));
            // Success is judged only by the absence of an exception: the boolean from compress is
            // not checked, so the path is returned whenever no exception is raised, and null
            // otherwise.
            src.compress(Bitmap.CompressFormat.JPEG, quality, os);
            os.flush();
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String convertBitmapToPNGFile(Bitmap src, String filePath) {
        OutputStream os = null;
        try {
            File f = new File(filePath);
            if (f.exists()) {
                f.delete();
                f.createNewFile();
            }
            os = new BufferedOutputStream(new FileOutputStream(f));
            // PNG is lossless, and Android ignores the quality argument for it, so 80 has no
            // effect here.
            src.compress(Bitmap.CompressFormat.PNG, 80, os);
            os.flush();
            return filePath;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * it will convert base64 mime string into bitmap image.
     *
     * @param bitmap base64 string encoded data.
     */
    public static Bitmap decodeBase64Bitmap(String bitmap) {
        byte[] decodedString;
        Bitmap decodedByte;
        try {
            // Malformed base64 throws and yields null; valid base64 that is not an image makes
            // decodeByteArray return null, which passes straight through. OutOfMemoryError is
            // caught as well, so very large images also give null.
            decodedString = Base64.decode(bitmap, Base64.DEFAULT);
            decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        }
        return decodedByte;

    }

    /**
     * get original image width and height
     *
     * @param filePath a image file path.
     */
    public static SizeF decodeBitmapSize(String filePath, Context context) {
        // Only image bounds are decoded, so no pixel memory is allocated; a null or empty path
        // returns null instead of a size.
        if (TextUtils.isEmpty(filePath)) return null;
        BitmapFactory.Options bmpOptions = new BitmapFactory.Options();
        bmpOptions.inJustDecodeBounds = true;

        // Content paths are read through the content resolver, while file paths are converted to
        // URI form first and other strings are handed to decodeFile as they are.
        if (FileUtils2.isContentPath(filePath)) {
            try (InputStream in = context.getContentResolver()
                                        .openInputStream(FileUtils2.convertContentPathToUri(filePath))) {
                BitmapFactory.decodeStream(in, null, bmpOptions);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            if (FileUtils2.isFilePath(filePath)) {
                filePath = FileUtils2.convertFilePathToUri(filePath);
            }

            BitmapFactory.decodeFile(filePath, bmpOptions);
        }

        int width = bmpOptions.outWidth, height = bmpOptions.outHeight;
        // The path passed here is the possibly converted one, so the EXIF reader sees the same
        // form that was decoded.
        int orientation = getOrientationFromExif(filePath);

        // EXIF orientations 6 and 8 are the 90-degree rotations, so width and height are swapped
        // to give the displayed size: a 4000 × 3000 file tagged 6 is reported as 3000 × 4000. Any
        // other value, including -1 when no EXIF could be read, keeps the stored size.
        if (orientation == 6 || orientation == 8) {
            int temp = width;
            width = height;
            height = temp;
        }

        return new SizeF(width, height);
    }

    public static Drawable decodeResourceImage(Context context, int resid) {
        Resources resources;
        Drawable drawable = null;
        // A null context is logged and answered with null; a failed load, including running out of
        // memory, also yields null after printing the error.
        if (context == null) {
            Logger.e("Utils", "setImageResource--->context==null");
            return null;
        }
        resources = context.getResources();
        try {
            drawable = ResourcesCompat.getDrawable(resources, resid, null);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();

        }
        return drawable;
    }

    public static Bitmap decodeSafeImage(Resources resources, int resId, BitmapFactory.Options options,
            boolean allowRetry) {
        // Entry point that marks the call as a first attempt, so the caller's sample size is tried
        // before any doubling.
        return decodeSafeImage(resources, resId, options, allowRetry, true);
    }

    /**
     * Decodes a resource; on failure retries with a doubled sample size, giving up with a 1x1 bitmap
     * once the sample size reaches 1024.
     */
    public static Bitmap decodeSafeImage(Resources resources, int resId, BitmapFactory.Options options,
            boolean allowRetry, boolean firstAttempt) {
        Bitmap bitmap;
        try {
            // The sample size is doubled in place only on a retry that is allowed, so the caller's
            // options object is changed. The first attempt, or any call with retry off, keeps the
            // caller's sample size, raised to at least 1.
            int sampleSize = options.inSampleSize =
                    Math.max(1, options.inSampleSize) * (firstAttempt || !allowRetry ? 1 : 2);
            // A first attempt stops only at exactly 1024; a retry stops at 1024 or more. For
            // example, 1 reaches 1024 after ten doublings, and a 1x1 bitmap is then returned.
            if (allowRetry && (firstAttempt ? sampleSize == 1024 : sampleSize >= 1024)) {
                return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
            }
            // On a retry this decodes at the doubled sample size, so each retry halves both
            // dimensions compared with the last attempt.
            bitmap = BitmapFactory.decodeResource(resources, resId, options);
        } catch (OutOfMemoryError | Exception e) {
            e.printStackTrace();
            // Requests garbage collection before retrying so memory freed by the failed decode may
            // be reclaimed first.
            System.gc();
            if (allowRetry) {
                bitmap = decodeSafeImage(resources, resId, options, true, false);
            } else {
                bitmap = null;
            }
        }
        // A null bitmap, from a decoder returning null or from a failure with retry off, triggers
        // a retry with allowRetry forced true. So even allowRetry false ends in doubled retries
        // whenever the first decode gives nothing. Recursion ends at the 1024 bound with a 1x1
        // bitmap. Example: a first attempt at 2048 is decoded as is; if it fails, the retry
        // reaches 4096, which is at least 1024, and returns 1x1.
        return bitmap == null ? decodeSafeImage(resources, resId, options, true, false) : bitmap;
    }

    public static Bitmap getBitmapFlipper(Bitmap src) {
        if (src == null) return null;
        Bitmap flippedImage;
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            Matrix matrix = new Matrix();
            // Mirroring y and then rotating by 180 degrees maps (x, y) to (x, -y) and then to (-x,
            // y), a left-to-right mirror; createBitmap shifts the transformed image back into
            // positive coordinates, and true enables filtering.
            matrix.postScale(1f, -1f);
            matrix.postRotate(-180);
            flippedImage = Bitmap.createBitmap(src, 0, 0, w, h, matrix, true);
            Canvas canvas = new Canvas(flippedImage);
            canvas.drawBitmap(flippedImage,
                              new Rect(0, 0, flippedImage.getWidth(), flippedImage.getHeight()),
                              new Rect(0, 0, flippedImage.getWidth(), flippedImage.getHeight()), null);
        } catch (Exception e) {
            // Any failure returns null; a null source also returns null without trying.
            e.printStackTrace();
            return null;
        }
        return flippedImage;
    }

    public static Bitmap getCachedBmpOfView(View v, int w, int h, int bgColor) {
        Bitmap cachedBitmap;
        if (v == null) {
            Logger.e("Utils", "getCachedBmpOfView--->v==null!");
            return null;
        } else if (v.getMeasuredHeight() > 0 && v.getLayoutParams() != null) {
            cachedBitmap =
                    Bitmap.createBitmap(v.getLayoutParams().width > 0 ? v.getLayoutParams().width : v.getMeasuredWidth(),
                                        v.getLayoutParams().height > 0 ? v.getLayoutParams().height : v.getMeasuredHeight(),
                                        Bitmap.Config.ARGB_8888);
            Canvas cachedCanvas = new Canvas(cachedBitmap);
            // Lays the view out again at its current bounds before drawing so the canvas matches
            // the size just chosen.
            v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
            // -2 means no background color
            if (bgColor != -2) {
                cachedCanvas.drawColor(bgColor);
            }
            v.draw(cachedCanvas);
        } else {
            // w and h go to measure unchanged, so they serve as measure specs there and as pixel
            // sizes for the bitmap and for the layout at the origin.
            v.measure(w, h);
            cachedBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cachedCanvas = new Canvas(cachedBitmap);
            v.layout(0, 0, w, h);
            if (bgColor != -2) {
                cachedCanvas.drawColor(bgColor);
            }
            v.draw(cachedCanvas);
        }
        return cachedBitmap;
    }

    /**
     * Bare file paths are converted to URI form so both kinds can be opened through the
     * application's content resolver. A read error is printed and gives null.
     */
    public static Exif getExif(String filePath) {
        if (FileUtils2.isFilePath(filePath)) {
            filePath = FileUtils2.convertFilePathToUri(filePath);
        }
        Exif exif = null;
        try (
                InputStream inputStream = AppState.getApplication().getContentResolver()
                                                  .openInputStream(Uri.parse(filePath))) {
            exif = new Exif(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return exif;
    }

    /**
     * Unweighted mean of the three channels scaled to 0–1, ignoring alpha; pure red (255, 0, 0)
     * gives 1/3 ≈ 0.333 and white gives 1.0.
     */
    public static float getGrey(int rgb) {
        return ((Color.red(rgb) / 255.f + Color.green(rgb) / 255.f + Color.blue(rgb) / 255.f) /
                3.f);
    }

    public static ImageShape getImageAbsoluteShape(double width, double height) {
        // Exact comparison with no tolerance: 100 × 100 is SQUARE but 100 × 99.9 is LANDSCAPE.
        if (width == height) { //square
            return ImageShape.SQUARE;
        } else if (width > height) { //landscape
            return ImageShape.LANDSCAPE;
        } else {//portrait
            return ImageShape.PORTRAIT;
        }
    }

    public static ImageShape getImageShape(double width, double height) {
        //Aspect ratios within 10% of 1 count as square
        if ((height != 0) && ((((width / height) >= 0.9f) && ((width / height) <= 1.1f)))) {
            return ImageShape.SQUARE;
        }
        if (width > height) { //landscape
            return ImageShape.LANDSCAPE;
        } else {//portrait
            return ImageShape.PORTRAIT;
        }
    }

    /* a method for get real image size.
     * the width value is array[0]; the height value is array[1]. */
    public static int[] getImageSize(Context context, int resId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only decode reads the size without allocating pixels; a resource that cannot be
        // decoded leaves the out fields at whatever the decoder set.
        opts.inJustDecodeBounds = true;
        BitmapFactory
                .decodeResource(context.getResources(), resId, opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }

    public static int getOrientationFromExif(String filePath) {
        Exif e = getExif(filePath);
        // -1 stands for EXIF that could not be read; otherwise the value is whatever the Exif
        // reader returns for the tag.
        return (e != null) ? e.getInt(1, "Orientation") : -1;
    }

    public static int[] getPixelsFromBitmap(Bitmap source) {
        int bitmap_w = source.getWidth();
        int bitmap_h = source.getHeight();
        int[] pixels = new int[bitmap_w * bitmap_h];
        // Row stride equals the width, so the pixel at (x, y) is at index y * width + x, each as a
        // packed ARGB int.
        source.getPixels(pixels, 0, bitmap_w, 0, 0, bitmap_w, bitmap_h);
        return pixels;
    }

    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Asks the provider for the media DATA column and returns its value for the first row.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor != null) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                return cursor.getString(column_index);
            }

            // A null cursor or any exception, for example an empty result or a missing column,
            // falls back to the URI's own string, so the result is never null for a non-null URI.
            // The cursor is closed in every case.
            return contentUri.toString();
        } catch (Exception e) {
            return contentUri.toString();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public static DisplayOptions getThumbnailDisplayOptions(boolean override) {
        if (override) return uncachedOptions;
        return cachedOptions;
    }

    public static boolean isGif(String path) {
        if (!TextUtils.isEmpty(path)) {
            // Case-sensitive suffix test with no dot: "a.gif" and "agif" match, "a.GIF" does not.
            return path.endsWith("gif");
        }
        return false;
    }

    public static boolean isPNG(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                return false;
            }
            // Content URIs are first turned into a real path where the provider gives one;
            // otherwise the URI string continues through the checks below.
            if (filePath.startsWith("content://")) {
                filePath = getRealPathFromUri(AppState.getApplication(), Uri.parse(filePath));
            }
            // For file paths the answer comes only from the decoded header's MIME type, so a PNG
            // saved with a .jpg name is still detected and the extension is never consulted.
            if (FileUtils2.isFilePath(filePath)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(FileUtils2.convertFilePathToUri(filePath), options);
                return TextUtils.equals(options.outMimeType, "image/png");
            }
            if (isPNGUrl(filePath)) {
                return true;
            }
            // Last resort compares the text after the final dot without regard to case:
            // "photo.PNG" splits into "photo" and "PNG" and returns true. Any exception is printed
            // and gives false.
            String[] strArray = filePath.split("\\.");
            if (strArray.length > 0) {
                return "png".equalsIgnoreCase(strArray[strArray.length - 1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isPNGUrl(String imageUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        // The "http" prefix also admits https, but the ".png" suffix is case-sensitive, so a query
        // string or ".PNG" makes this false.
        return imageUrl.startsWith("http") && imageUrl.endsWith(".png");
    }

    public static Bitmap mergeBitmaps(Bitmap[] bitmaps, Rect[] offset, Size resultSizeF) {
        if (bitmaps == null || bitmaps.length == 0) return null;
        // Bitmaps and offsets pair up by index, so the arrays must be the same length; a null or
        // empty bitmap array returns null before this check.
        if (bitmaps.length != offset.length) {
            throw new InvalidParameterException("bitmaps and offset's length should be equal. bitmaps's length is " +
                                                bitmaps.length + ", offset's length is " + offset.length);
        }

        Bitmap result = Bitmap.createBitmap(resultSizeF.getWidth(), resultSizeF.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap bmp = bitmaps[i];
            Rect offsetRect = offset[i];
            // Only the left and top of each rect are used; bitmaps are drawn unscaled in array
            // order, so later entries cover earlier ones where they overlap.
            canvas.drawBitmap(bmp, offsetRect.left, offsetRect.top, null);
        }

        return result;
    }

    public static File saveBitmapToStorage(Bitmap bitmap, File file) {
        // An existing file is returned as it is, without writing the bitmap; only a newly created
        // file receives the full-quality JPEG.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        } else {
            return file;
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public static File saveBitmapToStorageOverride(Bitmap bitmap, File file) {
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            // An existing file is deleted here, and the FileOutputStream below recreates it, so
            // the bitmap always replaces the old contents.
            file.delete();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }

    public static Bitmap scaleTo(Bitmap source, Size size) {
        // Each axis is scaled on its own, so aspect ratio is not kept: 200 × 100 scaled to 100 ×
        // 100 uses factors 0.5 and 1.0.
        float scaleWidth = ((float) size.getWidth()) / source.getWidth();
        float scaleHeight = ((float) size.getHeight()) / source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * set image's resource.
     *
     * @param imageView imageView will load the resource
     * @param resid     image's resource id.
     */
    public static void setImageResource(Context context, ImageView imageView, int resid) {
        Drawable drawable;
        if (context == null) {
            Logger.e("Utils", "setImageResource--->context==null");
            return;
        }
        if (imageView == null) {
            Logger.e("Utils", "setImageResource--->imageView==null");
            return;
        }
        // A failed decode gives a null drawable, which is still set and so clears the view's
        // current image.
        drawable = decodeResourceImage(context, resid);
        imageView.setImageDrawable(drawable);
    }
}
