/*
 * Gives touch feedback on the cart's edit image by halving its alpha while a touch is down and
 * restoring full alpha on release or cancel.
 */
package app.upsell;

import android.view.MotionEvent;
import android.view.View;

import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;

public final class UpsellCartTouchListener implements View.OnTouchListener {
    public final UpsellShoppingCartActivity activity;

    public UpsellCartTouchListener(final UpsellShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // dim the view while it is pressed
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.editImage.setAlpha(0.5F);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            activity.editImage.setAlpha(1.0F);
        }
        // Returning false leaves the event unconsumed, so click handling on the same view still
        // runs.
        return false;
    }
}
