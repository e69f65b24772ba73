/*
 * Once device data collection completes, sends the no-upsell request for the original order id
 * through postRequest2, with the reply going to the stored callback. The request carries the
 * session key if present, the correlation id from DeviceDataUtil as device_data, and the client's
 * source when set.
 */
package app.core;

import android.text.TextUtils;

import account.ApiUrls;
import jalvafen.DeviceDataUtil;

import java.util.HashMap;

public final class OrderSubmitCallback implements DeviceDataUtil.DeviceDataCompleteListener {
    public final ApiClient api;
    public final String orderId;
    public final ApiClient.ApiCallback completion;

    public OrderSubmitCallback(ApiClient api, String orderID, ApiClient.ApiCallback completion) {
        this.api = api;
        orderId = orderID;
        this.completion = completion;
    }

    @Override
    public final void onComplete() {
        HashMap<String, String> headerKeys
                = ApiClient.getMethodNameQueryMap(ApiUrls.urlNoUpsell());
        HashMap<String, String> postParams = new HashMap<String, String>();
        ApiClient.addSessionKeyIfHave(postParams);
        postParams.put("orig_order", orderId);
        postParams.put("device_data", DeviceDataUtil.getBrainTreeCorrelationId());

        String source = api.getSource();
        // An empty source is left out rather than sent blank.
        if (!TextUtils.isEmpty(source)) {
            postParams.put("source", source);
        }
        api.postRequest2(headerKeys, postParams, completion);
    }
}
