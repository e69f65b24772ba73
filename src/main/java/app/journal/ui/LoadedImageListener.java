/*
 * Image load callback that shows the frame layout, hides its progress bar and puts the bitmap in
 * the image view once a bitmap arrives.
 */
package app.journal.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalrolix.common.MDResourceHelper;

public final class LoadedImageListener implements MDResourceHelper.ImageLoadCallback {

    public final FrameLayout layout;
    public final ProgressBar progressBar;
    public final ImageView imageView;
    
    public LoadedImageListener(final FrameLayout layout_, final ProgressBar progressBar_, final ImageView imageView_) {
        layout = layout_;
        progressBar = progressBar_;
        imageView = imageView_;
    }
    
    @Override
    public final void onImageResult( String resourceKey, View view, Bitmap bitmap)
    {
        // A null bitmap changes nothing, so the progress bar stays visible and the layout keeps
        // its earlier visibility.
        if (bitmap != null)
        {
            layout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            imageView.setImageBitmap(bitmap);
        }
    }
}
