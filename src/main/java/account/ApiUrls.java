/*
 * Builds the endpoint names and full URLs the client uses to reach the backend. Most methods
 * return a fixed dotted method name such as "prints.checkout" rather than a full URL. urlCheckout
 * and urlGetPrice instead consult isMcMenuCheckout and switch to the products.* names when that
 * flow is active. Host choice runs through serverKind and serverName, which urlServer wraps into
 * an https origin; urlMethod and urlForStaticPage then add paths and query parameters to it.
 * versionName is shared static state that setVersionName must fill before getClientID, and so
 * every static page URL, carries a real version.
 */
package account;

import app.ui.SpecialEffectsUtils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;

import app.analytics.tracking.LocaleHelper;

import app.core.ApiClient;
import app.core3.AppState;
import app.core3.InstalledIdManager;
import app.log.CryptoUtils;
import app.log.Logger;
import app.product.ServerKind;
import app.ui.FragmentTransactions;

import text.Strings;

import text.MessageBuilder;

import solnovik.McActivityRepository;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;

import org.json.JSONObject;

public final class ApiUrls {
    /**
     * Stays null until setVersionName runs; getClientID reads it on every call.
     */
    public static String versionName;

    /**
     * Like most siblings below, this returns a dotted API method name rather than a full URL.
     */
    public static String promoOverlayDisplayedUrl() {
        return "site.promo_overlay_displayed";
    }

    public static void setVersionCode(String str) {
    }

    public static String uploadFacebookEmailUrl() {
        return "site.upload_facebook_email";
    }

    public static String uploadGoogleEmailUrl() {
        return "site.upload_google_email";
    }

    /**
     * True only when the repository is available or forced and also supports the upsell manager's
     * last mode together with its own active mode. urlCheckout and urlGetPrice both branch on
     * this, so they pick the same endpoint family as long as that state doesn't change between the
     * two calls.
     */
    public static boolean isMcMenuCheckout() {
        if ((McActivityRepository.getInstance().isAvailable() || McActivityRepository.getInstance().forced) && McActivityRepository.getInstance().supportsMode(UpsellManager.getInstance().getLastMode(), McActivityRepository.getInstance().activeMode)) {
            return true;
        }
        return false;
    }

    public static String urlAPITestForBackendNewFramework() {
        return "site.api_test";
    }

    public static String urlAccountCreate() {
        return "account.create";
    }

    public static String urlAccountVerify() {
        return "account.login";
    }

    public static String urlBonusHistory() {
        return "customer.earn_history";
    }

    public static String urlCancelOrder() {
        return "selfservice.cancel_order";
    }

    public static String urlCartStartOver() {
        return "site.cart_start_over";
    }

    public static String urlChangeInfo() {
        return "customer.change_info";
    }

    public static String urlCheckOrder() {
        return "site.query_order";
    }

    /**
     * Example: when isMcMenuCheckout is true this returns "products.checkout", otherwise
     * "prints.checkout".
     */
    public static String urlCheckout() {
        if (isMcMenuCheckout()) {
            return urlMcMenuCheckout();
        }
        return "prints.checkout";
    }

    public static String urlCheckoutUpsell() {
        return "prints.checkout_upsell";
    }

    public static String urlCollectCartId() {
        return "customer.track_cart_abandon";
    }

    public static String urlCreateFeedback() {
        return "site.create_feedback";
    }

    public static String urlCustomerTypeInviteAndEarn() {
        return "perks.customer_tapped_invite_button";
    }

    public static String urlCustomerViewed() {
        return "perks.customer_viewed";
    }

    public static String urlFPYourWorldTracking() {
        return "site.your_world_tracking";
    }

    public static String urlForgetPasword() {
        return "account.forgot_password";
    }

    public static String urlGenerateSessionKey() {
        return "site.generate_session_key";
    }

    public static String urlGetAlbumInfo() {
        return "albums.album";
    }

    public static String urlGetCountryFromServer() {
        return "site.get_region";
    }

    public static String urlGetLockedAndEarned() {
        return "perks.get_locked_and_earned";
    }

    public static String urlGetMultiData() {
        return "app.launch";
    }

    public static String urlGetPayLaterMessage() {
        return "prints.get_paylater_message";
    }

    /**
     * Same switch as urlCheckout: "products.get_price" in the McMenu flow, "prints.get_price"
     * otherwise.
     */
    public static String urlGetPrice() {
        if (isMcMenuCheckout()) {
            return urlGetPriceForMcMenu();
        }
        return "prints.get_price";
    }

    public static String urlGetPriceForMcMenu() {
        return "products.get_price";
    }

    public static String urlGetPrintablePhotos() {
        return "customer.get_printable_photos";
    }

    public static String urlGetSelectPhotoNumbers() {
        return "site.get_select_photo_numbers";
    }

    public static String urlGetThreeDNonce() {
        return "prints.get_bt_3ds_nonce";
    }

    /**
     * Unlike most neighbours this yields a full https URL, built by urlForStaticPage with its
     * device, client and language query.
     */
    public static String urlImprint() {
        return urlForStaticPage("impressum.php");
    }

    public static String urlInstantPreviewInfo() {
        return "products.get_instant_preview_info";
    }

    public static String urlInviteAndEarn() {
        return "customer.shared";
    }

    public static String urlInviteAndEarnViewed() {
        return "perks.customer_viewed_ie";
    }

    public static String urlLivechatTrack() {
        return "livechat.track_screen";
    }

    public static String urlLogout() {
        return "customer.logout";
    }

    public static String urlMarketCollect() {
        return "site.track_events";
    }

    public static String urlMcMenuCheckout() {
        return "products.checkout";
    }

    /**
     * Appends each map entry as key=value to urlServer plus "/api/", in the HashMap's iteration
     * order, with no URL encoding; a null value is written as the text "null", as
     * StringBuffer.append does. An empty map gives just ".../api/", and {a=1, b=2} gives
     * ".../api/?a=1&b=2" or the same pairs in the other order.
     */
    public static String urlMethod(@NonNull HashMap<String, String> map) {
        StringBuffer stringBuffer = new StringBuffer(urlServer() + "/api/");
        for (String str : map.keySet()) {
            // The whole buffer is searched, so if a custom server URL already holds a '?', even
            // the first parameter is joined with '&'.
            if (stringBuffer.indexOf("?") < 0) {
                stringBuffer.append("?");
            } else {
                stringBuffer.append("&");
            }
            stringBuffer.append(str);
            stringBuffer.append("=");
            stringBuffer.append(map.get(str));
        }
        Logger.log("", stringBuffer.toString());
        return stringBuffer.toString();
    }

    public static String urlNoUpsell() {
        return "prints.no_upsell";
    }

    public static String urlOrder() {
        return "customer.get_order";
    }

    public static String urlOrderHistory() {
        return "customer.get_orders";
    }

    public static String urlPTADTracking() {
        return "site.pt_ad_tracking";
    }

    public static String urlPayloadProtectionFeedback() {
        return "site.push_notification_echo";
    }

    public static String urlPreCheckout() {
        return "prints.pre_checkout";
    }

    public static String urlRedeemReward() {
        return "perks.redeem_reward";
    }

    public static String urlRegisterModule() {
        return "perks.register_module";
    }

    public static String urlRegisterPushToken() {
        return "site.register_push";
    }

    public static String urlReorder() {
        return "customer.reorder";
    }

    public static String urlResendEmailVerification() {
        return "customer.resend_email_verification";
    }

    public static String urlSelfServiceChangeOrderAddress() {
        return "selfservice.change_order_address";
    }

    public static String urlSelfServiceReprint() {
        return "selfservice.reprint";
    }

    public static String urlSmartStreetValidate() {
        return "customer.smartystreets_addr_validate";
    }

    public static String urlTrackDrawerPartnerClick() {
        return "site.track_drawer_partner_click";
    }

    public static String urlTrackDrawerPartnerImpression() {
        return "site.track_drawer_partner_impression";
    }

    public static String urlTrackMugs() {
        return "site.deeplink_tracking";
    }

    public static String urlTrackingDeeplinkOpentime() {
        return "customer.tracking_deeplink_opentime";
    }

    public static String urlTrackingInvalidCard() {
        return "customer.tracking_invalid_card";
    }

    public static String urlUpdateCart() {
        return "prints.update_cart";
    }

    public static String urlUploadAvatar() {
        return "perks.upload_avatar";
    }

    public static String urlVaultCreditCard() {
        return "prints.vault_credit_card";
    }

    public static String userAgent() {
        return "user-agent=JallaTor";
    }

    public static void setVersionName(String str) {
        versionName = str;
    }

    /**
     * Joins "Android-FP", the country from LocaleHelper, a hyphen and versionName; for example
     * country "US" and version V give "Android-FPUSV" preceded by nothing and followed by nothing
     * else, i.e. "Android-FPUS-V".
     */
    public static String getClientID() {
        return MessageBuilder.newBuilder("Android-FP").append(LocaleHelper.getCountry()).append("-").append(versionName).toString();
    }

    // Debug page URL: a month-stamped path followed by a token hashed from the current UTC month.
    public static String getDebugPWUrl() {
        // One Date feeds both formatters, so the path stamp and the hashed month always come from
        // the same instant and can't fall in different months.
        Date date = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMM", Locale.getDefault());
        // Formatting in UTC gives every device the same month, and so the same token, whatever its
        // local time zone.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String prefix = Strings.concat("https://cdn.printshop.example/client/dbg_", String.valueOf(simpleDateFormat.format(Long.valueOf(date.getTime()))), "_");
        // The path stamp has six digits with no separator, while the string that gets hashed puts
        // a hyphen between year and month.
        SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        monthFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String month = String.valueOf(monthFormat.format(Long.valueOf(date.getTime())));
        String token;
        try {
            // Only the first 16 characters of the digest string are kept. If hashing throws, the
            // token is empty and the URL ends at the prefix's trailing underscore.
            token = CryptoUtils.getSHA256("YOUR_DEBUG_SALT" + month).substring(0, 16);
        } catch (Exception e) {
            e.printStackTrace();
            token = "";
        }
        return SpecialEffectsUtils.concatStrings(prefix, token);
    }

    public static String getInstallID() {
        return InstalledIdManager.getInstalledId();
    }

    public static String getServerURL() {
        return AppState.getServerUrl();
    }

    public static String getTrackShipmentUrl(String deliveryNo, String orderId) {
        // urlForStaticPage's result already has an open query, so the extra parameters join with
        // '&'. urlByInsertingLocalId then finds ".php?" and puts locale first. The IDs go in
        // unencoded.
        return urlByInsertingLocalId(String.format("%s&deliveryNo=%s&orderID=%s", urlForStaticPage("tracking_order.php"), deliveryNo, orderId));
    }

    /** The order's invoice as a PDF page, opened in the in-app web view. */
    public static String urlOrderPdf(String orderId) {
        // Same flow as getTrackShipmentUrl, with orderID as the only added parameter.
        return urlByInsertingLocalId(String.format("%s&orderID=%s", urlForStaticPage("order_pdf.php"), orderId));
    }

    public static ServerKind serverKind() {
        return AppState.getServerKind();
    }

    /**
     * Picks the host from serverKind and the locale. STAGE and the final preprod branch split US
     * from the other regions. LIVE sends the listed European countries to the EU host, and the US
     * or any unlisted country to the main host. CUSTOM takes the host part of the configured
     * server URL.
     */
    public static String serverName() {
        if (serverKind() == ServerKind.STAGE) {
            if (LocaleHelper.isUS()) {
                return "stage.printshop.example";
            }
            return "stage-eu.printshop.example";
        } else if (serverKind() == ServerKind.LIVE) {
            if (LocaleHelper.isUS()) {
                return "api.printshop.example";
            }
            if (LocaleHelper.isFR()) {
                return "api.printshop-eu.example";
            }
            if (LocaleHelper.isUK()) {
                return "api.printshop-eu.example";
            }
            if (LocaleHelper.isDE()) {
                return "api.printshop-eu.example";
            }
            if (LocaleHelper.isIT()) {
                return "api.printshop-eu.example";
            }
            if (LocaleHelper.isES()) {
                return "api.printshop-eu.example";
            }
            if (LocaleHelper.isIE()) {
                return "api.printshop-eu.example";
            }
            if (LocaleHelper.isNL()) {
                return "api.printshop-eu.example";
            }
            if (LocaleHelper.isBE()) {
                return "api.printshop-eu.example";
            }
            if (LocaleHelper.isPL()) {
                return "api.printshop-eu.example";
            }
            if (LocaleHelper.isSE()) {
                return "api.printshop-eu.example";
            }
            if (LocaleHelper.isAT()) {
                return "api.printshop-eu.example";
            }
            // Countries not matched above, not only the US, land on the main live host.
            return "api.printshop.example";
        } else if (serverKind() == ServerKind.CUSTOM) {
            // An empty or malformed custom URL throws here and leaves url null, so the method
            // returns an empty host.
            URL url = null;
            try {
                url = new URL(getServerURL());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url != null) {
                return url.getHost();
            }
            return "";
        } else if (LocaleHelper.isUS()) {
            return "preprod.printshop.example";
        } else {
            return "preprod-eu.printshop.example";
        }
    }

    /**
     * Only STAGE gets its own host. Every other kind, CUSTOM included, returns the fixed EU host,
     * whatever the locale.
     */
    public static String sepaServerName() {
        if (serverKind() == ServerKind.STAGE) {
            return "stage-eu.printshop.example";
        }
        return "printshop-eu.example";
    }

    /**
     * Makes locale the first query parameter after the .php path. ".php?a=1" becomes
     * ".php?locale=L&a=1", and a bare ".php" becomes ".php?locale=L". A string without ".php"
     * comes back unchanged. String.replace changes every occurrence, so a URL containing .php
     * twice gets the locale twice.
     */
    public static String urlByInsertingLocalId(String str) {
        String LocalIdentifier = LocaleHelper.LocalIdentifier();
        if (str.indexOf(".php?") == -1) {
            if (str.indexOf(".php") != -1) {
                return str.replace(".php", ".php?locale=" + LocalIdentifier);
            }
        } else {
            return str.replace(".php?", ".php?locale=" + LocalIdentifier + "&");
        }
        return str;
    }

    /**
     * Builds a query from: locale; app version; each non-empty value of the JSON object; each
     * non-empty entry of the API client's query map, with the session key added when one exists.
     * It then puts this query in front of any existing one in str.
     */
    public static String urlByWebPayInsertingStaff(String str, JSONObject jSONObject) {
        PackageInfo packageInfo;
        String LocalIdentifier = LocaleHelper.LocalIdentifier();
        PackageManager packageManager = PurpleRainApp.getLastInstance().getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(PurpleRainApp.getLastInstance().getPackageName(), 16384);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            packageInfo = null;
        }
        // Hard-coded fallback, used when the package info can't be read or has no version name.
        String appVersion = "1.6.4.0";
        if (!(packageInfo == null || packageInfo.versionName == null)) {
            appVersion = packageInfo.versionName;
        }
        StringBuilder query = FragmentTransactions.newBuilder("locale=", LocalIdentifier, "&android_version=", appVersion, "&");
        // A null JSON object is allowed and simply adds no parameters.
        if (jSONObject != null) {
            Iterator<String> keys = jSONObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                if (!TextUtils.isEmpty(jSONObject.optString(next))) {
                    query.append(next);
                    query.append("=");
                    query.append(jSONObject.optString(next));
                    query.append("&");
                }
            }
        }
        // getQueryMap is called with null; the null check below also covers a null map.
        HashMap<String, String> queryMap = apiclient.ApiClient.getQueryMap(null);
        app.network.ApiClient.addSessionKeyIfHave(queryMap);
        if (queryMap != null && queryMap.size() > 0) {
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                if (!TextUtils.isEmpty(entry.getValue())) {
                    query.append(entry.getKey());
                    query.append("=");
                    query.append(entry.getValue());
                    query.append("&");
                }
            }
        }
        // Each part adds its own trailing '&', so the query always ends with one.
        String sb = query.toString();
        if (str.indexOf("?") == -1) {
            return String.format("%s?%s", str, sb);
        }
        return str.replaceFirst("\\?", Matcher.quoteReplacement("?" + sb));
    }

    /**
     * Appends "/services/inapp/", the page and a query of install ID, client ID and language to
     * urlServer, all unencoded. getTrackShipmentUrl and urlOrderPdf rely on this query already
     * being open, so they can add parameters with '&'.
     */
    public static String urlForStaticPage(String pageName) {
        AppState.getSessionKey();
        String url = urlServer() + "/services/inapp/" + pageName + "?_device=" + getInstallID() + "&_app=" + getClientID() + "&_language=" + LocaleHelper.getLocaleString();
        Logger.log("", pageName);
        return url;
    }

    public static String urlServer() {
        if (serverKind() == ServerKind.CUSTOM && !TextUtils.isEmpty(getServerURL())) {
            return getServerURL();
        }
        return MessageBuilder.newBuilder("https://").append(serverName()).toString();
    }
}
