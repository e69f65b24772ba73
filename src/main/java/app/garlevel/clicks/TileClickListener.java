/*
 * Click listener for one tile of a TileFragment. On a click it opens the fragment's single-choice
 * photo picker, passing the container, image view and layout params captured when the listener was
 * built.
 */
package app.garlevel.clicks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.screens.garlevel.upsell.product.TileFragment;
import com.zalrolix.views.ImageTouchView;

public final class TileClickListener implements View.OnClickListener {
    public final TileFragment tileFragment;
    public final ViewGroup container;
    public final ImageTouchView imageView;
    /**
     * These references are kept as given, so every click passes the same container, image view and
     * params.
     */
    public final FrameLayout.LayoutParams layoutParams;

    public TileClickListener(TileFragment tileFragment, ViewGroup container, ImageTouchView imageView, FrameLayout.LayoutParams layoutParams) {
        this.tileFragment = tileFragment;
        this.container = container;
        this.imageView = imageView;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onClick(View v) {
        // The activity is read at click time, so a detached fragment passes a null activity.
        tileFragment.showPhotoPicker(
                tileFragment.getActivity(),
                SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE,
                container,
                imageView,
                layoutParams);
    }
}
