/*
 * Keeps a deep-link URL in preferences so that its promo can be replayed on later launches.
 * saveFake1stLaunchPromoCode stores the URL with an expiry time. hackFake1stLaunchPromoCode passes
 * the stored URL to DeepLinkManager when no promo is active and that time has not passed.
 * removeFake1stLaunchPromoCode clears DeepLinkManager's deep-link and UTM state when it matches
 * the stored URL, and deleteFake1stLaunchPromoCode drops the stored URL but leaves the expiry key.
 */
package app.core;

import android.text.TextUtils;

import app.common.PreferenceStore;
import com.alnoro.jallator.DeepLinkManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public final class DeeplinkPromo {
  public static void deleteFake1stLaunchPromoCode() {
    if (PreferenceStore.instance().hasKey("deeplink_fake1stlaunch")) {
      PreferenceStore.instance().remove("deeplink_fake1stlaunch");
    }
  }
  public static void hackFake1stLaunchPromoCode() {
    String fakeLaunch = PreferenceStore.instance().getString("deeplink_fake1stlaunch", null);
    if (!DeepLinkManager.sharedController().hasActivePromo() && !TextUtils.isEmpty(fakeLaunch)) {
      long fakeEpiry = PreferenceStore.instance().getLong(-1L, "deeplink_fake1stlaunch_promo_expiry");
      boolean expired = false;
      // A missing expiry, read as -1, counts as not expired.
      if (fakeEpiry != -1L){
        Calendar now = Calendar.getInstance();
        Date date = now.getTime();
        now.setTimeInMillis(fakeEpiry);
        // The link is expired only once the current time is strictly after the stored expiry.
        if (date.after(now.getTime())) {
          expired = true;
        }
      }
      if (!expired) {
        DeepLinkManager.sharedController().handleDeepLink(fakeLaunch, 3);
      }
    }
  }

  public static void removeFake1stLaunchPromoCode() {
    String fakeLaunch = PreferenceStore.instance().getString("deeplink_fake1stlaunch", null);
    if (!TextUtils.isEmpty(fakeLaunch) && DeepLinkManager.sharedController().matchesDeepLinkUrl(fakeLaunch)) {
      DeepLinkManager.sharedController().clearDeepLinkState();
      DeepLinkManager.sharedController().clearUtmData();
    }
  }


  public static void saveFake1stLaunchPromoCode(String url) {
    // The expiry is now plus promo_expiry hours: promo_expiry=24 gives 24 hours after saving. A
    // missing or unparsable value gives 72 hours.
    HashMap<String, String> parameters = DeepLinkManager.urlGetParameters(url);
    Calendar cal = Calendar.getInstance();
    try {
      if (parameters.containsKey("promo_expiry")) {
        try {
          int hours = Integer.parseInt(parameters.get("promo_expiry"));
          cal.add(Calendar.HOUR, hours);
        } catch (Exception e) {
          cal.add(Calendar.HOUR, 72);
        }
      } else {
        cal.add(Calendar.HOUR, 72);
      }
      Date currentDate = cal.getTime();
      PreferenceStore.instance().putLong(currentDate.getTime(), "deeplink_fake1stlaunch_promo_expiry");
    }catch (Exception e) {
      e.printStackTrace();
    }
    // The URL is stored even when computing the expiry fails.
    PreferenceStore.instance().putString("deeplink_fake1stlaunch", url);
  }
}
