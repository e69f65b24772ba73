/*
 * Handles a tap on a magnet image. Only when the UpsellManager singleton has a cart item under the
 * stored key does it send a tracking event naming the position and open the photo picker for that
 * position.
 */
package app.garlevel.clicks;

import android.view.View;

import app.toggle.EventTracker;
import app.upsell4.UpsellManager;

import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment;
import com.zalrolix.views.ImageTouchView;

public final class MagnetImageClickListener implements ImageTouchView.OnImageClickListener {
    public final MagnetFragment fragment;
    public final String key;
    public final int position;

    public MagnetImageClickListener(MagnetFragment fragment, String key, int position) {
        this.fragment = fragment;
        this.key = key;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        MagnetFragment frag = fragment;
        String key = this.key;
        int position = this.position;
        // With no cart item for the key, the tap does nothing: no event is tracked and no picker
        // opens.
        if (UpsellManager.getInstance().getCartItem(key) != null) {
            // log event
            EventTracker.trackEvent("PCU Magnet - image touch view " + position + " - ImageOnClickListener",
                    "", new ImageTouchLogCallback(position));

            // The picker is opened right after the tracking call is issued, not from that call's
            // callback.
            frag.openPhotoPicker(frag.getActivity(), position);
        }
    }
}
