/*
 * Builds and sends the app's POST requests to the old API service. Each request method turns a
 * method name from ApiUrls into a query map and fills a parameter map, adding the session key when
 * one exists. It then hands both to postRequest2, postCustomTypeRequest or uploadMultipart, which
 * get the service from apiclient.ApiClient and enqueue the call. Many tracking methods share the
 * market-collect endpoint and differ only by their "event" value and extra fields. ApiCallback
 * turns every Retrofit outcome into exactly one of onSuccess or onError, except server error 3,
 * which instead broadcasts a session-expiry intent.
 */
package app.core;

import android.content.Intent;
import android.text.TextUtils;

import account.AccountManager;
import account.ApiUrls;
import address.AddressManager;
import address.validation.ReferralStore;
import app.analytics.tracking.SessionManager2;
import app.analytics4.DynamicLayoutConsumer;
import app.common.AppLog;
import app.common.PreferenceStore;
import app.display.ScreenUtils;
import app.log.AdvertisingIdHolder;
import app.log.AppsFlyerHelper;
import app.garlevel.GarleVelHelper;
import app.upsell2.GarleVelUpsellController;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.utilities.networking.IJallaTorService;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.repository.GarleVelRepository;
import push.PushTokenCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every member is static; getsInstance hands out an instance that holds no state of its own.
 */
public final class ApiClient {

  /**
   * Created lazily by getsInstance.
   */
  public static ApiClient instance;

  /**
   * Counts go as decimal strings, so a failType of 2 is sent as "2".
   */
  public static void trackInvalidCard(String cartId, int actRet, int failType, final ApiCallback apiCallback) {
    String methodUrl = ApiUrls.urlTrackingInvalidCard();
    HashMap<String, String> queryMap = getMethodNameQueryMap(methodUrl);
    HashMap<String, String> paramsMap = new HashMap<>();
    addSessionKeyIfHave(paramsMap);
    paramsMap.put("cart_id", cartId);
    paramsMap.put("act_ret", String.valueOf(actRet));
    paramsMap.put("fail_type", String.valueOf(failType));
    postRequest2(queryMap, paramsMap, apiCallback);
  }

  /**
   * Synchronized so that two threads calling at once still create only one instance.
   */
  public static synchronized ApiClient getsInstance() {
    if (instance == null) {
      instance = new ApiClient();
    }

    return instance;
  }

  /**
   * Puts "_sessionKey" only when AccountManager reports a non-empty key; with no key the map is
   * left as it was.
   */
  public static void addSessionKeyIfHave(HashMap<String, String> paramsMap) {
    String sessionKey = AccountManager.getSessionKey();
    if (!TextUtils.isEmpty(sessionKey)) {
      if (paramsMap == null) {
        paramsMap = new HashMap<>();
      }
      paramsMap.put("_sessionKey", AccountManager.getSessionKey());
    }
  }

  /**
   * Same rule as addSessionKeyIfHave, for the Object-valued maps that trackEventWithParams sends
   * through postCustomTypeRequest.
   */
  public static void addSessionKeyAsCustomTypeIfHave(HashMap<String, Object> paramsMap) {
    String sessionKey = AccountManager.getSessionKey();
    if (!TextUtils.isEmpty(sessionKey)) {
      if (paramsMap == null) {
        paramsMap = new HashMap<>();
      }
      paramsMap.put("_sessionKey", AccountManager.getSessionKey());
    }
  }

  /**
   * A null or empty method name gives a null query map; otherwise the map comes from
   * apiclient.ApiClient.getQueryMap, and postRequestSync2 reads its "_method" entry.
   */
  public static HashMap<String, String> getMethodNameQueryMap(String urlMethodName) {
    return TextUtils.isEmpty(urlMethodName) ? null : apiclient.ApiClient.getQueryMap(urlMethodName);
  }

  /**
   * android_debug_cart_size is the upload's byte count, 0 when the bytes are null, so a 2048-byte
   * zip sends "2048".
   */
  public static void getPrice(String email, byte[] zipPhotoFileBytes, final ApiCallback apiCallback) {
    String urlMethodName = ApiUrls.urlGetPrice();
    HashMap<String, String> queryMap = getMethodNameQueryMap(urlMethodName);
    HashMap<String, String> params = new HashMap<>();
    params.put("email", email);
    String source = getSource();
    if (!TextUtils.isEmpty(source)) params.put("source", source);
    addSessionKeyIfHave(params);
    int length = zipPhotoFileBytes == null ? 0 : zipPhotoFileBytes.length;
    params.put("android_debug_cart_size", "" + length);
    uploadMultipart(params, zipPhotoFileBytes, apiCallback, queryMap);
  }

  /**
   * Uploads the given file together with the device and advertising identifiers.
   */
  public static void postUploadWithDeviceInfo(String methodUrl, HashMap params, byte[] fileBytes, final ApiCallback apiCallback) {
    // params must be non-null and mutable, because this method puts values into it. Each
    // identifier is looked up twice, once to test it and once to store it, and is sent only when
    // it is non-empty.
    HashMap<String, String> queryMap = getMethodNameQueryMap(methodUrl);
    String source = getSource();
    if (!TextUtils.isEmpty(source)) params.put("source", source);
    if (!TextUtils.isEmpty(ScreenUtils.getAndroidID(PurpleRainApp.getLastInstance()))) {
      params.put("android_id", ScreenUtils.getAndroidID(PurpleRainApp.getLastInstance()));
    }
    if (!TextUtils.isEmpty(AdvertisingIdHolder.getGoogleAdvertisingId())) {
      params.put("aaid", AdvertisingIdHolder.getGoogleAdvertisingId());
    }
    if (!TextUtils.isEmpty(AppsFlyerHelper.getAppsFlyerId(PurpleRainApp.getLastInstance()))) {
      params.put("afid", AppsFlyerHelper.getAppsFlyerId(PurpleRainApp.getLastInstance()));
    }
    // Unlike the identifiers, this flag is always sent, as "1" or "0".
    params.put("limit_ad_tracking", AdvertisingIdHolder.isIsLimitAdTracking() ? "1" : "0");
    addSessionKeyIfHave(params);
    uploadMultipart(params, fileBytes, apiCallback, queryMap);
  }

  /**
   * Returns the upsell source only while the upsell controller holds upsell data; a null result
   * makes callers leave "source" out.
   */
  public static String getSource() {
    if (GarleVelUpsellController.getInstance().hasUpsellData()) {
      return GarleVelHelper.getInstance().getUpsellSource();
    }
    return null;
  }

  /**
   * orderID and cartVersion are always sent. The three upsell fields are added only for a
   * non-empty cartItemId, and productTypeId is then put even when it is null.
   */
  public static void reorder(String orderId, final String cartItemId, final String productTypeId, final ApiCallback apiCallback) {
    String methodUrl = ApiUrls.urlReorder();
    HashMap<String, String> map = getMethodNameQueryMap(methodUrl);
    HashMap<String, String> paramsMap = new HashMap<>();
    addSessionKeyIfHave(paramsMap);
    paramsMap.put("orderID", orderId);
    if (!TextUtils.isEmpty(cartItemId)) {
      paramsMap.put("realCartItemId", cartItemId);
      paramsMap.put("productTypeId", productTypeId);
      paramsMap.put("upsellType", GarleVelRepository.getInstance().getUpsellTypeJsonObject().toString());
    }
    paramsMap.put("cartVersion", Cart.defaultVersion);
    postRequest2(map, paramsMap, apiCallback);
  }


  public static void getOrderHistory(String email, String displayLime, ArrayList<String> displayStatus, final ApiCallback apiCallback) {
    String orderhistoryUrl = ApiUrls.urlOrderHistory();
    HashMap<String, String> map = getMethodNameQueryMap(orderhistoryUrl);
    HashMap<String, String> postPramsMap = new HashMap<>();
    addSessionKeyIfHave(postPramsMap);
    postPramsMap.put("email", email);
    // bottom_last_id is sent only when displayLime is non-empty.
    if (!TextUtils.isEmpty(displayLime)){
      postPramsMap.put("bottom_last_id", displayLime);
    }
    // order_state is a JSON array of the statuses, for example ["Late","Very Late"], and is sent
    // only for a non-empty list.
    if (displayStatus != null && displayStatus.size() > 0) {
      postPramsMap.put("order_state", new JSONArray(displayStatus).toString());
    }
    postRequest2(map, postPramsMap, apiCallback);
  }

  /**
   * The caller's cartProperties map is changed in place: the session key and source are written
   * into it before the upload.
   */
  public static void updateCart(final HashMap<String, String> cartProperties, byte[] zipPhotoFileBytes, final ApiCallback apiCallback) {
    String updateCartUrl = ApiUrls.urlUpdateCart();
    HashMap<String, String> map = getMethodNameQueryMap(updateCartUrl);
    addSessionKeyIfHave(cartProperties);
    String source = getSource();
    if (!TextUtils.isEmpty(source)) cartProperties.put("source", source);
    uploadMultipart(cartProperties, zipPhotoFileBytes, apiCallback, map);
  }

  /**
   * Sends no request without a session id check, unlike postRequest2, and passes apiCallback
   * straight to enqueue, so it needs a real callback. textParts must be non-null, because isEmpty
   * is called on it.
   */
  public static void uploadMultipart(HashMap<String, String> textParts, byte[] photoIntputBytes, final ApiCallback apiCallback, HashMap map) {
    // 1) build your normal request‑bodies
    HashMap<String, RequestBody> params = new HashMap<>();
    if (!textParts.isEmpty()) {
      Set<Map.Entry<String, String>> entries = textParts.entrySet();
      for (Map.Entry<String, String> entry : entries) {
        // Entries with an empty key or a null value are dropped; each one kept becomes a
        // text/plain body under its own name.
        if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
          String k = entry.getKey();
          String v = entry.getValue();
          RequestBody textBody = RequestBody.create(MediaType.parse("text/plain"), v);
          params.put(k, textBody);
        }
      }
    }

    // 2) wrap the binary file in a single‐element List
    List<MultipartBody.Part> parts = new ArrayList<>();
    String requestMethod = "purplerainSubmit";
    // The file name is "purplerainSubmit", then the current time in milliseconds, then ".gz".
    String filename      = requestMethod + System.currentTimeMillis() + ".gz";
    // Null bytes become an empty gzip body, so the "Filedata" part is always present.
    RequestBody fileBody = RequestBody.create(MediaType.parse("application/gzip"), photoIntputBytes == null ? new byte[0] : photoIntputBytes);
    parts.add(MultipartBody.Part.createFormData("Filedata", filename, fileBody));

    // 3) fire off the call
    apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, IJallaTorService.class).postRequestUpload(map, params, parts).enqueue(apiCallback);
  }

  /**
   * event is always sent; result is sent only when it is non-empty.
   */
  public static void trackEventResult(String event, String result, final ApiCallback apiCallback) {
    String trackingUrl = ApiUrls.urlMarketCollect();
    HashMap<String, String> map = getMethodNameQueryMap(trackingUrl);
    HashMap<String, String> postPramsMap = new HashMap<>();
    addSessionKeyIfHave(postPramsMap);
    postPramsMap.put("event", event);
    if (!TextUtils.isEmpty(result)) {
      postPramsMap.put("result", result);
    }
    postRequest2(map, postPramsMap, apiCallback);
  }

  public static void trackScreenEvent(String event, String screenId, HashMap<String, String> others, final ApiCallback apiCallback) {
    String trackingUrl = ApiUrls.urlMarketCollect();
    HashMap<String, String> map = getMethodNameQueryMap(trackingUrl);

    HashMap<String, String> postPramsMap = new HashMap<>();
    addSessionKeyIfHave(postPramsMap);
    postPramsMap.put("event", event);
    if (screenId != null && !TextUtils.isEmpty(screenId)) {
      postPramsMap.put("screen_id", screenId);
    }

    String previousScreen = null;
    if (!TextUtils.isEmpty(previousScreen)) {
      postPramsMap.put("event_from", previousScreen);
    }

    // These entries are copied after event and screen_id, so an "event" or "screen_id" key in
    // others replaces those values.
    if (others != null) {
      Set<Map.Entry<String, String>> entries = others.entrySet();
      for (Map.Entry<String, String> entry : entries) {
        postPramsMap.put(entry.getKey(), entry.getValue());
      }
    }
    // Only "enter_screen" events carry the deep-link, cart-address and referral fields.
    if ("enter_screen".equals(event)) {
      if (DeepLinkManager.sharedController().getCurrentDeepLinkUrl() != null) {
        postPramsMap.put("deeplink", DeepLinkManager.sharedController().getCurrentDeepLinkUrl());
      }
      if (DeepLinkManager.sharedController().referralCode != null) {
        postPramsMap.put("deeplink_referral", DeepLinkManager.sharedController().referralCode);
      }


      ShippingAddress shippingAddress = Cart.getInstance().shippingAddress;
      if (shippingAddress != null) {
        // Missing text is sent as "", so these three keys are present whenever the cart has an
        // address; referredFromId goes as its decimal string.
        postPramsMap.put("cart_address1", shippingAddress.address1 == null ? "" : shippingAddress.address1);
        postPramsMap.put("cart_referral_other", shippingAddress.referredOtherText != null ? shippingAddress.referredOtherText : "");
        postPramsMap.put("cart_referral_id", String.valueOf(shippingAddress.referredFromId));
      }

      String referral = null;
      // The referral list is read only when AddressManager has a config; a null referral leaves
      // referral_list out.
      if (AddressManager.getInstance().config != null) {
        referral = ReferralStore.getReferral();
      }

      if (referral != null) postPramsMap.put("referral_list", referral);
    }
    postRequest2(map, postPramsMap, apiCallback);
  }

  /**
   * apiCallback is handed to postRequest2, so PushTokenCallback must be an ApiCallback subtype for
   * this to compile.
   */
  public static void registerPushToken(String deviceToken, String pushType, boolean firstLaunch,
                                       String cleanupDeviceId, final PushTokenCallback apiCallback) {
    String updateURL = ApiUrls.urlRegisterPushToken();
    HashMap<String, String> map = getMethodNameQueryMap(updateURL);
    HashMap<String, String> paramsMap = new HashMap<>();
    addSessionKeyIfHave(paramsMap);
    paramsMap.put("pushToken", deviceToken);
    paramsMap.put("pushType", pushType);
    // first_launch is "1" or "0"; cleanup_device_id is sent only when it is non-empty.
    paramsMap.put("first_launch", firstLaunch ? "1" : "0");
    if (!TextUtils.isEmpty(cleanupDeviceId)) {
      paramsMap.put("cleanup_device_id", cleanupDeviceId);
    }
    postRequest2(map, paramsMap, apiCallback);
  }

  /**
   * Sent through postCustomTypeRequest, so values keep their own types. params is copied last with
   * putAll, so it must be non-null and can replace "event" or "_sessionKey".
   */
  public static void trackEventWithParams(String event, HashMap params, final ApiCallback apiCallback) {
    String trackingUrl = ApiUrls.urlMarketCollect();
    HashMap<String, String> map = getMethodNameQueryMap(trackingUrl);
    HashMap<String, Object> param = new HashMap<>();
    addSessionKeyAsCustomTypeIfHave(param);
    param.put("event", event);
    param.putAll(params);
    postCustomTypeRequest(map, param, apiCallback);
  }

  public static void trackApiAnalysis(String analysisData, String urlAndRequest, String responseHeaders, final ApiAnalysisListener apiCallback) {
    String trackingUrl = ApiUrls.urlMarketCollect();
    HashMap<String, String> map = getMethodNameQueryMap(trackingUrl);
    HashMap<String, String> paramsMap = new HashMap<>();
    addSessionKeyIfHave(paramsMap);
    paramsMap.put("event", "api_analysis_data");
    paramsMap.put("analysis_data", analysisData);
    paramsMap.put("analysis_begin_data", urlAndRequest);
    paramsMap.put("analysis_end_data", responseHeaders);
    // ApiAnalysisListener is passed where an ApiCallback is expected, so it must extend it.
    postRequest2(map, paramsMap, apiCallback);
  }

  /**
   * Fire-and-forget: the null callback makes postRequest2 use a no-op one. A non-empty result is
   * sent under "params".
   */
  public static void trackMarketEvent(String event, String result) {
    String trackingUrl = ApiUrls.urlMarketCollect();
    HashMap<String, String> queryMap = getMethodNameQueryMap(trackingUrl);
    HashMap<String, String> postPramsMap = new HashMap<>();
    addSessionKeyIfHave(postPramsMap);
    postPramsMap.put("event", event);
    if (!TextUtils.isEmpty(null)) {
      postPramsMap.put("result", null);
    }
    if (!TextUtils.isEmpty(result)) {
      postPramsMap.put("params", result);
    }

    postRequest2(queryMap, postPramsMap, null);
  }

  public static void trackAbTimeout(String value) {
    String trackingUrl = ApiUrls.urlMarketCollect();
    HashMap<String, String> queryMap = getMethodNameQueryMap(trackingUrl);
    HashMap<String, String> postPramsMap = new HashMap<>();
    addSessionKeyIfHave(postPramsMap);
    postPramsMap.put("event", "ab_timeout_result");
    if (!TextUtils.isEmpty(value)) {
      postPramsMap.put("result", value);
    }

    // There is no callback, so the outcome of the request is not seen.
    postRequest2(queryMap, postPramsMap, null);
  }

  /**
   * 3dsenrol result error tracking
   */
  public static void trackThreeDsError(String localeValue) {
    // The error text goes as failed_result only when it is non-empty, and no callback is passed.
    String trackingUrl = ApiUrls.urlMarketCollect();
    HashMap<String, String> queryMap = getMethodNameQueryMap(trackingUrl);
    HashMap<String, String> postPramsMap = new HashMap<>();
    addSessionKeyIfHave(postPramsMap);
    postPramsMap.put("event", "3ds_error");
    if (!TextUtils.isEmpty(localeValue)) {
      postPramsMap.put("failed_result", localeValue);
    }

    postRequest2(queryMap, postPramsMap, null);
  }

  /**
   * The experiment name is fixed here; value is put even when it is null or empty.
   */
  public static void trackExperimentResult(String value) {
    String trackingUrl = ApiUrls.urlMarketCollect();
    HashMap<String, String> queryMap = getMethodNameQueryMap(trackingUrl);
    HashMap<String, String> postPramsMap = new HashMap<>();
    addSessionKeyIfHave(postPramsMap);
    postPramsMap.put("event", "experiment_result");
    postPramsMap.put("experiment_name", "print_4x6_price_experiment_v2");
    postPramsMap.put("experiment_value", value);
    postRequest2(queryMap, postPramsMap, null);
  }

  /**
   * Track Mugs Event
   */
  public static void trackMugs(String type, final ApiCallback apiCallback) {
    // Uses its own mugs URL rather than the market-collect endpoint, and sends type as given.
    String methodUrl = ApiUrls.urlTrackMugs();
    HashMap<String, String> map = getMethodNameQueryMap(methodUrl);
    HashMap<String, String> paramsMap = new HashMap<>();
    addSessionKeyIfHave(paramsMap);
    paramsMap.put("type", type);
    postRequest2(map, paramsMap, apiCallback);
  }

  /**
   * Send a feedback request for the payload protection feature
   */
  public static void sendPayloadProtectionFeedback(String responseVia, String taskId, final ApiCallback apiCallback) {
    // response_via and task_id are sent as given, including null.
    String payloadProtectionFeedbackUrl = ApiUrls.urlPayloadProtectionFeedback();
    HashMap<String, String> map = getMethodNameQueryMap(payloadProtectionFeedbackUrl);
    HashMap<String, String> postPramsMap = new HashMap<>();
    addSessionKeyIfHave(postPramsMap);
    postPramsMap.put("response_via", responseVia);
    postPramsMap.put("task_id", taskId);
    postRequest2(map, postPramsMap, apiCallback);
  }

  /**
   * With no session id, nothing is sent and a non-null callback gets the error object from
   * handleJsonException at once. A null callback is replaced by a no-op one, so enqueue always
   * receives a callback.
   */
  public static void postCustomTypeRequest(final HashMap queryMap, HashMap params, final ApiCallback callback) {
    if (TextUtils.isEmpty(BaseApplication.getSessionId())) {
      if (callback != null) callback.onError(DynamicLayoutConsumer.handleJsonException());
      return;
    }

    try {
      IJallaTorService apiService = apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, IJallaTorService.class);
      Call<JSONObject> c = apiService.postRequestCustomType(queryMap, params);
      if (c != null) c.enqueue(callback == null ? new ApiCallback() {
        @Override
        public void onSuccess(JSONObject result) {
        }

        @Override
        public void onError(JSONObject error) {
        }
      } : callback);
    } catch (Exception e) {
      // A thrown exception is only printed, so the callback then hears neither onSuccess nor
      // onError.
      e.printStackTrace();
    }
  }

  /**
   * Same flow as postCustomTypeRequest, but through the service's postRequest, with String-valued
   * parameters.
   */
  public static void postRequest2(HashMap queryMap, HashMap params, ApiCallback callback) {
    if (TextUtils.isEmpty(BaseApplication.getSessionId())) {
      if (callback != null) {
        callback.onError(DynamicLayoutConsumer.handleJsonException());
      }
      return;
    }

    try {
      IJallaTorService apiService = apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, IJallaTorService.class);
      Call<JSONObject> c = apiService.postRequest(queryMap, params);
      if (c != null) {
        c.enqueue(callback == null ? new ApiCallback() {
          @Override
          public void onSuccess(JSONObject result) {
          }

          @Override
          public void onError(JSONObject error) {
          }
        } : callback);
      }
    } catch (Exception e) {
      // Exceptions from building or enqueuing the call are printed and swallowed, and the callback
      // is not told.
      e.printStackTrace();
    }
  }

  /**
   * Runs the call on the calling thread with execute, so it blocks until the reply arrives;
   * Android forbids network work on the main thread. It returns the raw body, without checking its
   * "result" flag, or null when the service gives no call. On an IOException it logs and returns
   * handleJsonException's object, and Retrofit's body() is null for a non-2xx reply.
   */
  public static JSONObject postRequestSync2(HashMap queryMap, HashMap params) {
    if (TextUtils.isEmpty(BaseApplication.getSessionId())) {
      return DynamicLayoutConsumer.handleJsonException();
    }

    try {
      long start = System.currentTimeMillis();
      IJallaTorService apiService = apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, IJallaTorService.class);
      Call<JSONObject> c = apiService.postRequestSync(queryMap, params);
      if (c != null) {
        JSONObject json = c.execute().body();
        String methodName = (String) queryMap.get("_method");
        long time = System.currentTimeMillis() - start;
        return json;
      } else {
        return null;
      }
    } catch (IOException e) {
      AppLog.error(e.getLocalizedMessage());
      return DynamicLayoutConsumer.handleJsonException();
    }
  }

  public static void checkOrder(String cartId, ApiClient.ApiCallback cb) {
    String apiUrl = ApiUrls.urlCheckOrder();
    HashMap<String, String> queryMap = getMethodNameQueryMap(apiUrl);
    HashMap<String, String> params = new HashMap<>();
    addSessionKeyIfHave(params);
    params.put("cart_id", cartId);
    postRequest2(queryMap, params, cb);
  }

  /**
   * Reports the stored is_in_3ds_progress flag as "true" or "false", defaulting to false.
   */
  public static void trackThreeDsDebugInfo() {
    String trackingUrl = ApiUrls.urlMarketCollect();
    HashMap<String, String> queryMap = getMethodNameQueryMap(trackingUrl);
    HashMap<String, String> postPramsMap = new HashMap<>();
    addSessionKeyIfHave(postPramsMap);
    postPramsMap.put("event", "3ds_debug_info");
    boolean isIn3dsProgress = PreferenceStore.instance().getBoolean("is_in_3ds_progress", false);
    postPramsMap.put("android_debug_is_in_3ds_progress", isIn3dsProgress + "");
    // The flag is removed only after a reply whose "result" is true. On an error, or with no
    // session, it stays and is reported again by the next call.
    postRequest2(queryMap, postPramsMap, new ApiCallback() {
      @Override
      public void onSuccess(JSONObject result) {
        // server received success , so remove the flag
        PreferenceStore.instance().remove("is_in_3ds_progress");
      }

      @Override
      public void onError(JSONObject error) {

      }
    });
  }

  /**
   * Fetches JSON content from the given URL.
   */
  public static void fetchContentFromUrl(String fileURL, ApiCallback callback) {
    // Skips the session check and the no-op substitution of postRequest2, so callback must be
    // non-null. The reply still passes through ApiCallback, so onSuccess needs a body with
    // "result" true.
    IJallaTorService apiService = apiclient.ApiClient.getService(apiclient.ApiClient.ServerType.OldAPI_Normal, IJallaTorService.class);
    Call<JSONObject> c = apiService.getContentFromUrl(fileURL);
    if (c != null) {
      c.enqueue(callback);
    }
  }

  /**
   * Saves an address of the address book: without an "id" field the server adds it, with one it
   * changes that address. The answer carries the book ("addresses") and the saved id ("updatedID").
   */
  public static void updateAddress(HashMap<String, String> fields, final ApiCallback apiCallback) {
    // The method name is a fixed string here, and fields is changed in place by adding the session
    // key.
    HashMap<String, String> queryMap = getMethodNameQueryMap("customer.update_address");
    addSessionKeyIfHave(fields);
    postRequest2(queryMap, fields, apiCallback);
  }

  /** Looks a UK postcode up; the answer's "info" holds the town and the delivery points. */
  public static void lookupPostcode(String postcode, final ApiCallback apiCallback) {
    HashMap<String, String> queryMap = getMethodNameQueryMap("customer.get_crafty_clicks");
    HashMap<String, String> paramsMap = new HashMap<>();
    addSessionKeyIfHave(paramsMap);
    // The postcode is sent exactly as given.
    paramsMap.put("postcode", postcode);
    postRequest2(queryMap, paramsMap, apiCallback);
  }

  /** Changes the signed-in account's names and password; empty values are sent as they are. */
  public static void updateAccount(String email, String oldPassword, String phone, String firstName, String lastName,
                                   String newPassword, String inviteCode, final ApiCallback apiCallback) {
    HashMap<String, String> queryMap = getMethodNameQueryMap(ApiUrls.urlChangeInfo());
    HashMap<String, String> paramsMap = new HashMap<>();
    addSessionKeyIfHave(paramsMap);
    paramsMap.put("email", email);
    paramsMap.put("oldPassword", oldPassword);
    paramsMap.put("newPassword", newPassword);
    paramsMap.put("first_name", firstName);
    paramsMap.put("last_name", lastName);
    paramsMap.put("phone", phone);
    // invite_code is the only optional field and is sent only when it is non-empty.
    if (!TextUtils.isEmpty(inviteCode)) {
      paramsMap.put("invite_code", inviteCode);
    }
    postRequest2(queryMap, paramsMap, apiCallback);
  }

  /** Sends the entered address and the SmartyStreets answer (user_address, ss_response) to the log. */
  public static void writeSmartystreetsLog(HashMap<String, String> params, final ApiCallback apiCallback) {
    HashMap<String, String> queryMap = getMethodNameQueryMap("customer.write_smartystreets_log");
    // The caller's params map gains the session key in place.
    addSessionKeyIfHave(params);
    postRequest2(queryMap, params, apiCallback);
  }

  /** Asks the server which variant ("ab") of an A/B campaign this install gets. */
  public static void allocateAB(String campaignId, final ApiCallback apiCallback) {
    HashMap<String, String> queryMap = getMethodNameQueryMap("site.allocate_ab");
    HashMap<String, String> paramsMap = new HashMap<>();
    addSessionKeyIfHave(paramsMap);
    // campaign_id is sent as given.
    paramsMap.put("campaign_id", campaignId);
    postRequest2(queryMap, paramsMap, apiCallback);
  }

  /** Reports whether an address passed validation ("1") or needed the user's update ("0"). */
  public static void trackAddressValidation(String result, final ApiCallback apiCallback) {
    // Sent as event "address_validation"; an empty result is left out by trackEventResult.
    trackEventResult("address_validation", result, apiCallback);
  }

  /**
   * All three fields are put even when they are null.
   */
  public static void trackAddressVerificationAB(String scenario, String status, String identifier, final ApiCallback apiCallback) {
    HashMap<String, String> queryMap = getMethodNameQueryMap(ApiUrls.urlMarketCollect());
    HashMap<String, String> paramsMap = new HashMap<>();
    addSessionKeyIfHave(paramsMap);
    paramsMap.put("event", "address_verification_ab");
    paramsMap.put("ab_scenario", scenario);
    paramsMap.put("ab_status", status);
    paramsMap.put("ab_identifier", identifier);
    postRequest2(queryMap, paramsMap, apiCallback);
  }

  /** Reports a value of the address form experiment named by name. */
  public static void trackCraftyClickExperiment(String name, String value, final ApiCallback apiCallback) {
    // name and value are sent as experiment_name and experiment_value on the shared market-collect
    // endpoint.
    HashMap<String, String> queryMap = getMethodNameQueryMap(ApiUrls.urlMarketCollect());
    HashMap<String, String> paramsMap = new HashMap<>();
    addSessionKeyIfHave(paramsMap);
    paramsMap.put("event", "crafty_click_experiment");
    paramsMap.put("experiment_name", name);
    paramsMap.put("experiment_value", value);
    postRequest2(queryMap, paramsMap, apiCallback);
  }

  /** Asks the server to send the account's verification email again. */
  public static void resendVerificationEmail(String email, final ApiCallback apiCallback) {
    HashMap<String, String> queryMap = getMethodNameQueryMap(ApiUrls.urlResendEmailVerification());
    HashMap<String, String> paramsMap = new HashMap<>();
    addSessionKeyIfHave(paramsMap);
    // email is sent as given.
    paramsMap.put("email", email);
    postRequest2(queryMap, paramsMap, apiCallback);
  }

  /**
   * onResponse and onFailure are final, so subclasses see only onSuccess and onError. A non-2xx
   * reply, a null body, a transport failure or a parsing exception all reach onError with the
   * object from handleJsonException.
   */
  public static abstract class ApiCallback implements Callback<JSONObject> {
    public abstract void onSuccess(JSONObject result);

    public abstract void onError(JSONObject error);

    @Override
    public final void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
      if (response.isSuccessful()) {
        try {
          JSONObject json = response.body();
          if (json == null) {
            onError(DynamicLayoutConsumer.handleJsonException());
          } else {
            // optBoolean gives false for a missing key, so a body without "result" counts as a
            // failure.
            if (json.optBoolean("result")) {
              // This inner try keeps an exception thrown in onSuccess away from the outer catch,
              // which would otherwise also call onError.
              try {
                onSuccess(json);
              } catch (Exception e) {
                e.printStackTrace();
              }
            } else {
              int errorCode = json.optInt("error");
              // Error 3 broadcasts "action.session.key.expired" through LocalBroadcastManager, and
              // the callback gets nothing for that reply.
              if (errorCode == 3) {
                final Intent intent = new Intent("action.session.key.expired");
                // isNull is true both for a missing key and for JSON null, so an extra is set only
                // for a present value.
                if (!json.isNull("email")) {
                  intent.putExtra("email", json.optString("email"));
                }
                if (!json.isNull("title")) {
                  intent.putExtra("title", json.optString("title"));
                }
                if (!json.isNull("message")) {
                  intent.putExtra("message", json.optString("message"));
                }
                LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(intent);
              } else {
                onError(json);
              }
            }
          }
        } catch (Exception e) {
          onError(DynamicLayoutConsumer.handleJsonException());
        }
      } else {
        onError(DynamicLayoutConsumer.handleJsonException());
      }
    }

    @Override
    public final void onFailure(Call<JSONObject> call, Throwable t) {
      // The Throwable is dropped; a transport failure looks the same to the caller as a bad reply.
      onError(DynamicLayoutConsumer.handleJsonException());
    }
  }

}
