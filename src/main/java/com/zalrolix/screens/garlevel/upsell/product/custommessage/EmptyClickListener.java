/*
 * Click handler that does nothing; setting it makes a view consume taps.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage;

import android.view.View;

public final class EmptyClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {}
}
