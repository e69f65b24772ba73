/*
 * Gives a 50 ms vibration whenever the text view reports being moved out of its bounds.
 */
package app.mask2;

import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;
import com.zalrolix.views.TextTouchView;

public final class MaskTextTouchListener implements TextTouchView.TouchBoundsListener {

    public final McMaskView view;

    public MaskTextTouchListener(McMaskView view) {
        this.view = view;
    }

    @Override
    public void onOutOfBounds() {
        view.vibrator.vibrate(50);
    }
}
