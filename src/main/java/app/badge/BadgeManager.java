/*
 * Keeps one process-wide BadgesInfo, replaced through GSON from a JSON object whenever a non-null
 * object arrives, and answers template badge URL lookups, which always return null.
 */
package app.badge;

import app.calendar.BadgesInfo;

import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil;

import org.json.JSONObject;

public final class BadgeManager {
  public static BadgesInfo badgesInfo;

  public static String getTemplateBadgesUrl(String layoutTemplateId) {
    // no badge URL is provided for any template
    return null;
  }

  public static void updateBadgesInfo(final JSONObject paramJSONObject) {
    if (paramJSONObject != null) {
      String jsonString = paramJSONObject.toString();
      badgesInfo = GSONUtil.getGsonInstance().fromJson(jsonString, BadgesInfo.class);
    }
  }
}
