package masktext;

import android.view.MotionEvent;
import android.view.View;

import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskTextEditFragment;

/**
 * A touch on the caption box keeps the parents from taking the gesture, and lifting the finger
 * brings the caption menu back to its text tab. The touch itself still reaches the box.
 */
public final class CaptionTouchListener implements View.OnTouchListener {
    public final MaskTextEditFragment fragment;

    public CaptionTouchListener(MaskTextEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        view.getParent().requestDisallowInterceptTouchEvent(true);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            view.getParent().requestDisallowInterceptTouchEvent(false);
            if (fragment.alroLioManager != null) {
                fragment.alroLioManager.onMenuSelected(0);
            }
        }
        return false;
    }
}
