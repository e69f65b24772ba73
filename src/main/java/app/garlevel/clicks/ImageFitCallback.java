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
     * 0 is Puzzle and any other value is Wooden Heart. Both branches run the same steps.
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
                FrameLayout.LayoutParams layoutParams0 = this.layoutParams;
                View container0 = this.container;
                View progressBar0 = this.progressBar;
                ImageView imageView0 = this.imageView;
                int i0 = PuzzleFragment.DEFAULT_INDEX;
                Matrix matrix0 = new Matrix();
                if ( bitmap != null ) {
                    // Each axis is scaled on its own, so the aspect ratio is not kept. For
                    // example, a 600x400 layout with a 1200x1200 bitmap gives scales of 0.5 and
                    // 0.333. The 1.0F forces float division, because integer division would give
                    // 0. Width and height must be real pixel sizes: MATCH_PARENT (-1) or
                    // WRAP_CONTENT (-2) would give a negative scale.
                    matrix0.postScale(layoutParams0.width * 1.0F / bitmap.getWidth(),
                            layoutParams0.height * 1.0F / bitmap.getHeight());
                    container0.setVisibility(View.VISIBLE);
                    progressBar0.setVisibility(View.GONE);
                }
                // With no bitmap, the identity matrix still replaces any earlier scaling, while
                // the container and the progress bar keep their current visibility.
                imageView0.setImageMatrix(matrix0);
                break;

            default:
                FrameLayout.LayoutParams layoutParams1 = this.layoutParams;
                View container = this.container;
                View progressBar1 = this.progressBar;
                ImageView imageView1 = this.imageView;
                int i1 = WoodenHeartFragment.INITIAL_INDEX;
                Matrix matrix1 = new Matrix();
                if ( bitmap != null ) {
                    // Same scaling as the Puzzle branch, for example 300x300 over 600x900 gives
                    // 0.5 and 0.333.
                    matrix1.postScale(layoutParams1.width * 1.0F / bitmap.getWidth(),
                            layoutParams1.height * 1.0F / bitmap.getHeight());
                    container.setVisibility(View.VISIBLE);
                    progressBar1.setVisibility(View.GONE);
                }
                imageView1.setImageMatrix(matrix1);
                break;
        }
    }
}
