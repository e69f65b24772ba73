package app.toggle;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import apiclient.ApiClient;
import apiclient.ApiObserver;
import app.text.StackTraceUtils;

/**
 * Static helpers that post tracking events through ApiClient. Most build a fresh map and copy the
 * caller's entries into it. trackUpsell and sendTrackingMap post the caller's map as given.
 */
public final class EventTracker {

    public static volatile EventTracker instance;

    /**
     * Gets instance.
     *
     * @return the instance
     */
    public static EventTracker getInstance() {
        // Checked twice so the lock is taken only while the instance is still null.
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Built a json string of the event parameters.
     *
     * @param source    the source
     * @param origOrder the orig order
     * @param subject   the subject
     * @param skuCode   the sku code
     * @return the string
     */
    public static String buildEventString(String source, String origOrder, String subject, String skuCode) {
        // ts is 0 here, so the result never has a ts key. For example, source "a" and skuCode "b"
        // give a string holding only source and sku_code.
        return buildEventJson(0, source, origOrder, subject, skuCode).toString();
    }

    /**
     * Track event.
     *
     * @param event            the event
     * @param subscriptionCode the subscription code
     * @param cb               the cb
     */
    public static void trackEvent(final String event, final String subscriptionCode, ApiObserver cb) {
        // A null callback is replaced by one that ignores the response, so ApiClient.request gets
        // an observer.
        if (cb == null) {
            cb = new ApiObserver() {
                @Override
                public void onSuccess(Object o) {
                    JSONObject json = (JSONObject) o;
                }

                @Override
                public void onFailure(String errorMsg) {

                }

                @Override
                public void onFinish() {

                }
            };
        }

        // Fresh map per call; event and result go in even when null, because HashMap accepts null
        // values.
        HashMap<String, Object> postMap = new HashMap<>();
        postMap.put("event", event);
        postMap.put("result", subscriptionCode);
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackEvents(postMap), cb);
    }

    /**
     * Track mug event.
     *
     * @param products the products
     * @param cb       the cb
     */
    public static void trackMugEvent(final String products, ApiObserver cb) {
        // cb is passed through unchanged, null included.
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackMugs(products), cb);
    }

    public static void trackEvent(final String event, ApiObserver cb) {

        if (cb == null) {
            cb = new ApiObserver() {
                @Override
                public void onSuccess(Object o) {
                    JSONObject json = (JSONObject) o;
                }

                @Override
                public void onFailure(String errorMsg) {

                }

                @Override
                public void onFinish() {

                }
            };
        }

        // Posts through the single-event endpoint trackEvent, not the map-based trackEvents.
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackEvent(event), cb);
    }
    /**
     * Track event with params.
     *
     * @param event        the event
     * @param screenId     the screen id
     * @param params       the params
     */
    public static void trackEventWithParams(final String event, final String screenId, final String params) {
        // 默认不做同步回调
        ApiObserver cb = new EventTrackCallback();

        HashMap<String, Object> postMap = new HashMap<>();
        postMap.put("event", event);
        postMap.put("screen_id", screenId);
        // params is sent only when non-empty, while event and screen_id are always put, even when
        // null.
        if (!TextUtils.isEmpty(params)) {
            postMap.put("params", params);

        }
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackEvents(postMap), cb);
    }

    /**
     * Track event with params map.
     *
     * @param event  the event
     * @param params the params
     * @param map    the map
     * @param cb     the cb
     */
    public static void trackEventWithParamsMap(final String event, final String params, HashMap map, ApiObserver cb) {
        HashMap<String, Object> postMap = new HashMap<>();
        if (!TextUtils.isEmpty(event)) {
            postMap.put("event", event);

        }
        if (!TextUtils.isEmpty(null)) {
            postMap.put("screen_id", null);

        }
        if (!TextUtils.isEmpty(params)) {
            postMap.put("params", params);

        }

        // Caller entries are added last, so they overwrite event or params under the same key.
        if (map != null && map.size() > 0) {
            postMap.putAll(map);
        }

        // A null callback falls back to DefaultTrackCallback.
        if (cb == null) {
            cb = new DefaultTrackCallback();
        }
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackEvents(postMap), cb);
    }

    /**
     * Track event with params map.
     *
     * @param event the event
     * @param map   the map
     * @param cb    the cb
     */
    public static void trackEventWithMap(final String event, HashMap map, ApiObserver cb) {
        HashMap<String, Object> postMap = new HashMap<>();
        postMap.put("event", event);

        // Caller entries are added after event, so an "event" key in map replaces the event
        // argument.
        if (map != null && map.size() > 0) {
            postMap.putAll(map);
        }

        if (cb == null) {
            cb = new ApiObserver() {
                @Override
                public void onSuccess(Object o) {
                    JSONObject json = (JSONObject) o;
                }

                @Override
                public void onFailure(String errorMsg) {

                }

                @Override
                public void onFinish() {

                }
            };
        }
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackEvents(postMap), cb);
    }

    /**
     * Track event with params map.
     *
     * @param event     the event
     * @param screenId  the screen id
     * @param postMap   the map
     */
    public static void trackScreenEventWithMap(final String event, String screenId, Map postMap) {
        // 默认不做同步回调
        ApiObserver cb = new ScreenTrackCallback();
        HashMap<String, Object> map = new HashMap<>();
        map.put("event", event);

        // screen_id is left out when screenId is null or empty.
        if (!TextUtils.isEmpty(screenId)) {
            map.put("screen_id", screenId);
        }

        // Caller entries go in last and override event and screen_id on a key clash.
        if (postMap != null && postMap.size() > 0) {
            map.putAll(postMap);
        }
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackEvents(map), cb);
    }

    /**
     * Track new photo event.
     *
     * @param subject the subject
     */
    public static void trackNewPhotoEvent(final String subject) {
        // 默认不做同步回调
        ApiObserver cb = new NewPhotoCallback();
        HashMap<String, Object> postMap = new HashMap<>();
        postMap.put("event", subject);
        // The subject is sent as the event name, and screen_id is always new_photo_po.
        postMap.put("screen_id", "new_photo_po");
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackEvents(postMap), cb);
    }

    /**
     * Track upsell.
     *
     * @param postMap the post map
     */
    public static void trackUpsell(HashMap postMap) {
        // 默认不做同步回调
        ApiObserver cb = new UpsellTrackCallback();
        // postMap must not be null. Nothing is posted when upsell_type is missing, its text is
        // empty, or it contains "null", e.g. "type_null".
        if(postMap.get("upsell_type") == null) {
            return;
        }
        String upsellType=postMap.get("upsell_type").toString();
        if(upsellType.isEmpty()){return;}
        if (upsellType.contains("null")) {
            return;
        }
        // The caller's map is posted as given, not copied.
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackEvents(postMap), cb);
    }

    /**
     * Track enter screen.
     *
     * @param screenId   the screen id
     * @param params     the params
     * @param extraParam the extra param
     * @param cb         the cb
     */
    public static void trackEnterScreen(final String screenId, final String params, HashMap extraParam,
                                           ApiObserver cb) {
        // cb is passed on as given; unlike trackEvent, no default observer replaces null here.
        HashMap<String, Object> postMap = new HashMap<>();
        postMap.put("event", "enter_screen");
        postMap.put("screen_id", screenId);
        if (!TextUtils.isEmpty(params)) {
            postMap.put("params", params);

        }
        if (extraParam != null && extraParam.size() > 0) {
            postMap.putAll(extraParam);
        }
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackEvents(postMap), cb);
    }

    /**
     * Track enter screen with callback.
     *
     * @param parent     the parent
     * @param extraParam the extra param
     * @param cb         the cb
     */
    public static void trackEnterScreenWithCallback(final String parent, HashMap extraParam, ApiObserver cb) {
        HashMap<String, Object> postMap = new HashMap<>();
        postMap.put("event", "enter_screen");
        if (!TextUtils.isEmpty(parent)) {
            postMap.put("screen_id", parent);
        }
        // Extra entries are added after event and screen_id, so they can replace enter_screen.
        if (extraParam != null && extraParam.size() > 0) {
            postMap.putAll(extraParam);
        }
        // 默认不做同步回调
        ApiObserver observer = cb == null ? new EnterScreenCallback() : cb;
        // A null callback falls back to EnterScreenCallback.
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackEvents(postMap), observer);
    }

    /**
     * Track error.
     *
     * @param e the e
     * @param m the m
     */
    public static void trackError(Exception e, @NonNull String m) {
        // The error type and the stack trace text go in as two keys and are posted with results
        // ignored.
        HashMap postMap = new HashMap();
        postMap.put("android_error_type", m);
        postMap.put("failedException", StackTraceUtils.getStacktraceStr(e));
        sendTrackingMap(postMap);
    }

    /**
     * Send tracking map.
     *
     * @param postMap the post map
     */
    public static void sendTrackingMap(HashMap postMap) {
        // There is no callback parameter, so callers cannot observe delivery or failure.
        ApiObserver cb = new SilentTrackCallback();
        ApiClient.request(ApiClient.getService(FPApiStores.class).trackEvents(postMap), cb);
    }

    /**
     * Tracking sources.
     */
    public enum TrackingSource {
        /**
         * Left drawer tracking source.
         */
        Left_Drawer("left_drawer"),

        /**
         * Mc product tracking source.
         */
        MC_Product("mc_product"),
        /**
         * Pcu welcome tracking source.
         */
        PCU_Welcome("pcu_welcome"),
        /**
         * My deals tracking source.
         */
        My_Deals("my_deals"),
        /**
         * My deals bc v 2 tracking source.
         */
        My_Deals_BC_v2("garlevel_bc_v2"),
        /**
         * My deals bc v3 tracking source.
         */
        My_Deals_BC_v3("garlevel_bc_v3"),
        /**
         * Series list tracking source.
         */
        Series_List("series_list");

        /**
         * value is the tracking string and differs from name(), e.g. My_Deals_BC_v2 gives
         * "garlevel_bc_v2".
         */
        public String value;

        /**
         * Instantiates a new Tracking source.
         *
         * @param value the value
         */
        TrackingSource(String value) {
            this.value = value;
        }
    }

    /**
     * Build event json j object.
     *
     * @param ts        the ts
     * @param source    the source
     * @param origOrder the orig order
     * @param subject   the subject
     * @param skuCode   the sku code
     * @return the j object
     */
    public static JSONObject buildEventJson(long ts, String source, String origOrder, String subject, String skuCode) {
        // Null or empty arguments are left out, not written as "". For example, (0, "a", null, "",
        // "b") gives only source and sku_code.
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(source)) {
                json.put("source", source);
            }
            if (!TextUtils.isEmpty(origOrder)) {
                json.put("orig_order", origOrder);
            }
            if (!TextUtils.isEmpty(subject)) {
                json.put("product_name", subject);
            }
            if (!TextUtils.isEmpty(skuCode)) {
                json.put("sku_code", skuCode);
            }

            // 记录时间戳
            if(ts > 0) {
                // Written only when ts is positive, so 0 or a negative timestamp is omitted.
                json.put("ts", ts);
            }
        } catch (JSONException e) {
            // If put fails, the partly built object is still returned.
            e.printStackTrace();
        }

        return json;
    }
}
