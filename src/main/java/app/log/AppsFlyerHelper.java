/*
 * Wraps the AppsFlyer SDK singleton to start it with the installed ID as customer user ID and to
 * log purchase and registration events. trackPurchase builds one parameter map and logs several
 * events from it: a first or returning purchase event, a free or paid variant of it, a general
 * free or paid order event, and a below or above event. That last one compares the price with the
 * number parsed from purchaseCount. Both tracking methods print and swallow any exception, so
 * events logged before the failure stay logged.
 */
package app.log;

import android.content.Context;

import androidx.annotation.NonNull;

import app.core3.AppState;
import app.core3.InstalledIdManager;
import app.core3.LocaleHelper;
import app.product.LoginProvider;
import app.toggle.EventTracker;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;

import java.math.BigDecimal;
import java.util.HashMap;

public final class AppsFlyerHelper {

    public static String getAppsFlyerId(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }

    public static void initialize(String devKey, AppsFlyerConversionListener listener, Context context) {
        // The customer user ID is set after init and before start, so the session that start
        // begins already carries it.
        AppsFlyerLib.getInstance().init(devKey, listener, context);
        AppsFlyerLib.getInstance().setCustomerUserId(InstalledIdManager.getInstalledId());
        AppsFlyerLib.getInstance().start(context);
    }

    public static void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        AppsFlyerLib.getInstance().registerConversionListener(context, listener);
    }

    public static void trackPurchase(String purchaseCount, float priceAmount, boolean isFirstPurchase, String orderId, float orderTaxValue, float orderShippingValue) {
        try {
            BaseApplication application = AppState.getApplication();
            // Going through String.valueOf keeps the float's short decimal form: 9.99f becomes
            // 9.99, not its long binary expansion.
            BigDecimal priceAsBigDecimal = new BigDecimal(String.valueOf(priceAmount));
            HashMap<String, Object> eventValues = new HashMap<>();
            eventValues.put("af_currency", LocaleHelper.getCurrencyCode());
            eventValues.put("af_revenue", priceAmount);
            eventValues.put("af_order_id", orderId);
            // custom parameter "tax"
            eventValues.put("tax", orderTaxValue);
            // custom parameter "shipping"
            eventValues.put("shipping", orderShippingValue);
            // custom event attribute that indicates if the purchase is the user's first
            eventValues.put("first_purchase", isFirstPurchase);
            // Example: a first purchase priced 0 with purchaseCount "20" logs first_purchase,
            // free_order_first_purchase, AFFirstPurchase through EventTracker, free_order and
            // order_below_aov.
            if (isFirstPurchase) {
                AppsFlyerLib.getInstance().logEvent(application, "first_purchase", eventValues);

                if (priceAsBigDecimal.floatValue() < 0.01) {
                    AppsFlyerLib.getInstance().logEvent(application, "free_order_first_purchase", eventValues);
                } else {
                    AppsFlyerLib.getInstance().logEvent(application, "paid_order_first_purchase", eventValues);
                }

                // This nested catch keeps an EventTracker failure from skipping the free/paid and
                // threshold events that follow.
                try {
                    final HashMap<String, Object> eventValues2 = new HashMap<>();
                    eventValues2.put("purchaseInfo", eventValues);
                    EventTracker.getInstance().trackEventWithMap("AFFirstPurchase", eventValues2, null);
                } catch (Exception ignored) {
                }

            } else {
                AppsFlyerLib.getInstance().logEvent(application, "af_purchase", eventValues);

                if (priceAsBigDecimal.floatValue() < 0.01) {
                    AppsFlyerLib.getInstance().logEvent(application, "free_order_returning_purchase", eventValues);
                } else {
                    AppsFlyerLib.getInstance().logEvent(application, "paid_order_returning_purchase", eventValues);
                }
            }

            if (priceAsBigDecimal.floatValue() < 0.01) { // if priceAmount < 0.01 then it's a free order
                AppsFlyerLib.getInstance().logEvent(application, "free_order", eventValues);
            } else {
                AppsFlyerLib.getInstance().logEvent(application, "paid_order", eventValues);
            }

            // purchaseCount must parse as a decimal number; if it does not, only the last event is
            // lost, since every other event is already logged.
            BigDecimal averageOrderValue = new BigDecimal(purchaseCount);
            // compareTo ignores scale, so "10" and 10.0 count as equal and take the above branch.
            if (priceAsBigDecimal.compareTo(averageOrderValue) < 0) {// if the order price is below the average order value
                AppsFlyerLib.getInstance().logEvent(application, "order_below_aov", eventValues);
            } else {
                AppsFlyerLib.getInstance().logEvent(application, "order_above_aov", eventValues);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackRegistration(@NonNull LoginProvider loginProvider) {
        try {
            HashMap<String, Object> eventValues = new HashMap<>();
            eventValues.put("af_registration_method", loginProvider.label);
            AppsFlyerLib.getInstance().logEvent(AppState.getApplication(), "af_complete_registration", eventValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
