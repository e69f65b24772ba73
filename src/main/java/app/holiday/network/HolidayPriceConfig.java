/*
 * Keeps holiday pricing and promotion settings in static fields, so every caller reads the same
 * values, and builds price tiers from them. update(JSONObject) copies known keys from a server
 * response into these fields, resolving device-specific URLs along the way. getPriceList combines
 * the stored points tiers with an optional die-cut surcharge, while getPriceTable builds tiers
 * from the preferences repository. clearAllData drops only the pricing data; after it,
 * getPriceList returns null until the next update.
 */
package app.holiday.network;

import android.content.Intent;
import android.text.TextUtils;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.core3.AppPreferences;
import app.core3.AppState;
import app.display.ScreenUtils;
import app.log.Logger;
import app.math.DecimalUtils;

import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.repository.PrintPriceEntry;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayPriceEntry;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HolidayPriceConfig {
    /**
     * Type taken by unregListener; it declares no methods.
     */
    public interface UpdateListener {
    }
    /**
     * Die-cut objects that getPriceList searches for the one whose "id" equals the photo type.
     * Null until an update brings die_cuts, and null again after clearAllData.
     */
    public static JSONArray dieCuts;
    /**
     * Maps each price type to an array of tiers holding min_qty, retail_price and sale_price. Each
     * update that includes points replaces the whole object.
     */
    public static JSONObject points;
    public static String bannerAUrl;
    public static String bannerBUrl;
    public static String pcuInfoImageUrl;
    public static String pcuNoThanksImageUrl;
    public static String promoOverlayUrl;
    public static String raOverlayUrl;
    public static String hcraBannerUrl;
    public static String stampOverlayUrl;
    /**
     * True only when price_a_round_item_total_down was the number 1 in the last update that
     * carried it.
     */
    public static boolean roundTotalDown;
    public static String welcomeStatusBarColor;
    public static String welcomeBtnColor;
    public static String welcomeBtnTextColor;
    public static String welcomeNoThanksColor;
    public static boolean hcraEnableSwitch;

    public static void update() {
    }

    public static void unregListener(final HolidayPriceConfig.UpdateListener listener) {
    }

    /**
     * A null argument changes nothing, and each field is written only when its key is present, so
     * omitted keys keep their earlier values. All steps share one try block: a get call such as
     * getJSONArray throws on a wrong-typed value and skips every later key, while opt calls fall
     * back to defaults instead.
     */
    public static void update(final JSONObject entries) {
        if (entries != null) {
            Logger.i("PriceTable", entries.toString());
            try {
                if (entries.has("die_cuts")) {
                    HolidayPriceConfig.dieCuts = entries.getJSONArray("die_cuts");
                }
                if (entries.has("points")) {
                    HolidayPriceConfig.points = entries.getJSONObject("points");
                }
                if (entries.has("pointsB")) {
                    entries.getJSONObject("pointsB");
                }
                if (entries.has("bannerA")) {
                    // Banner URLs are stored after resolveDeviceSuffix has run, so any "%@"
                    // placeholder already holds this device's suffix.
                    HolidayPriceConfig.bannerAUrl = resolveDeviceSuffix(entries.getString("bannerA"));
                }
                if (entries.has("bannerB")) {
                    HolidayPriceConfig.bannerBUrl = resolveDeviceSuffix(entries.getString("bannerB"));
                }
                if (entries.has("fp_pcu_enabled")) {
                    // Only the number 1 stores true; 0, other numbers or a non-numeric value store
                    // false. The broadcast is sent after the write, so receivers read the new
                    // value.
                    AppPreferences.instance().putBoolean("fp_pcu_enabled", entries.optInt("fp_pcu_enabled") == 1);
                    broadcastResultOfHolidayStatus();
                }
                if (entries.has("pcu_info")) {
                    HolidayPriceConfig.pcuInfoImageUrl = entries.optString("pcu_info");
                }
                try {
                    // This step runs whether or not pcu_info was present. For device ordinal 2 or
                    // 0, the matching device key replaces the generic URL. If that key is missing,
                    // getString throws, the exception is caught below and the generic value stays.
                    // Any other ordinal keeps the generic value.
                    switch (ScreenUtils.checkDeviceType(AppState.getApplication()).ordinal()) {
                        case 2:
                            HolidayPriceConfig.pcuInfoImageUrl = entries.getString("pcu_info_aspect_ratio_2");
                            break;
                        case 0:
                            HolidayPriceConfig.pcuInfoImageUrl = entries.getString("pcu_info_ipad");
                            break;
                    }
                } catch (JSONException ignore) {
                    // the device-specific image is optional
                }
                if (entries.has("pcu_nothanks")) {
                    HolidayPriceConfig.pcuNoThanksImageUrl = entries.optString("pcu_nothanks");
                }
                if (entries.has("webview_promo_overlay")) {
                    HolidayPriceConfig.promoOverlayUrl = entries.optString("webview_promo_overlay");
                }
                // Rounding turns on only for the number 1; any other value turns it off.
                if (entries.has("price_a_round_item_total_down")) {
                    HolidayPriceConfig.roundTotalDown = entries.optInt("price_a_round_item_total_down") == 1;
                }
                if (entries.has("price_b_round_item_total_down")) {
                    entries.optInt("price_b_round_item_total_down");
                }
                if (entries.has("pcu_welcome_status_bar_color")) {
                    HolidayPriceConfig.welcomeStatusBarColor = entries.optString("pcu_welcome_status_bar_color");
                }
                if (entries.has("pcu_welcome_btn_color")) {
                    HolidayPriceConfig.welcomeBtnColor = entries.optString("pcu_welcome_btn_color");
                }
                if (entries.has("pcu_welcome_btn_text_color")) {
                    HolidayPriceConfig.welcomeBtnTextColor = entries.optString("pcu_welcome_btn_text_color");
                }
                if (entries.has("pcu_welcome_no_thanks_color")) {
                    HolidayPriceConfig.welcomeNoThanksColor = entries.optString("pcu_welcome_no_thanks_color");
                }
            }
            catch (Exception e) {
                // The failure is printed and swallowed, and fields written before the failing key
                // keep their new values.
                e.printStackTrace();
            }
        }
    }

    // Replaces the "%@" placeholder with the suffix for the current device type.
    public static String resolveDeviceSuffix(final String url) {
        // Every "%@" is replaced. For example, "banner%@.png" becomes "banner_ipad.png" when
        // app.ui.LogStringHelpers.getDeviceTypeOrdinal() returns 0, and "banner.png" for values other than 0 and 2. A null url throws.
        String devSuffix = url;
        if (devSuffix.contains("%@")) {
            switch (app.ui.LogStringHelpers.getDeviceTypeOrdinal()) {
                // Ordinal 2 turns "banner%@.png" into "banner_aspect_ratio_2.png".
                case 2:
                    devSuffix = url.replace("%@", "_aspect_ratio_2");
                    break;
                case 0:
                    devSuffix = url.replace("%@", "_ipad");
                    break;
                default:
                    devSuffix = url.replace("%@", "");
                    break;
            }
        }
        return devSuffix;
    }

    /**
     * Sends an in-process broadcast with action refresh_holiday_card_status and no extras; only
     * receivers registered with LocalBroadcastManager for that action get it.
     */
    public static void broadcastResultOfHolidayStatus() {
        final Intent intent = new Intent();
        intent.setAction("refresh_holiday_card_status");
        LocalBroadcastManager.getInstance(AppState.getApplication()).sendBroadcast(intent);
    }

    public static String getBannerAUrl() {
        return HolidayPriceConfig.bannerAUrl;
    }

    public static String getBannerBUrl() {
        return HolidayPriceConfig.bannerBUrl;
    }

    /**
     * Builds one entry per tier stored in the preferences repository, using the tier's max as the
     * quantity, so both prices are totals for that many items. Example: max 10, originPrice 1.5
     * and price 1.2 give qty 10, retail 15.00 and sale 12.00. A null type or no stored table
     * returns null, and an empty table returns an empty array. No die-cut surcharge is added.
     */
    public static PriceEntry[] getPriceTable(final String priceType) {
        if (priceType == null) {
            return null;
        }
        final ArrayList<PrintPriceEntry> prices = PreferencesRepository.getInstance().getPriceTable(priceType);
        if (prices == null) {
            return null;
        }
        final ArrayList<PriceEntry> priceList = new ArrayList<PriceEntry>();
        for (final PrintPriceEntry p : prices) {
            final PriceEntry entry = new PriceEntry();
            entry.qty = p.max;
            final double retailPrice = p.originPrice * p.max;
            entry.retailPrice = retailPrice;
            entry.sale_price = p.price * p.max;
            entry.retailPrice = DecimalUtils.round2DecimalPlaces(entry.retailPrice);
            entry.sale_price = DecimalUtils.round2DecimalPlaces(entry.sale_price);
            priceList.add(entry);
        }
        return priceList.toArray(new PriceEntry[0]);
    }

    /**
     * Returns tier totals for priceType, adding a per-item surcharge from the die cut whose id
     * equals photoType. Example: a die cut with price "0.25" and retail_price "0.5", and a tier
     * with min_qty 20, retail_price "1.00" and sale_price "0.80", give qty 20, retail (1.00 + 0.5)
     * × 20 = 30.00 and sale (0.80 + 0.25) × 20 = 21.00. Returns null when points is null or has no
     * usable array.
     */
    public static PriceEntry[] getPriceList(final String priceType, final String photoType) {
        JSONArray pricings = null;
        double adjCost = 0.0;
        double adjRetail = 0.0;
        // Without a photoType or loaded die cuts, both surcharges stay 0.0 and tiers use their
        // base prices.
        if (photoType != null && HolidayPriceConfig.dieCuts != null) {
            for (int i = 0; i < HolidayPriceConfig.dieCuts.length(); ++i) {
                try {
                    final JSONObject dieobj = HolidayPriceConfig.dieCuts.getJSONObject(i);
                    if (!dieobj.has("id")) {
                        continue;
                    }
                    if (!dieobj.getString("id").equals(photoType)) {
                        continue;
                    }
                    // Empty strings add nothing. A non-numeric price throws, and the catch below
                    // ends the search, keeping whatever surcharge was already added.
                    try {
                        final String priceStr = dieobj.optString("price");
                        if (!TextUtils.isEmpty(priceStr)) {
                            adjCost += Double.parseDouble(priceStr);
                        }
                        final String retailPriceStr = dieobj.optString("retail_price");
                        if (!TextUtils.isEmpty(retailPriceStr)) {
                            adjRetail += Double.parseDouble(retailPriceStr);
                        }
                        if (adjCost != 0.0) {
                            adjCost = DecimalUtils.round4DecimalPlaces(adjCost);
                        }
                        if (adjRetail != 0.0) {
                            adjRetail = DecimalUtils.round4DecimalPlaces(adjRetail);
                        }
                        // Only the first die cut with a matching id counts.
                        break;
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                }
                catch (JSONException e) {
                    // A malformed entry at this index is skipped, and the search moves on to the
                    // next one.
                    e.printStackTrace();
                }
            }
        }
        if (HolidayPriceConfig.points != null) {
            pricings = HolidayPriceConfig.points.optJSONArray(priceType);
            // Without an array for priceType, the first key returned by keys() supplies the tiers;
            // an empty points object leaves pricings null.
            if (pricings == null) {
                final Iterator<String> keys = HolidayPriceConfig.points.keys();
                if (keys.hasNext()) {
                    pricings = HolidayPriceConfig.points.optJSONArray(keys.next());
                }
            }
        }
        if (pricings != null) {
            final ArrayList<PriceEntry> priceList = new ArrayList<PriceEntry>();
            for (int j = 0; j < pricings.length(); ++j) {
                try {
                    final JSONObject priceobj = pricings.getJSONObject(j);
                    final PriceEntry entry = new PriceEntry();
                    // A missing min_qty becomes 0, which gives totals of 0. Unit prices round to
                    // four places before the surcharge is added, and totals round to two.
                    entry.qty = priceobj.optInt("min_qty");
                    double costEach = Double.parseDouble(priceobj.getString("retail_price"));
                    double saleCost = Double.parseDouble(priceobj.getString("sale_price"));
                    costEach = DecimalUtils.round4DecimalPlaces(costEach);
                    saleCost = DecimalUtils.round4DecimalPlaces(saleCost);
                    final double retailPrice = (costEach + adjRetail) * entry.qty;
                    entry.retailPrice = retailPrice;
                    entry.sale_price = (saleCost + adjCost) * entry.qty;
                    entry.retailPrice = DecimalUtils.round2DecimalPlaces(entry.retailPrice);
                    entry.sale_price = DecimalUtils.round2DecimalPlaces(entry.sale_price);
                    priceList.add(entry);
                }
                catch (Exception e) {
                    // A tier with a missing or non-numeric price is skipped, so the result can be
                    // shorter than the JSON array.
                    e.printStackTrace();
                }
            }
            return priceList.toArray(new PriceEntry[0]);
        }
        return null;
    }

    public static String getPcu_infoImageUrl() {
        return HolidayPriceConfig.pcuInfoImageUrl;
    }

    public static String getPcu_nothanksImageUrl() {
        return HolidayPriceConfig.pcuNoThanksImageUrl;
    }

    public static String getPromoOverlayUrl() {
        return HolidayPriceConfig.promoOverlayUrl;
    }

    public static String getRaOverlayUrl() {
        return HolidayPriceConfig.raOverlayUrl;
    }

    public static String getStampOverlayUrl() {
        return HolidayPriceConfig.stampOverlayUrl;
    }

    public static boolean isRoundTotalDown() {
        return HolidayPriceConfig.roundTotalDown;
    }

    public static String getPcu_welcome_status_bar_color() {
        return HolidayPriceConfig.welcomeStatusBarColor;
    }

    public static String getPcu_welcome_btn_color() {
        return HolidayPriceConfig.welcomeBtnColor;
    }

    public static String getPcu_welcome_btn_text_color() {
        return HolidayPriceConfig.welcomeBtnTextColor;
    }

    public static String getPcu_welcome_no_thanks_color() {
        return HolidayPriceConfig.welcomeNoThanksColor;
    }

    /**
     * Always false, whatever setHCStampEnableSwitch is given.
     */
    public static boolean isHCStampEnableSwitch() {
        return false;
    }

    public static boolean isHCRAEnableSwitch() {
        return HolidayPriceConfig.hcraEnableSwitch;
    }

    public static String getHCRABannerUrl() {
        return HolidayPriceConfig.hcraBannerUrl;
    }

    public static void setStampOverlayUrl(final String stampOverlayUrl) {
        HolidayPriceConfig.stampOverlayUrl = stampOverlayUrl;
    }

    public static void setRaOverlayUrl(final String overlayUrl) {
        HolidayPriceConfig.raOverlayUrl = overlayUrl;
    }

    public static void setPromoOverlayUrl(final String promoOverlayUrl) {
        HolidayPriceConfig.promoOverlayUrl = promoOverlayUrl;
    }

    /**
     * Resolves the device suffix the same way update does; a null argument throws inside
     * resolveDeviceSuffix.
     */
    public static void setBannerAUrl(final String bannerAUrl) {
        HolidayPriceConfig.bannerAUrl = resolveDeviceSuffix(bannerAUrl);
    }

    public static void setBannerBUrl(final String bannerBUrl) {
        HolidayPriceConfig.bannerBUrl = resolveDeviceSuffix(bannerBUrl);
    }

    public static void setHCStampEnableSwitch(final boolean hcStampEnableSwitch) {
    }

    public static void setHCRAEnableSwitch(final boolean hcraEnableSwitch) {
        HolidayPriceConfig.hcraEnableSwitch = hcraEnableSwitch;
    }

    public static void setHCRABannerUrl(final String hcraBannerUrl) {
        HolidayPriceConfig.hcraBannerUrl = hcraBannerUrl;
    }

    /**
     * URLs, colors and flags keep their values; only the pricing data is cleared.
     */
    public static void clearAllData() {
        HolidayPriceConfig.points = null;
        HolidayPriceConfig.dieCuts = null;
    }

    /**
     * Carries the qty, retailPrice and sale_price fields that getPriceTable and getPriceList fill;
     * all of them come from MDBaseHolidayPriceEntry.
     */
    public static final class PriceEntry extends MDBaseHolidayPriceEntry {
    }


}
