/*
 * Handles the upsell reply for StartActivity by first dismissing the progress dialog. When the
 * reply's "result" is true, it opens OrderSummaryActivity for the first order entry's order id.
 * Otherwise, including on a null reply, it resets the cart.
 */
package app.drawer;

import android.app.Dialog;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.account.OrderSummaryActivity;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;

import java.util.LinkedList;

import org.json.JSONObject;

public final class UpsellCallback implements UpsellManager.UpsellCallback {
  public final StartActivity activity;
  public final LinkedList cartItems;

  public UpsellCallback(StartActivity activity, LinkedList cartItems) {
    this.activity = activity;
    this.cartItems = cartItems;
  }

  @Override
  public void onResult(JSONObject result) {
    StartActivity activity = this.activity;
    try {
      Dialog dialog = activity.progressDialog;
      if (dialog != null) {
        dialog.dismiss();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (result != null && result.optBoolean("result")) {
      // The list's first element must be a Cart.OrderEntry; an empty list makes getFirst throw.
      OrderSummaryActivity.actionStart(this.activity,
          ((Cart.OrderEntry) this.cartItems.getFirst()).summary.orderId, 0);
    } else {
      Cart.getInstance().resetCart();
    }
  }

  @Override
  public void onRequestStart() {
  }
}
