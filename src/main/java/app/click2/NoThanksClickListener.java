/*
 * Click handler that reports a "no thanks" choice to UpsellCallbacks.
 */
package app.click2;

import android.view.View;

import app.upsell.callback.UpsellCallbacks;

public final class NoThanksClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        UpsellCallbacks.onNoThanks();
    }
}
