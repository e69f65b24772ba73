/*
 * Fits a freshly loaded bitmap into a fixed-size image slot when the image loader reports back.
 * onImageResult builds a scale matrix from the stored layout params and the bitmap's pixel size,
 * then applies it to the image view. When a bitmap is present, it also shows the container and
 * hides the progress bar. Both switch branches run the same steps; variant only decides which
 * fragment constant is read first.
 */
package app.garlevel.clicks;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.screens.garlevel.upsell.product.PuzzleFragment;
import com.zalrolix.screens.garlevel.upsell.product.WoodenHeartFragment;

/**
 * Image load callback for the Puzzle and Wooden Heart fragments.
 * <p>
 * Scales the loaded bitmap to the layout size, shows the container and hides the
 * progress bar; without a bitmap the image view gets an identity matrix.
 */
public final class ImageFitCallback implements MDResourceHelper.ImageLoadCallback
{
    public final FrameLayout.LayoutParams layoutParams;
    public final ViewGroup container;
    public final ProgressBar progressBar;
    public final ImageView imageView;

    /**
     * Selects the branch in onImageResult: 0 takes the branch that reads PuzzleFragment's
     * constant, and any other value takes the default branch that reads WoodenHeartFragment's
     * constant.
     */
    public final int variant;

    public ImageFitCallback(FrameLayout.LayoutParams lp, ViewGroup container, ProgressBar pb, ImageView iv, int variant)
    {
        this.variant = variant;
        this.layoutParams = lp;
        this.container = container;
        this.progressBar = pb;
        this.imageView = iv;
    }

    @Override
    public void onImageResult( String photoId, View sender, Bitmap bitmap )
    {
        switch (variant)
        {
            case 0:
                FrameLayout.LayoutParams puzzleParams = this.layoutParams;
                View puzzleContainer = this.container;
                View puzzleProgress = this.progressBar;
                ImageView puzzleImage = this.imageView;
                int puzzleIndex = PuzzleFragment.DEFAULT_INDEX;
                Matrix puzzleMatrix = new Matrix();
                if ( bitmap != null ) {
                    // Stretches the bitmap to exactly the slot size on each axis, so the aspect
                    // ratio is not kept. For example, a 400x300 slot and an 800x600 bitmap give
                    // 0.5 on both axes. Multiplying by 1.0F forces float division, so a ratio
                    // below one does not truncate to zero.
                    puzzleMatrix.postScale(puzzleParams.width * 1.0F / bitmap.getWidth(),
                            puzzleParams.height * 1.0F / bitmap.getHeight());
                    puzzleContainer.setVisibility(View.VISIBLE);
                    puzzleProgress.setVisibility(View.GONE);
                }
                // Runs even with a null bitmap; the matrix then stays identity, and the container
                // and progress bar keep whatever visibility they had.
                puzzleImage.setImageMatrix(puzzleMatrix);
                break;

            default:
                FrameLayout.LayoutParams heartParams = this.layoutParams;
                View container = this.container;
                View heartProgress = this.progressBar;
                ImageView heartImage = this.imageView;
                int heartIndex = WoodenHeartFragment.INITIAL_INDEX;
                Matrix heartMatrix = new Matrix();
                if ( bitmap != null ) {
                    // Same per-axis scaling as the first branch. For example, a 300x300 slot and a
                    // 600x900 bitmap give 0.5 horizontally and about 0.33 vertically.
                    heartMatrix.postScale(heartParams.width * 1.0F / bitmap.getWidth(),
                            heartParams.height * 1.0F / bitmap.getHeight());
                    container.setVisibility(View.VISIBLE);
                    heartProgress.setVisibility(View.GONE);
                }
                heartImage.setImageMatrix(heartMatrix);
                break;
        }
    }
}
