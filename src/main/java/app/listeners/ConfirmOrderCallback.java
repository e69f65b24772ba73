/*
 * Reports the outcome of an order confirmation request by setting the static
 * OrderConfirmActivity.confirmState (1 on success, 3 on error) and then sending a local broadcast
 * with action "action_multi_data" through the given activity's context. The response bodies are
 * ignored, so receivers must read confirmState after the broadcast arrives.
 */
package app.listeners;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity;
import app.core.ApiClient;

import org.json.JSONObject;

public final class ConfirmOrderCallback extends ApiClient.ApiCallback {
    public final BasePaymentActivity activity;

    public ConfirmOrderCallback(BasePaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(JSONObject json) {
        // Set before sending so that a receiver reads the updated value.
        OrderConfirmActivity.confirmState = 1;
        Intent intent = new Intent();
        intent.setAction("action_multi_data");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    @Override
    public void onError(JSONObject json) {
        OrderConfirmActivity.confirmState = 3;
        Intent intent = new Intent();
        intent.setAction("action_multi_data");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }
}
