/*
 * Handles the server reply to a reprint order request and, on success, opens
 * SelfServiceReprintOrderConfirmActivity with the reply's details. The OrderDialogs passed in owns
 * the progress dialog that both callbacks dismiss and supplies the original order record. Error
 * replies go through the OrderDialogs singleton with code 1. onSuccess changes account and upsell
 * state before it looks at the reply, so those changes happen even for a failed or null reply.
 */
package app.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.alnoro.jallator.workflow.pages.orderconfirm.SelfServiceReprintOrderConfirmActivity;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.AccountManager;
import app.core.ApiClient;
import app.log.Logger;
import app.garlevel.GarleVelHelper;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;

public final class ReprintOrderCallback extends ApiClient.ApiCallback {
    public final String addressId;
    public final Activity activity;
    public final OrderDialogs orderManager;

    public ReprintOrderCallback(final Activity activity, final OrderDialogs orderManager, final String addressId) {
        this.orderManager = orderManager;
        this.addressId = addressId;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(final JSONObject response) {
        UpsellManager.getInstance().resetWorkflowMode();
        GarleVelHelper.getInstance().exitGarleVel(true);
        orderManager.dismissProgress();
        // The remaining reprint count is decremented and the address is selected on every
        // onSuccess call, including when result is false; onError does neither.
        AccountManager.decreaseRemainReprintCount();
        AccountManager.getAddressBook().setSelectedAddressId(addressId);
        Logger.d("s", "onSuccess: " + response);
        // A null response gets no error dialog; only the progress dialog is dismissed. A response
        // that is present but lacks result true falls to handleErrorResponse.
        if (response != null && response.optBoolean("result")) {
            final String createdOrderId = response.optString("order_id", null);

            ArrayList<String> optionIds = new ArrayList();
            ArrayList<String> deliverdates = new ArrayList();
            ArrayList<String> deliverdates_s = new ArrayList();

            if (response.opt("list") != null) {
                try {
                    final JSONArray array = response.getJSONArray("list");
                    if (array != null) {
                        // add(i, ...) appends, since each list holds exactly i items at this
                        // point. optString cannot throw, so if getJSONObject throws partway
                        // through the array the three lists still hold the same count, e.g. two
                        // each when the third entry is not an object.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject tmp = array.getJSONObject(i);
                            String optionId = tmp.optString("option_id", "");
                            String deliver = tmp.optString("delivered", "");
                            String deliver_s = tmp.optString("delivered_s", "");
                            optionIds.add(i, optionId);
                            deliverdates.add(i, deliver);
                            deliverdates_s.add(i, deliver_s);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // -1 marks a reply with no shipping_time object. When the object exists but lacks a
            // key, optInt yields 0, so {"min":3} gives min 3 and max 0.
            int minDate = -1, maxDate = -1;
            JSONObject shippingTime = response.optJSONObject("shipping_time");
            if (shippingTime != null) {
                minDate = shippingTime.optInt("min");
                maxDate = shippingTime.optInt("max");
            }

            final String orderComplateMessage = response.optString("order_complete_message");
            String shippingMethod = response.optString("shippingMethod", "");

            final Intent intent = new Intent(activity, SelfServiceReprintOrderConfirmActivity.class);
            intent.putExtra("orderid", createdOrderId);
            intent.putExtra("addressId", addressId);
            intent.putExtra("optionIds", optionIds);
            intent.putExtra("deliverdates", deliverdates);
            intent.putExtra("deliverdates_s", deliverdates_s);
            intent.putExtra("shippingMethod", shippingMethod);
            intent.putExtra("minDate", minDate);
            intent.putExtra("maxDate", maxDate);
            // optString without a fallback returns an empty string for a missing key, so the extra
            // is left out rather than sent empty.
            if (!TextUtils.isEmpty(orderComplateMessage)) {
                intent.putExtra("orderComplateMessage", orderComplateMessage);
            }
            if (orderManager.orderRecord != null) {
                intent.putExtra("selected_order", orderManager.orderRecord.json);
            }

            intent.addCategory(Intent.CATEGORY_DEFAULT);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
            return;
        } else if (response != null) {
            OrderDialogs.getInstance().handleErrorResponse(activity, response, null, 1);
        }
    }

    @Override
    public final void onError(JSONObject jsonObject) {
        orderManager.dismissProgress();
        OrderDialogs.getInstance().handleErrorResponse(activity, jsonObject, null, 1);
    }

}
