/*
 * Keeps one JSON log of the promo overlay's state, which preferences hold under
 * "promo_overlay_logging". The shared instance loads that log when it is built and rewrites the
 * whole text after each change. The constructor falls back to an empty object for missing or
 * unparsable text, then drops the per-launch request flag and the failure reasons. putLogField,
 * recordLog and recordFailedReason add fields and save them. getLog returns the live object, first
 * filling four status fields from PromoOverlayManager when the log is empty.
 */
package app.core;

import account.ApiUrls;
import app.common.PreferenceStore;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

public final class PromoOverlayLogger {
  public JSONObject overlayLog = null;
  /**
   * Built eagerly when the class loads, so the constructor's preference reads happen then.
   */
  public static PromoOverlayLogger instance = new PromoOverlayLogger();
  public static PromoOverlayLogger getInstance() {
    return instance;
  }

  public String installId = null;

  public enum CustomerType {
    FIRST_LAUNCH, NEW_CUSTOMER, RETURN_CUSTOMER
  }

  public PromoOverlayLogger() {
    try {
      installId = ApiUrls.getInstallID();
      String log = PreferenceStore.instance().getString("promo_overlay_logging", null);
      if (log != null) {
        overlayLog = new JSONObject(log);
      } else {
        overlayLog = new JSONObject();
      }
    } catch (Exception e) {
      overlayLog = new JSONObject();
    }
//  Remove the per-launch request flag and the stored failure reasons.
    try {
      overlayLog.remove("hasRequestedTimesForCurrentLaunch");
      // recordFailedReason writes only the slots failedReason_0 through failedReason_19, which
      // this loop clears.
      for (int i = 0; i < 20; i++) {
        overlayLog.remove("failedReason_" + i);
      }
    }catch (Exception e) {}
  }

  public final void putLogField(String key, String value) {
    if (overlayLog == null) {
      return;
    }
    try {
      overlayLog.put(key, value);
      PreferenceStore.instance().putString("promo_overlay_logging", overlayLog.toString());
    } catch (Exception ignore) {

    }
  }

  public final JSONObject getLog() {
    if (overlayLog == null) {
      overlayLog = new JSONObject();
    }
    // The status fields are filled only into an empty log, and they are not saved to preferences
    // here.
    if (overlayLog != null && overlayLog.length() <= 0) {
      try {
        overlayLog.put("isActiveForDisplay", PromoOverlayManager.getInstance().isPromoActive());
        overlayLog.put("hasShownCurrentPromoOverlay", PromoOverlayManager.getInstance().hasShownPromo());
        overlayLog.put("hasAppliedCurrentPromoOverlay", PromoOverlayManager.hasAppliedPromo());
        overlayLog.put("hasAppliedPromoOverlayOnCurrentLaunch", PromoOverlayManager.registerInProgress);
      } catch (Exception e) {}
    }
    return overlayLog;
  }

  /**
   * Nullable Boolean arguments are skipped when null, so their earlier values stay in the log.
   * deviceLocalTime is stored in seconds.
   */
  public final void recordLog(boolean isShown, long requstTime, long shownTime, double expiredhours, String promoCode, CustomerType type, int shownPlace, JSONObject response, Boolean isActiveForDisplay, Boolean isActiveForApply, Boolean hasShownCurrentPromoOverlay, Boolean hasAppliedCurrentPromoOverlay, Boolean hasAppliedPromoOverlayOnCurrentLaunch) {
    if (overlayLog == null) {
      overlayLog = new JSONObject();
    }
    try {
      overlayLog.put("isShown", isShown);
      overlayLog.put("requestTimeStamp", requstTime);
      overlayLog.put("shownTimeStamp", shownTime);
      overlayLog.put("promoCode", promoCode);
      overlayLog.put("expireHours", expiredhours);
      // The type is stored by its ordinal: FIRST_LAUNCH 0, NEW_CUSTOMER 1, RETURN_CUSTOMER 2. A
      // null type throws, and the catch below then clears the log.
      overlayLog.put("type", type.ordinal());
      // shownPlace 0 is stored as -1, and any other value is shifted down by one, so 3 is stored
      // as 2.
      if (shownPlace == 0) {
        overlayLog.put("shownPlace", -1);
      } else {
        overlayLog.put("shownPlace", shownPlace - 1);
      }
      if (installId == null) {
        // Falls back to the stored client_uuid, or else a new upper-case random UUID. That UUID is
        // kept in installId for later calls but is not written to preferences.
        installId = PreferenceStore.instance().getString("client_uuid", UUID.randomUUID().toString().toUpperCase(Locale.US));
      }
      overlayLog.put("installID", installId);
      if (response != null) overlayLog.put("serverResponse", response);
      overlayLog.put("deviceLocalTime", System.currentTimeMillis() / 1000);
      if (isActiveForDisplay != null) overlayLog.put("isActiveForDisplay", isActiveForDisplay);
      if (isActiveForApply != null) overlayLog.put("isActiveForApply", isActiveForApply);
      if (hasShownCurrentPromoOverlay != null) overlayLog.put("hasShownCurrentPromoOverlay", hasShownCurrentPromoOverlay);
      if (hasAppliedCurrentPromoOverlay != null) overlayLog.put("hasAppliedCurrentPromoOverlay", hasAppliedCurrentPromoOverlay);
      if (hasAppliedPromoOverlayOnCurrentLaunch != null) overlayLog.put("hasAppliedPromoOverlayOnCurrentLaunch", hasAppliedPromoOverlayOnCurrentLaunch);

      PreferenceStore.instance().putString("promo_overlay_logging", overlayLog.toString());

    } catch (Exception e) {
      // After any failure the log is null, and putLogField and recordFailedReason then do nothing
      // until getLog or recordLog create a new object.
      overlayLog = null;
    }
  }

  public final void recordFailedReason(int statusCode, String reason) {
    if (overlayLog == null) {
      return;
    }
    try {

      // The slot is the status code modulo 20, so codes with the same remainder overwrite each
      // other: 404 and 504 both land in failedReason_4.
      overlayLog.put("failedReason_" + statusCode % 20, "" + statusCode + "," + reason);
      PreferenceStore.instance().putString("promo_overlay_logging", overlayLog.toString());
    } catch (Exception e) {
    }
  }
}
