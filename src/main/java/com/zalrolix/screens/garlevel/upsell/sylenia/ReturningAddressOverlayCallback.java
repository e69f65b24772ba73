/*
 * Answers the stamp overlay dialog on the return-address screen: accepting starts the stamp flow,
 * declining selects the stamp cart's "-1" item and saves the card.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia;

import app.holiday.network.HolidayPriceConfig;

import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

public final class ReturningAddressOverlayCallback implements SyleNiaDialog.OverlayCallback
{
    public final MDEditReturningAddressFragment fragment;

    public ReturningAddressOverlayCallback(final MDEditReturningAddressFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(final boolean submitAddress) {
        // Both branches cast the fragment's host activity to MDSyleNiaActivity, so the fragment
        // must be attached to that activity when the result arrives.
        if(submitAddress) {
            ((MDSyleNiaActivity)fragment.getActivity()).startSelbeDex();

            return;
        }

        MDSelfSelbeDexCart stampCart = MDSelfSelbeDexCart.getInstance();
        stampCart.selectedItem = stampCart.getCardItem("-1");
        ((MDSyleNiaActivity)fragment.getActivity()).saveSyleNia();
    }

    @Override
    public String getUrl() {
        return HolidayPriceConfig.getStampOverlayUrl();
    }
}
