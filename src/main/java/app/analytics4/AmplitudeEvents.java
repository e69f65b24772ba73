/*
 * Turns app state into Amplitude analytics calls. Most methods wrap a fixed event name and
 * optional JSON properties and pass them to sendAmplitudeEvent, and sendEventWithPoType adds a
 * POType property only when one is given. sendUserProperties classifies the user from account,
 * locale and app state. createPurchaseParams builds a purchase record from a cart summary and the
 * shared Cart, taking per-size print counts from buildPrintCounts. getSource maps the current and
 * previous activity names to a screen label, and every method except getInstance is static and
 * reads shared singletons rather than the lazily created instance.
 */
package app.analytics4;

import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SizeTypesHelper;
import text.MessageBuilder;
import app.log.AnalyticsEvents;
import static app.log.AnalyticsEvents.getLastActivityName;
import static app.log.AnalyticsEvents.getThisActivityName;
import static app.log.AnalyticsEvents.sendAmplitudeEvent;
import static app.log.AnalyticsEvents.sendUserProperty;
import text.Strings;
import app.ui.SpecialEffectsUtils;
import account.AccountManager;

import android.app.Activity;
import android.text.TextUtils;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that send Amplitude analytics events.
 */
public final class AmplitudeEvents {
    /**
     * Instance of AmplitudeEvents is always unique and identical to the app.
     */
    public volatile static AmplitudeEvents instance = null;

    /**
     * Returns the unique instance of AmplitudeEvents class. If it is the first time
     * getInstance() is called, then a new instance of AmplitudeEvents is created;
     * otherwise the same instance of AmplitudeEvents is being returned.
     * @return Amplitude events instance.
     */
    public static AmplitudeEvents getInstance(){
        // Double-checked locking: the outer check skips the lock once the instance exists, the
        // inner check stops two threads that both saw null from each creating one, and the
        // volatile field makes the fully built object visible to other threads.
        if (instance == null){
            synchronized (AmplitudeEvents.class) {
                if (instance == null){
                    instance = new AmplitudeEvents();
                }
            }
        }
        return instance;
    }

    /**************************************
     *         Installation Flow          *
     **************************************/

    public static void inAppReviewRequested(String flow){
        // The caller's flow string is itself the event name, and it is sent without properties.
        sendAmplitudeEvent(flow);
    }

    /**************************************
     *        onboarding Flow             *
     **************************************/
    public static void firstLaunchOverlayDisplayed(String poType){
        // Each overlay method here passes only its own fixed event name, so a null or empty poType
        // sends that event with no properties at all.
        sendEventWithPoType("FirstLaunchOverlay.Displayed", poType);
    }

    public static void firstLaunchOverlayHidden(String poType){
        sendEventWithPoType("FirstLaunchOverlay.Hidden", poType);
    }

    public static void firstLaunchOverlayXButtonTapped(String poType){
        sendEventWithPoType("FirstLaunchOverlay.XButton.Tapped", poType);
    }

    public static void newUserOverlayDisplayed(String poType){
        sendEventWithPoType("NewUserOverlay.Displayed", poType);
    }

    public static void newUserOverlayHidden(String poType){
        sendEventWithPoType("NewUserOverlay.Hidden", poType);
    }

    public static void newUserOverlayXButtonTapped(String poType){
        sendEventWithPoType("NewUserOverlay.XButton.Tapped", poType);
    }

    public static void returningUserOverlayDisplayed(String poType){
        sendEventWithPoType("ReturningUserOverlay.Displayed", poType);
    }

    public static void returningUserOverlayHidden(String poType){
        sendEventWithPoType("ReturningUserOverlay.Hidden", poType);
    }

    public static void returningUserOverlayXButtonTapped(String poType){
        sendEventWithPoType("ReturningUserOverlay.XButton.Tapped", poType);
    }

    /**************************************
     *        Product Design Flow         *
     **************************************/
    public static void designOtherSizeClick(){
        sendAmplitudeEvent("Designer.OtherSizes.Click");
    }

    public static void designOtherSizeSelect(String sizeName){
        // A JSONException is only printed, and the event is still sent with whatever properties
        // were added before it.
        JSONObject params = new JSONObject();
        try {
            params.put("Size", sizeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAmplitudeEvent("Designer.OtherSizes.Select", params);
    }

    /**************************************
     *         Cart Order Flow            *
     **************************************/
    public static void sendUserProperties(){
        String country = LocaleHelper.getCountry();
        String language = LocaleHelper.getLocaleString();
        boolean fl = PurpleRainApp.getLastInstance().initialized;
        // This is checked first, so a logged-in user with a non-empty last order number is
        // ReturningUser whatever initialized holds; otherwise initialized true gives 1stLaunch and
        // false gives NewUser.
        boolean loggedOut = AccountManager.hasLogin() && !TextUtils.isEmpty(AccountManager.getLastOrderNo());
        String flwType;
        if (loggedOut){
            flwType = "ReturningUser";
        }else if (fl){
            flwType = "1stLaunch";
        }else {
            flwType = "NewUser";
        }
        // Arguments go in the order country, flow type, language.
        sendUserProperty(country, flwType, language);
    }

    public static void printCustomizationQuantityAddClicked(String sizeName, int quantity){
        JSONObject params = new JSONObject();
        try {
            params.put("Size", sizeName);
            // Quantity is stored as a JSON number, not as a string.
            params.put("Quantity", quantity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAmplitudeEvent("PrintCustomization.QuantityAdd.Clicked", params);
    }

    public static void printCustomizationQuantityClicked(String sizeName){
        JSONObject params = new JSONObject();
        try {
            params.put("Size", sizeName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendAmplitudeEvent("PrintCustomization.Quantity.Clicked", params);
    }

    /**
     * Counts the prints in the cart per supported size, keyed by the event property name.
     */
    public static HashMap buildPrintCounts() {
        // This is a raw map whose keys are event property names and whose values are boxed int
        // print counts.
        HashMap map = new HashMap();
        // Only sizes in this list produce keys, so cart sizes missing from it are never counted,
        // and a listed size that is absent from the cart still reports 0.
        ArrayList supportedSizes = SizeTypesHelper.getSizeDescriptions(0);
        List<Cart.CartItem> items = Cart.getInstance().getItems();
        for (Object row : supportedSizes) {
            String sizeKey = ((UpsellSizeCatalog.UpsellSizeDescription)row).sizeName;
            String eventKey;
            if (UpsellSizeCatalog.isEaselType(sizeKey)) {
                // Keeps the text after the first underscore; with no underscore indexOf returns -1
                // and the whole key is kept.
                eventKey = sizeKey.substring(sizeKey.indexOf("_") + 1);
                if (eventKey.equals("5x7") || eventKey.equals("13x18")) {
                    eventKey = "5x7/13x18";
                }

                // For example, a suffix of 13x18 is first relabelled 5x7/13x18 and then joined
                // with the prefix and "Easel".
                eventKey = Strings.concat("CurrentOrder.NumOfPrints.", "Easel", eventKey);
            } else if (UpsellSizeCatalog.isWalletType(sizeKey)) {
                // Every wallet-type size gets this same key, so the map ends up holding only the
                // count of whichever wallet size is processed last.
                eventKey = "CurrentOrder.NumOfPrints.Wallet";
            } else {
                // Plain sizes get paired labels, and 10x15 maps to its own 10x15/25x38 label
                // rather than to the 4x6/10x15 one; any size not listed is joined raw with the
                // prefix.
                switch (sizeKey) {
                    case "4x6":
                        eventKey = "CurrentOrder.NumOfPrints.4x6/10x15";
                        break;
                    case "10x15":
                        eventKey = "CurrentOrder.NumOfPrints.10x15/25x38";
                        break;
                    case "8x10":
                        eventKey = "CurrentOrder.NumOfPrints.8x10/20x25";
                        break;
                    case "8x12":
                        eventKey = "CurrentOrder.NumOfPrints.8x12/20x30";
                        break;
                    case "12x18":
                        eventKey = "CurrentOrder.NumOfPrints.12x18/30x45";
                        break;
                    case "6x8":
                        eventKey = "CurrentOrder.NumOfPrints.6x8/15x20";
                        break;
                    case "5x5":
                        eventKey = "CurrentOrder.NumOfPrints.5x5/13x13";
                        break;
                    case "30x40":
                        eventKey = "CurrentOrder.NumOfPrints.30x40/76x100";
                        break;
                    case "24x36":
                        eventKey = "CurrentOrder.NumOfPrints.24x36/60x90";
                        break;
                    case "5x7":
                        eventKey = "CurrentOrder.NumOfPrints.5x7/13x18";
                        break;
                    default:
                        eventKey = SpecialEffectsUtils.concatStrings("CurrentOrder.NumOfPrints.", sizeKey);
                }
            }

            int printCount = 0;
            // Sums getSizeCount over every cart item that lists this size; for example, two items
            // holding 3 and 2 prints of 4x6 give 5, and an item listing the same size twice is
            // counted twice.
            for (Cart.CartItem item : items) {
                for (String s : item.getSizes()) {
                    if (s.equals(sizeKey)) {
                        printCount += item.getSizeCount(s);
                    }
                }
            }

            // Different sizes that map to the same key overwrite each other here rather than
            // adding up.
            map.put(eventKey, printCount);
        }

        return map;
    }

    /**
     * Builds the order properties reported for a purchase from the cart summary.
     */
    public static AnalyticsEvents.CartOrder createPurchaseParams(CartSummary summary, String paymentMethod) {
        AnalyticsEvents.CartOrder cart = new AnalyticsEvents.CartOrder();
        // Print counts come from the shared Cart rather than from the summary argument.
        cart.intProperties = buildPrintCounts();
        cart.shippingSpeed = Cart.getInstance().shippingMethod;
        cart.boolProperties = new HashMap();
        for (CartSummary.UpSellingCell cell : summary.upsellingsArray) {
            // Only selectable upsell cells are recorded, each under the prefix plus cell.key, with
            // whether that cell is selected.
            if (cell.selectable) {
                cart.boolProperties.put(MessageBuilder.startWith("CurrentOrder.Upgrade.").append(cell.key).toString(), cell.selected);
            }
        }

        Cart sharedCart = Cart.getInstance();
        // Promo codes are tried in this order: manual code, deep link code, notification code,
        // overlay code. The first non-empty one wins, and if all are empty an empty string is
        // reported.
        if (!TextUtils.isEmpty(sharedCart.promoCode)) {
            cart.promoCode = sharedCart.promoCode;
        } else if (!TextUtils.isEmpty(sharedCart.deepLinkPromoCode)) {
            cart.promoCode = sharedCart.deepLinkPromoCode;
        } else if (!TextUtils.isEmpty(sharedCart.notificationPromoCode)) {
            cart.promoCode = sharedCart.notificationPromoCode;
        } else if (!TextUtils.isEmpty(sharedCart.promoOverlayCode)) {
            cart.promoCode = sharedCart.promoOverlayCode;
        } else {
            cart.promoCode = "";
        }

        // setScale(2, 4) rounds to two decimals using mode 4, which is BigDecimal.ROUND_HALF_UP,
        // so 10.125 becomes 10.13 before it is converted to float.
        cart.subtotal = (new BigDecimal(summary.subtotal)).setScale(2, 4).floatValue();
        cart.shippingPrice = (new BigDecimal(summary.shipping)).setScale(2, 4).floatValue();
        cart.totalPrice = (new BigDecimal(summary.grandtotal)).setScale(2, 4).floatValue();
        cart.currency = LocaleHelper.getCurrencyCode();
        // A null method leaves cart.paymentMethod unassigned. The four known codes are renamed,
        // and any other value is passed through unchanged, so "CASH" stays "CASH".
        if (paymentMethod != null) {
            if (paymentMethod.equals("CREDIT_CARD")) {
                paymentMethod = "CreditCard";
            } else if (paymentMethod.equals("PAYPAL")) {
                paymentMethod = "PayPal";
            }else if(paymentMethod.equals("GOOGLE_PAY")){
                paymentMethod = "GooglePay";
            }else if(paymentMethod.equals("SAMSUNG_PAY")){
                paymentMethod = "SamsungPay";
            }
            cart.paymentMethod = paymentMethod;
        }

        return cart;
    }

    public static void sendEventWithPoType(String eventName, String poType){
        // TextUtils.isEmpty treats null and the empty string alike, so both send the bare event.
        if (TextUtils.isEmpty(poType)){
            sendAmplitudeEvent(eventName);
        }else {
            JSONObject params = new JSONObject();
            try {
                params.put("POType", poType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sendAmplitudeEvent(eventName, params);
        }
    }

    public static String getSource() {
        // With a null activity, the SigninActivity case for address screens cannot read an intent
        // extra, so it always reports ShoppingCart.
        return getSource((Activity)null);
    }

    /**
     * Derives the screen the user came from, based on the current and previous activity.
     */
    public static String getSource(Activity nowActivity) {
        String thisActName = getThisActivityName();
        String lastActName = getLastActivityName();
        // The label stays Unknown when either activity name is null or when the pair is not mapped
        // below, for example ShoppingCartActivity reached from StartActivity.
        String source = "Unknown";
        if (lastActName != null && thisActName != null) {
            if (thisActName.equals("SelectPhotoActivity")) {
                if (lastActName.equals("SelectSizeActivity")) {
                    source = "PrintCustomization";
                } else if (lastActName.equals("StartActivity")) {
                    source = "Home";
                }
            } else if (thisActName.equals("SelectSizeActivity")) {
                switch(lastActName) {
                    case "ReviewAddressActivity":
                        source = "AddressScreen";
                        break;
                    case "SigninActivity":
                        source = "Account";
                        break;
                    case "EditorActivity":
                        source = "PhotoEdit";
                        break;
                    case "SelectPhotoActivity":
                        source = "PhotoSelection";
                        break;
                    default:
                        break;
                }
            } else if (thisActName.equals("SigninActivity")) {
                if (lastActName.equals("SelectSizeActivity")) {
                    source = "PrintCustomization";
                } else if (lastActName.equals("StartActivity")) {
                    source = "Drawer";
                }
            } else if (thisActName.equals("EditAddressActivity") || thisActName.equals("ReviewAddressActivity")) {
                switch(lastActName) {
                    case "SigninActivity":
                        // When the intent carries a "Source" extra, it is used verbatim; the break
                        // sits only inside this branch, so without the extra control falls into
                        // the next case.
                        if (nowActivity != null && nowActivity.getIntent().getStringExtra("Source") != null) {
                            source = nowActivity.getIntent().getStringExtra("Source");
                            break;
                        }
                        // no explicit source: falls through to the shopping cart
                    case "ShoppingCartActivity":
                        source = "ShoppingCart";
                        break;
                    default:
                        break;
                }
            } else if (thisActName.equals("ShoppingCartActivity")) {
                switch(lastActName) {
                    case "EditAddressActivity":
                    // Both address screens report AddressSelection, so arriving at the cart from
                    // VerifyAddressActivity gives the same label as arriving from
                    // EditAddressActivity.
                    case "VerifyAddressActivity":
                        source = "AddressSelection";
                        break;
                    case "MyOrderDetailActivity":
                        source = "CheckOut";
                        break;
                    default:
                        break;
                }
            }
        }
        return source;
    }
}
