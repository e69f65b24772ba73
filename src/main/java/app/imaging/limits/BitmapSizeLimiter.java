package app.imaging.limits;

import resize.ImageResizer;

/**
 * a global ImageResizer that clamps image size by a max size limit.
 */
public final class BitmapSizeLimiter {
    public static ImageResizer sizeLimiter = new ImageResizer() {
        @Override
        public final float getScaleFactor(int original_width, int original_height, int width, int height) {
            // Requested width and height are each capped at 2048 before the default scale is
            // computed, so a larger request scales as if it had asked for 2048.
            final int preferredMaxWidth = 2048;
            final int preferredMaxHeight = 2048;
            if (width > preferredMaxWidth) width = preferredMaxWidth;
            if (height > preferredMaxHeight) height = preferredMaxHeight;
            return ImageResizer.DEFAULT.getScaleFactor(original_width, original_height, width, height);
        }

        @Override
        public final int getSampleSizeRounding(int original_width, int original_height, int width, int height) {
            // Sample size rounding is always 2, whatever sizes are passed in.
            return 2;
        }
    };
}
