/*
 * Builds request data for the server. getClientParam gathers per-request and device state into a
 * JSONObject whose flags are the strings 1 and 0, or on and off for notifications.
 * getExperimentNames lists experiment names, some of which depend on region and device form. Both
 * read the running app through PurpleRainApp.getLastInstance() and the region through
 * LocaleHelper, so results can differ between calls.
 */
package app.params;

import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.PurpleRainApp;

import app.common.AppUtils;

import app.analytics.tracking.LocaleHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.display.ScreenUtils;

import solnovik.McActivityRepository;


public final class ClientParams {

  /**
   * requestId is sent only when it is neither null nor empty, and each flag is sent as a string
   * rather than a boolean.
   */
  public static JSONObject getClientParam(String requestId, boolean isAppEnterForeground) {
    JSONObject clientParams = new JSONObject();
    try {
      // request Id
      if (!TextUtils.isEmpty(requestId)) {
        clientParams.put("request_id", requestId);
      }
      // 是否是从后台进入前台
      clientParams.put("is_app_enter_foreground", isAppEnterForeground ? "1" : "0");
      // 判断是否支持支付 1：有支付能力
      clientParams.put("device_pay_ability", PurpleRainApp.getLastInstance().devicePayAbility ? "1" : "0");
      // 是不是第一次打开APP， 1：第一次打开
      clientParams.put("first_launch", PurpleRainApp.getLastInstance().initialized ? "1" : "0");

      // deep link
      if (!TextUtils.isEmpty(McActivityRepository.deepLinkUrl)) {
        clientParams.put("deeplink_url", McActivityRepository.deepLinkUrl);
      }

      // 是否有应用没安装 1: 没安装
      boolean hasUninstalledApps = false;
      // The three core apps are required everywhere, Ink and Gift only in the US, and FC only in
      // the UK. Example: a US device missing only Gift sends 1. A device outside the US and UK
      // missing only Ink sends 0.
      if (!AppUtils.isPTInstalled(PurpleRainApp.getLastInstance()) ||
              !AppUtils.isPBInstalled(PurpleRainApp.getLastInstance()) ||
              !AppUtils.isFPInstalled(PurpleRainApp.getLastInstance()) ||
              (LocaleHelper.isUS() && (!AppUtils.isInkUSInstalled(PurpleRainApp.getLastInstance()) || !AppUtils.isGiftInstalled(PurpleRainApp.getLastInstance()))) ||
              (LocaleHelper.isUK() && !AppUtils.isFCUKInstalled(PurpleRainApp.getLastInstance()))) {
        hasUninstalledApps = true;
      }
      clientParams.put("has_uninstalled_apps", hasUninstalledApps ? "1" : "0");

      // 具体哪个应用没安装, 1: 安装
      clientParams.put("has_fp_install", AppUtils.isFPInstalled(PurpleRainApp.getLastInstance()) ? "1" : "0");
      clientParams.put("has_pb_install", AppUtils.isPBInstalled(PurpleRainApp.getLastInstance()) ? "1" : "0");
      clientParams.put("has_pt_install", AppUtils.isPTInstalled(PurpleRainApp.getLastInstance()) ? "1" : "0");
      // Each per-app flag is sent whatever the region, so this can be 0 while has_uninstalled_apps
      // is also 0.
      clientParams.put("has_ink_install", AppUtils.isInkUSInstalled(PurpleRainApp.getLastInstance()) ? "1" : "0");
      clientParams.put("has_fc_install", AppUtils.isFCUKInstalled(PurpleRainApp.getLastInstance()) ? "1" : "0");
      clientParams.put("has_fg_install", AppUtils.isGiftInstalled(PurpleRainApp.getLastInstance()) ? "1" : "0");

      // customer_code
      DeepLinkManager.DeepLinkItem dlItem = DeepLinkManager.sharedController().getActiveDeepLink();
      // customer_code is added only when an active deep link has a non-empty userSource; otherwise
      // the key is left out.
      if (!TextUtils.isEmpty(dlItem != null ? dlItem.userSource : null)) {
        DeepLinkManager.DeepLinkItem currentItem = DeepLinkManager.sharedController().getActiveDeepLink();
        clientParams.put("customer_code", currentItem != null ? currentItem.userSource : null);
      }

      // areNotificationsEnabled reports whether the user allows notifications for this app.
      clientParams.put("push_notif_onoff", NotificationManagerCompat.from(PurpleRainApp.getLastInstance()).areNotificationsEnabled() ? "on" : "off");

    } catch (JSONException e) {
      // A JSONException only ends the filling early, and the object is returned with the keys put
      // so far.
      e.printStackTrace();
    }

    return clientParams;
  }

  /**
   * Returns a new array on each call, with names in a fixed insertion order. Example: a UK phone
   * gets the common names plus print_4x6_price_experiment_v2 and 230523_print_recent_photos, but
   * none of the four US-only names.
   */
  public static JSONArray getExperimentNames() {
    JSONArray experimentNames = new JSONArray();

    experimentNames.put("mcrib_exp_1902"); // mcrib exp 实验名称
    experimentNames.put("mcrib_new_1902"); // mcrib new 实验名称

    experimentNames.put("deluxe_exp_1904"); // deluxe exp 实验名称
    experimentNames.put("deluxe_new_1904"); // deluxe new 实验名称

    experimentNames.put("shamrock_exp_1903"); // shamrock exp 实验名称
    experimentNames.put("shamrock_new_1903"); // shamrock new 实验名称

    experimentNames.put("mcfg_202006");

    experimentNames.put("mcdreamy_1909");

    // 礼品卡 实验
    experimentNames.put("mcgiftcard");

    experimentNames.put("shamrock_friday_1911");

    experimentNames.put("stamp_price");

    experimentNames.put("mcdreamy_1911");

    experimentNames.put("my_deals_bc_v3_experiment");

    experimentNames.put("crafty_clicks_experiment");

    // The four names in this block are requested only in the US region.
    if (LocaleHelper.isUS()) {
      // 美国地址联想
      experimentNames.put("usstreet_autocomplete_experiment");

      experimentNames.put("fg_deluxe_2110");

      experimentNames.put("facility_restriction_experiment");

      experimentNames.put("230614_billing_zip_code");
    }

    experimentNames.put("mcmagnet_bday");

    // app tray 实验
    experimentNames.put("app_tray");

    // 口罩实验
    experimentNames.put("mcmask_2107");

    // the notebook's and the pop socket's drawer items open these campaigns
    experimentNames.put("mcnotebook_2105");
    experimentNames.put("mcpopsocket_2006");

    experimentNames.put("calendar_2111");

    experimentNames.put("230529_add_payments_to_sc");

    experimentNames.put("garlevel_2up_banner");

    experimentNames.put("221220_garlevel_splash_new");

    experimentNames.put("230220_garlevel_rank");

    experimentNames.put("230511_skip_shipping_address_screen");


    // 定价
    if (LocaleHelper.isUK() || LocaleHelper.isUS()) {
      // This name is added for the UK or US regions only.
      experimentNames.put("print_4x6_price_experiment_v2");
    }
    // 打印照片实验
    if (!ScreenUtils.isPossibleTabletDevice(PurpleRainApp.getLastInstance())) {
      // This name is left out when ScreenUtils judges the device a possible tablet.
      experimentNames.put("230523_print_recent_photos");
    }

    return experimentNames;
  }
}
