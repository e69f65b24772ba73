/*
 * Sends purchase and registration events to the Facebook app events logger. trackPurchase first
 * logs a free-order or first-paid event, then a first or return purchase event, then a below or
 * above event against a threshold parsed from purchaseCount. It finally logs the purchase amount
 * in the locale currency and flushes. Exceptions are printed and swallowed; a purchaseCount that
 * does not parse skips only the threshold event.
 */
package app.log;

import android.os.Bundle;

import androidx.annotation.NonNull;

import app.core3.AppState;
import app.core3.LocaleHelper;
import app.product.LoginProvider;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

public final class FacebookEventTracker {
    public static void trackPurchase(String purchaseCount, float priceAmount, boolean isFirstPurchase, String orderId, int orderQuantity) {
        try {
            // Holds the price itself, and this is the value compared against the parsed
            // purchaseCount below.
            BigDecimal averageOrderValue = new BigDecimal(String.valueOf(priceAmount));

            AppEventsLogger logger = AppEventsLogger.newLogger(AppState.getApplication());

            Bundle purchaseParams = new Bundle();
            purchaseParams.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
            purchaseParams.putInt(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, orderQuantity);
            purchaseParams.putInt("is_first_purchase", isFirstPurchase ? 1 : 0);

            Bundle eventParams = new Bundle();
            eventParams.putString(AppEventsConstants.EVENT_PARAM_ORDER_ID, orderId);
            eventParams.putFloat("amount", priceAmount);
            // Example: a first purchase priced 0 logs free_order but not first_purchase_paid,
            // because the else-if never treats a free order as paid.
            if (averageOrderValue.floatValue() < 0.01) { // if amount < 0.01 then it's a free order
                logger.logEvent("free_order", eventParams);
            } else if (isFirstPurchase) {
                logger.logEvent("first_purchase_paid", eventParams);
            }

            // Only the amount given to logPurchase is raised; the BigDecimal used in the
            // comparisons was built earlier from the original price.
            if (priceAmount <= 0) {
                priceAmount = 0.01f;
            }

            if (isFirstPurchase) {
                logger.logEvent("first_purchase", eventParams);
            } else {
                logger.logEvent("return_purchase", eventParams);
            }

            try {
                BigDecimal purchaseCountBigDecimal = new BigDecimal(purchaseCount);
                if (averageOrderValue.compareTo(purchaseCountBigDecimal) < 0) {
                    logger.logEvent("order_below_aov", eventParams);
                } else {
                    logger.logEvent("order_above_aov", eventParams);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // new BigDecimal(float) takes the exact binary value, so 0.01f becomes a long decimal
            // near 0.01. An unknown currency code throws here, and then neither the purchase nor
            // the flush happens.
            logger.logPurchase(new BigDecimal(priceAmount), Currency.getInstance(LocaleHelper.getCurrencyCode()), purchaseParams);
            // Sends the queued events now instead of waiting for the logger's own batching.
            logger.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void trackRegistration(@NonNull LoginProvider loginProvider) {
        try {
            AppEventsLogger logger = AppEventsLogger.newLogger(AppState.getApplication());
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_REGISTRATION_METHOD, loginProvider.label);
            params.putString("fb_currency", LocaleHelper.getCurrencyCode());
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
