/*
 * Promo overlay dialog built for the photo-identify activity, adding no behaviour to
 * PromoOverlayDialog.
 */
package app.identify;

import app.account.PromoOverlayDialog;
import com.zalrolix.fp.commonbusiness.pornidentify.PornIdentifyActivity;

public final class PornIdentifyDialog extends PromoOverlayDialog {

    public PornIdentifyDialog(PornIdentifyActivity activity) {
        super(activity);
    }

}
