/*
 * Handles the create-cart API reply for MDSelfSelbeDexActivity. A reply whose "result" flag is
 * true stores its cart_id and cart_cookie in the cart singleton. An error sends the same
 * create-cart POST again with a new callback of this class, and the retry count lives on the
 * activity.
 */
package selbedex.ui;

import com.zalrolix.retrofit.IMDJallaTorService;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfSelbeDexActivity;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.model.MDSelfSelbeDexCart;

import app.holiday.network.UrlBuilder;
import app.upload2.SyleNiaApi;
import apiclient.ApiClient;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;

public final class CreateCartCallback extends SyleNiaApi.ApiCallback {

    public final MDSelfSelbeDexActivity activity;

    public CreateCartCallback(MDSelfSelbeDexActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(JSONObject jsonObject) {
        // Retry creating the cart a limited number of times.
        if (activity.cartCreateAttempts < 2) {
            // Starting from 0, this allows three requests in all: the first plus two retries; the
            // third error falls through and stops.
            activity.cartCreateAttempts++;
            SyleNiaApi.getInstance();
            CreateCartCallback callback = new CreateCartCallback(activity);
            HashMap<String, String> methodNameQueryMap = SyleNiaApi.getMethodNameQueryMap(UrlBuilder.urlCreateCart());
            // params starts empty, so the request carries at most what addSessionKeyIfHave puts
            // in.
            HashMap<String, String> params = new HashMap<>();
            SyleNiaApi.addSessionKeyIfHave(params);
            try {
                Call<JSONObject> call = ApiClient.getService(ApiClient.ServerType.OldAPI_SyleNia, IMDJallaTorService.class)
                        .postRequest(methodNameQueryMap, params);
                // A null call sends nothing, so no further callback arrives and the retries end
                // there.
                if (call != null) {
                    call.enqueue(callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onSuccess(JSONObject jsonObject) {
        // A null reply or a missing or false flag leaves the cart info as it was and starts no
        // retry.
        if (jsonObject != null && jsonObject.optBoolean("result")) {
            String cartId = jsonObject.optString("cart_id");
            String cartCookie = jsonObject.optString("cart_cookie");
            MDSelfSelbeDexCart.getInstance().setCartInfo(cartId, cartCookie);
        }
    }
}
