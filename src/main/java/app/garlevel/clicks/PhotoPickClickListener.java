package app.garlevel.clicks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.screens.MDBaseDesignFragment;
import com.zalrolix.screens.garlevel.upsell.product.PlateFragment;
import com.zalrolix.screens.garlevel.upsell.product.PuzzleFragment;
import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment;
import com.zalrolix.screens.garlevel.upsell.product.WoodenHeartFragment;
import com.zalrolix.views.ImageTouchView;

/**
 * Click listener that opens the photo picker for an image view of the
 * Plate, Puzzle, T-Shirt or Wooden Heart upsell fragment.
 * <p>
 * T-Shirt passes {@code MODE_SINGLECHOICE_NODUPLICATE}, the others pass {@code MODE_SINGLECHOICE}.
 */
public final class PhotoPickClickListener implements View.OnClickListener
{
    public final ViewGroup container;
    public final ImageTouchView uivClickable;
    public final FrameLayout.LayoutParams lpMD;
    public final MDBaseDesignFragment fragment;

    /**
     * 0 is Plate, 1 is Puzzle, 2 is T-Shirt and any other value is Wooden Heart. The fragment must
     * be of the matching class, or the cast in onClick throws ClassCastException.
     */
    public final int variant;

    /**
     * The views and layout params are stored as given and are handed to the picker unchanged on
     * every click.
     */
    public PhotoPickClickListener(MDBaseDesignFragment fragment, ViewGroup container, ImageTouchView iv, FrameLayout.LayoutParams lpMD, int variant)
    {
        this.variant = variant;
        this.fragment = fragment;
        this.container = container;
        this.uivClickable = iv;
        this.lpMD = lpMD;
    }

    @Override
    public void onClick( View v )
    {
        switch (variant)
        {
            case 0:
                PlateFragment fragment0 = (PlateFragment) this.fragment;
                ViewGroup container = this.container;
                ImageTouchView uivClickable0 = this.uivClickable;
                FrameLayout.LayoutParams lpMD0 = this.lpMD;
                int i0 = PlateFragment.DEFAULT_INDEX;
                // The activity is read when the click happens, not at construction. It is null if
                // the fragment has been detached by then.
                fragment0.showPhotoPicker( fragment0.getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, container, uivClickable0, lpMD0 );
                break;

            case 1:
                PuzzleFragment fragment1 = (PuzzleFragment) this.fragment;
                ViewGroup container1 = this.container;
                ImageTouchView uivClickable1 = this.uivClickable;
                FrameLayout.LayoutParams lpMD1 = this.lpMD;
                int i1 = PuzzleFragment.DEFAULT_INDEX;
                fragment1.showPhotoPicker( fragment1.getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, container1, uivClickable1, lpMD1 );
                break;

            case 2:
                final TShirtFragment fragment2 = (TShirtFragment) this.fragment;
                final ViewGroup container2 = this.container;
                final ImageTouchView uivClickable2 = this.uivClickable;
                final FrameLayout.LayoutParams lpMD2 = this.lpMD;
                int i2 = TShirtFragment.DEFAULT_INDEX;
                // This is the only branch that passes the no-duplicate mode, so changing it
                // affects only the T-Shirt picker.
                fragment2.showPhotoPicker( fragment2.getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE, container2, uivClickable2, lpMD2 );
                break;

            // Values 3 and above, and negative values, all land here and are treated as Wooden
            // Heart.
            default:
                final WoodenHeartFragment fragment3 = (WoodenHeartFragment) this.fragment;
                final ViewGroup container3 = this.container;
                final ImageTouchView uivClickable3 = this.uivClickable;
                final FrameLayout.LayoutParams lpMD3 = this.lpMD;
                int i3 = WoodenHeartFragment.INITIAL_INDEX;
                fragment3.showPhotoPicker( fragment3.getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, container3, uivClickable3, lpMD3 );
                break;
        }
    }
}
