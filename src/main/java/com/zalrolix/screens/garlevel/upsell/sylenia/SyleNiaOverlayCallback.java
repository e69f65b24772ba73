/*
 * Answers the return-address overlay dialog from the card activity. Accepting opens the envelope
 * step. Declining drops any saved return address, selects the stamp cart's "-1" item and moves on.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import app.holiday.network.HolidayPriceConfig;

import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDSyleNiaCart;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

public final class SyleNiaOverlayCallback implements SyleNiaDialog.OverlayCallback
{
    public final MDSyleNiaActivity activity;

    public SyleNiaOverlayCallback(final MDSyleNiaActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(final boolean submitAddress) {

        if(submitAddress) {
            activity.showMakeEnvelope();
            return;
        }

        if (MDSyleNiaCart.getInstance().getReturningAddressJSON() != null) {
            MDSyleNiaCart.getInstance().putReturningAddressJSON(null);
        }

        MDSelfSelbeDexCart stampCart = MDSelfSelbeDexCart.getInstance();
        stampCart.selectedItem = stampCart.getCardItem("-1");

        // With the stamp switch on, declining still proceeds to the stamp step; otherwise the card
        // is saved directly.
        if (HolidayPriceConfig.isHCStampEnableSwitch()) {
            activity.proceedWithStamp();
            return;
        }

        activity.saveSyleNia();
    }

    @Override
    public String getUrl() {
        return HolidayPriceConfig.getRaOverlayUrl();
    }
}
