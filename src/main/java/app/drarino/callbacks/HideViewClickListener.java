package app.drarino.callbacks;

import android.view.View;

import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;

/**
 * Any click hides gifTipView with View.GONE, so it no longer takes layout space.
 */
public final class HideViewClickListener implements View.OnClickListener {
    public final DrariNoFragment fragment;

    public HideViewClickListener(DrariNoFragment drariNoFragment) {
        fragment = drariNoFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.gifTipView.setVisibility(View.GONE);
    }
}
