/*
 * Keeps one shared cart of book items for the calendar app. The cart id is stored under
 * "CartGUID", and the items are stored as a set of JSON strings under "book_item" in the
 * preferences file named by prefsName. getInstance calls loadCart on first use. loadCart builds
 * the cart, which restores or creates the cart id, and then fills bookItems from preferences; when
 * the "book_item" key is absent, it moves old .bki files from the cache directory into preferences
 * instead. resetCartId issues a new id, removes cart address preferences and reports the id change
 * to a remote endpoint. BookItem is the per-book record and converts to and from both a Parcel and
 * JSON.
 */
package com.zalrolix.calendar.mode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alnoro.calendar.CALBaseCart;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch2.EnumOrdinalCodec;
import app.config.CartIdChangedCallback;
import app.config.FileUtils2;
import app.config.InstanceHolder;
import app.config.LogUtil;
import app.config.PreferencesManager;
import app.core3.AppState;
import app.calendar2.BkiFileFilter;
import app.calendar2.BkiFileNameFilter;
import app.security.prefs.JsonFileReader;
import app.log.Logger;
import app.network.ApiClient;
import app.calendar.ServerUrls;
import text.MessageBuilder;
import app.util.MappingUtils;
import app.util6.AppUtils;

@SuppressLint("NewApi")
public final class CALPBCart extends CALBaseCart {
    /**
     * Set by loadCart before the stored items are read, so code that runs during loading and calls
     * getInstance gets this same cart, still filling.
     */
    public static CALPBCart instance;
    private static SimpleDateFormat sPixishopDateFormat = new SimpleDateFormat("yyyyMMddhhmmss", Locale.getDefault());
    /**
     * Preferences file name shared by loadCart, saveBookItems and clearCart2.
     */
    public String prefsName = "calendar_item_info";
    /**
     * Keyed by bookId when loaded from preferences, or by the file name minus ".bki" when moved
     * from files. Insertion order is kept in memory, but the saved string set has no order, so
     * order can change after a reload.
     */
    public LinkedHashMap<String, BookItem> bookItems = new LinkedHashMap<>();
    /**
     * Each inner list holds book ids; removeFromGroups takes an id out of every list.
     */
    public ArrayList<ArrayList<String>> groups = new ArrayList<>();

    public static void setCheckoutClicked(boolean flag) {
        PreferencesManager.instance().preferences.putBoolean2("order_checkout_clicked", flag);
    }

    /**
     * Restores the shipping address, cleans the version string, then either adopts the stored cart
     * id and restores stored cart state, or creates a new id.
     */
    public CALPBCart() {
        super();
        CALBaseCart.restoreLastShippingAddress();
        this.version = AppUtils.getAppFullVersion(AppState.getApplication());
        // Strips all spaces, so a version such as "1.2 (34)" is stored as "1.2(34)".
        if (!TextUtils.isEmpty(this.version) && this.version.contains(" ")) {
            this.version = this.version.replace(" ", "");
        }

        // "-1" means no id is stored. InstanceHolder is touched first, and the preference is read
        // again below, so the second read decides the branch.
        if (PreferencesManager.instance().getString("CartGUID", "-1").equals("-1")) {
            InstanceHolder.getInstance();
        }
        String cardId = PreferencesManager.instance().getString("CartGUID", "-1");
        if (cardId.equals("-1")) {
            // No stored id: resetCartId makes one and removes the per-cart preferences.
            resetCartId();
        } else {
            this.cartId = cardId;

            CALBaseCart.restoreLastShippingAddress();
            // Stored values are only parsed here; the results are not kept.
            if (PreferencesManager.instance().contains("cart_orignal_address")) {
                try {
                    new JSONObject(PreferencesManager.instance().getString("cart_orignal_address", null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (PreferencesManager.instance().contains("cart_corrected_address")) {
                try {
                    new JSONObject(PreferencesManager.instance().getString("cart_corrected_address", null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (PreferencesManager.instance().contains("cart_error_fields")) {
                try {
                    new JSONArray(PreferencesManager.instance().getString("cart_error_fields", null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            PreferencesManager.instance().getBoolean("cart_is_corrected_accepted", false);

            if (PreferencesManager.instance().contains("cart_footnotes")) {
                try {
                    PreferencesManager.instance().getString("cart_footnotes", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (PreferencesManager.instance().contains("cart_dpvfootnotes")) {
                try {
                    PreferencesManager.instance().getString("cart_dpvfootnotes", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (PreferencesManager.instance().contains("cart_dev_match_mode")) {
                try {
                    PreferencesManager.instance().getString("cart_dev_match_mode", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (PreferencesManager.instance().contains("cart_corrections_mode")) {
                try {
                    PreferencesManager.instance().getInt("cart_corrections_mode", -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (PreferencesManager.instance().contains("additional_logs")) {
                try {
                    new JSONArray(PreferencesManager.instance().getString("additional_logs", null));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            PreferencesManager.instance().getInt("cart_address_api_retry", 0);

            // A non-empty JSON object is added to the base-class items and written back in its
            // re-serialized form. An empty object or malformed JSON leaves items unchanged.
            String appsFlyerData = PreferencesManager.instance().getString("appsflyer_data", "");
            if (!TextUtils.isEmpty(appsFlyerData)) {
                try {
                    JSONObject obj = new JSONObject(appsFlyerData);
                    if (obj.length() > 0) {
                        items.put(obj);
                        PreferencesManager.instance().putString("appsflyer_data", obj.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (PreferencesManager.instance().contains("cart_gift_message")) {
                PreferencesManager.instance().getString("cart_gift_message", "");
            }
            if (PreferencesManager.instance().contains("cart_gift_recipient")) {
                PreferencesManager.instance().getString("cart_gift_recipient", "");
            }
            if (PreferencesManager.instance().contains("cart_gift_from")) {
                PreferencesManager.instance().getString("cart_gift_from", "");
            }

            // Upsell state is read from serialized files. Any failure, including a cast to the
            // wrong type, is ignored, and the field keeps the value it had.
            try {
                Object obj = FileUtils2.readSerializableObjectFromFile("cart_upselling_data");
                if (obj != null) {
                    itemIds = (HashSet) obj;
                }
            } catch (Exception e) {
            }

            try {
                Object obj = FileUtils2.readSerializableObjectFromFile("cart_upselling_result");
                if (obj != null) {
                    upsellSelections = (HashMap) obj;
                }
            } catch (Exception e) {
            }

            try {
                Object obj = FileUtils2.readSerializableObjectFromFile("cart_upselling_final_result");
                if (obj != null) {
                    upsellResults = (HashMap) obj;
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Empties the in-memory map, removes the "book_item" key with a synchronous commit, and
     * deletes the .bki files in the cache folder of the shared instance's cart id.
     */
    public final void clearCart2() {
        this.bookItems.clear();
        SharedPreferences prefs = AppState.getApplication().getSharedPreferences(this.prefsName, 0);
        android.content.SharedPreferences.Editor editor = prefs.edit();
        editor.remove("book_item");
        editor.commit();
        String dirPath = new StringBuilder().append(AppState.getApplication().getCacheDir().getAbsolutePath()).append("/BookItems/").append(getInstance().cartId).toString();
        File dir = new File(dirPath);
        if (dir.exists() && dir.isDirectory()) {
            String[] bkiFiles = dir.list(new BkiFileNameFilter());
            int len = bkiFiles.length;
            // A file that can't be deleted is logged, and the loop goes on with the rest.
            for (int i = 0; i < len; i++) {
                String fileName = bkiFiles[i];
                try {
                    boolean deleted = new File(dir + "/" + fileName).delete();
                    if (!deleted) {
                        LogUtil.error("Item delete failed by : " + fileName);
                    }
                } catch (Exception e) {
                    LogUtil.error("Item delete failed by : " + fileName);
                }
            }
        }
    }

    /**
     * ArrayList.remove(Object) takes out only the first match, so an id listed twice in one group
     * keeps one copy. Lists that become empty stay in groups.
     */
    public final void removeFromGroups(String bookId) {
        if (this.groups != null && !this.groups.isEmpty()) {
            for (ArrayList<String> groupList : this.groups) {
                if (groupList != null && !groupList.isEmpty() && groupList.contains(bookId)) {
                    groupList.remove(bookId);
                }
            }
        }
    }

    /**
     * Drops every item whose book BookManager can no longer load and returns how many remain; for
     * example, 3 items with 1 missing returns 2.
     */
    public final int removeMissingItems() {
        ArrayList<String> keys = new ArrayList<String>();
        // The keys are copied first, so removing entries while looping does not disturb iteration
        // over the live key set.
        keys.addAll(this.bookItems.keySet());
        for (String key : keys) {
            if (BookManager.getInstance().loadBook(key) == null) {
                if (this.bookItems.containsKey(key)) {
                    this.bookItems.remove(key);
                    // Saved after each removal, so preferences match the map even if a later
                    // loadBook call throws.
                    saveBookItems();
                }
            }
        }
        return bookItems.size();
    }

    /**
     * Serializes every item with BookItem.toJson into a string set. Items whose JSON is identical
     * collapse into one entry. If toJson returns null, the exception is reported and nothing is
     * written.
     */
    public final void saveBookItems() {
        try {
            HashSet<String> set = new HashSet<>();
            for (BookItem item : bookItems.values()) {
                JSONObject json = BookItem.toJson(item);
                set.add(json.toString());
            }

            Context context = AppState.getApplication();
            SharedPreferences prefs = context.getSharedPreferences(prefsName, 0);
            SharedPreferences.Editor editor = prefs.edit();
            // An empty cart removes the key rather than storing an empty set, so the next loadCart
            // falls back to loadBookItemsFromFiles.
            if (set.size() > 0) {
                editor.putStringSet("book_item", set);
            } else {
                editor.remove("book_item");
            }
            editor.commit();
        } catch (Exception e) {
            LogUtil.sendExceptionToGA(e);
        }
    }

    /**
     * The new id is an upper-case random UUID. After clearing, the id change is tracked only when
     * "old_cartid" and "change_cart_reason" are both set and differ from the new id; every early
     * return also removes "MarketCollect_ScreenIndex".
     */
    public final void resetCartId() {
        this.cartId = UUID.randomUUID().toString().toUpperCase();
        PreferencesManager.instance().putString("CartGUID", this.cartId);
        PreferencesManager.instance().remove("referred_from_id");
        PreferencesManager.instance().remove("last_shipping_address");
        PreferencesManager.instance().remove("cart_orignal_address");
        PreferencesManager.instance().remove("cart_corrected_address");
        PreferencesManager.instance().remove("cart_error_fields");
        PreferencesManager.instance().remove("cart_is_corrected_accepted");
        PreferencesManager.instance().remove("cart_address_api_retry");
        PreferencesManager.instance().remove("cart_footnotes");
        PreferencesManager.instance().remove("cart_dpvfootnotes");
        PreferencesManager.instance().remove("cart_dev_match_mode");
        PreferencesManager.instance().remove("cart_corrections_mode");
        PreferencesManager.instance().remove("additional_logs");
        PreferencesManager.instance().remove("appsflyer_data");
        clearCart();
        // The id is read again through getInstance, so the tracking below uses the shared cart's
        // id.
        InstanceHolder.getInstance();
        String cartID = getInstance().cartId;
        if (TextUtils.isEmpty(cartID)) {
            Logger.e("Market Collect Tracker", "trackCartIDChangedReason--->cartID is null!");
            PreferencesManager.instance().remove("MarketCollect_ScreenIndex");
            return;
        }

        String cartID_old = PreferencesManager.instance().getString("old_cartid", null);
        String reason = PreferencesManager.instance().getString("change_cart_reason", null);
        if (TextUtils.isEmpty(cartID_old) || TextUtils.isEmpty(reason)) {
            Logger.e("Market Collect Tracker", "trackCartIDChangedReason--->cartID_old || reason is null!");
            PreferencesManager.instance().remove("MarketCollect_ScreenIndex");
            return;
        }
        if (cartID_old.equalsIgnoreCase(cartID)) {
            Logger.e("Market Collect Tracker", "trackCartIDChangedReason--->cartID is same!");
            PreferencesManager.instance().remove("MarketCollect_ScreenIndex");
            return;
        }

        // An old id stored as the text "Null" (any case) is sent as an empty string.
        if (cartID_old.equalsIgnoreCase("Null")) {
            cartID_old = "";
        }

        // Turns the stored reason text into an event code. Codes 11 and 3 change how the session
        // key is sent when no session is active.
        int iEvent = MappingUtils.parseEventType(reason);
        String reasonString = MappingUtils.reasonName(iEvent);
        String logReason = MessageBuilder.newBuilder("trackCartIDChangedReason--->Reason = ").append(reasonString)
                .append(", cartID = (").append(cartID_old).append(", ").append(cartID).append(")").toString();
        Logger.d("Market Collect Tracker", logReason);

        ApiClient.getsInstance();
        CartIdChangedCallback responseHandler = new CartIdChangedCallback();
        String serverUrl = ServerUrls.urlMarketCollect();
        HashMap<String, String> queryParams = ApiClient.getMethodNameQueryMap(serverUrl);

        HashMap<String, String> data = new HashMap<String, String>();
        String sessionKey;
        // With no current session and event 11, the expired session key is sent as "_sessionKey"
        // and removed from preferences. If it is missing, nothing is posted.
        if (TextUtils.isEmpty(AppState.getSessionKey()) && iEvent == 11) {
            sessionKey = PreferencesManager.instance().getString("expired_sessionkey", null);
            if (!TextUtils.isEmpty(sessionKey)) {
                data.put("_sessionKey", sessionKey);
                PreferencesManager.instance().remove("expired_sessionkey");
            } else {
                Logger.d("", "trackMarketCollectScreen Reason--->sessionKey is null!");
                PreferencesManager.instance().remove("MarketCollect_ScreenIndex");
                return;
            }
        } else {
            ApiClient.addSessionKeyIfHave(data);
        }

        data.put("event", "change_cart_id");
        data.put("old_cart_id", cartID_old);
        data.put("cart_id", cartID);
        data.put("change_cart_reason", MappingUtils.eventName(iEvent));

        // With no current session and event 3, the expired key goes as "old_sessionkey", and the
        // request is posted only when that key exists. Every other case posts at once.
        if (TextUtils.isEmpty(AppState.getSessionKey()) && iEvent == 3) {
            sessionKey = PreferencesManager.instance().getString("expired_sessionkey", null);
            if (!TextUtils.isEmpty(sessionKey)) {
                data.put("old_sessionkey", sessionKey);
                PreferencesManager.instance().remove("expired_sessionkey");
                ApiClient.postJsonRequest(queryParams, data, responseHandler);
            } else {
                Logger.d("", "trackMarketCollectScreen Reason--->sessionKey is null!");
            }
        } else {
            ApiClient.postJsonRequest(queryParams,
                    data, responseHandler);
        }

        // Reached on each path that gets past the early returns, whether or not a request was
        // posted.
        PreferencesManager.instance().remove("MarketCollect_ScreenIndex");
    }

    /**
     * Does nothing once instance is set. Any exception while reading is logged, and instance keeps
     * the partly loaded cart.
     */
    public static void loadCart() {
        if (instance == null) {
            CALPBCart cart = new CALPBCart();
            instance = cart;
            try {
                SharedPreferences prefs = AppState.getApplication().getSharedPreferences(cart.prefsName, 0);
                if (prefs.contains("book_item")) {
                    try {
                        // Items are read from the string set. Entries that fail to parse as JSON
                        // are skipped, and a ClassCastException leaves the map as filled so far.
                        Set<String> items = AppState.getApplication().getSharedPreferences(cart.prefsName, 0).getStringSet("book_item", null);
                        if (items != null && items.size() > 0) {
                            Iterator<String> iter = items.iterator();
                            while (true) {
                                if (!iter.hasNext()) {
                                    break;
                                }

                                String key = iter.next();
                                if (!TextUtils.isEmpty(key)) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(key);
                                        BookItem item = new BookItem();
                                        BookItem.fromJson(item, jsonObject);
                                        // Keyed by the parsed bookId, so two entries with the same
                                        // id keep whichever comes later in the set's iteration.
                                        cart.bookItems.put(item.bookId, item);
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        }
                    } catch (ClassCastException e) {
                    }
                } else {
                    // No "book_item" key: falls back to the older .bki files in the cache
                    // directory.
                    loadBookItemsFromFiles();
                }
            } catch (Exception e) {
                LogUtil.error(e.toString());
            }
        }
    }

    // Moves book items stored as .bki files into preferences; each file is deleted once read.
    public static void loadBookItemsFromFiles() {
        JSONObject info = null;
        try {
            File dir = new File(AppState.getApplication().getCacheDir().getAbsolutePath() + "/BookItems/" + CALPBCart.getInstance().cartId);
            // Cleared before the directory checks, so a missing or non-directory path leaves the
            // cart empty.
            CALPBCart.getInstance().bookItems.clear();
            if (!dir.exists()) {
                return;
            }

            if (!dir.isDirectory()) {
                return;
            }

            String[] filelist = dir.list(new BkiFileFilter());
            if (filelist.length > 0) {
                for (String filename : filelist) {
                    try {
                        info = JsonFileReader.getJSONFormFile(dir + "/" + filename);
                        BookItem item = new BookItem();
                        BookItem.fromJson(item, info);
                        // String.replace removes every ".bki" in the name, not only the suffix.
                        CALPBCart.getInstance().bookItems.put(filename.replace(".bki", ""), item);
                    } catch (Exception e) {
                        LogUtil.sendExceptionToGA(e);
                    } finally {
                        // Runs even when parsing failed, so an unreadable file is deleted and its
                        // item is lost.
                        File file = new File(dir + "/" + filename);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }

            // Writes the moved items to preferences, so the next loadCart reads "book_item"; if
            // none were moved, the key stays absent.
            CALPBCart.getInstance().saveBookItems();
        } catch (Exception e) {
            LogUtil.error(e.toString());
        }
    }

    /**
     * Synchronized lazy access; loadCart itself is public and takes no lock when called directly.
     */
    public static synchronized CALPBCart getInstance() {
        if (instance == null) {
            loadCart();
        }
        return instance;
    }

    public static class BookItem implements Parcelable, Serializable {
        public String bookId;
        // Enum values stored as ints; 0 means unset.
        public int printType;
        public int quantity;
        public String previewUrl;
        public int type;
        /**
         * Uses the same encoding as printType, with 0 meaning unset.
         */
        public int bindingType;
        public int flags;
        /**
         * Upsell id mapped to whether it was selected; fromJson also mirrors each entry into
         * upsellingFinalResults.
         */
        public HashMap<String, Boolean> upsellingResults = new HashMap<>();
        /**
         * Upsell id mapped to flags named "selected", "selectable", "disabled" and "modified".
         */
        public HashMap<String, HashMap<String, Boolean>> upsellingFinalResults = new HashMap<>();
        public ArrayList<String> upsellings = new ArrayList<>();
        /**
         * Parcelable factory used by Android to rebuild items. It must stay a public static field
         * named CREATOR.
         */
        public static final Parcelable.Creator<BookItem> CREATOR = new Parcelable.Creator() {

            @Override
            public final Object createFromParcel(Parcel parcel) {
                return new BookItem(parcel);
            }

            @Override
            public final Object[] newArray(int size) {
                return new BookItem[size];
            }
        };

        public BookItem() {
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * Must read fields in exactly the order writeToParcel writes them.
         */
        public BookItem(Parcel parcel) {
            this.bookId = parcel.readString();
            int printTypeInt = parcel.readInt();
            // -1 means unset (0); any other value has 1 added, so a stored 2 becomes 3.
            this.printType = printTypeInt == -1 ? 0 : printTypeInt + 1;
            this.quantity = parcel.readInt();
            this.previewUrl = parcel.readString();
            this.type = parcel.readInt();
            this.upsellings = (ArrayList<String>) parcel.readSerializable();
            int bindingTypeInt = parcel.readInt();
            this.bindingType = bindingTypeInt == -1 ? 0 : bindingTypeInt + 1;
            this.flags = parcel.readInt();
            this.upsellingResults = (HashMap<String, Boolean>) parcel.readSerializable();
            this.upsellingFinalResults = (HashMap<String, HashMap<String, Boolean>>) parcel.readSerializable();
        }

        @Override
        public final void writeToParcel(Parcel parcel, int flags) {
            parcel.writeString(this.bookId);
            // Unset (0) is written as -1; otherwise the EnumOrdinalCodec ordinal of the code is
            // written, and the constructor adds 1 back.
            parcel.writeInt(this.printType == 0 ? -1 : EnumOrdinalCodec.ordinal(this.printType));
            parcel.writeInt(this.quantity);
            parcel.writeString(this.previewUrl);
            parcel.writeInt(this.type);
            parcel.writeSerializable(this.upsellings);
            parcel.writeInt(this.bindingType == 0 ? -1 : EnumOrdinalCodec.ordinal(this.bindingType));
            parcel.writeInt(this.flags);
            parcel.writeSerializable(this.upsellingResults);
            parcel.writeSerializable(this.upsellingFinalResults);
        }

        /**
         * Unset or empty optional fields are left out. Returns null on a JSONException. A null
         * Boolean in either map throws on unboxing, and that exception reaches the caller.
         */
        public static JSONObject toJson(BookItem item) {
            JSONObject json;

            try {
                json = new JSONObject();
                json.put("bookId", item.bookId);
                if (item.printType != 0) {
                    // Written as a string through codeName and read back with codeOf.
                    json.put("printType", codeName(item.printType));
                }
                json.put("quantity", item.quantity);
                if (item.previewUrl != null) {
                    json.put("previewUrl", item.previewUrl);
                }
                json.put("type", item.type);
                if (item.upsellings != null && item.upsellings.size() > 0) {
                    JSONArray upsellingsObj = new JSONArray();
                    for (int i = 0; i < item.upsellings.size(); ++i) {
                        upsellingsObj.put(item.upsellings.get(i));
                    }
                    json.put("upsellings", upsellingsObj);
                }

                JSONObject resultObj;
                if (item.upsellingResults != null && item.upsellingResults.size() > 0) {
                    resultObj = new JSONObject();
                    for (String key : item.upsellingResults.keySet()) {
                        boolean value = item.upsellingResults.get(key);
                        resultObj.put(key, value);
                    }
                    json.put("upselling_results", resultObj);
                }

                JSONObject finalResultObj;
                if (item.upsellingFinalResults != null && item.upsellingFinalResults.size() > 0) {
                    Iterator<String> keyIter = item.upsellingFinalResults.keySet().iterator();
                    finalResultObj = new JSONObject();
                    while (keyIter.hasNext()) {
                        String key = keyIter.next();
                        HashMap<String, Boolean> values = item.upsellingFinalResults.get(key);
                        Iterator<String> valueKeyIter = values.keySet().iterator();
                        JSONObject dictObj = new JSONObject();
                        while (valueKeyIter.hasNext()) {
                            String dictKey = valueKeyIter.next();
                            boolean dictValue = values.get(dictKey);
                            dictObj.put(dictKey, dictValue);
                        }
                        finalResultObj.put(key, dictObj);
                    }
                    // This key name must match the one read in fromJson.
                    json.put("upselling_final_result", finalResultObj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }

            return json;
        }

        /** Int-coded enums (EnumOrdinalCodec), such as the print type, are saved as their code. */
        public static String codeName(int printType) {
            return String.valueOf(printType);
        }

        /** The code saved by codeName; 0 (unset) for anything else. */
        public static int codeOf(String name) {
            try {
                // " 7 " gives 7; "", null and "abc" give 0.
                return TextUtils.isEmpty(name) ? 0 : Integer.parseInt(name.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Fills an existing item in place and clears its collections first. "upselling_results" is
         * applied before "upselling_final_result", so a key present in both ends with the flags
         * from the final-result object.
         */
        public static void fromJson(BookItem item, JSONObject json) {
            JSONArray upsellings;

            // Missing bookId gives null; a missing previewUrl becomes "", because optString
            // defaults to "".
            item.bookId = json.optString("bookId", null);
            item.printType = codeOf(json.optString("printType"));
            item.quantity = json.optInt("quantity");
            item.previewUrl = json.optString("previewUrl");
            item.type = json.optInt("type");
            item.upsellings.clear();

            upsellings = json.optJSONArray("upsellings");
            if (upsellings != null) {
                for (int i = 0; i < upsellings.length(); ++i) {
                    // Ids are trimmed, and blanks and repeats are dropped; for example, [" a",
                    // "a", ""] gives ["a"].
                    String upselling = upsellings.optString(i).trim();
                    if (!TextUtils.isEmpty(upselling) && !item.upsellings.contains(upselling)) {
                        item.upsellings.add(upselling);
                    }
                }
            }

            if (item.upsellingResults != null) {
                item.upsellingResults.clear();
            }

            if (item.upsellingFinalResults != null) {
                item.upsellingFinalResults.clear();
            }

            JSONObject upsellResultDict = json.optJSONObject("upselling_results");
            if (upsellResultDict != null) {
                Iterator<String> keyIter = upsellResultDict.keys();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    // The value is read with the untrimmed key, and the trimmed key is the one
                    // stored.
                    boolean value = upsellResultDict.optBoolean(key);
                    key = key.trim();
                    item.upsellingResults.put(key, value);

                    // Each result marks its final entry as modified and copies the selection,
                    // keeping any other flags already in that entry.
                    if (item.upsellingFinalResults != null) {
                        HashMap<String, Boolean> dict = item.upsellingFinalResults.get(key);
                        if (dict != null) {
                            dict.put("modified", true);
                            dict.put("selected", value);
                        } else {
                            dict = new HashMap<String, Boolean>();
                            dict.put("modified", true);
                            dict.put("selected", value);
                            item.upsellingFinalResults.put(key, dict);
                        }
                    }
                }
            }

            JSONObject upsellFinalResultDict = json.optJSONObject("upselling_final_result");
            if (upsellFinalResultDict != null) {
                Iterator<String> keyIter = upsellFinalResultDict.keys();
                while (keyIter.hasNext()) {
                    String key = keyIter.next();
                    JSONObject dictObj = upsellFinalResultDict.optJSONObject(key);
                    // A flag missing from the object becomes false.
                    boolean selected = dictObj.optBoolean("selected");
                    boolean selectable = dictObj.optBoolean("selectable");
                    boolean disabled = dictObj.optBoolean("disabled");
                    boolean modified = dictObj.optBoolean("modified");

                    key = key.trim();
                    HashMap<String, Boolean> dict = new HashMap<String, Boolean>();
                    dict.put("selected", selected);
                    dict.put("selectable", selectable);
                    dict.put("disabled", disabled);
                    dict.put("modified", modified);
                    item.upsellingFinalResults.put(key, dict);
                }
            }
        }
    }
}
