/*
 * Opens the photo picker in single-choice mode for one PosterFragment image slot whenever the
 * attached view is clicked. It passes the fragment's activity along with the container, target
 * view and layout params given to the constructor.
 */
package app.garlevel.clicks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.screens.garlevel.upsell.product.PosterFragment;
import com.zalrolix.views.ImageTouchView;

/**
 * "Click to add photo" click listener used by {@link PosterFragment}.
 */
public final class PosterPickClickListener implements View.OnClickListener
{
    public final PosterFragment fragment;
    public final ViewGroup container;
    public final ImageTouchView uivClickable;
    public final FrameLayout.LayoutParams lpMD;

    public PosterPickClickListener(PosterFragment fragment, ViewGroup container, ImageTouchView iv, FrameLayout.LayoutParams lpMD)
    {
        this.fragment = fragment;
        this.container = container;
        this.uivClickable = iv;
        this.lpMD = lpMD;
    }

    @Override
    public void onClick( View v )
    {
        int i = PosterFragment.DEFAULT_INDEX;
        // The clicked view is ignored; every click reuses the same container, target and params.
        // getActivity returns null while the fragment is detached, and that null is passed on
        // unchanged.
        fragment.showPhotoPicker( fragment.getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, container, uivClickable, lpMD );

    }
}
