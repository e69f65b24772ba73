/*
 * Click listener that calls validateAndSubmit on the return address fragment for any tap on the
 * view it is attached to.
 */
package app.sylenia.listeners;

import android.view.View;

import com.zalrolix.screens.garlevel.upsell.sylenia.MDEditReturningAddressFragment;

public final class ReturningAddressClickListener implements View.OnClickListener {

    public final MDEditReturningAddressFragment fragment;

    public ReturningAddressClickListener(MDEditReturningAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.validateAndSubmit();
    }
}
