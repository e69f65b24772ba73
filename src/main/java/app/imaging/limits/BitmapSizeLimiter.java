package app.imaging.limits;

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

/**
 * a global DownsampleStrategy that clamps image size by a max size limit.
 */
public final class BitmapSizeLimiter {
    public static DownsampleStrategy sizeLimiter = new DownsampleStrategy() {
        @Override
        public final float getScaleFactor(int original_width, int original_height, int width, int height) {
            // Requested width and height are each capped at 2048 before the default scale is
            // computed, so a larger request scales as if it had asked for 2048.
            final int preferredMaxWidth = 2048;
            final int preferredMaxHeight = 2048;
            if (width > preferredMaxWidth) width = preferredMaxWidth;
            if (height > preferredMaxHeight) height = preferredMaxHeight;
            return DownsampleStrategy.DEFAULT.getScaleFactor(original_width, original_height, width, height);
        }

        @Override
        public final DownsampleStrategy.SampleSizeRounding getSampleSizeRounding(int original_width, int original_height, int width, int height) {
            // Rounding always keeps quality, whatever sizes are passed in.
            return DownsampleStrategy.SampleSizeRounding.QUALITY;
        }
    };
}
