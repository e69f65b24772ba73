/*
 * Supplies the URL for an ExitUrlOverlayDialog by reading it from the shopping cart fragment each
 * time getUrl is called.
 */
package app.sylenia.ui;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.screens.garlevel.upsell.sylenia.finallize.MDSyleNiaShoppingCartFragment;
import com.zalrolix.views.ExitUrlOverlayDialog;

/**
 * Overlay dialog whose URL comes from the shopping cart prices.
 */
public final class SyleNiaOverlayView extends ExitUrlOverlayDialog {
    public final MDSyleNiaShoppingCartFragment fragment;
    public SyleNiaOverlayView(final MDSyleNiaShoppingCartFragment f,
                                  final FragmentActivity a) {
        super(a, true);
        fragment = f;
    }

    @Override
    public final String getUrl() {
        // The URL is read at call time rather than cached, so a later replacement of
        // fragment.orderInfo is picked up.
        return fragment.orderInfo.getPrices().getOverlay_url();
    }
}
