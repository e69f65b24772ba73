/*
 * Loads, caches and applies remote configuration, made up of a preferences object and a products
 * object. Each is fetched from the API, written to a versioned JSON file under the app's files
 * directory, and restored at startup from that file or from a bundled asset. savePreference splits
 * parsed preferences on a background thread into stored display strings, font and template
 * settings, a price tier table per product code, calendar and live-chat settings, and, depending
 * on the app variant, the product list. A lazily created singleton holds the price table, the
 * global PCU info and three readiness flags that callers poll. Results reach callers on the main
 * thread through postMain.
 */
package com.zalrolix.repository;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import apiclient.ApiClient;
import apiclient.ApiObserver;
import apiclient.MultiDataLoader;

import app.cache.TemplateManager;

import app.calendar.CalendarConfig;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;

import app.log.BackgroundExecutor;
import app.log.Logger;

import app.config.PreferencesManager;

import app.core3.AppPreferences;
import app.core3.AppState;

import app.font2.FontConfig;

import app.calendar2.FontManager2;

import app.holiday.network.HolidayPriceConfig;

import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.layout3.TemplateConfigManager;

import livechat.LiveChatManager;

import app.garlevel.GarleVelHelper;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import nordevio.NordeVioRepository;

import app.upsell4.MDProductFactory;

import app.context.StringResources;

import app.security.prefs.SecurePreferences;

import app.designer.AppSettings;

import store.DataStore;

import app.template.TemplateRegistry;

import app.elrebex.CompatToast;

/**
 * Preference repository, core for app logic.
 */

public class PreferencesRepository {

    /**
     * Key of the nested object in the preferences JSON whose strings saveConstants copies into
     * AppPreferences.
     */
    public static String kAccountConsts = "consts";

    /**
     * Each of these keys is used twice: as the field name inside the consts object and as the
     * AppPreferences key the value is stored under.
     */
    public static String kHCPCUName = "hc_name";
    public static String kINKSTAMPPCUName = "stamp_name";
    public static String kINKSTAMPPCUNameSingle = "stamp_name_single";
    public static String kRAName = "ra_name";
    public static String kHCPCUDialogTitle = "hc_dialog_title";
    public static String kSELBEDEXDialogTitle = "stamp_dialog_title";
    public static String kHCPCUDialogMessage = "hc_dialog_message";
    public static String kSELBEDEXDialogMessage = "stamp_dialog_message";

    /**
     * Key of an optional top-level object kept as it is in gPCUInfo; a missing key or a JSON null
     * clears it.
     */
    public static String kGlobalPcuInfo = "global_pcu_info";

    /**
     * priceTable maps each product code to an object with an items array of tiers. lowNum and
     * highNum bound each tier, while freeNum sits on the product-code object, not on each tier.
     */
    public static String kPrints = "priceTable";
    private static String kItems = "items";
    private static String kEntryMin = "lowNum";
    private static String kEntryMax = "highNum";
    private static String kEntryFree = "freeNum";
    private static String kEntryPrice = "price";
    private static String kEntryOriginPrice = "origin_price";

    //Enable Live Chat
    public static String kLiveChat = "switch_enable_livechat";

    private static final String TAG = "PreferencesRepository";
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile PreferencesRepository instance = null;

    /**
     * Maps each product code to its price tiers in JSON order; every lookup returns the first tier
     * that matches, so tier order matters. It is null until the first preferences are parsed and
     * after clearAllData.
     */
    private Map<String, ArrayList<PrintPriceEntry>> tblPrint;
    private JSONObject gPCUInfo;

    private static SecurePreferences savedPreference;

    /**
     * isSkuMapReady holds the result of the last products load, hasProductData turns true when a
     * products object reaches the factory, and hasPreferenceData turns true when savePreference
     * gets a non-null object; clearAllData resets all three.
     */
    private boolean isSkuMapReady;
    private boolean hasProductData;
    private boolean hasPreferenceData;

    /**
     * Built once when the class loads, from the application's files dir, so the application must
     * exist before this class is first used. The placeholders are language, country and version:
     * en, GB and 3 give api_cache/products_en-GB.3.json.
     */
    public final static String PRODUCTS_CACHE_FILE_PATH = AppState.getApplication().getFilesDir() + File.separator +"api_cache"+ File.separator + "products_%s-%s.%d.json";
    public final static String PREFERENCE_CACHE_FILE_PATH = AppState.getApplication().getFilesDir() + File.separator +"api_cache"+  File.separator + "preference_%s-%s.%d.json";

    /**
     * Bundled asset names take country first, then language, then version: GB, en and 3 give
     * products.json.GB.en.3, filled in by getCacheSavedKey.
     */
    public final static String PREFERENCE_ASSETS_FILE_NAME = "developer_preference.json.%s.%s.%d";
    public final static String PRODUCTS_ASSETS_FILE_NAME = "products.json.%s.%s.%d";

    /**
     * Both stay 1 until a restore method sets them; network results are written under these
     * versions, so they land in the file the next restore of the same version reads.
     */
    private static int preferenceAssetsVersion = 1;
    private static int productsAssetsVersion = 1;

    private PreferencesRepository() {
        gPCUInfo = null;
        isSkuMapReady = false;
        hasProductData = false;
        hasPreferenceData = false;
    }

    /**
     * Reads the whole stream as text and parses it. A read error, empty text or invalid JSON all
     * give null rather than an exception, so callers only need a null and length check.
     */
    private static JSONObject convertInputStreamToPreference(InputStream ins) {
        String jsonString = null;
        JSONObject preferenceJSONObj = null;
        try {
            jsonString = IOUtils.toString(ins);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(jsonString)){
            try {
                preferenceJSONObj = new JSONObject(jsonString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return preferenceJSONObj;
    }
    /**
     * Returns an empty path when no country is set; saveResultToFile then gets a null parent dir
     * and writes nothing.
     */
    private static String getCacheFileSavePath(String raw, int version) {
        if(AppState.getCountry() == null){
            return "";
        }
        return String.format(raw, AppState.getCountry().locale.getLanguage(), AppState.getCountry().countryCode, version);
    }
    /**
     * Formats with Locale.US so the version digits stay ASCII whatever the device locale; a
     * country must already be set.
     */
    private static String getCacheSavedKey(String raw, int version) {
        return String.format(Locale.US, raw, AppState.getCountry().countryCode, AppState.getCountry().locale.getLanguage(), version);
    }

    /**
     * Each getter returns the value saveConstants last stored, or the bundled string when none was
     * stored. The two message getters lowercase their default so it matches the default
     * saveConstants compares against.
     */
    public static String getDialogMessageForHCPCU() {
        return AppPreferences.instance().getString(kHCPCUDialogMessage, StringResources.getString(R.string.TXT_HC_SYLENIA).toLowerCase());
    }

    public static String getDialogMessageForStampPCU() {
        return AppPreferences.instance().getString(kSELBEDEXDialogMessage, StringResources.getString(R.string.TXT_DIALOG_STAMP).toLowerCase());
    }

    public static String getDialogTitleForHCPCU(){
        return AppPreferences.instance().getString(kHCPCUDialogTitle, StringResources.getString(R.string.TXT_HC_SYLENIA));
    }

    public static String getDialogTitleForStampPCU(){
        return AppPreferences.instance().getString(kSELBEDEXDialogTitle, StringResources.getString(R.string.TXT_DIALOG_STAMP));
    }

    /* 静态工厂方法 */
    public static PreferencesRepository getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (PreferencesRepository.class){
                if (instance == null) {
                    instance = new PreferencesRepository();
                }
            }
        }
        return instance;
    }

    public static String getNameForHCPCU() {
        return AppPreferences.instance().getString(kHCPCUName, StringResources.getString(R.string.TXT_RESTORE_HOLIDAY_CART));
    }

    public static String getNameForSelbeDexPCU(){
        return AppPreferences.instance().getString(kINKSTAMPPCUName, StringResources.getString(R.string.TXT_RESTORE_STAMPS));
    }

    public static String getNameForSelbeDexPCUSingle(){
        return AppPreferences.instance().getString(kINKSTAMPPCUNameSingle, StringResources.getString(R.string.TXT_STAMP_SINGLE));
    }

    public static String getNameForRA() {
        return AppPreferences.instance().getString(kRAName, StringResources.getString(R.string.TXT_ENVELOPE_SINGLE));
    }

    /**
     * Cached preferences are applied only while none have been saved yet. savePreference sets
     * hasPreferenceData before its background work, so a network result that arrived first is not
     * replaced by the older cache.
     */
    public static void savePreferenceIfNotReady(final JSONObject preferenceJSONObj){
        if(!getInstance().isPreferenceReady()){
            getInstance().savePreference(false, preferenceJSONObj);
        }
    }
    /**
     * Same guard for products, but keyed on whether the product factory already holds products. It
     * passes false so data just read from disk or assets is not written back to the cache file.
     */
    private static void updateProductsIfNotReady(final JSONObject preferenceJSONObj){
        if(!MDProductFactory.getInstance().hasProducts()){
            PreferencesRepository.getInstance().onUpdateProductsSuccess(false, preferenceJSONObj);
        }
    }

    private static void updateProductsIfNotReadyForPT(final JSONObject preferenceJSONObj){
        if(!MDProductFactory.getInstance().hasProducts()){
            PreferencesRepository.getInstance().onUpdateProductsSuccess(false, preferenceJSONObj);
        }
    }

    /**
     * Receives a parsed, non-empty JSON object; restoreAssetsCache calls it on the main thread.
     */
    public interface CacheLoadSuccessCallback{
        public void onSuccess(JSONObject result);
    }
    /**
     * Records both versions before scheduling the loads, so later network saves target the same
     * versioned files. It then restores preferences and products independently, and each callback
     * runs on the main thread once its data is found.
     */
    public static void restoreAllCachedAssetsForSA(Context context, int preferenceVersion, int productVersion){
        preferenceAssetsVersion = preferenceVersion;
        productsAssetsVersion = productVersion;
        restoreAssetsCache(PREFERENCE_CACHE_FILE_PATH,PREFERENCE_ASSETS_FILE_NAME, preferenceVersion, preferenceJSONObj -> {
            savePreferenceIfNotReady(preferenceJSONObj);
        });
        restoreAssetsCache(PRODUCTS_CACHE_FILE_PATH,PRODUCTS_ASSETS_FILE_NAME, productVersion, productDataJSONObj -> {
            updateProductsIfNotReady(productDataJSONObj);
        });
    }
    /**
     * Sets only the products version; the preferences version keeps its last value.
     */
    public static void restoreProductsCachedAssetsForPT(int productVersion){
        productsAssetsVersion = productVersion;
        restoreAssetsCache(PRODUCTS_CACHE_FILE_PATH,PRODUCTS_ASSETS_FILE_NAME, productVersion, productDataJSONObj -> {
            updateProductsIfNotReadyForPT(productDataJSONObj);
        });
    }
    /**
     * Runs on a background thread and tries the versioned cache file first. It falls back to the
     * bundled asset of the same version only when the file is missing, unreadable or an empty
     * object. For example, version 3 with no usable products cache opens products.json.GB.en.3 and
     * then deletes cache files for versions 2 and 1.
     */
    public static void restoreAssetsCache(String cacheFileName, String assetsFileName, int assetsVersion, CacheLoadSuccessCallback callback){
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File cacheFile = new File(getCacheFileSavePath(cacheFileName, assetsVersion));
                boolean hasCache = false;
                if(cacheFile.exists()){
                    FileInputStream cacheInputStream = null;
                    try {
                        cacheInputStream = new FileInputStream(cacheFile);
                        JSONObject preferenceJSONObj;
                        // Parsing holds the class lock that saveResultToFile holds while writing,
                        // so a read in this process does not interleave with a write to the same
                        // file.
                        synchronized (PreferencesRepository.class) {
                            preferenceJSONObj = convertInputStreamToPreference(cacheInputStream);
                        }
                        if(preferenceJSONObj != null && preferenceJSONObj.length() > 0){
                            Logger.d(" test preference save "," preference good!");
                            final JSONObject finalPreferenceJision = preferenceJSONObj;
                            // Set only for a non-empty object, so a cache file holding {} still
                            // falls through to the asset.
                            hasCache = true;
                            AppState.getApplication().postMain(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null) {
                                        callback.onSuccess(finalPreferenceJision);
                                    }
                                }
                            });
                        } else{
                            Logger.e(" test preference save "," preference json is null");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(cacheInputStream != null){
                            IOUtils.closeQuietly(cacheInputStream);
                            cacheInputStream = null;
                        }
                    }
                }
                if(!hasCache){
                    InputStream ins = null;
                    try {
                        // A missing asset throws an IOException, caught below, and the callback is
                        // not called.
                        ins = AppState.getApplication().getResources().getAssets().open(getCacheSavedKey(assetsFileName, assetsVersion));
                        JSONObject preferenceJSONObj = convertInputStreamToPreference(ins);
                        if(preferenceJSONObj != null && preferenceJSONObj.length() > 0){
                            Logger.d(" test preference save "," preference good!");
                            final JSONObject finalPreferenceJision = preferenceJSONObj;
                            AppState.getApplication().postMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(finalPreferenceJision);
                                }
                            });
                        } else{
                            Logger.e(" test preference save "," preference json is null");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if(ins != null){
                            IOUtils.closeQuietly(ins);
                            ins = null;
                        }
                    }
                    //should delete old version's json file
                    try {
                        // Counts down from the version below the current one to 1. This runs only
                        // on the asset path, so old files stay while the current version's cache
                        // is valid.
                        if(assetsVersion > 1){
                            for (int version = assetsVersion - 1; version > 0; version-- ) {
                                File oldVersionCacheFile = new File(getCacheFileSavePath(cacheFileName, version));
                                if(oldVersionCacheFile.exists()){
                                    Logger.d(" preference ", " delete result = "+oldVersionCacheFile.delete());
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            private void showVersionWarning(){
                CompatToast.makeText(AppState.getApplication(), "Please update the file version of developer_preference", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Reads each string from consts with the bundled default and writes it only when it differs
     * from the stored value. A key absent from consts yields the default, so a value stored
     * earlier is reset to the bundled string. The three try blocks let a failure in one group
     * leave the others applied.
     */
    private void saveConstants(JSONObject preferenceJSONObj){
        if(preferenceJSONObj.has(kAccountConsts)){
            JSONObject accountConsts = preferenceJSONObj.optJSONObject(kAccountConsts);
            // has() is also true for a JSON null or a non-object value, and optJSONObject gives
            // null for those.
            if(accountConsts == null){
                return;
            }
            try {
                String hcName = accountConsts.optString(kHCPCUName, StringResources.getString(R.string.TXT_RESTORE_HOLIDAY_CART));
                if(!AppPreferences.instance().getString(kHCPCUName, StringResources.getString(R.string.TXT_RESTORE_HOLIDAY_CART)).equals(hcName)){
                    AppPreferences.instance().putString(kHCPCUName, hcName);
                }

                String stampName = accountConsts.optString(kINKSTAMPPCUName, StringResources.getString(R.string.TXT_RESTORE_STAMPS));
                if(!AppPreferences.instance().getString(kINKSTAMPPCUName, StringResources.getString(R.string.TXT_RESTORE_STAMPS)).equals(stampName)){
                    AppPreferences.instance().putString(kINKSTAMPPCUName, stampName);
                }

                String stampSingleName = accountConsts.optString(kINKSTAMPPCUNameSingle, StringResources.getString(R.string.TXT_STAMP_SINGLE));
                if(!AppPreferences.instance().getString(kINKSTAMPPCUNameSingle, StringResources.getString(R.string.TXT_STAMP_SINGLE)).equals(stampSingleName)){
                    AppPreferences.instance().putString(kINKSTAMPPCUNameSingle, stampSingleName);
                }

                String raName = accountConsts.optString(kRAName, StringResources.getString(R.string.TXT_ENVELOPE_SINGLE));
                if(!AppPreferences.instance().getString(kRAName, StringResources.getString(R.string.TXT_ENVELOPE_SINGLE)).equals(raName)){
                    AppPreferences.instance().putString(kRAName, raName);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String hcDialogTitle = accountConsts.optString(kHCPCUDialogTitle, StringResources.getString(R.string.TXT_HC_SYLENIA));
                if(!AppPreferences.instance().getString(kHCPCUDialogTitle, StringResources.getString(R.string.TXT_HC_SYLENIA)).equals(hcDialogTitle)){
                    AppPreferences.instance().putString(kHCPCUDialogTitle, hcDialogTitle);
                }

                String stampDialogTitle = accountConsts.optString(kSELBEDEXDialogTitle, StringResources.getString(R.string.TXT_DIALOG_STAMP));
                if(!AppPreferences.instance().getString(kSELBEDEXDialogTitle, StringResources.getString(R.string.TXT_DIALOG_STAMP)).equals(stampDialogTitle)){
                    AppPreferences.instance().putString(kSELBEDEXDialogTitle, stampDialogTitle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                String hcDialogMessage = accountConsts.optString(kHCPCUDialogMessage, StringResources.getString(R.string.TXT_HC_SYLENIA).toLowerCase());
                if(!AppPreferences.instance().getString(kHCPCUDialogMessage, StringResources.getString(R.string.TXT_HC_SYLENIA).toLowerCase()).equals(hcDialogMessage)){
                    AppPreferences.instance().putString(kHCPCUDialogMessage, hcDialogMessage);
                }

                String stampDialogMessage = accountConsts.optString(kSELBEDEXDialogMessage, StringResources.getString(R.string.TXT_DIALOG_STAMP).toLowerCase());
                if(!AppPreferences.instance().getString(kSELBEDEXDialogMessage, StringResources.getString(R.string.TXT_DIALOG_STAMP).toLowerCase()).equals(stampDialogMessage)){
                    AppPreferences.instance().putString(kSELBEDEXDialogMessage, stampDialogMessage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getJSONObject throws when "products" is missing, which gives false and leaves hasProductData
     * unchanged. hasProductData turns true once loadProducts has run on the object, even if it
     * returns false, so the loading screen never sees products ready before the factory has them.
     */
    private boolean saveProducts(JSONObject preferenceJSONObj){
        try {
            JSONObject productJSONObj = preferenceJSONObj.getJSONObject("products");
            boolean loaded = MDProductFactory.getInstance().loadProducts(productJSONObj);
            if(productJSONObj != null){
                hasProductData = true;
            }
            return loaded;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writes data.toString() into the versioned cache file on a background thread, creating the
     * api_cache dir and the file first. FileOutputStream truncates, so the file holds only the
     * newest result.
     */
    public static void saveResultToFile(final String fileName, final int version, final JSONObject data){
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                OutputStream cachedFileWriter = null;
                try {
                    File cacheFile = new File(getCacheFileSavePath(fileName, version));
                    File cacheFilePath = cacheFile.getParentFile();
                    if(cacheFilePath != null){
                        if(!cacheFilePath.exists()){
                            Logger.e(" test preference save "," create dir ");
                            cacheFilePath.mkdirs();
                        }
                        boolean hasFile = cacheFile.exists();
                        if(!hasFile){
                            Logger.e(" test preference save "," create file ");
                            hasFile = cacheFile.createNewFile();
                        }
                        if(hasFile){
                            // Same class lock as the reader in restoreAssetsCache.
                            synchronized (PreferencesRepository.class) {
                                cachedFileWriter = new FileOutputStream(getCacheFileSavePath(fileName, version));
                                Logger.e(" test preference save "," write content ");
                                IOUtils.write(data.toString(), cachedFileWriter);
                                cachedFileWriter.flush();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally{
                    if(cachedFileWriter != null){
                        IOUtils.closeQuietly(cachedFileWriter);
                        cachedFileWriter = null;
                    }
                }
            }
        });
    }

    /**
     * When the key is present with an empty URL, the stored URL is left unchanged; when the key is
     * absent, it is cleared. The switch turns on only for the integer 1, and an absent key turns
     * it off.
     */
    @Deprecated
    private void saveReturningAddress(JSONObject preferenceJSONObj){
        //address ra
        if(preferenceJSONObj.has("hc_stamp_overlay_url")){
            String stampOverlayUrl = preferenceJSONObj.optString("hc_stamp_overlay_url");
            if(!TextUtils.isEmpty(stampOverlayUrl)){
                HolidayPriceConfig.setStampOverlayUrl(stampOverlayUrl);
            }
        } else{
            HolidayPriceConfig.setStampOverlayUrl("");
        }

        if(preferenceJSONObj.has("hc_stamp_enable_switch")){
            int hc_stamp_switch = preferenceJSONObj.optInt("hc_stamp_enable_switch");
            HolidayPriceConfig.setHCStampEnableSwitch(hc_stamp_switch == 1);
        } else{
            HolidayPriceConfig.setHCStampEnableSwitch(false);
        }
    }

    /**
     * Builds the table in a new map and replaces tblPrint in one assignment at the end. A missing
     * priceTable gives an empty table. A malformed tier stops parsing there: codes finished before
     * the error stay, while the failing code and all later ones are dropped.
     */
    private void saveTblPrint(JSONObject preferenceJSONObj){
        JSONObject pTbl = null;

        if(preferenceJSONObj.has(kGlobalPcuInfo) && !preferenceJSONObj.isNull(kGlobalPcuInfo)){
            gPCUInfo = preferenceJSONObj.optJSONObject(kGlobalPcuInfo);
        } else{
            gPCUInfo = null;
        }

        Map<String, ArrayList<PrintPriceEntry>> tmpMap = new HashMap<String, ArrayList<PrintPriceEntry>>();
        try {
            pTbl = preferenceJSONObj.getJSONObject(kPrints);
            JSONArray names = pTbl.names();
            if(names != null) {
                for (int j = 0; j < names.length(); ++j) {
                    String pc = names.optString(j);
                    if (pTbl.has(pc)) {
                        JSONObject mediaObj = pTbl.getJSONObject(pc);
                        ArrayList<PrintPriceEntry> pList = new ArrayList<PrintPriceEntry>();
                        JSONArray jItems = mediaObj.getJSONArray(kItems);
                        for (int k = 0; k < jItems.length(); ++k) {
                            PrintPriceEntry pEnt = null;
                            JSONObject jEnt = jItems.getJSONObject(k);

                            pEnt = new PrintPriceEntry();
                            pEnt.min = jEnt.getInt(kEntryMin);
                            pEnt.max = jEnt.getInt(kEntryMax);
                            // freeNum is read from the product-code object, so every tier of a
                            // code shares the same free count; a missing freeNum throws and drops
                            // that code.
                            pEnt.free = mediaObj.getInt(kEntryFree);
                            pEnt.price = (float) jEnt.getDouble(kEntryPrice);
                            // origin_price is optional; without it originPrice is left unset.
                            if (jEnt.has(kEntryOriginPrice)) {
                                pEnt.originPrice = (float) jEnt.getDouble(kEntryOriginPrice);
                            }
                            pList.add(pEnt);
                        }
                        tmpMap.put(pc, pList);
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        this.tblPrint = tmpMap;
    }

    /**
     * Applies the font list from templates.calendar_font_list, then copies the dynamic_pcu map
     * into AppSettings and TemplateConfigManager.
     */
    private void saveTemplates(JSONObject preferenceJSONObj){
        //font
        JSONObject templatesObj = preferenceJSONObj.optJSONObject("templates");
        if (templatesObj != null) {
            FontManager2 manager = FontManager2.getInstance();
            JSONArray array = templatesObj.optJSONArray("calendar_font_list");
            ArrayList<FontConfig> parseFonts = manager.parseFontList(array);
            // The font list is replaced and persisted only when it parses to at least one font, so
            // an empty or unreadable list keeps the current fonts.
            if (parseFonts != null && parseFonts.size() > 0) {
                manager.fonts = parseFonts;
                String fontListJson = array.toString();
                if (TextUtils.isEmpty(fontListJson)) {
                    PreferencesManager.instance().remove("CAL_FontManagerForPage_LastFontList");
                } else {
                    PreferencesManager.instance().putString("CAL_FontManagerForPage_LastFontList", fontListJson);
                }
            }
        }

        //template config
        TemplateConfigManager templateConfigManager = TemplateConfigManager.getInstance();

        //pcu
        JSONObject dynamicPCU = preferenceJSONObj.optJSONObject("dynamic_pcu");
        if(dynamicPCU != null){
            AppSettings settings = AppSettings.getInstance();
            boolean pcuLoaded = false;
            // Clears and refills the shared pcuMap inside the settings lock, so other code locking
            // on settings sees the old or the new contents, not a mix.
            synchronized (settings) {
                if (settings.pcuMap == null) {
                    settings.pcuMap = new HashMap<>();
                }
                settings.pcuMap.clear();
                try {
                    JSONArray names = dynamicPCU.names();
                    // names() returns null for an empty object. The resulting exception is caught,
                    // leaving pcuMap empty and pcuLoaded false, so TemplateConfigManager is not
                    // touched.
                    for (int i = 0; i < names.length(); i++) {
                        AppSettings.PcuItem item = new AppSettings.PcuItem(dynamicPCU.optJSONObject(names.optString(i)));
                        settings.pcuMap.put(names.optString(i), item);
                    }
                    // Set only after every entry is parsed; one bad entry leaves pcuMap partly
                    // filled and skips the TemplateConfigManager update.
                    pcuLoaded = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(pcuLoaded){
                // pendingJson gets the whole templates object, which is null when the preferences
                // have no templates.
                templateConfigManager.pendingJson = templatesObj;
                HashMap<String, AppSettings.PcuItem> pcuMap = AppSettings.getInstance().getPcuMap();
                templateConfigManager.pcuConfigs.clear();
                for (Map.Entry<String, AppSettings.PcuItem> entry : pcuMap.entrySet()) {
                    AppSettings.PcuItem value = entry.getValue();
                    try {
                        JSONObject pcuJson = new JSONObject(value.json);
                        templateConfigManager.addPcuConfig(entry.getKey(), pcuJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Existing per-key states survive a reload; only new PCU keys get an empty
                    // state map.
                    if (!templateConfigManager.pcuStates.containsKey(entry.getKey())) {
                        templateConfigManager.pcuStates.put(entry.getKey(), new HashMap<>());
                    }
                }
            }
        }
    }

    /**
     * Resets this object's flags and price table and empties the shared stores filled from
     * preferences and products, so the next load starts from nothing. The cache files on disk are
     * left in place.
     */
    public void clearAllData(){
        hasProductData = false;
        hasPreferenceData = false;
        isSkuMapReady = false;
        tblPrint = null;
        GarleVelHelper.getInstance();
        DataStore.entries.clear();
        DataStore.groups.clear();
        TemplateRegistry.clear();
        NordeVioRepository nordeVioRepository = NordeVioRepository.getInstance();
        nordeVioRepository.templates.clear();
        nordeVioRepository.overlays.clear();
        TemplateConfigManager templateConfigManager = TemplateConfigManager.getInstance();
        templateConfigManager.pageTemplates.clear();
        templateConfigManager.pageTagLists.clear();
        templateConfigManager.secondaryTemplates.clear();
        templateConfigManager.pageJsonMaps.clear();
        ConcurrentHashMap<String, MDProductFactory.Product> products = MDProductFactory.getInstance().skus;
        // skus may be null, in which case there is nothing to clear.
        if (products != null) {
            products.clear();
        }
        TemplateManager.getInstance().getLoadedFlags().clear();
        MDCardCacheManager.clearAllHolidayData();
    }

    /**
     * When isNextIntegralNum is true, returns the price of the first tier with min at least 1;
     * otherwise, the first tier with max at most 1. For example, tiers 1-5 at 0.50 and 6-10 at
     * 0.40 give 0.50 for true and 0 for false, since no tier ends at or below 1. An unknown code
     * or a missing table gives 0.
     */
    public float getMcPrice(String pc, boolean isNextIntegralNum) {
        if ( tblPrint != null ) {
            ArrayList<PrintPriceEntry> pList = tblPrint.get(pc);

            if ( pList == null ) {
                return 0f;
            }

            for ( int k = 0, size = pList.size(); k < size; ++k ) {
                PrintPriceEntry pEnt = pList.get(k);
                if(isNextIntegralNum){
                    //it means isNextIntegralNum == true, if entry value >= 1
                    if(pEnt.min >= 1)return pEnt.price;
                }else{
                    if(pEnt.max <= 1)return pEnt.price;
                }
            }
        }
        return 0f;
    }
    /**
     * Null when the last parsed preferences lacked global_pcu_info or none have been parsed.
     */
    public JSONObject getPCUInfo(){
        return gPCUInfo;
    }

    /**
     * Passes no callback, so only the side effects of the fetch apply.
     */
    public void getPreferenceFromService() {
        getPreferenceFromService(null);
    }

    /**
     * Returns the list held in the table itself, or null for an unknown code or before any
     * preferences are parsed.
     */
    public ArrayList<PrintPriceEntry> getPriceTable(String pc) {
        if (tblPrint != null) {
            return tblPrint.get(pc);
        }
        return null;
    }

    /**
     * Finds the first tier whose range holds qty and charges only the copies beyond the free
     * count. For example, a tier 1-10 at 0.50 with freeNum 2 charges 0.50 × 3 = 1.50 for qty 5,
     * and 0 for qty 1 because max(0, 1 - 2) is 0. A qty outside every tier gives 0.
     */
    public float getPrintPrice(String pc, int qty) {
        if ( tblPrint != null ) {
            ArrayList<PrintPriceEntry> pList = tblPrint.get(pc);

            if ( pList == null ) { return 0f; }

            for ( PrintPriceEntry pEnt : pList ) {
                if ( qty >= pEnt.min && qty <= pEnt.max ) {
                    return pEnt.price * Math.max( 0, qty - pEnt.free );
                }
            }
        }

        return 0f;
    }

    /**
     * Fetches products and applies them on an io thread with saveAsFile true, so the cache file is
     * refreshed; callback methods run on the main thread. If applying throws, the exception is
     * logged and the callback gets no success.
     */
    public void getProducts(final ApiObserver<JSONObject> callback) {
        ApiClient.getService(FPApiStores.class).getProducts(null)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new ApiObserver<JSONObject>() {
                    @Override
                    public void onFailure(final String message) {
                        Logger.d("getPreferenceFromService", message == null ? "null" : message);
                        AppState.getApplication().postMain(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null){
                                    callback.onFailure(message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFinish() {
                        AppState.getApplication().postMain(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null){
                                    callback.onFinish();
                                }
                            }
                        });
                    }

                    @Override
                    public void onSuccess(final JSONObject model) {
                        try {
                            onUpdateProductsSuccess(true, model);

                            AppState.getApplication().postMain(new Runnable() {
                                @Override
                                public void run() {
                                    if(callback != null){
                                        callback.onSuccess(model);
                                    }
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Unit price of the first tier that holds a quantity of 10, or 0 when no tier does.
     */
    public float getSinglePrice(String pc) {
        if ( tblPrint != null ) {
            ArrayList<PrintPriceEntry> pList = tblPrint.get(pc);

            if ( pList == null ) { return 0f; }

            for ( PrintPriceEntry pEnt : pList ) {
                if ( 10 >= pEnt.min && 10 <= pEnt.max ) {
                    return pEnt.price;
                }
            }
        }

        return 0f;
    }

    /**
     * Unit price of the first tier that holds a quantity of 1, or 0 when no tier does.
     */
    public float getSinglePriceForCalendar(String calProductCode){
        if ( tblPrint != null ) {
            ArrayList<PrintPriceEntry> pList = tblPrint.get(calProductCode);
            if ( pList == null ) { return 0f; }

            for ( PrintPriceEntry pEnt : pList ) {
                if ( 1 >= pEnt.min && 1 <= pEnt.max ) {
                    return pEnt.price;
                }
            }
        }

        return 0f;
    }

    /**
     * True once savePreference has been given a non-null object, before its background parsing
     * finishes, so the price table and templates may still be loading.
     */
    public boolean isPreferenceReady(){
        return hasPreferenceData;
    }

    public boolean isProductReady(){
        return hasProductData;
    }

    public boolean isSKuMapReady() {
        return isSkuMapReady;
    }

    /**
     * Needs a top-level boolean result that is true. A missing result throws a JSONException,
     * caught here, so nothing is loaded. isSkuMapReady is overwritten with the outcome of each
     * load.
     */
    public void onUpdateProductsSuccess(boolean saveAsFile, JSONObject preferenceJSONObj) {
        try {
            if(preferenceJSONObj != null && preferenceJSONObj.getBoolean("result")){
                isSkuMapReady = saveProducts(preferenceJSONObj);
                if(saveAsFile){
                    saveResultToFile(PreferencesRepository.PRODUCTS_CACHE_FILE_PATH, productsAssetsVersion, preferenceJSONObj);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the object as fresh from the network, so products are fetched and the preferences
     * cached, depending on the app variant.
     */
    public void savePreference(JSONObject preferenceJSONObj) {
        savePreference(true, preferenceJSONObj);
    }

    public void getPreferenceFromService(final ApiObserver<JSONObject> callback) {
        // With no country set, onFailure(null) is called at once on the caller's thread instead of
        // being posted to the main thread.
        if(AppState.getCountry() == null){
            if(callback != null)
                callback.onFailure(null);
            return;
        }
        MultiDataLoader.getDataFromService(MultiDataLoader.preferenceKeys, new ApiObserver<JSONObject>() {
            @Override
            public void onFailure(final String message) {
                Logger.d("getPreferenceFromService", message == null ? "null" : message);
                AppState.getApplication().postMain(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onFailure(message);
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                AppState.getApplication().postMain(new Runnable() {
                    @Override
                    public void run() {
                        if(callback != null){
                            callback.onFinish();
                        }
                    }
                });
            }

            @Override
            public void onSuccess(final JSONObject model) {
                try {
                    // A false or missing result sends neither success nor failure from here. Only
                    // the preferences sub-object is saved, while the callback receives the full
                    // response.
                    if(model != null && model.getBoolean("result")){
                        JSONObject preferenceJOSNObj = model.getJSONObject("preferences");
                        savePreference(preferenceJOSNObj);
                        AppState.getApplication().postMain(new Runnable() {
                            @Override
                            public void run() {
                                if(callback != null){
                                    callback.onSuccess(model);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks preferences ready at once, then applies the parts in order on a background thread:
     * strings, templates, price table, stamp overlay, both calendar configs, then live chat. The
     * remaining product handling depends on the app variant's enum ordinal.
     */
    public void savePreference(final boolean isNetwork, final JSONObject preferenceJSONObj) {
        if(preferenceJSONObj != null){
            hasPreferenceData = true;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if(preferenceJSONObj != null){
                    saveConstants(preferenceJSONObj);
                    saveTemplates(preferenceJSONObj);
                    saveTblPrint(preferenceJSONObj);
                    //save return address
                    saveReturningAddress(preferenceJSONObj);

                    // Both calendar types read their settings from the same preferences object.
                    CalendarConfig.getInstance(IxriTra.IxriTraType.RectangleCalendar).saveCalendarInfo(preferenceJSONObj);
                    CalendarConfig.getInstance(IxriTra.IxriTraType.ValreBex)
                            .saveCalendarInfo(preferenceJSONObj);

                    LiveChatManager.setLiveChartOpen( JsonUtil.optBoolean(preferenceJSONObj, kLiveChat, false) );

                    // How products are loaded depends on the app variant (by enum ordinal)
                    int appOrdinal = AppState.getAppName().ordinal();
                    // Ordinals 0, 1, 2 and 7 reach the isNetwork block, which fetches products and
                    // caches the preferences only for network data. Ordinal 5 always fetches
                    // products and never caches the preferences. Any other ordinal loads the
                    // products embedded in the preferences object and also skips the cache write.
                    if (appOrdinal != 0 && appOrdinal != 1 && appOrdinal != 2) {
                        if (appOrdinal == 5) {
                            getProducts(null);
                            return;
                        }
                        if (appOrdinal != 7) {
                            PreferencesRepository.this.isSkuMapReady = PreferencesRepository.this.saveProducts(preferenceJSONObj);
                            Logger.d("isSkuMapReady", "isSkuMapReady = " + isSkuMapReady);
                            return;
                        }
                    }

                    if(isNetwork){
                        //async products
                        getProducts(null);
                        //local save
                        saveResultToFile(PREFERENCE_CACHE_FILE_PATH, preferenceAssetsVersion, preferenceJSONObj);
                    }
                }
            }
        });
    }

    /**
     * Copies entries into the existing table. Before the first preferences are parsed, or after
     * clearAllData, tblPrint is null and the call does nothing.
     */
    public void saveTblPrint(Map<String, ArrayList<PrintPriceEntry>> tempPrintPriceTable) {
        if (tblPrint != null) {
            tblPrint.clear();
            tblPrint.putAll(tempPrintPriceTable);
        }
    }
}
