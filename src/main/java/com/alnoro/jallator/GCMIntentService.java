/*
 * Handles Firebase Cloud Messaging pushes and the in-app follow-up when the app is opened from
 * one. onMessageReceived hands each data payload to generateNotification, which posts a system
 * notification, or delegates to NotificationImageListener when an image URL is given, whose tap
 * intent opens StartActivity, or DeepLinkWatchDogActivity for external-URL pushes.
 * processLastPushinPO later parses the push JSON, merges it into NotificationCenter's list, writes
 * dialog state to PreferenceStore and builds a landing intent by type. processNotification then
 * reads that state back to show NotificationAlert, start a page or run a deep link. The
 * "notification_msgid" and "hasShownNotificationDialog" preferences written by processLastPushinPO
 * must be in place before processNotification reads them.
 */
package com.alnoro.jallator;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.alnoro.jallator.workflow.pages.account.OrderSummaryActivity;
import com.alnoro.jallator.workflow.pages.home.NotificationAlert;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.shippingaddress.FBYShippingAddressEditingOnWebActivity;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDSyleNiaActivity;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;

import app.common.AppLog;
import app.common.AppUtils;
import app.common.PreferenceStore;

import app.core.ApiClient;
import app.core.PromoCodeController;

import app.log.Logger;

import app.analytics.tracking.ActivityMenus;
import app.analytics.tracking.GcmSourceStore;
import app.analytics.tracking.NotificationCenter;
import app.analytics.tracking.NotificationImageListener;
import app.analytics.tracking.PushMessage;

import app.analytics4.PushRegistry;

import app.imageloading2.ImageLoader;
import app.imageloading2.LoadRequest;

import app.upsell2.GarleVelUpsellController;

import account.AccountManager;

import app.holiday.HolidaySource;

import push.PushRegistration;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是收到pusher后 做业务处理的类 包括服务端主动推送类消息和本地创建local notification
 */
public class GCMIntentService extends FirebaseMessagingService {

	/**
	 * 处理payload protection 内对 外部浏览器跳转 的action
	 */
	public static void ProcessExternalUrlJump(String deepLink, Activity activity, String logTag) {
		// The deep link is the "ex_uri=...&msg_id=...&task_id=..." data string built in
		// generateNotification, so its parameter names match the ones written there.
		HashMap<String, String> params = DeepLinkManager.urlGetParameters(deepLink);

		// Callers must make sure ex_uri is present, as isExternalUrl checks; a missing key makes
		// params.get return null and this line throws a NullPointerException.
		byte[] byte64 = params.get("ex_uri").getBytes();
		// Decodes with NO_PADDING to mirror the encoding in generateNotification, giving back the
		// original URL text as UTF-8.
		String externalUri = new String(Base64.decode(byte64, Base64.NO_PADDING), StandardCharsets.UTF_8);
		// PP notification的url属性
		String msgId = params.get("msg_id");
		String taskId = params.get("task_id");
		// ACTION_VIEW lets whichever installed app handles the URI open it; NEW_TASK is set so the
		// caller's task is not reused for that app.
		Intent intentWeb = new Intent(Intent.ACTION_VIEW, Uri.parse(externalUri));
		intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intentWeb);
			// With no task id the message is marked dismissed locally at once; with one, it is
			// marked only after the server confirms.
			if (TextUtils.isEmpty(taskId)) {
				// 没有task id 直接标记
				NotificationCenter.sharedController().markDismissed(msgId);
				Logger.d("payload_protection_feedback", "SUCCESS");
			} else {
				// This path always reports the source "NOTIFICATION_CENTER", unlike the promo
				// branch of processLastPushinPO, which picks it from fromLastPush.
				ApiClient.getsInstance().sendPayloadProtectionFeedback(
					"NOTIFICATION_CENTER",
					taskId,
					new ApiClient.ApiCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							if (response.optBoolean("result")) {
								NotificationCenter.sharedController().markDismissed(msgId);
								Logger.d("payload_protection_feedback", "SUCCESS");
							} else {
								// A response with result false is logged as failed only when it
								// carries a positive error code; result false with error 0 leaves
								// no log.
								if (response.optInt("error") > 0) {
									Logger.d("payload_protection_feedback", "failed");
								}
							}
						}

						@Override
						public void onError(JSONObject error) {
							Logger.d("payload_protection_feedback", "failed");
						}
					}
				);

			}
		} catch (ActivityNotFoundException activityException) {
			// Reached when no installed app can handle ACTION_VIEW for the decoded URI; the
			// message is not marked dismissed in that case.
			Logger.e(logTag, "openStore--->no market app found!");
		}
	}

	/**
	 * Method to processing Notification, Show NotificationAlert if have
	 * 
	 * @param context
	 * @param msgId
	 * @param title
	 * @param message
	 */
	public static void showNotificationAlert(Context context, String msgId, String title, String message, String type) {
		// Notification info shown once flag
		PreferenceStore.instance().putBoolean("hasShownNotificationDialog", true);
		// The shown flag has already been set, and the record is cleared before the empty-message
		// check, so even a call with no text stops processNotification from offering the dialog
		// again.
		clearNotificationRecord(msgId);

		if (TextUtils.isEmpty(message)) {
			return;
		}

		// Now just show
		if (!TextUtils.isEmpty(message)) {
			// The intent targets the activity reported by ActivityMenus but is started through the
			// given context.
			Intent notificationAlertIntent = new Intent(ActivityMenus.getCurrentContext(), NotificationAlert.class);
			Bundle bundle = new Bundle();
			bundle.putString("notification_info", message);
			bundle.putString("notification_type", type);
			if (!TextUtils.isEmpty(title)) {
				// The title is added only when non-empty, so NotificationAlert receives no title
				// key rather than a blank one.
				bundle.putString("NOTIFICATION_ALERT_TITLE", title);
			}
			notificationAlertIntent.putExtras(bundle);
			// Only NO_ANIMATION is set; the caller's context must be able to start an activity
			// without NEW_TASK.
			notificationAlertIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			context.startActivity(notificationAlertIntent);
		}

	}

	/**
	 * Function clear NotificationCenter notification record when click
	 */
	public static void clearNotificationRecord(String msgId) {
		// Null or empty ids are ignored, so pushes without msg_id never touch NotificationCenter
		// here.
		if (!TextUtils.isEmpty(msgId)) {
			NotificationCenter.sharedController().findNotification(msgId);
			NotificationCenter.sharedController().onNotificationOpened(msgId);
		}
	}

	/**
	 * Payload Protection内对浏览器跳转的判断
	 *
	 * @param params
	 */
	public static boolean isExternalUrl(String params) {
		boolean isExternal = false;
		HashMap<String, String> paramsMap = DeepLinkManager.urlGetParameters(params);
		// Key matching ignores case: "EX_URI=abc&msg_id=7" returns true just like "ex_uri=abc",
		// and the loop stops at the first match.
		Iterator typeItr = paramsMap.keySet().iterator();
		while (typeItr.hasNext()) {
			String key = (String) typeItr.next();
			// 判断是否存在外部浏览器跳转地址
			if (key.equalsIgnoreCase("ex_uri")) {
				isExternal = true;
				break;
			}
		}
		return isExternal;
	}

	/**
	 * Builds a PushMessage from the JSON payload of a push, stores it in NotificationCenter, then
	 * routes it by the first matching case: external URL, ShipConfirmation, update_address with a
	 * URL, sylenia, promo code, push_uri, or the default landing. For example, a payload with both
	 * promo_code and push_uri takes the promo branch and its push_uri is not used for routing.
	 */
	public static void processLastPushinPO(Context context, JSONObject jsonForExtra, String message, String title) {

		Logger.i("GCMIntentService", "generateNotificationByJson: " + message);

		PushMessage notification = new PushMessage();
		// A message starts as "from last push"; it is flipped to false below only when its id
		// matches the id stored under "msgid_from_notification".
		notification.fromLastPush = true;
		if (message == null) {
			message = "";
		}
		notification.message = message;


		try {
			if (jsonForExtra.opt("ts") != null) {
				notification.timestamp = jsonForExtra.getString("ts");
			}

			if (jsonForExtra.opt("dlg") != null) {
				// A missing "dlg" key means the dialog is shown; only an explicit false suppresses
				// it.
				notification.showDialog = AppUtils.optBoolean(jsonForExtra, "dlg", true);
			} else {
				notification.showDialog = true;
			}

			notification.taskId = jsonForExtra.optString("task_id", "");

			// optString returns an empty string for a missing key, so this block runs for every
			// payload and msgId becomes "" when msg_id is absent.
			if (jsonForExtra.optString("msg_id") != null) {
				notification.msgId = jsonForExtra.optString("msg_id");
				String msgId = PreferenceStore.instance().getString("msgid_from_notification", "");
				if (!TextUtils.isEmpty(msgId) && msgId.equals(notification.msgId)) {
					notification.fromLastPush = false;
				}
			}

			if (jsonForExtra.optString("customer_id") != null) {
				notification.customerId = jsonForExtra.optString("customer_id");
			}

			if (jsonForExtra.optString("expire_time") != null) {
				notification.expireTime = jsonForExtra.optString("expire_time");
			}

			// Only Alert customer if needed
			if (!notification.showDialog || jsonForExtra.has("ex_uri")) {
				PreferenceStore.instance().putBoolean("hasShownNotificationDialog", true);
			} else {
				PreferenceStore.instance().putString("notification_info", message);
				String ts = notification.timestamp;
				if (!TextUtils.isEmpty(ts)) {
					PreferenceStore.instance().putString("notification_ts", ts);
				}
				PreferenceStore.instance().putBoolean("hasShownNotificationDialog", false);
			}

			// processNotification looks up this id to check whether the message was already
			// applied and to clear its record.
			PreferenceStore.instance().putString("notification_msgid", notification.msgId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		String promo = "";
		String pushUri = "";
		String type = "";
		String updateAddressUrl = null;
		boolean syleNia = false;
		try {
			Object sylenia = jsonForExtra.opt("sylenia");
			if (sylenia != null) {
				try {
					// Boolean.parseBoolean gives true only for the text "true" in any letter case;
					// "1" or "yes" leave syleNia false.
					syleNia = Boolean.parseBoolean(jsonForExtra.getString("sylenia"));
				} catch (Exception e) {
				}
				notification.syleNia = syleNia;
			}
			if (jsonForExtra.opt("promo_code") != null) {
				try {
					promo = jsonForExtra.getString("promo_code");
				} catch (Exception e) {
				}
				notification.notificationPromo = promo;
			}
			if (jsonForExtra.opt("push_uri") != null) {
				try {
					pushUri = jsonForExtra.getString("push_uri");
				} catch (Exception e) {
				}
				notification.pushUri = pushUri;
			}

			if (jsonForExtra.has("type")) {
				type = jsonForExtra.optString("type");
				notification.type = type;
			}

			if (!TextUtils.isEmpty(type)) {
				// update_address_url is read only for the update_address type; for any other type
				// it stays null and the update_address branch below cannot match.
				if (type.equals("update_address")) {
					if (jsonForExtra.opt("update_address_url") != null) {
						updateAddressUrl = jsonForExtra.getString("update_address_url");
						notification.updateAddressUrl = updateAddressUrl;
					}
				}
			}

			// For email_change the title is replaced by the localized verification title and
			// saved; for every other type any saved alert title is removed so a stale one is not
			// reused.
			if (!TextUtils.isEmpty(type) && type.equals("email_change")) {
				title = PurpleRainApp.getLastInstance().getString(R.string.TXT_TITLE_EMAIL_VERIFICATION);
				PreferenceStore.instance().putString("NOTIFICATION_ALERT_TITLE", title);
			} else {
				PreferenceStore.instance().remove("NOTIFICATION_ALERT_TITLE");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// order id
		String orderId = "";
		try {
			if (jsonForExtra.has("order_id")) {
				orderId = jsonForExtra.getString("order_id");
				notification.orderId = orderId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 如果有 mc参数 需要渲染的配置
		String appName = context.getString(R.string.app_name);
		if (jsonForExtra.opt("mc") != null) {
			try {
				// "mc" holds a nested JSON object encoded as a string; if it fails to parse, none
				// of mc, richImageUrl or msgTitle is set.
				JSONObject mcJson = new JSONObject(jsonForExtra.getString("mc"));
				String imgUrl = mcJson.optString("img_url");
				String newTitle = mcJson.optString("title");
				if (TextUtils.isEmpty(newTitle)) {
					// An empty or missing mc title falls back to the app name.
					newTitle = appName;
				}

				notification.mc = jsonForExtra.getString("mc");
				notification.richImageUrl = imgUrl;
				notification.msgTitle = newTitle;
			} catch (Exception e) {
			}
		}

		// 遍历消息列表 如果存在一样的消息 同步状态 否则插入到最前
		boolean findSame = false;
		// Ids are compared ignoring case, so an existing "AB1" and an incoming "ab1" are treated
		// as the same message.
		Iterator<PushMessage> iterator = NotificationCenter.sharedController().notifications.iterator();
		while (iterator.hasNext()) {
			PushMessage item = iterator.next();
			boolean same;
			try {
				// A null msgId throws here and is treated as no match.
				same = notification.msgId.equalsIgnoreCase(item.msgId);
			} catch (Exception e) {
				same = false;
			}
			if (same) {
				if (!item.applied) {
					// The applied state only moves from false to true, so an entry already applied
					// stays applied even if the new copy is not.
					item.applied = notification.applied;
				}
				item.fromLastPush = notification.fromLastPush;
				NotificationCenter.saveNotificationList();
				findSame = true;
				break;
			}
		}
		if (!findSame) {
			// New messages go to index 0, keeping the list newest first, and the list is saved
			// straight away.
			NotificationCenter.notifications.add(0, notification);
			NotificationCenter.saveNotificationList();
		}

		Logger.d("isBackgroundForNotification", "service    " + BaseApplication.appVisible + "\n\n\n");

		// 外部浏览器跳转的消息 只清除记录
		if (jsonForExtra.has("ex_uri")) {

			// External-URL pushes only clear the record here; opening the URL is left to
			// ProcessExternalUrlJump.
			clearNotificationRecord(notification.msgId);
			return;

		} else if ("ShipConfirmation".equals(type)) {
			// Order Shipped notification
			Intent orderShip = new Intent(context, StartActivity.class);

			Bundle bundleOrderShip = new Bundle();
			notification.messageShowActivity = "OrderSummaryActivity";
			bundleOrderShip.putString("notification_info", message);
			bundleOrderShip.putString("NOTIFICATION_ALERT_TITLE", title);

			bundleOrderShip.putString("orderId", orderId);

			// When logged out, ForwardPage and SelectPage 1 are added for StartActivity to use.
			// OrderSummaryActivity's name loses its "com.alnoro.jallator." prefix, giving
			// "workflow.pages.account.OrderSummaryActivity".
			if (!AccountManager.hasLogin()) {
				bundleOrderShip.putString("ForwardPage",
					OrderSummaryActivity.class.getName().replace("com.alnoro.jallator.", ""));
				bundleOrderShip.putInt("SelectPage", 1);
			}
			orderShip.putExtras(bundleOrderShip);
			orderShip.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Only this branch passes a type, which processNotification forwards to
			// NotificationAlert as notification_type.
			processNotification(context, orderShip, "ShipConfirmation");

		}  else if ("update_address".equals(type) && !TextUtils.isEmpty(updateAddressUrl)) {
			Intent orderShip = new Intent(context, StartActivity.class);
			Bundle bundleOrderShip = new Bundle();
			bundleOrderShip.putString("notification_info", message);
			bundleOrderShip.putString("NOTIFICATION_ALERT_TITLE", title);
			bundleOrderShip.putString("update_address_url", updateAddressUrl);
			orderShip.putExtras(bundleOrderShip);
			orderShip.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// processNotification sees the update_address_url extra and opens the web address
			// editor when the home page is on top.
			processNotification(context, orderShip);
		}  else if (syleNia) {
			Intent syleNiaIntent = new Intent(context, StartActivity.class);
			Bundle bundle = new Bundle();
			notification.messageShowActivity = "MDSyleNiaActivity";
			bundle.putString("notification_info", message);
			bundle.putString("NOTIFICATION_ALERT_TITLE", title);
			// processNotification checks for this key before anything else and takes the
			// holiday-card path when the user is logged in.
			bundle.putBoolean("isSyleNiaNotification", true);
			notification.syleNia = true;
			if (!AccountManager.hasLogin()) {
				// MDSyleNiaActivity's package does not begin with "com.alnoro.jallator.", so its
				// full class name is passed unchanged.
				bundle.putString("ForwardPage",
						MDSyleNiaActivity.class.getName().replace("com.alnoro.jallator.", ""));
				bundle.putInt("SelectPage", 1);
			}
			syleNiaIntent.putExtras(bundle);
			syleNiaIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			processNotification(context, syleNiaIntent);

		} else if (!promo.isEmpty()) {
			// If have promo Code.
			PromoCodeController controller = PromoCodeController.sharedController();
			// The promo code is stored as not yet applied and with no name, then persisted for
			// later use; this branch starts no activity and shows no alert.
			controller.promoCodeBody = promo;
			controller.promoCodeApplied = false;
			controller.promoCodeName = null;
			controller.savePromoCode();
			String msgId = notification.msgId;

			// 没有task id 直接标记
			if (TextUtils.isEmpty(notification.taskId)) {
				NotificationCenter.sharedController().markDismissed(msgId);
				Logger.d("payload_protection_feedback", "SUCCESS");
			} else {
				// The feedback source reflects the entry point: "PAYLOAD_PROTECTION" for a
				// last-push message, and "NOTIFICATION_CENTER" when it was opened from the system
				// notification.
				ApiClient.getsInstance().sendPayloadProtectionFeedback(
					notification.fromLastPush ? "PAYLOAD_PROTECTION" : "NOTIFICATION_CENTER",
					notification.taskId,
					new ApiClient.ApiCallback() {
						@Override
						public void onSuccess(JSONObject response) {
							if (response.optBoolean("result")) {
								NotificationCenter.sharedController().markDismissed(msgId);
								Logger.d("payload_protection_feedback", "SUCCESS");
							} else {
								if (response.optInt("error") > 0) {
									Logger.d("payload_protection_feedback", "failed");
								}
							}
						}

						@Override
						public void onError(JSONObject error) {
							Logger.d("payload_protection_feedback", "failed");
						}
					}
				);

			}
		} else if (!TextUtils.isEmpty(pushUri)) {
			Intent pushUriIntent = new Intent(context, StartActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("notification_info", message);
			bundle.putString("NOTIFICATION_ALERT_TITLE", title);
			bundle.putString("push_uri", pushUri);
			pushUriIntent.putExtras(bundle);
			pushUriIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			processNotification(context, pushUriIntent);
		}  else {

			String src = null;
			// type defaults to "", so this call cannot see null here.
			if (type.equalsIgnoreCase("campaign")) {
				try {
					// getString throws when src is missing; the exception is caught and src stays
					// null, leaving notification.source null.
					src = jsonForExtra.getString("src");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (src != null && src.length() > 0) {

					GcmSourceStore store = GcmSourceStore.getInstance();
					String tmpStr = jsonForExtra.optString("src");
					if (store.data == null) {
						store.data = new JSONObject();
					}
					try {
						store.data.put("CampaignTypeName", type);
						store.data.put("SourceKey", "src");
						store.data.put("SourceValue", tmpStr);
						// ReceiveTime is now in epoch milliseconds and ExpiryTime is one calendar
						// month later, both saved with the campaign type and src value as a single
						// JSON string.
						Calendar calendar = Calendar.getInstance();
						Date date = calendar.getTime();
						store.data.put("ReceiveTime", date.getTime());

						calendar.add(Calendar.MONTH, 1);
						date = calendar.getTime();
						store.data.put("ExpiryTime", date.getTime());

						PreferenceStore.instance().putString("GCMSourceInPersistData", store.data.toString());
					} catch (Exception e) {
					}

				}
				notification.source = src;
			}

			Intent pushNotificationIntent = new Intent(context, StartActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("notification_info", message);
			bundle.putString("NOTIFICATION_ALERT_TITLE", title);
			pushNotificationIntent.putExtras(bundle);
			pushNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			processNotification(context, pushNotificationIntent);
		}
	}

	/**
	 * Delegates with a null type, so NotificationAlert gets no notification_type.
	 */
	public static void processNotification(Context context, Intent pushNotificationIntent) {
		processNotification(context, pushNotificationIntent, null);
	}

	public static void processNotification(Context context, Intent intentObj, String type) {

		PreferenceStore store = PreferenceStore.instance();
		// Relies on processLastPushinPO having stored this id; with no stored id, the lookup uses
		// null.
		String msgId = store.getString("notification_msgid", null);
		PushMessage notification = NotificationCenter.sharedController().findNotification(msgId);

		// A message already applied stops all further handling, so opening it twice does not
		// repeat the landing action.
		if (notification != null && notification.applied) {
			return;
		}

		// Several actions below, such as the holiday-card link, the address editor, the order page
		// and deep links, run only when StartActivity is the last known activity.
		boolean isHome = BaseActivity.getLastPossibleActivity() != null && BaseActivity.getLastPossibleActivity() instanceof StartActivity;

		Logger.d("test po", "processNotification is Home = " + isHome);

		Bundle bundleObj = intentObj.getExtras();
		if (bundleObj != null) {
			Logger.d("GCMIntentService", "processNotification--->bundle : not null");

			// Holiday Card 落地页逻辑
			if (bundleObj.containsKey("isSyleNiaNotification") && AccountManager.hasLogin()) {
				// the push opens the designer as the holiday-card link does (its product and its checkout), under its own source
				if (isHome) {
					GarleVelUpsellController.startSyleNiaDeeplink(BaseActivity.getLastPossibleActivity());
				}
				MDCardCacheManager.getInstance().setHolidaySource(HolidaySource.push_notification);
				PreferenceStore.instance().getString("notification_info", null);
				clearNotificationRecord(msgId);
				return;
			}
			String title = null;
			String message = null;

			if (bundleObj.containsKey("notification_info")) {
				message = bundleObj.getString("notification_info");
				title = bundleObj.getString("NOTIFICATION_ALERT_TITLE", "");
				Logger.i("GCMIntentService", "processNotification: " + message);

				// Add this special handling for update_address_url
				if (bundleObj.containsKey("update_address_url") && !TextUtils.isEmpty(bundleObj.getString("update_address_url"))) {
					Intent intentAddress = new Intent(ActivityMenus.getCurrentContext(),
						FBYShippingAddressEditingOnWebActivity.class);
					intentAddress.putExtra("update_address_url", bundleObj.getString("update_address_url"));
					// The address editor is started only on the home page; elsewhere nothing is
					// opened for this URL.
					if (isHome) {
						context.startActivity(intentAddress);
					}
				}

				// The alert is offered only while processLastPushinPO left the shown flag false,
				// i.e. dlg was not false and there was no external URL.
				if (!PreferenceStore.instance().getBoolean("hasShownNotificationDialog", false)) {

					// && binds tighter than ||, so this means no push_uri and either no orderId,
					// or isLaunchedByNotification present and false. A bundle with orderId but no
					// isLaunchedByNotification skips this and is handled by the orderId block
					// below.
					if (!bundleObj.containsKey("push_uri") && (!bundleObj.containsKey("orderId")
						|| bundleObj.containsKey("isLaunchedByNotification")
						&& !bundleObj.getBoolean("isLaunchedByNotification"))) {
						showNotificationAlert(context, msgId, title, message, type);
						return;
					}
					// A push_uri without "jump" shows the alert at once. One with "jump" shows it
					// only if it also contains "contact_us" or "account_settings", and then after
					// a delay. One with "jump" and neither marker shows no alert.
					if (bundleObj.containsKey("push_uri") && (!bundleObj.getString("push_uri").contains("jump")
						|| bundleObj.getString("push_uri").contains("contact_us")
						|| bundleObj.getString("push_uri").contains("account_settings"))) {
						if (bundleObj.getString("push_uri").contains("contact_us")
							|| bundleObj.getString("push_uri").contains("account_settings")) {
							String finalMessage = message;
							final String finalTitle = title;
							// 延时一秒再展示
							PurpleRainApp.getLastInstance().postMainDelayed(new Runnable() {
								@Override
								public void run() {
									showNotificationAlert(context, msgId, finalTitle, finalMessage, type);
								}
							}, 1000);
						} else {
							showNotificationAlert(context, msgId, title, message, type);
						}
					}

				}
			}
			if (bundleObj.containsKey("orderId")) {
				String orderId = bundleObj.getString("orderId");
				if (orderId != null && orderId.length() > 0) {
					// Signed in, the home page opens the order's summary (StartActivity reads orderId).
					if (isHome && AccountManager.hasLogin()) {
						// Restarts StartActivity with the orderId extra only for a logged-in user
						// on the home page.
						context.startActivity(intentObj);
					}
					if (!TextUtils.isEmpty(message)) {
						// This alert is not gated by hasShownNotificationDialog, only by a
						// non-empty message.
						showNotificationAlert(context, msgId, title, message, type);
					}
					clearNotificationRecord(msgId);
				}
			}
			if (bundleObj.containsKey("push_uri")) {
				if (isHome) {
					String pushUri = bundleObj.getString("push_uri");
					// The deep link runs, and the record is cleared, only on the home page;
					// elsewhere neither happens.
					DeepLinkManager.sharedController().executeDeepLink(BaseActivity.getLastPossibleActivity(), pushUri, 4);
					clearNotificationRecord(msgId);
				}
			}
		} else {
			Logger.d("GCMIntentService", "processNotification--->bundle : null");
			// With no extras at all, the decision is left to NotificationCenter, using the stored
			// message id.
			NotificationCenter.willShownNotificationDialog(BaseActivity.getLastPossibleActivity(), msgId);
		}
	}

	/**
	 * Create a new Notification
	 * 
	 * @param context
	 * @param message
	 */
	public final void generateNotification(Context context, String message, Map data) {
		// Reads optional string fields from the push data, optionally creates a channel, then
		// posts a notification whose tap opens the app or the external-URL handler. Values read
		// before an exception in the try block are kept and the rest stay at their defaults.
		Logger.i("GCMIntentService", "generateNotification: " + message);

		// default paramter
		String channelType = "";
		String imgUrl = "";
		String richContent = null;
		String channelName = null;
		String richTitle = null;
		String define_msgId = null;
		String define_taskId = "";
		String mcParam = null;

		if (data != null) {
			try {
				if (data.containsKey("msg_id")) {
					define_msgId = (String) data.get("msg_id");
				}

				if (data.containsKey("task_id")) {
					define_taskId = (String) data.get("task_id");
				}

				if (data.containsKey("mc")) {
					JSONObject mcJson = new JSONObject((String) data.get("mc"));
					imgUrl = mcJson.optString("img_url");
					// richContent takes the mc title only when that title is non-empty; a
					// msg_title in the data overrides it further down.
					richTitle = mcJson.optString("title", null);
					if (TextUtils.isEmpty(richTitle)) {
						richContent = null;
					} else {
						richContent = richTitle;
					}
				}

				if (data.containsKey("channel_name")) {
					channelName = (String) data.get("channel_name");
				}

				if (data.containsKey("channel_type")) {
					channelType = (String) data.get("channel_type");
				}

				String channelLevel = "default";
				if (data.containsKey("channel_level")) {
					channelLevel = (String) data.get("channel_level");
				}

				String channelDesc = "";
				if (data.containsKey("channel_desc")) {
					channelDesc = (String) data.get("channel_desc");
				}

				// A channel is created only when channel_name is given, with "default" as the
				// level and an empty description when those keys are missing.
				if (!TextUtils.isEmpty(channelName)) {
					// create a notification channel
					NotificationCenter.sharedController().createNotificationChannel(channelName, channelType, channelLevel, channelDesc);
				}

				if (data.containsKey("msg_title")) {
					richContent = (String) data.get("msg_title");
				}
			} catch (Exception e) {
            	e.printStackTrace();
            }
		}

		Logger.d("isBackgroundForNotification", "service    " + BaseApplication.appVisible + "\n\n\n");

		// Nothing is posted unless BaseApplication.appVisible is true, though a channel may
		// already have been created above.
		if (!BaseApplication.appVisible) {
			return;
		}

		Intent notificationIntent = new Intent(context, StartActivity.class);

		if(data != null && data.containsKey("ex_uri")){
			//EX_URI的唯一区分符
			notificationIntent = new Intent(context, DeepLinkWatchDogActivity.class);

			try {
				String externalUrl = (String) data.get("ex_uri");
				StringBuilder uri_str = new StringBuilder();
				uri_str.append("ex_uri");
				uri_str.append("=");

				// uri value 以 base64 编码，以免原来存的url内部符号乱掉
				String encodeString = Base64.encodeToString(externalUrl.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING);
				uri_str.append(encodeString);

				if(!TextUtils.isEmpty(define_msgId)){
					uri_str.append("&").append("msg_id").append("=").append(define_msgId);
				}

				if (!TextUtils.isEmpty(define_taskId)) {
					uri_str.append("&").append("task_id").append("=").append(define_taskId);
				}

				notificationIntent.setData(Uri.parse(uri_str.toString()));
			} catch (Exception e) {
				AppLog.error(e.toString());
			}
		}

		// start in a new, cleared task
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

		if (!TextUtils.isEmpty(define_msgId)) {
			// StartActivity can read this extra to tell the message came from a tapped
			// notification, which processLastPushinPO compares against.
			notificationIntent.putExtra("msgid_from_notification", define_msgId);
		}

		if (!TextUtils.isEmpty(define_taskId)) {
			notificationIntent.putExtra("task_id", define_taskId);
		}

		if (!TextUtils.isEmpty(mcParam)) {
			notificationIntent.putExtra("mc_p", Boolean.valueOf(mcParam));
		}

		// 外部制定推送消息渠道ID 该字段可能为空
		if(!TextUtils.isEmpty(channelType)){
			notificationIntent.putExtra("channel_type", channelType);
		}


		// Request code 0 with FLAG_UPDATE_CURRENT means a later notification with a matching
		// intent updates the extras of the earlier PendingIntent instead of creating a new one.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (imgUrl != null && !imgUrl.isEmpty()) {
			// When an image URL is present, building and posting the notification is left to
			// NotificationImageListener, which receives the same title, text, time, intent and
			// channel.
			ImageLoader.getInstance().loadBitmap(imgUrl, new LoadRequest(null, 2), null, new NotificationImageListener(this, richTitle, message, when, richContent
				, intent, channelType, notificationManager));
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, (String) null);
			Notification notification;
			builder.setSmallIcon(R.drawable.ic_notification);

			builder.setContentTitle(message);
			builder.setWhen(when);

			if (!TextUtils.isEmpty(richContent)) {
				builder.setSubText(richContent);
			}

			// 没有渠道ID时使用默认channel
			if (TextUtils.isEmpty(channelType)) {
				NotificationCenter.sharedController();
				// With no channel_type the notification uses "channel_type_default".
				builder.setChannelId("channel_type_default");
			} else {
				builder.setChannelId(channelType);
			}

			// The message serves as both the title and the body, with BigTextStyle so long text
			// can be expanded.
			builder.setContentText(message);
			NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
			textStyle.bigText(message);
			builder.setStyle(textStyle);
			builder.setContentIntent(intent);
			// max priority
			builder.setPriority(NotificationCompat.PRIORITY_MAX);
			notification = builder.build();

			// AUTO_CANCEL removes the notification once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// The fixed id 999 means each notification posted here replaces the previous one.
			notificationManager.notify(999, notification);
		}
	}

	@Override
	public final void onDeletedMessages() {
		Logger.i("GCMIntentService", "Received deleted messages notification");
		String message = "server deleted pending messages!";
		// Posts a notice with no data map, so it uses the default channel and opens StartActivity.
		generateNotification(this, message, null);
	}
	
	@Override
	public final void onMessageReceived(RemoteMessage remoteMessage) {
		Map data = remoteMessage.getData();
		if (data != null && !data.isEmpty()) {
        	try {
				// The text comes from the "message" data key; a missing key gives a null message.
				// A non-string value throws a ClassCastException, which is caught below.
				String message = (String) data.get("message");

				Logger.i("GCMIntentService", "Received message: " + message);
				generateNotification(this, message, data);

        	} catch (Exception e) {
        		AppLog.sendExceptionToGA(e);
        	}
        }else {
        	Logger.d("GCMIntentService", "onMessageReceived: message is empty");
        }
	}


	@Override
	public final void onSendError(String s, Exception e) {
		Logger.i("GCMIntentService", "Received error: " + e.getMessage());
	}

	@Override
	public final void onNewToken(String s) {
		// 向后台注册token
		if(TextUtils.isEmpty(s)){
			// An empty token takes the generic registration path with an empty id; a real token
			// goes to PushRegistry.
			PushRegistration.asyncRegister(this,"", null, false);
		}else {
			PushRegistry.startRegistryFCM(this, s);
		}
	}

}
