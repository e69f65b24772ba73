/*
 * Promo popup whose page URL comes from the manager's shared promo info, and whose close clears
 * the manager's showing flag and logs a close event.
 */
package app.core;

import android.app.Activity;

import app.common.PromoOverlayDialog;

import org.json.JSONObject;

/**
* Dialog to display promos in a popup.
*
*/
public final class PromoOverlayView extends PromoOverlayDialog {

   public final PromoOverlayManager dialog;

   public PromoOverlayView(PromoOverlayManager dialog, Activity activity) {
       super(activity);
       this.dialog = dialog;
   }

   @Override
   public final String getUrl() {

       JSONObject promoInfo = PromoOverlayManager.getInstance().promoInfo;
       String urlPath = null;
       // With no promo info or no alternate_url entry, null is passed to buildUrlWithParams.
       if (promoInfo != null)
           urlPath = promoInfo.optString("alternate_url", null);

       return PromoOverlayManager.buildUrlWithParams(urlPath);
   }

   @Override
   public final void onClosed() {
       this.dialog.isOverlayShowing = false;
       PromoOverlayDialog.trackOverLayInfo("close", null);
   }

}
