/*
 * Supplies Braintree client tokens by calling the app's token endpoint and translating the JSON
 * reply into the SDK's success or failure callback.
 */
package jalvafen;

import androidx.annotation.NonNull;

import com.braintreepayments.api.ClientTokenCallback;
import com.braintreepayments.api.ClientTokenProvider;
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.pay.exception.InvalidBtTokenException;

import android.text.TextUtils;

import apiclient.ApiClient;
import apiclient.ApiObserver;

import app.toggle.EventTracker;

import org.json.JSONObject;

/**
 * 获取BT token
 */
public final class BraintreeTokenProvider implements ClientTokenProvider {

  @Override
  public void getClientToken(@NonNull ClientTokenCallback clientTokenCallback) {
    ApiClient.request(ApiClient.getService(FPApiStores.class).getBtToken(), new BraintreeTokenCallbackAdapter(clientTokenCallback));
  }


  /**
   * Bridges the API observer to the SDK's ClientTokenCallback. A new adapter is made for each
   * getClientToken call, so each instance serves one request.
   */
  public static final class BraintreeTokenCallbackAdapter extends ApiObserver {

    public final ClientTokenCallback callback;

    public BraintreeTokenCallbackAdapter(ClientTokenCallback callback) {
      this.callback = callback;
    }

    @Override
    public final void onFailure(String msg) {
      EventTracker.getInstance();
      // The failure is tracked as an event before the SDK is told, with the server or error
      // message as the detail.
      EventTracker.trackEvent("get_bt_token_fail", msg, null);
      callback.onFailure(new InvalidBtTokenException(msg));
    }

    @Override
    public final void onFinish() {

    }

    @Override
    public final void onSuccess(Object ret) {
      JSONObject jsonObject = (JSONObject) ret;
      // A reply counts as success only when "result" is true and "token" is non-empty, e.g.
      // {"result":true,"token":"abc"}. Otherwise the "message" field becomes the failure text, or
      // an empty string if that field is absent.
      if (!JsonUtil.optBoolean(jsonObject, "result", false) || TextUtils.isEmpty(jsonObject.optString("token"))) {
        onFailure(jsonObject.optString("message"));
      } else {
        String token = jsonObject.optString("token");
        callback.onSuccess(token);
      }
    }
  }
}
