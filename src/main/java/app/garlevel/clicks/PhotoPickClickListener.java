/*
 * Opens the photo picker for one image slot when its view is clicked. The stored fragment is cast
 * to the concrete fragment type chosen by variant. That fragment's showPhotoPicker then receives
 * its activity, a picker mode, and the container, target view and layout params captured at
 * construction. Variant 2 (TShirtFragment) uses MODE_SINGLECHOICE_NODUPLICATE; variants 0, 1 and
 * any other value use MODE_SINGLECHOICE.
 */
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
    /**
     * Passed unchanged to showPhotoPicker together with container and lpMD, so a listener always
     * targets the same slot.
     */
    public final ImageTouchView uivClickable;
    public final FrameLayout.LayoutParams lpMD;
    public final MDBaseDesignFragment fragment;

    /**
     * Must match the runtime type of fragment: 0 for Plate, 1 for Puzzle, 2 for TShirt, anything
     * else for WoodenHeart. A mismatch is not caught at construction; the cast in onClick throws
     * ClassCastException on the first click.
     */
    public final int variant;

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
        // The clicked view v is never consulted; the target slot and fragment come only from
        // fields set in the constructor.
        switch (variant)
        {
            case 0:
                PlateFragment plateFragment = (PlateFragment) this.fragment;
                ViewGroup container = this.container;
                ImageTouchView plateTarget = this.uivClickable;
                FrameLayout.LayoutParams plateParams = this.lpMD;
                int plateIndex = PlateFragment.DEFAULT_INDEX;
                // getActivity returns null while the fragment is detached, and that value is
                // passed to showPhotoPicker as it is.
                plateFragment.showPhotoPicker( plateFragment.getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, container, plateTarget, plateParams );
                break;

            case 1:
                PuzzleFragment puzzleFragment = (PuzzleFragment) this.fragment;
                ViewGroup puzzleContainer = this.container;
                ImageTouchView puzzleTarget = this.uivClickable;
                FrameLayout.LayoutParams puzzleParams = this.lpMD;
                int puzzleIndex = PuzzleFragment.DEFAULT_INDEX;
                puzzleFragment.showPhotoPicker( puzzleFragment.getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, puzzleContainer, puzzleTarget, puzzleParams );
                break;

            case 2:
                final TShirtFragment shirtFragment = (TShirtFragment) this.fragment;
                final ViewGroup shirtContainer = this.container;
                final ImageTouchView shirtTarget = this.uivClickable;
                final FrameLayout.LayoutParams shirtParams = this.lpMD;
                int shirtIndex = TShirtFragment.DEFAULT_INDEX;
                // This is the only branch that requests the no-duplicate single-choice mode; the
                // other arguments follow the same pattern as the other branches.
                shirtFragment.showPhotoPicker( shirtFragment.getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE_NODUPLICATE, shirtContainer, shirtTarget, shirtParams );
                break;

            // Also catches any variant outside 0 to 2. For example, variant 7 is treated as
            // WoodenHeartFragment and cast accordingly.
            default:
                final WoodenHeartFragment heartFragment = (WoodenHeartFragment) this.fragment;
                final ViewGroup heartContainer = this.container;
                final ImageTouchView heartTarget = this.uivClickable;
                final FrameLayout.LayoutParams heartParams = this.lpMD;
                int heartIndex = WoodenHeartFragment.INITIAL_INDEX;
                heartFragment.showPhotoPicker( heartFragment.getActivity(), SelectPhotoPicker.PickerMode.MODE_SINGLECHOICE, heartContainer, heartTarget, heartParams );
                break;
        }
    }
}
