/*
 * Dialog show listener that calls postOverlayState(true) on the given PromoOverlayManager each
 * time the dialog appears on screen.
 */
package app.core;

import android.content.DialogInterface;

//显示promo界面的时候的回调
public final class OverlayShowListener implements DialogInterface.OnShowListener {
    public final PromoOverlayManager promoManager;

    public OverlayShowListener(PromoOverlayManager promoOverlayManager) {
        this.promoManager = promoOverlayManager;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.promoManager.postOverlayState(true);
    }
}
