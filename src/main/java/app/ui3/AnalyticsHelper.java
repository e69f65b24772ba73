/*
 * Builds analytics events for checkout and photo-designer actions and sends them to Amplitude.
 * Each event starts from buildCommonProperties, which reads the upsell source, SKU code and
 * product name from UpsellManager. Event-specific keys are added to that object before it goes
 * through logEvent. logEvent logs and sends the event only while
 * FragmentTransactions.isAmplitudeEnabled() returns true, and drops it otherwise.
 */
package app.ui3;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.AnalyticsEvents;
import app.log.Logger;
import app.ui.FragmentTransactions;
import app.upsell4.UpsellManager;

public final class AnalyticsHelper {
  public AnalyticsHelper() {
  }

  /**
   * Returns a new object on each call, so keys added for one event never reach another.
   */
  public static JSONObject buildCommonProperties() {
    HashMap map = new HashMap();
    map.put("Source", UpsellManager.getUpsellSource());
    map.put("SkuCode", UpsellManager.getSkuCode());
    map.put("ProductName", UpsellManager.getProductName());
    return new JSONObject(map);
  }

  public static void logCheckoutDisplayed() {
    logEvent("GarleVel.Checkout.Displayed", buildCommonProperties());
  }

  public static void logCheckoutSubmitted(String str) {
    JSONObject buildCommonProperties = buildCommonProperties();
    try {
      char c;
      // Two switches turn the payment type into a property value, e.g. "PAYPAL" gives index 1 and
      // then "PayPal"; an unmatched string gets 65535, which no case below handles, so
      // paymentMethod is sent as an empty string.
      switch (str) {
        case "PAYPAL": {
          c = 1;
          break;
        }
        case "CREDIT_CARD": {
          c = 0;
          break;
        }
        case "GOOGLE_PAY": {
          c = 2;
          break;
        }
        case "SAMSUNG_PAY": {
          c = 3;
          break;
        }
        default: {
          c = 65535;
          break;
        }
      }
      String paymentMethod = "";
      switch (c) {
        case 0: {
          paymentMethod = "CreditCard";
          break;
        }
        case 1: {
          paymentMethod = "PayPal";
          break;
        }
        case 2: {
          paymentMethod = "GooglePay";
          break;
        }
        case 3: {
          paymentMethod = "SamsungPay";
        }
      }
      buildCommonProperties.put("paymentMethod", paymentMethod);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    logEvent("GarleVel.Checkout.Submitted", buildCommonProperties);
  }

  public static void logEvent(String str, JSONObject jSONObject) {
    if (FragmentTransactions.isAmplitudeEnabled()) {
      Logger.i("MDAmplitudeEventHelper", "event= " + str + "  properties=" + jSONObject);
      AnalyticsEvents.sendAmplitudeEvent(str, jSONObject);
    }
  }

  /**
   * Every member is static, so the shared instance holds no state; InstanceHolder creates it on
   * first use.
   */
  public static AnalyticsHelper getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static final class InstanceHolder {
    public static final AnalyticsHelper INSTANCE = new AnalyticsHelper();
  }

  public static void logPhotoSelected() {
    logEvent("GarleVel.Designer.AddPhoto.PhotoSelected", buildCommonProperties());
  }

  public static void logPhotoTapped() {
    logEvent("GarleVel.Designer.AddPhoto.Tapped", buildCommonProperties());
  }

  /**
   * Caller entries go on top of the common properties, so a key such as "Source" replaces the
   * UpsellManager value; if one entry fails, the earlier ones stay and the event is still sent.
   */
  public static void logEventWithProperties(String str, HashMap hashMap) {
    JSONObject buildCommonProperties = buildCommonProperties();
    try {
      for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
        buildCommonProperties.put((String) entry.getKey(), entry.getValue());
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    logEvent(str, buildCommonProperties);
  }
}
