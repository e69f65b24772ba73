/*
 * Holds server-supplied stamp pricing in static fields: two JSON price tables, a rounding flag and
 * welcome button colours. One table serves the baseline of the "stamp_price" A/B test and the
 * other serves the other variation. update() requests the table from the server and
 * update(JSONObject) stores what the response contains; registered listeners are then told on
 * success and on failure alike. getPriceList turns the table chosen by the test into PriceEntry
 * rows whose prices are totals for the row's minimum quantity, rounded to two decimals. All state
 * is static and shared by every caller.
 */
package stamp.pricing;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.repository.FPABTestRepository;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayPriceEntry;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core3.AppState;
import app.display.ScreenUtils;
import app.log.Logger;
import apiclient.ApiClient;
import apiclient.ApiObserver;

/**
 * Encapsulates server-provided product/pricing tables.
 */
public final class StampPriceTable {
    /**
     * Maps a series key to a JSON array of rows with min_qty, retail_price and sale_price; read
     * when the test is at baseline.
     */
    public static JSONObject pointsTable;
    /**
     * Same shape, read for the non-baseline variation.
     */
    public static JSONObject pointsBTable;

    /**
     * Set only from price_a_round_item_total_down, true when it equals 1.
     */
    public static boolean roundTotalDown;
    public static String welcomeBtnColor;
    public static String welcomeBtnTextColor;

    /**
     * Rounds to two decimals by formatting with pattern ".##" and parsing back. US symbols with a
     * '.' separator keep the string parseable by Double.valueOf in any device locale. For example,
     * 3.14159 formats as "3.14" and returns 3.14; DecimalFormat's default half-even rounding
     * applies.
     */
    public static double FormatTo2DecimalDouble(double _in){
        DecimalFormatSymbols otherSymbols;
        try {
            Locale currentLocale = Locale.US;
            otherSymbols = new DecimalFormatSymbols(currentLocale);
            otherSymbols.setDecimalSeparator('.');

        }catch (Exception ex)
        {
            ex.printStackTrace();
            otherSymbols = null;
        }
        // If the symbols could not be built, the default-locale format may use a comma; the parse
        // then fails and the input comes back unrounded.
        DecimalFormat df = otherSymbols != null ? new DecimalFormat(".##", otherSymbols) : new DecimalFormat(".##");
        String roundDouble =df.format(_in);
        try
        {
            _in = Double.valueOf(roundDouble);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return _in;
    }
    /**
     * Same as the two-decimal version but with ".####": 0.123456 becomes 0.1235.
     */
    public static double FormatTo4DecimalDouble(double _in){
        DecimalFormatSymbols otherSymbols;
        try {
            Locale currentLocale = Locale.US;
            otherSymbols = new DecimalFormatSymbols(currentLocale);
            otherSymbols.setDecimalSeparator('.');

        }catch (Exception ex)
        {
            ex.printStackTrace();
            otherSymbols = null;
        }
        DecimalFormat df = otherSymbols != null ? new DecimalFormat(".####", otherSymbols) : new DecimalFormat(".####");
        String roundDouble =df.format(_in);
        try
        {
            _in = Double.valueOf(roundDouble);
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return _in;
    }
    
    /**
     * Null until a response containing pcu_welcome_btn_color is stored.
     */
    public static String getPcu_welcome_btn_color() {
        return welcomeBtnColor;
    }

    public static String getPcu_welcome_btn_text_color() {
        return welcomeBtnTextColor;
    }
    
    /**
     * Adds nothing; its qty, retailPrice and sale_price fields come from the base entry.
     */
    public static final class PriceEntry extends MDBaseHolidayPriceEntry
    {

    }

    /**
     * Get PriceList for quantity/price table
     * @param _series  key of the price list; the first list of the table is used if it is missing
     * @param _size  not used
     * @return list of price range for the _series, or null if no table is loaded
     */
    public static PriceEntry[] getPriceList(String _series, String _size)
    {
        PriceEntry[] retList = null;

        JSONArray jsonList = null;
        // The A/B variation picks the table; if the chosen variation's table is missing, the
        // result is null even when the other table is loaded.
        if (FPABTestRepository.isVariationBaseline("stamp_price") == true) {
            if (pointsTable != null) {
                jsonList = pointsTable.optJSONArray(_series);
                if (jsonList == null) {

                    // An unknown series falls back to the first key the JSONObject iterator
                    // yields.
                    Iterator<String> it = pointsTable.keys();
                    if (it.hasNext()) {
                        String sk = it.next();
                        jsonList = pointsTable.optJSONArray(sk);
                    }
                }
            }
        } else if (pointsBTable != null) {
            jsonList = pointsBTable.optJSONArray(_series);

            if (jsonList == null) {

                Iterator<String> it = pointsBTable.keys();
                if (it.hasNext()) {
                    String sk = it.next();
                    jsonList = pointsBTable.optJSONArray(sk);
                }
            }
        }

        if (jsonList != null)
        {
            ArrayList<PriceEntry> list = new ArrayList<>();

            // A row whose retail_price or sale_price is missing or not numeric is skipped
            // silently, so the array can be shorter than the JSON array, or empty.
            for (int i = 0; i < jsonList.length(); i++)
            {
                try {
                    JSONObject entryObj = jsonList.getJSONObject(i);
                    PriceEntry entry = new PriceEntry();
                    // A missing min_qty reads as 0, making both totals 0.
                    entry.qty = entryObj.optInt("min_qty");
                    double unitPrice = FormatTo4DecimalDouble(Double.parseDouble(entryObj.getString("retail_price")));
                    double unitSalePrice = FormatTo4DecimalDouble(Double.parseDouble(entryObj.getString("sale_price")));
                    // Unit prices are cut to 4 and then 2 decimals before multiplying: min_qty 100
                    // with retail_price "0.12346" gives 0.1235, then 0.12, then 12.0.
                    entry.retailPrice = entry.qty * FormatTo2DecimalDouble((unitPrice + 0));
                    entry.sale_price= entry.qty * FormatTo2DecimalDouble((unitSalePrice + 0));

                    // Rounding the product again trims float error; for example, 3 × 0.1 =
                    // 0.30000000000000004 becomes 0.3.
                    entry.retailPrice=FormatTo2DecimalDouble(entry.retailPrice);
                    entry.sale_price=FormatTo2DecimalDouble(entry.sale_price);
                    list.add(entry);
                } catch (Exception e) {}
            }
            // Returns an empty array when a table was found but no row parsed, and null when no
            // table was found.
            retList = list.toArray(new PriceEntry[]{});
        }

        return retList;
    }


    public static boolean isRoundTotalDown() {
        return roundTotalDown;
    }

    /**
     * Are both server price tables loaded and ready to use?
     */
    public static boolean isReady()
    {
        // Both tables must be loaded, whichever variation is active.
        return pointsTable != null && pointsBTable != null;
    }

    public interface PriceListener
    {
        void onPriceTableChanged();
    }

    /**
     * Created by the first regListener; it is a HashSet, so a listener is held once and
     * notification order is unspecified.
     */
    public static HashSet<PriceListener> listeners;

    /**
     * Register for changes on server-supplied price table: listeners are notified of changes.  If the
     * pricing is already available it will be sent immediately.
     */
    public static void regListener(final PriceListener _receiver)
    {
        if (listeners == null)
            listeners = new HashSet<PriceListener>();

        // A ready table triggers an immediate synchronous callback on the caller's thread, before
        // the listener is added.
        if (isReady())
            _receiver.onPriceTableChanged();

        if (!listeners.contains(_receiver))
            listeners.add(_receiver);
    }
    public static void unregListener(final PriceListener _receiver)
    {
        // Unregistering an unknown listener, or before any registration, does nothing.
        if (listeners != null && listeners.contains(_receiver))
            listeners.remove(_receiver);
    }

    /**
     * Load latest price server table for stamps, and notify all listeners when completed.
     */
    public static void update()
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("product", "stamp");
        ApiObserver apiObserver = new ApiObserver() {
            @Override
            public void onSuccess(Object response) {
                // Stores the response first, so listeners see the new tables when notified.
                update((JSONObject) response);

                if (listeners != null)
                {
                    for (final PriceListener r : listeners)
                        r.onPriceTableChanged();
                }
            }

            @Override
            public void onFailure(String error) {
                // Listeners are told on failure too, with the tables unchanged, so they should
                // check isReady.
                if (listeners != null)
                {
                    for (final PriceListener r : listeners)
                        r.onPriceTableChanged();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        ApiClient.request(ApiClient.getService(FPApiStores.class).getStampPriceTable(map), apiObserver);

    }
    public static void update(JSONObject json)
    {
        // Null input is ignored. A result of false clears both tables, so isReady turns false; a
        // missing or non-boolean result returns and leaves all state as it was.
        if (json != null) {
            Logger.i("PriceTable", json.toString());
            try {
                boolean result = json.getBoolean("result");
                if (result == false) {
                    pointsTable = null;
                    pointsBTable = null;
                    return;
                }
            } catch (JSONException e) {
                return;
            }

            try {
                if (json.has("die_cuts"))
                    json.getJSONArray("die_cuts");
                // Only keys present overwrite; values from earlier responses persist for absent
                // keys.
                if (json.has("points"))
                {
                    JSONObject jsonObject = json.getJSONObject("points");
                    pointsTable = jsonObject;
                }
                if (json.has("pointsB"))
                {
                    JSONObject jsonObject = json.getJSONObject("pointsB");
                    pointsBTable = jsonObject;
                }
                if (json.has("bannerA"))
                    json.getString("bannerA");
                if (json.has("bannerB"))
                    json.getString("bannerB");
                if (json.has("pcu_info"))
                    json.optString("pcu_info");
                // A missing device-specific key throws JSONException, which is caught here so the
                // later keys are still read.
                try {
                    // switch on the ordinal of the detected device type
                    switch (ScreenUtils.checkDeviceType(AppState.getApplication()).ordinal()) {
                        case 0:
                            json.getString("pcu_info_ipad");
                            break;
                        case 2:
                            json.getString("pcu_info_aspect_ratio_2");
                            break;
                        default:

                    }
                }catch (JSONException e){

                }
                if (json.has("pcu_nothanks"))
                    json.optString("pcu_nothanks");
                if (json.has("webview_promo_overlay"))
                    json.optString("webview_promo_overlay");
                if(json.has("price_a_round_item_total_down")) {
                    // Any value other than 1, including a non-numeric value read as 0, gives
                    // false.
                    roundTotalDown = json.optInt("price_a_round_item_total_down")==1?true:false;
                }
                if(json.has("price_b_round_item_total_down")) {
                    int roundTotalDown = json.optInt("price_b_round_item_total_down");
                }
                // Colours are stored as the raw strings sent, with no parsing.
                if(json.has("pcu_welcome_btn_color")) {
                    welcomeBtnColor = json.optString("pcu_welcome_btn_color");
                }
                if(json.has("pcu_welcome_btn_text_color")) {
                    welcomeBtnTextColor = json.optString("pcu_welcome_btn_text_color");
                }
                if(json.has("pcu_welcome_no_thanks_color")) {
                    json.optString("pcu_welcome_no_thanks_color");
                }
            } catch (Exception e)
            {
                // A failure here stops reading the remaining keys but keeps what was already
                // stored; for example, a non-object "points" leaves the previous pointsTable and
                // skips the rest.
                e.printStackTrace();
            }

        }
    }


}
