/*
 * Returns a per-device key, cached in a static field and in private shared preferences, and falls
 * back to a fixed string when there is no context or no serial number.
 */
package app.util6;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.display.ScreenUtils;

public final class SecKeyProvider {

  public static String secKey;

  public static String getSecKey(Context context) {
    // A cached non-empty key returns at once; a null context returns the fallback without caching
    // it.
    if (!TextUtils.isEmpty(secKey)) {
      return secKey;
    }
    String key;
    String defaultKey = "86754231";
    if (context == null) {
      return defaultKey;
    }
    else {
      SharedPreferences sp = context.getSharedPreferences("UNKNOWN_THIS", Context.MODE_PRIVATE);
      key = sp.getString("UNKOWN_THIS_THING", null);
      if (TextUtils.isEmpty(key)) {
        key = ScreenUtils.getDeviceSerialNumber(context);
        if (TextUtils.isEmpty(key)) {
          key = defaultKey;
        }
        // commit writes synchronously, so later reads through these preferences see the stored
        // key.
        sp.edit().putString("UNKOWN_THIS_THING", key).commit();
      }
    }
    secKey = key;
    return key;
  }
}
