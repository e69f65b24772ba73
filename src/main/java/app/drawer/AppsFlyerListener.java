/*
 * Receives AppsFlyer attribution callbacks for StartActivity and turns the attribution map into
 * JSON. A separate JSON copy of the map goes to the Cart. StartActivity extracts a deep link from
 * the JSON, and handleDeeplink records any link values it finds as launch options and as a
 * detection event. When a deep link exists, StartActivity.openCombineUrl opens it. Otherwise the
 * conversion callbacks report failure to the activity. Conversion data is first checked against
 * the click id and click time stored in PreferenceStore, and a repeated or older click is reported
 * as a failure instead of being opened.
 */
package app.drawer;

import android.text.TextUtils;
import android.util.Log;

import app.common.PreferenceStore;
import app.log.AnalyticsEvents;

import com.appsflyer.AppsFlyerConversionListener;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.workflow.pages.home.StartActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class AppsFlyerListener implements AppsFlyerConversionListener {
  public final StartActivity activity;

  public AppsFlyerListener(StartActivity activity) {
    this.activity = activity;
  }

  /**
   * Returns without recording anything only when the passed deep link, the "link" field and the
   * "shortlink" field are all empty; optString gives an empty string for a missing key, so absent
   * fields count as empty.
   */
  public static void handleDeeplink(String deeplink, JSONObject data) {
    String link = data.optString("link");
    String shortLink = data.optString("shortlink");
    if (TextUtils.isEmpty(link)
        && TextUtils.isEmpty(deeplink)
        && TextUtils.isEmpty(shortLink)) {
      return;
    }

    JSONObject options = new JSONObject();
    try {
      options.put("DeepLink", deeplink);
      options.put("ShortLink", shortLink);
      options.put("Link", link);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // The same options object is stored as the "Ads" launch options property and sent with the
    // deep link event.
    AnalyticsEvents.updateLaunchOptionsProperty("Ads", options);
    AnalyticsEvents.deeplinkDetected(options);
  }

  @Override
  public void onAppOpenAttribution(Map<String, String> dataMap) {
    Log.i("AppsFlyer", "onAppOpenAttribution");
    JSONObject data = null;
    try {
      // data and viewSendData are built as two separate objects from the same map, so URL
      // parameters merged into data below never reach the copy handed to the Cart.
      data = new JSONObject(dataMap);
    } catch (Exception e) {
    }
    try {
      JSONObject viewSendData = new JSONObject(dataMap);
      Cart.getInstance().addAppsflyerData(viewSendData);
    } catch (Exception e) {
    }
    String deepLink = null;
    if (data != null) {
      // Extraction is attempted only when the map converted to JSON.
      deepLink = StartActivity.extractDeepLinkValue(activity, data);
    }
    Log.i("AppsFlyer", "deeplink " + deepLink);
    // Runs before the empty check, so link and shortlink values are still recorded when no deep
    // link is extracted.
    handleDeeplink(deepLink, data);
    if (TextUtils.isEmpty(deepLink)) {
      return;
    }
    // Query parameters of the "link" URL are added to data only under keys the attribution lacks.
    // Example: for a link with parameters a and b, when data already has "a", only "b" is added
    // and "a" keeps its attribution value.
    String link = data.optString("link");
    if (!TextUtils.isEmpty(link)) {
      HashMap<String, String> urlParams = DeepLinkManager.urlGetParameters(link);
      if (urlParams != null) {
        for (String key : urlParams.keySet()) {
          if (!data.has(key)) {
            try {
              data.put(key, urlParams.get(key));
            } catch (Exception e) {
            }
          }
        }
      }
    }
    StartActivity.openCombineUrl(activity, deepLink, data);
  }

  @Override
  public void onAttributionFailure(String err) {
  }

  @Override
  public void onConversionDataFail(String err) {
    Log.i("AppsFlyer", "onConversionDataFail");
    activity.onAppsFlyerConversionFailure();
  }

  @Override
  public void onConversionDataSuccess(Map<String, Object> dataMap) {
    String lastClickId;
    String currentClickId;
    JSONObject data;
    Log.i("AppsFlyer", "onConversionDataSuccess");
    // A null map is handled like a failed conversion.
    if (dataMap == null) {
      activity.onAppsFlyerConversionFailure();
      return;
    }
    // A click id equal to the stored one marks replayed data and stops here. A new id is saved at
    // once, before the click time check, so it stays saved even if that check rejects the data.
    if (dataMap.containsKey("click_id")) {
      lastClickId =
          PreferenceStore.instance().getString("last_click_id", "");
      currentClickId = String.valueOf(dataMap.get("click_id"));
      if (lastClickId != null && lastClickId.equals(currentClickId)) {
        activity.onAppsFlyerConversionFailure();
        return;
      }
      PreferenceStore.instance().putString("last_click_id", currentClickId);
    }
    if (dataMap.containsKey("click_time")) {
      String lastClickTime =
          PreferenceStore.instance().getString("last_click_time", "");
      // currentClickId is reused here to hold the incoming click time.
      currentClickId = String.valueOf(dataMap.get("click_time"));
      if (lastClickTime != null && lastClickTime.equals(currentClickId)) {
        activity.onAppsFlyerConversionFailure();
        return;
      }
      // Both the stored and the incoming click time must parse with this pattern for the order
      // check to apply.
      DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
      // Set when the stored click time is the same as or later than the new one. In that case the
      // data is dropped and a failure is reported. If parsing fails, for example on an empty
      // stored value at first run, the flag stays false and the new time is saved.
      boolean lastTimeIsEarlier = false;
      try {
        // Example: if the stored time parses to T and the incoming time also parses to T, or to an
        // earlier instant, the data is rejected; a later incoming time passes and replaces the
        // stored one.
        if (dateFormat.parse(lastClickTime).getTime()
            >= dateFormat.parse(currentClickId).getTime()) {
          lastTimeIsEarlier = true;
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (lastTimeIsEarlier) {
        activity.onAppsFlyerConversionFailure();
        return;
      }
      PreferenceStore.instance().putString("last_click_time", currentClickId);
    }
    // Conversion is repeated here as in onAppOpenAttribution, but link query parameters are not
    // merged on this path.
    data = null;
    try {
      data = new JSONObject(dataMap);
    } catch (Exception e) {
    }
    try {
      JSONObject viewSendData = new JSONObject(dataMap);
      Cart.getInstance().addAppsflyerData(viewSendData);
    } catch (Exception e) {
    }
    String deepLink = null;
    if (data != null) {
      deepLink = StartActivity.extractDeepLinkValue(activity, data);
    }
    Log.i("AppsFlyer", "deeplink " + deepLink);
    handleDeeplink(deepLink, data);
    // Unlike app-open attribution, conversion data with no deep link ends in a failure report to
    // the activity.
    if (!TextUtils.isEmpty(deepLink)) {
      StartActivity.openCombineUrl(activity, deepLink, data);
      return;
    }
    activity.onAppsFlyerConversionFailure();
  }
}
