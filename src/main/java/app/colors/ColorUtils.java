/*
 * Color helpers: blending, hex parsing and formatting, theme and resource lookups, a lightness
 * test, and choice of a readable text color. The two text-color pickers share the parallel
 * textColors and greyLevels arrays. They score each candidate's grey level against a background
 * grey, or against per-region averages of a bitmap area, and return the candidate farthest from
 * it. Hex parsing falls back to a default instead of throwing.
 */
package app.colors;

import androidx.core.content.ContextCompat;
import app.core3.AppState;
import app.ui.SpecialEffectsUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.NumberPicker;

import com.zalrolix.fpuk.R;

public final class ColorUtils {

    /**
     * -1 is 0xFFFFFFFF, opaque white, and the black value below is 0xFF000000, opaque black.
     */
    private static final int white = -1;
    private static final int black = -16777216;
    private static final int red = Color.rgb(161, 9, 54);
    /**
     * Indexes match greyLevels: candidate i is judged against the grey level at index i, so
     * reordering one array means reordering the other.
     */
    public static final int textColors[] = {ColorUtils.white, ColorUtils.black, ColorUtils.red};
    public static final float greyLevels[] = {0.99f, 0.01f, 0.33f};

    /**
     * @param fromColor blend color from
     * @param toColor blend color to
     * @param amount from 0 to 1
     * @return blended color
     */
    public static int blendColors(final int fromColor, final int toColor, float amount) {
        // Each channel is a linear mix that leans toward toColor as amount grows; black to white
        // at 0.5 gives 127.5 per channel, which the cast cuts to 127. The alpha of both inputs is
        // ignored, so the result is opaque.
        final float inverseAmount = (1.0f - amount);

        float r = Color.red(toColor) * amount + Color.red(fromColor) * inverseAmount;
        float g = Color.green(toColor) * amount + Color.green(fromColor) * inverseAmount;
        float b = Color.blue(toColor) * amount + Color.blue(fromColor) * inverseAmount;

        return Color.rgb((int) r, (int) g, (int) b);
    }

    public static int colorWithHexString(String hex) {
        // Null or empty input gives opaque black, and a string that Color.parseColor rejects is
        // logged and also gives black, so callers never see an exception.
        if (TextUtils.isEmpty(hex)) return black;

        // Ensure # at the first character
        if(hex.charAt(0) != '#') {
            hex = SpecialEffectsUtils.concatStrings("#", hex);
        }

        int color = black;
        try {
            color = Color.parseColor(hex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return color;
    }

    public static int getAttributeColor(final Context context, final int resourceId) {
        TypedValue typedValue = new TypedValue();
        final Resources.Theme theme = context.getTheme();
        // With resolveRefs true the attribute is followed to its final value, and that value's
        // resourceId is loaded as a color; if the id names no resource, -1 (opaque white) is
        // returned.
        theme.resolveAttribute(resourceId, typedValue, true);
        int color;
        try {
            color = context.getResources().getColor(typedValue.resourceId);
        } catch (Resources.NotFoundException ex) {
            ex.printStackTrace();
            color = -1;
        }

        return color;
    }

    public static int getColor(int colorResId) {
        // A negative id falls back to the primary color, and the color is read through the object
        // AppState.getApplication() returns, so the caller passes no context.
        if (colorResId < 0) colorResId = R.color.colorPrimary;
        return AppState.getApplication().getColor(colorResId);
    }

    public static int getTextColorByBgColor(int bgColor) {
        // Integer.MIN_VALUE serves as a "no background" marker and gives white.
        if (bgColor != Integer.MIN_VALUE) {
            int[] tallies  = new int[ColorUtils.textColors.length];
            float[] diffs = new float[ColorUtils.textColors.length];
            for (int i = 0; i < tallies.length; i++) {
                diffs[i] = 0;
            }

            float clrGrey = BitmapUtils.getGrey(bgColor);

            for (int i = 0; i < tallies.length; i++) {
                // A candidate within 0.2 of the background grey counts as a clash; otherwise its
                // distance is added to its diff.
                if (Math.abs(clrGrey-ColorUtils.greyLevels[i]) <= 0.2f) {
                    tallies[i]++;
                }
                else {
                    diffs[i] = diffs[i] + Math.abs(clrGrey-ColorUtils.greyLevels[i]);
                }
            }

            int best_i = 0;
            int mostFrequent = tallies[0];
            float leastDiff = diffs[0];
            // Keeps the candidate with the fewest clashes, and a tie goes to the larger distance.
            // For a background grey of 0.9, white clashes (0.09 away), black is 0.89 away and red
            // 0.57 away, so black wins.
            for (int i = 0; i < tallies.length; i++) {
                if (tallies[i] < mostFrequent) {
                    mostFrequent = tallies[i];
                    leastDiff = diffs[i];
                    best_i = i;
                }
                else if (tallies[i] == mostFrequent) {
                    if (diffs[i] > leastDiff) {
                        best_i = i;
                        leastDiff = diffs[i];
                    }
                }
            }

            return ColorUtils.textColors[best_i];
        }
        else {
            return Color.WHITE;
        }
    }

    public static int getTextColorOnImage(Bitmap image, Rect imageRect) {
        Bitmap imageSection = null;
        if (image != null ) {
            // Rect.intersect clips imageRect in place to the bitmap bounds, which changes the
            // caller's rectangle; a null image or no overlap returns white.
            if (imageRect.intersect(new Rect(0, 0, image.getWidth(), image.getHeight()))) {
                imageSection = Bitmap.createBitmap(image, imageRect.left, imageRect.top, imageRect.width(), imageRect.height(), null, false);
            }
        }

        if (imageSection != null && !imageSection.isRecycled()) {
            // Get regional average brightness
            int regionDimX = imageSection.getWidth();
            int regionDimY = imageSection.getHeight();
            // Each later test overrides the earlier ones. A side longer than 8 pixels ends with
            // half as many regions as pixels, each cell 2 pixels across, and a side of 8 or fewer
            // gets one region per pixel; a width of 200 gives 100 regions.
            if (imageSection.getWidth() > 100) regionDimX = imageSection.getWidth() / 10;
            if (imageSection.getHeight() > 100) regionDimY = imageSection.getHeight() / 10;
            if (imageSection.getWidth() > 64) regionDimX = imageSection.getWidth() / 8;
            if (imageSection.getHeight() > 64) regionDimY = imageSection.getHeight() / 8;
            if (imageSection.getWidth() > 16) regionDimX = imageSection.getWidth() / 4;
            if (imageSection.getHeight() > 16) regionDimY = imageSection.getHeight() / 4;
            if (imageSection.getWidth() > 8) regionDimX = imageSection.getWidth() / 2;
            if (imageSection.getHeight() > 8) regionDimY = imageSection.getHeight() / 2;

            int[] sectionPixels = BitmapUtils.getPixelsFromBitmap(imageSection);
            float[] regionBrightness = new float[regionDimX * regionDimY];

            // The bound drops trailing pixels that do not fill a whole cell, which keeps the
            // region index in range; a width of 9 gives 4 regions of 2 pixels, and column 8 is
            // skipped.
            for (int px=0; px < imageSection.getWidth() && px < regionDimX * (imageSection.getWidth() / regionDimX); px++) {
                for (int py=0; py < imageSection.getHeight() && py < regionDimY * (imageSection.getHeight() / regionDimY); py++) {
                    // The cell's row times the regions per row, plus the cell's column, gives the
                    // row-major region index.
                    int i = (py / (imageSection.getHeight() / regionDimY)) * regionDimX + (px / (imageSection.getWidth() / regionDimX));
                    regionBrightness[i] = regionBrightness[i] + BitmapUtils.getGrey(sectionPixels[py * imageSection.getWidth() + px]);
                }
            }

            for (int p=0; p < regionBrightness.length; p++) {
                // Dividing by the cell area turns each summed grey into a mean.
                regionBrightness[p] = regionBrightness[p] / ((imageSection.getWidth() / regionDimX) * (imageSection.getHeight() / regionDimY));
            }

            if (regionBrightness.length > 0) {
                int[] tallies  = new int[ColorUtils.textColors.length];
                float[] diffs = new float[ColorUtils.textColors.length];
                for (int i = 0; i < tallies.length; i++) {
                    tallies[i] = 0;
                    diffs[i] = 0;
                }

                // Uses the same clash-and-distance vote as getTextColorByBgColor, but every region
                // votes. The winner is the candidate that clashes with the fewest regions, and a
                // tie goes to the larger total distance.
                for (int i=0; i < regionBrightness.length; i++) {
                    float clrGrey = regionBrightness[i];
                    for (int j=0; j < tallies.length; j++) {
                        if (Math.abs(clrGrey-ColorUtils.greyLevels[j]) <= 0.2f) {
                            tallies[j]++;
                        }
                        else {
                            diffs[j] = diffs[j] + Math.abs(clrGrey-ColorUtils.greyLevels[j]);
                        }
                    }
                }

                int best_i = 0;
                int mostFrequent = tallies[0];
                float leastDiff = diffs[0];
                for (int i = 0; i < tallies.length; i++) {
                    if (tallies[i] < mostFrequent) {
                        mostFrequent = tallies[i];
                        leastDiff = diffs[i];
                        best_i = i;
                    }
                    else if (tallies[i] == mostFrequent) {
                        if (diffs[i] > leastDiff) {
                            best_i = i;
                            leastDiff = diffs[i];
                        }
                    }
                }

                return ColorUtils.textColors[best_i];
            }
            else {
                return Color.WHITE;
            }
        }
        else {
            return Color.WHITE;
        }
    }

    public static String hexStringForColor(int color) {
        // Masking drops the alpha and leaves six uppercase hex digits, so 0x80FF8000 becomes
        // "#FF8000".
        return String.format("#%06X", 0xFFFFFF & color);
    }

    public static boolean isLightColor(int color) {
        float r = Color.red(color) / 255.0f;
        float g = Color.green(color) / 255.0f;
        // The 30/59/11 weighted sum runs from 0 to 100, so adding 50, dividing by 100 and testing
        // against 1.3 requires weighted brightness above 80 percent. White scores 1.5 and counts
        // as light; mid grey scores 1.0 and does not.
        return (Color.blue(color) / 255.0f * 11.0f + (g * 59.0f + r * 30.0f) + 50.0f) / 100.0f > 1.3;
    }

    // Tints the picker's selection divider through its private field
    public static void setDividerColor(NumberPicker picker, Context context) {
        // Only fields declared directly on NumberPicker are searched, and a picker with no field
        // named mSelectionDivider is left unchanged. A failed set is only logged, and the divider
        // color comes from R.color.clr_text_discount.
        java.lang.reflect.Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (java.lang.reflect.Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.clr_text_discount));
                try {
                    pf.set(picker, colorDrawable);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    public static int colorWithHexString(String hex, int defaultColor) {
        // Works like the single-argument form, except that empty input and parse failures return
        // defaultColor instead of black.
        if (TextUtils.isEmpty(hex)) return defaultColor;

        // Ensure # at the first character
        if(hex.charAt(0) != '#') {
            hex = SpecialEffectsUtils.concatStrings("#", hex);
        }

        int color = defaultColor;
        try {
            color = Color.parseColor(hex);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return color;
    }

} // END ColorUtils class
