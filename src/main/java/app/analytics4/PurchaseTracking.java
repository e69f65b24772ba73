/*
 * Sends purchase and frame-shopping analytics after an order. sendoutEcommerceTracking always
 * reports a print order through AnalyticsEvents. For non-test orders away from the stage server it
 * also reports through FirebaseEvents, FacebookEventTracker and AppsFlyerHelper, each gated by
 * remote config. When the FPPurchaseEventShowEnable preference is on, sendDebugNotification posts
 * a local notification after each send. isTestCard spots a test card payment in an order JSON,
 * sendPurchaseTrackingForFrame logs one frames purchase per named API product in the cart, and the
 * two frame-screen methods log views with a drawer or pcu source.
 */
package app.analytics4;

import account.ApiUrls;
import account.RemoteConfig;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem;
import com.zalrolix.fpuk.R;

import analytics.firebase.FirebaseEvents;
import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.NotificationCenter;
import app.common.AppLog;
import app.common.PreferenceStore;
import app.designer.AppSettings;
import app.log.AnalyticsEvents;
import app.log.AppsFlyerHelper;
import app.log.FacebookEventTracker;
import app.product.ServerKind;
import app.toggle.EventTracker;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;
import androidx.core.app.NotificationCompat;
import payment.PaymentMethod;

import java.security.SecureRandom;
import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PurchaseTracking {
    /**
     * Creates the purchase_debug channel first, then posts the message as ticker, body and
     * expanded text with no tap action.
     */
    public static void sendDebugNotification(String title, String message) {
        NotificationCenter.createNotificationChannel("Purchase debug info", "purchase_debug", "high", "Debug info for purchase events");
        NotificationManager notificationManager = (NotificationManager) PurpleRainApp.getLastInstance().getSystemService("notification");
        // The null channel id passed here is replaced by setChannelId below.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(PurpleRainApp.getLastInstance(), (String) null);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setTicker(message);
        long now = (new Date()).getTime();
        builder.setWhen(now);
        builder.setContentTitle(title);
        builder.setContentText(message);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        builder.setStyle(style);
        builder.setContentIntent(null);
        builder.setChannelId("purchase_debug");
        Notification notification = builder.build();
        // 16 is Notification.FLAG_AUTO_CANCEL, so the notification is removed when tapped.
        notification.flags |= 16;
        SecureRandom random = new SecureRandom();
        // Ids are random in 0 to 9999, so successive debug notifications usually stack instead of
        // replacing each other.
        int notificationId = random.nextInt(10000);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns true when any payment with ptype cc (ignoring case) has cc_last4 equal to TEST
     * (ignoring case). A null order, a missing payments array or a parse error inside the loop
     * gives false.
     */
    public static boolean isTestCard(JSONObject order) {
        if (order == null) {
            return false;
        }

        // Payments are read from the nested orderInfo object when the order has one, and otherwise
        // from the order itself.
        JSONArray payments = (order.has("orderInfo") ? order.optJSONObject("orderInfo") : order)
                .optJSONArray("payments");
        if (payments != null) {
            try {
                for (int i = 0; i < payments.length(); i++) {
                    // A non-object entry throws on the cast, which ends the scan with false even
                    // if a later entry would have matched.
                    JSONObject payment = (JSONObject) payments.get(i);
                    String paymentType = payment.optString("ptype");
                    if (paymentType != null && paymentType.equalsIgnoreCase("cc")) {
                        String lastDigits = payment.optString("cc_last4");
                        if (!TextUtils.isEmpty(lastDigits) && lastDigits.equalsIgnoreCase("TEST")) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Logs a frames purchase for each item flagged is_utd_api_product whose key maps to a
     * non-empty name in AppSettings.productNames; items without such a name are skipped.
     */
    public static void sendPurchaseTrackingForFrame(CartSummary summary, ProductType productType, boolean isTestOrder) {
        if (summary == null) {
            return;
        }

        AbstractMap itemsMap = summary.items_map;
        if (itemsMap != null && itemsMap.size() > 0) {
            for (Map.Entry<String, CartSummaryItem> entry : summary.items_map.entrySet()) {
                String key = entry.getKey();
                CartSummaryItem item = entry.getValue();
                if (item != null && item.is_utd_api_product) {
                    AppSettings settings = AppSettings.getInstance();
                    HashMap<String, String> productNames = settings.productNames;
                    String productName = null;
                    if (productNames != null && !TextUtils.isEmpty(key)) {
                        productName = settings.productNames.get(key);
                    }

                    if (!TextUtils.isEmpty(productName)) {
                        // The source is drawer when the upsell mode came from the drawer and pcu
                        // otherwise; the item count is sent as a string, so 3 becomes "3".
                        boolean fromDrawer = UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode);
                        String source = "pcu";
                        if (fromDrawer) {
                            source = "drawer";
                        }

                        AnalyticsEvents.framesPurchase(productName, item.item_caption, source, String.valueOf(item.item_count));
                    }
                }
            }
        }
    }

    /**
     * Only a NORMAL_PRINT or null productType is reported, and paymentMethod must be non-null
     * because its name is read before anything is sent.
     */
    public static void sendoutEcommerceTracking(Context context, CartSummary summary, String orderId, ProductType productType, boolean isTestOrder, boolean isFirstOrder, PaymentMethod paymentMethod) {
        if (productType != null && productType != ProductType.NORMAL_PRINT) {
            return;
        }

        AnalyticsEvents.CartOrder cartOrder = AmplitudeEvents.createPurchaseParams(summary, paymentMethod.name());

        // This event goes out for test orders and on the stage server too; only the senders
        // further down are limited to live orders.
        AnalyticsEvents.checkOutPaymentReceivedSuccess(cartOrder, orderId, isFirstOrder);

        if (PreferenceStore.instance().getBoolean("FPPurchaseEventShowEnable", false)) {
            Locale locale = Locale.getDefault();
            // %f prints the total with six decimals and %S prints the currency code in upper case,
            // for example 12.500000 followed by the code.
            sendDebugNotification("Amplitude purchase event",
                String.format(locale, "Amplitude purchase event has sent out, money: %f %S", cartOrder.totalPrice, LocaleHelper.getCurrencyCode()));
        }

        // The Firebase, Facebook and AppsFlyer sends run only for non-test orders on servers other
        // than STAGE.
        if (!isTestOrder && ApiUrls.serverKind() != ServerKind.STAGE) {
            double value = summary.grandtotal;
            // A zero or negative total is reported as 0.01, so a grandtotal of 0 gives a value of
            // 0.01, while 12.50 stays 12.50.
            if (summary.grandtotal <= 0.0D) {
                value = 0.01D;
            }

            if (!RemoteConfig.isClientFirebaseDisable()) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("transaction_id", orderId);
                    bundle.putString("affiliation", "In-app Store");
                    bundle.putDouble("value", value);
                    bundle.putDouble("tax", summary.tax);
                    bundle.putDouble("shipping", summary.shipping);
                    bundle.putString("currency", LocaleHelper.getCurrencyCode());
                    FirebaseEvents.sendFirebaseEvent(context, "purchase", bundle);
                    // A first order also sends initiate_purchase, and sends first_purchase_paid
                    // only when value is above 0.01, so a free first order raised to 0.01 is not
                    // counted as paid.
                    if (isFirstOrder) {
                        FirebaseEvents.sendFirebaseEvent(context, "initiate_purchase", bundle);
                        if (value > 0.01D) {
                            FirebaseEvents.sendFirebaseEvent(context, "first_purchase_paid", bundle);
                        }
                    }

                    if (PreferenceStore.instance().getBoolean("FPPurchaseEventShowEnable", false)) {
                        Locale locale = Locale.getDefault();
                        sendDebugNotification("Firebase purchase event",
                            String.format(locale, "Firebase purchase event has sent out, money: %f %S", value, LocaleHelper.getCurrencyCode()));
                    }
                } catch (Exception e) {
                    // An exception from any Firebase send skips the rest of this block but not the
                    // Facebook and AppsFlyer sends below.
                    AppLog.error(e.toString());
                }
            }

            String orderAov = RemoteConfig.getOrderAov();
            // Facebook and AppsFlyer receive the raw grandtotal, not the 0.01 floor used for
            // Firebase.
            FacebookEventTracker.trackPurchase(orderAov, summary.grandtotal, isFirstOrder, orderId, 0);
            if (PreferenceStore.instance().getBoolean("FPPurchaseEventShowEnable", false)) {
                Locale locale = Locale.getDefault();
                sendDebugNotification("Facebook purchase event",
                    String.format(locale, "Facebook purchase event has sent out, money: %f %S", value, LocaleHelper.getCurrencyCode()));
            }

            // Sent only when remote config enables it; tax and shipping are also passed on here.
            if (RemoteConfig.isClientAppsFlyerPurchaseEventEnable()) {
                AppsFlyerHelper.trackPurchase(orderAov, summary.grandtotal, isFirstOrder, orderId, summary.tax, summary.shipping);
                if (PreferenceStore.instance().getBoolean("FPPurchaseEventShowEnable", false)) {
                    Locale locale = Locale.getDefault();
                    sendDebugNotification("AppsFlyer purchase event",
                        String.format(locale, "AppsFlyer purchase event has sent out, money: %f %S", value, LocaleHelper.getCurrencyCode()));
                }
            }
        }
    }

    /**
     * For frame orders only, logs the frame cart screen with a source of drawer_list or pcu and
     * sends Frames.Cart.View.
     */
    public static void trackingForFrameCart(CartSummary summary) {
        if (summary.isFrameOrder) {
            HashMap params = new HashMap();
            if (UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode)) {
                params.put("source", "drawer_list");
            } else {
                params.put("source", "pcu");
            }

            EventTracker.getInstance().getClass();
            EventTracker.trackEnterScreenWithCallback("frame2_shoppingcart", params, null);
            AnalyticsEvents.sendAmplitudeEvent("Frames.Cart.View");
        }
    }

    /**
     * Same as trackingForFrameCart, but for the payment screen and the Frames.Payment.View event.
     */
    public static void trackingForFramePayment(CartSummary summary) {
        if (summary.isFrameOrder) {
            HashMap params = new HashMap();
            if (UpsellWorkflow.isFromDrawer(UpsellManager.getInstance().upsellMode)) {
                params.put("source", "drawer_list");
            } else {
                params.put("source", "pcu");
            }

            EventTracker.getInstance().getClass();
            EventTracker.trackEnterScreenWithCallback("frame2_payment", params, null);
            AnalyticsEvents.sendAmplitudeEvent("Frames.Payment.View");
        }
    }
}
