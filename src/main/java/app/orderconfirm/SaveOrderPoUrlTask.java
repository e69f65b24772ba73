/*
 * Runnable that works with a promo URL. When the URL is non-null and the activity is not
 * finishing, it appends the URL to a JSON-array history kept in preferences. It then shows a
 * cancelable PromoOverlayDialog whose getUrl returns that URL. A null URL does nothing at all,
 * while an empty URL only logs an error and still shows the dialog.
 */
package app.orderconfirm;

import android.text.TextUtils;

import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;

import app.common.PreferenceStore;
import app.common.PromoOverlayDialog;
import app.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SaveOrderPoUrlTask implements Runnable {
  public final OrderConfirmActivity activity;
  public final String url;

  public SaveOrderPoUrlTask(OrderConfirmActivity a, String u) {
    this.activity = a;
    this.url = u;
  }

  @Override
  public final void run() {
    if (this.url != null) {
      PromoOverlayDialog dialog = new PromoOverlayDialog(this.activity) {
        @Override
        public final String getUrl() {
          return SaveOrderPoUrlTask.this.url;
        }
      };
      dialog.setCancelable(true);
      // A finishing activity skips both the history write and the dialog.
      if (!this.activity.isFinishing()) {
        String url = this.url;
        if (TextUtils.isEmpty(url)) {
          Logger.e("FBYActivity", "isOrderConfirmPOExisted--->url==null!");
        } else {
          try {
            String historyJSONStr = PreferenceStore.instance().
                    getString("orderconfirm_po_url_history", null);
            JSONArray historyJSONArray;
            // A missing or empty preference starts a new array. Malformed stored JSON throws
            // inside the try, so nothing is saved, but the dialog is still shown.
            if (historyJSONStr != null && !historyJSONStr.isEmpty()) {
              historyJSONArray = new JSONArray(historyJSONStr);
            } else {
              historyJSONArray = new JSONArray();
            }

            JSONObject newPOUrl = new JSONObject();
            newPOUrl.put("url", url);
            // Each run adds a new {"url": ...} object without checking for duplicates, so the
            // stored history grows by one entry per call.
            historyJSONArray.put(newPOUrl);
            PreferenceStore.instance().putString("orderconfirm_po_url_history"
                    , historyJSONArray.toString());
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        dialog.show();
      }
    }
  }
}
