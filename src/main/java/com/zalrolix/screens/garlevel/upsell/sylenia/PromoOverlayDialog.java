/*
 * Overlay dialog whose URL is the promo overlay URL from the holiday price config. The constructor
 * passes false to the parent overlay dialog.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import androidx.fragment.app.FragmentActivity;

import app.holiday.network.HolidayPriceConfig;

import com.zalrolix.views.ExitUrlOverlayDialog;

public final class PromoOverlayDialog extends ExitUrlOverlayDialog {
    @Override
    public final String getUrl() {
        return HolidayPriceConfig.getPromoOverlayUrl();
    }

    public PromoOverlayDialog(FragmentActivity activity) {
        super(activity, false);
    }
}
