/*
 * Fades in the mask view's caption rect at the start of any zoom, drag or rotate gesture on the
 * text, so its area is shown while it moves.
 */
package app.mask2;

import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;
import com.zalrolix.views.TextTouchView;

public final class MaskTextEditListener implements TextTouchView.TouchActionListener {

    public final McMaskView view;

    public MaskTextEditListener(McMaskView view) {
        this.view = view;
    }

    @Override
    public void onZoomStart() {
        McMaskView.fadeInCaptionRect(view);
    }

    @Override
    public void onDragStart() {
        McMaskView.fadeInCaptionRect(view);
    }

    @Override
    public void onRotateStart() {
        McMaskView.fadeInCaptionRect(view);
    }
}
