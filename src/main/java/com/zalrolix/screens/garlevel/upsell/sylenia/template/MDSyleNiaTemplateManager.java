/*
 * Keeps process-wide static caches of card layout templates and return-address design templates,
 * filled either from a server response or from JSON files in a per-workflow cache directory.
 * update parses the response into maps keyed by template ID, appends the raw JSON of first-seen
 * designs to arrays, pushes price and banner settings into HolidayPriceConfig, and rebuilds the
 * ordered display lists from the response order or from IDs saved in AppPreferences.
 * updateFromServer runs fireGetTemplateTask on an RxJava io thread; that task saves the response
 * file and the ordered IDs, and the result then reaches registered observers on the main thread.
 * Lookups by ID fall back to reloading the cached file. The singleton instance also holds a fixed
 * table of local diecut drawables and a lazily built shipping address.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.template;

import app.ui.SpecialEffectsUtils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import text.Strings;

import app.garlevel.GarleVelHelper;

import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.sylenia.model.MDCardCacheManager;

import io.reactivex.rxjava3.core.Observer;

import app.upsell4.UpsellManager;
import app.upsell4.UpsellTracking;
import app.upsell4.UpsellParams;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.address.Address2;

import app.core3.AppState;
import app.core3.AppPreferences;

import app.security.prefs.JsonFileReader;

import org.json.JSONArray;
import org.json.JSONObject;

import app.holiday.network.HolidayPriceConfig;

import app.log.Logger;

import app.display.FileUtils2;

import apiclient.ApiClient;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

public class MDSyleNiaTemplateManager {
    /**
     * Pairs a diecut ID and an orientation letter with two drawable resource IDs. Instances are
     * created only in initLocalDiecuts, which stores them under the key "ID_orientation".
     */
    public static class LocalDiecutObject {
        public int    overlayID;
        public int    webiconID;
        public String diecutID;
        public String orientation;

        public LocalDiecutObject (String strID, String ori, int overlayId, int webiconId) {
            diecutID = strID;
            overlayID = overlayId;
            webiconID = webiconId;
            orientation = ori;
        }
    }

    /**
     * Callbacks run on the main thread from updateFromServer's onNext. Success is reported when
     * the first result string equals "succeeded", ignoring case. Otherwise the failure callback
     * gets that string, or null when the result list is empty.
     */
    public interface ISyleNiaTemplateObserver {
        void LayoutTemplateSucceeded();

        void LayoutTemplateFailed(String errMessage);
    }

    /**
     * Held by restoreLocal while it reads cache files, and by updateFromServer only while it
     * subscribes. Because subscribeOn moves fireGetTemplateTask to the io scheduler, that task
     * runs after this lock has been released.
     */
    public final static Lock _lock = new ReentrantLock();

    /**
     * Ordered templates for display. This stays null until the first update. With updateArrays
     * true it is replaced by a new list; otherwise it is cleared and refilled in place. isReady
     * depends on it being non-empty.
     */
    public static        ArrayList<MDSyleNiaTemplate>              DisplayLayoutTemplateList         = null;
    /**
     * Keyed by template ID. update only puts or replaces entries, so the map keeps every template
     * parsed since the last clearAllData.
     */
    public static        HashMap<String, MDSyleNiaTemplate>        LayoutTemplateMap                 = new HashMap<String, MDSyleNiaTemplate>();
    public static        HashMap<String, MDSyleNiaAddressDesignTemplate>
                                                                       AddressDesignTemplateMap          = new HashMap<String, MDSyleNiaAddressDesignTemplate>();
    /**
     * Holds, per template ID, the result of copy() made by getReturningAddressTemplateCache.
     * update clears it whenever it loads return-address designs, and resetCachedData clears it as
     * well.
     */
    public static        HashMap<String, MDSyleNiaAddressDesignTemplate>
                                                                       AddressDesignTemplateMapCache     = new HashMap<String, MDSyleNiaAddressDesignTemplate>();
    /**
     * Return-address designs in display order, rebuilt the same way as DisplayLayoutTemplateList.
     */
    public static        ArrayList<MDSyleNiaAddressDesignTemplate> ReturningAddressDesignTemplateList = new ArrayList<MDSyleNiaAddressDesignTemplate>();
    /**
     * Serves both as the file-stream name of the cache root and as the base name of the saved
     * response file, SyleNiaTemplates.json.
     */
    public static        String                                        sHOLIDAYCARDTEMPLATES             = "SyleNiaTemplates";
    public static        String                                        sRETURIGADDRESSTEMPLATES          = "ReturningAddressTemplates";
    /**
     * update appends to these arrays the raw JSON object of each design whose ID was not yet in
     * the matching map.
     */
    public static        JSONArray                                     syleNiaTemplatesJsonArray     = new JSONArray();
    public static        JSONArray                                     returningAddressDesignTemplatesJsonArray     = new JSONArray();
    /**
     * Stops overlapping server requests. updateFromServer sets it before subscribing, and it is
     * cleared in onNext or onError.
     */
    public static        boolean    sUpdatingFromServer = false;
    /**
     * Preference keys. Per-position IDs are stored under the key plus an index, such as
     * DisplayTemplate0 and DisplayTemplate1, and the list length is stored under the Count key.
     */
    private static       String     sDisplayTemplate= "DisplayTemplate";
    private static       String     sDisplayTemplateCount= "DisplayTemplateCount";
    private static       String     sReturningAddressTemplate= "ReturningAddressTemplate";
    private static       String     sReturningAddressTemplateCount= "ReturningAddressTemplateCount";

    private static MDSyleNiaTemplateManager _sWDLayoutTemplateManger;

    /**
     * Checks only the card display list. The return-address getter also depends on this check.
     */
    public static boolean isReady() {
        if (DisplayLayoutTemplateList != null && DisplayLayoutTemplateList.size() > 0)
            return true;
        return false;
    }

    /**
     * Builds the cache directory from the app's file-stream path for sHOLIDAYCARDTEMPLATES,
     * falling back to external or internal cache when that path is empty. It then appends the
     * upsell workflow and source with no separator and ends with "/". For example, workflow "A"
     * and source "B" give "<files>/SyleNiaTemplates/AB/". A null value is appended as the text
     * "null".
     */
    public static String getLayoutTemplateCachePath() {
        String         cachePath = null;
        Context applicationContext;

        applicationContext = AppState.getApplication().getApplicationContext();
        cachePath = applicationContext.getFileStreamPath(sHOLIDAYCARDTEMPLATES).getPath();

        if (cachePath == null || cachePath.isEmpty()) { //cache dir is not exist
            String externalStorageState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(externalStorageState) || !FileUtils2.isExternalStorageRemovable()) {
                cachePath = FileUtils2.getExternalCacheDir(applicationContext).getPath();
            } else {
                cachePath = applicationContext.getCacheDir().getPath();
            }
        }

        // The tracking map decides the subdirectory, so each workflow/source pair reads and writes
        // its own cached response.
        HashMap trackingParams = UpsellParams.buildTrackingParams();
        cachePath = new StringBuilder().append(cachePath).append("/").append((String) trackingParams.get("upsell_workflow")).append((String) trackingParams.get("upsell_source")).append("/").toString();
        return cachePath;
    }

    /**
     * Restores from disk when the display list is empty, then returns the first non-null value
     * found by iterating the HashMap. That order is unspecified, so the result need not be the
     * first displayed template. Returns null when the map is empty.
     */
    public MDSyleNiaTemplate getDefaultSyleNiaTemplate() {
        if (!isReady()) {
            restoreLocal();
        }
        MDSyleNiaTemplate md = null;
        for (Map.Entry<String, MDSyleNiaTemplate> entry : LayoutTemplateMap.entrySet()) {
            if (entry.getValue() != null) {
                md = entry.getValue();
                break;
            }
        }
        return md;
    }

    /**
     * Keys of the response envelope: result, data, holiday_id, ppi, designs and return_address.
     * The underscore-prefixed names are request parameter keys.
     */
    private static String SDATA         = "data";
    private static String SRESULT       = "result";
    private static String SDESIGNS      = "designs";
    private static String SRADESIGNS    = "return_address";
    private static String SHOLIDAYID    = "holiday_id";
    private static String PPI           = "ppi";
    private static String SAPPINFO      = "_app";
    private static String SDEVICEINFO   = "_device";
    private static String SFOOTPRINT    = "_footprint";
    /**
     * Overwritten by every successful parse, including a parse of a cached file. optString yields
     * an empty string, not null, when holiday_id is missing.
     */
    private static        String HolidayId     = null;
    /**
     * Returned by getHolidayPPi. It is reset to 120 on each parse whose data has no ppi.
     */
    private static        int    holidayPPi    = 120;

    /**
     * Returns true only when result is true and a data object is present, even if data holds
     * neither designs nor return_address. Because the maps are changed in place, entries put
     * before an exception stay in them, even though the method then returns false. updateArrays is
     * true for a fresh server response and false for a cached file.
     */
    private static boolean update(JSONObject jo, boolean updateArrays) {
        if (jo == null) {
            return false;
        }
        try {
            if (jo.opt(SRESULT) != null && jo.getBoolean(SRESULT)) {
                JSONArray templateAry  = null;
                JSONArray raTemplateAry= null;
                if (jo.opt(SDATA) != null) {
                    // From here on, every key is read from the inner data object, not from the
                    // envelope.
                    jo = jo.getJSONObject(SDATA);
                } else {
                    return false;
                }

                // This alias is the same map object as the static field, so each put below changes
                // the shared map directly. A new map is created only when the field is null.
                HashMap<String, MDSyleNiaTemplate> layoutTemplateMap = LayoutTemplateMap;
                if (layoutTemplateMap == null) {
                    layoutTemplateMap = new HashMap<>();
                }

                HolidayId = jo.optString(SHOLIDAYID);
                holidayPPi = jo.optInt(PPI, 120);
                if (jo.opt(SDESIGNS) != null) {
                    templateAry = jo.optJSONArray(SDESIGNS);

                    // A designs value that is not an array ends the parse with false, and the
                    // return_address section below is then skipped.
                    if (templateAry == null) {
                        return false;
                    }
                    ArrayList<MDSyleNiaTemplate> layoutTemplates = new ArrayList<>();
                    for (int i = 0; i < templateAry.length(); i++) {
                        // An element that is not a JSON object throws ClassCastException. The
                        // catch below then turns that into a false result.
                        JSONObject newdesoibj = (JSONObject) templateAry.get(i);
                        MDSyleNiaTemplate item = new MDSyleNiaTemplate(newdesoibj);

                        if (updateArrays) {
                            layoutTemplates.add(item);
                        }

                        // A template ID already in the map is replaced by the new object. Only
                        // first-seen IDs are appended to syleNiaTemplatesJsonArray, so each ID
                        // enters that array once.
                        if (layoutTemplateMap.containsKey(item.getTemplateID())) {  //if server package has the same layoutid, just modify the node
                            layoutTemplateMap.remove(item.getTemplateID());
                            layoutTemplateMap.put(item.getTemplateID(), item);
                        } else {
                            layoutTemplateMap.put(item.getTemplateID(), item);

                            //update the cache jsonarray
                            syleNiaTemplatesJsonArray.put(syleNiaTemplatesJsonArray.length(), newdesoibj);
                        }
                    }
                    LayoutTemplateMap = layoutTemplateMap;
                    // These price and banner settings are only applied when designs is present.
                    // Both banner setters read the same "banner" key.
                    HolidayPriceConfig.update(jo.optJSONObject("pcu"));
                    HolidayPriceConfig.setBannerAUrl(jo.optString("banner"));
                    HolidayPriceConfig.setBannerBUrl(jo.optString("banner"));
                    HolidayPriceConfig.setPromoOverlayUrl(jo.optString("webview_promo_overlay"));

                    // For a server response, the display order is the response order. For a cached
                    // file, it comes from the IDs saved by fireGetTemplateTask.
                    if (updateArrays) {
                        DisplayLayoutTemplateList = layoutTemplates;
                    } else {
                        // The count defaults to 10 when none has been saved. Unset keys and IDs
                        // missing from the map are skipped. For example, count 3 with saved IDs a,
                        // b, c and a map holding only a and c gives the list [a, c].
                        int nCount = AppPreferences.instance().getInt(sDisplayTemplateCount, 10);
                        String strID;
                        if(DisplayLayoutTemplateList == null) {
                            DisplayLayoutTemplateList = new ArrayList<MDSyleNiaTemplate>();
                        }
                        else {
                            DisplayLayoutTemplateList.clear();
                        }
                        for (int i=0; i<nCount; i++) {
                            strID = AppPreferences.instance().getString(sDisplayTemplate+i, null);
                            if (strID != null) {
                                MDSyleNiaTemplate newCard = layoutTemplateMap.get(strID);
                                if (newCard != null) {
                                    DisplayLayoutTemplateList.add(newCard);
                                }
                            }
                        }
                    }

                }

                // This section is handled whether or not designs was present. A missing URL or
                // switch key resets the setting to "" or false. A key that is present but empty
                // leaves the earlier value untouched.
                JSONObject jsOtherDetial = jo.optJSONObject(SRADESIGNS);
                if (jsOtherDetial != null) {
                    if(jsOtherDetial.has("hc_ra_overlay_url")){
                        String hc_ra_overlay_url=jsOtherDetial.optString("hc_ra_overlay_url");
                        if (!TextUtils.isEmpty(hc_ra_overlay_url)) {
                            HolidayPriceConfig.setRaOverlayUrl(hc_ra_overlay_url);
                        }
                    }else{
                        HolidayPriceConfig.setRaOverlayUrl("");
                    }


                    if(jsOtherDetial.has("hc_ra_banner_url")) {
                        String hc_ra_banner_url = jsOtherDetial.optString("hc_ra_banner_url");
                        if (!TextUtils.isEmpty(hc_ra_banner_url)) {
                            HolidayPriceConfig.setHCRABannerUrl(hc_ra_banner_url);
                        }
                    }else{
                        HolidayPriceConfig.setHCRABannerUrl("");
                    }


                    if(jsOtherDetial.has("hc_ra_enable_switch")){
                        HolidayPriceConfig.setHCRAEnableSwitch(JsonUtil.optBoolean(jsOtherDetial,"hc_ra_enable_switch",false));
                    }else{
                        HolidayPriceConfig.setHCRAEnableSwitch(false);
                    }


                    HashMap<String, MDSyleNiaAddressDesignTemplate> addressDesignTemplateModelMap      = AddressDesignTemplateMap;
                    if (addressDesignTemplateModelMap == null) {
                        addressDesignTemplateModelMap = new HashMap<>();
                    }
                    // When this array is missing or empty, the address maps, cached copies and
                    // list all keep their previous contents.
                    raTemplateAry = jsOtherDetial.optJSONArray(SDESIGNS);


                    if (raTemplateAry != null && raTemplateAry.length() > 0) {
                        ArrayList<MDSyleNiaAddressDesignTemplate> addressDesignTemplates = new ArrayList<>();
                        for (int i = 0; i < raTemplateAry.length(); i++) {
                            JSONObject newdesoibj = (JSONObject) raTemplateAry.get(i);
                            MDSyleNiaAddressDesignTemplate item = new MDSyleNiaAddressDesignTemplate(newdesoibj);

                            if (updateArrays) {
                                addressDesignTemplates.add(item);
                            }

                            if (addressDesignTemplateModelMap.containsKey(item.getTemplateID())) {  //if server package has the same layoutid, just modify the node
                                addressDesignTemplateModelMap.remove(item.getTemplateID());
                                addressDesignTemplateModelMap.put(item.getTemplateID(), item);
                            }
                            else {
                                addressDesignTemplateModelMap.put(item.getTemplateID(), item);

                                //update the cache jsonarray
                                returningAddressDesignTemplatesJsonArray.put(returningAddressDesignTemplatesJsonArray.length(), newdesoibj);
                            }
                        }
                        AddressDesignTemplateMap = addressDesignTemplateModelMap;
                        // Drops the copies made from earlier template objects, so
                        // getReturningAddressTemplateCache builds new copies from the templates
                        // just loaded.
                        AddressDesignTemplateMapCache.clear();
                        if (updateArrays) {
                            ReturningAddressDesignTemplateList = addressDesignTemplates;
                        }
                        else {
                            // Rebuilds from saved IDs in the same way as the card list above, with
                            // a default count of 10.
                            int nCount = AppPreferences.instance().getInt(sReturningAddressTemplateCount, 10);
                            String strID;
                            if(ReturningAddressDesignTemplateList == null) {
                                ReturningAddressDesignTemplateList = new ArrayList<MDSyleNiaAddressDesignTemplate>();
                            }
                            else {
                                ReturningAddressDesignTemplateList.clear();
                            }
                            for (int i=0; i<nCount; i++) {
                                strID = AppPreferences.instance().getString(sReturningAddressTemplate+i, null);
                                if (strID != null) {
                                    MDSyleNiaAddressDesignTemplate newTemplate = addressDesignTemplateModelMap.get(strID);
                                    if (newTemplate != null) {
                                        ReturningAddressDesignTemplateList.add(newTemplate);
                                    }
                                }
                            }
                        }
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static String SSUCCEEDED     = "succeeded";
    private static String SFAILED        = "failed";
    private static String SMESSAGE       = "message";

    /**
     * Makes a blocking network call, so it must run off the main thread. It returns a one-element
     * list holding "succeeded", the server's message, or "failed". It tries at most twice. When
     * there is no response or no result key, it waits 5 seconds before retrying. When a response
     * has a result but update rejects it, it retries at once.
     */
    private ArrayList<String> fireGetTemplateTask() {
        JSONObject jo = null;
        ArrayList<String> retList = new ArrayList<>();
        try {
            HashMap postParams = new HashMap<>();
            postParams.put(SAPPINFO, AppState.getClientId());
            postParams.put(SDEVICEINFO, AppState.getInstallId());

            // The source comes from the tracking map for the current upsell mode, and the workflow
            // comes from GarleVelHelper.
            postParams.put("upsell_source", (String) UpsellTracking.getUpsellSource(UpsellManager.getInstance().upsellMode).get("upsell_source"));
            postParams.put("upsell_workflow", GarleVelHelper.getUpsellTag());

            // request the templates at most twice
            for (int k = 0;k < 2;k ++) {
                try {
                    jo = (JSONObject) ApiClient.getService(FPApiStores.class).getSyleNiaTemplate(postParams).execute().body();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                if (jo != null && jo.opt(SRESULT) != null) {
                    if (update(jo, true)) {
                        // Saves the whole response, so restoreLocal and updateFromFile can parse
                        // it again later with update(jo, false).
                        JsonFileReader.saveJSONToFile(getLayoutTemplateCachePath() + "/" + sHOLIDAYCARDTEMPLATES + ".json", jo);
                        // Saves each display position's template ID. On a later file restore,
                        // update uses these IDs to rebuild the same order. Keys at higher indices
                        // from a longer earlier list are not removed; the saved count limits how
                        // many update reads.
                        for (int i = 0; i < DisplayLayoutTemplateList.size(); i++) {
                            AppPreferences.instance().putString(sDisplayTemplate+i, DisplayLayoutTemplateList.get(i).getTemplateID());
                        }
                        for (int i = 0; i < ReturningAddressDesignTemplateList.size(); i++) {
                            AppPreferences.instance().putString(sReturningAddressTemplate+i, ReturningAddressDesignTemplateList.get(i).getTemplateID());
                        }
                        // Saves the list lengths that update reads back as the loop bounds.
                        AppPreferences.instance().putInt(DisplayLayoutTemplateList.size(), sDisplayTemplateCount);
                        AppPreferences.instance().putInt(ReturningAddressDesignTemplateList.size(), sReturningAddressTemplateCount);

                        retList.add(SSUCCEEDED);
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(5000);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // No success: reports the server's message field when the last response has one,
            // otherwise "failed".
            if (retList.size() == 0) {
                String tempFail = SFAILED;
                if (jo != null && jo.opt(SMESSAGE) != null) {
                    tempFail = jo.getString(SMESSAGE);
                }
                retList.add(tempFail);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            retList.add(SFAILED);
        }
        return retList;
    }

    /**
     * Runs the fetch synchronously on the calling thread. It bypasses sUpdatingFromServer, the
     * lock and the observer notification.
     */
    public static ArrayList<String> invokeFireGetTemplateTask(MDSyleNiaTemplateManager manager, boolean trigger) {
        return manager.fireGetTemplateTask();
    }

    /**
     * Keys are "<diecutID>_<orientation>", the same form that getLocalDiecutByDiecutID builds. Not
     * every ID has every orientation; for example, "1" exists only as H, so looking up "1_V"
     * returns null. Several H entries use the V swatch drawable.
     */
    private void initLocalDiecuts() {

        // add local diecuts here
        this.m_map_localDiecuts.put("0_V", new LocalDiecutObject("0", "V", R.drawable.v_none_flat, R.drawable.v_nondiecut_swatch));
        this.m_map_localDiecuts.put("0_H", new LocalDiecutObject("0", "H", R.drawable.h_none_flat, R.drawable.v_nondiecut_swatch));
        this.m_map_localDiecuts.put("0_S", new LocalDiecutObject("0", "S", R.drawable.s_none_flat, R.drawable.s_nondiecut_swatch));
        this.m_map_localDiecuts.put("1_H", new LocalDiecutObject("1", "H", R.drawable.h_scallops_web, R.drawable.v_scallops_swatch));
        this.m_map_localDiecuts.put("2_V", new LocalDiecutObject("2", "V", R.drawable.v_scallops_web, R.drawable.v_scallops_swatch));
        this.m_map_localDiecuts.put("3_H", new LocalDiecutObject("3", "H", R.drawable.h_radius_web, R.drawable.v_radius_swatch));
        this.m_map_localDiecuts.put("4_V", new LocalDiecutObject("4", "V", R.drawable.v_radius_web, R.drawable.v_radius_swatch));
        this.m_map_localDiecuts.put("5_S", new LocalDiecutObject("5", "S", R.drawable.s_braces_web, R.drawable.s_braces_swatch));
        this.m_map_localDiecuts.put("6_S", new LocalDiecutObject("6", "S", R.drawable.s_circle_web, R.drawable.s_circle_swatch));
        this.m_map_localDiecuts.put("8_S", new LocalDiecutObject("8", "S", R.drawable.s_roundcorner_web, R.drawable.s_roundcorner_swatch));
        this.m_map_localDiecuts.put("9_V", new LocalDiecutObject("9", "V", R.drawable.v_roundcorner_web, R.drawable.v_roundcorner_swatch));
        this.m_map_localDiecuts.put("10_H", new LocalDiecutObject("10", "H", R.drawable.h_roundcorner_web, R.drawable.v_roundcorner_swatch));
        this.m_map_localDiecuts.put("11_V", new LocalDiecutObject("11", "V", R.drawable.v_braces_web, R.drawable.v_braces_swatch));
        this.m_map_localDiecuts.put("12_H", new LocalDiecutObject("12", "H", R.drawable.h_braces_web, R.drawable.v_braces_swatch));

    }

    /**
     * Returns the live static list, not a copy, or null when no display template is loaded.
     */
    public ArrayList<MDSyleNiaTemplate> getAllSyleNiaTemplates() {
        if (!isReady()) {
            return null;
        }
        return DisplayLayoutTemplateList;
    }

    /**
     * Uses the card list's readiness check, so this returns null whenever the card list is empty,
     * whatever the return-address list holds.
     */
    public ArrayList<MDSyleNiaAddressDesignTemplate> getAllReturningAddressDesignTemplates() {
        if (!isReady()) {
            return null;
        }
        return ReturningAddressDesignTemplateList;
    }


    /**
     * On a miss, reloads the current workflow's cached file and checks once more. That reload also
     * calls MDCardCacheManager.clearHolidayTemplateData(false) and refills the display lists from
     * saved IDs.
     */
    public static MDSyleNiaTemplate getSyleNiaTemplate(String templateID) {
        if (!LayoutTemplateMap.containsKey(templateID)) {
            updateFromFile(getLayoutTemplateCachePath(), sHOLIDAYCARDTEMPLATES + ".json");
            if (!LayoutTemplateMap.containsKey(templateID)) {
                return null;
            }
        }
        return LayoutTemplateMap.get(templateID);
    }

    public static MDSyleNiaAddressDesignTemplate getReturningAddressTemplate(String templateID) {
        if (!AddressDesignTemplateMap.containsKey(templateID)) {
            // Reloads the same card template file, because return-address designs come in the same
            // response and are saved with it.
            updateFromFile(getLayoutTemplateCachePath(), sHOLIDAYCARDTEMPLATES + ".json");
            if (!AddressDesignTemplateMap.containsKey(templateID)) {
                return null;
            }
        }
        return AddressDesignTemplateMap.get(templateID);
    }


    /**
     * Keeps one stored object per ID, made with copy(), and returns that same object on later
     * calls. Edits to it therefore persist between calls and stay apart from the map entry, until
     * resetCachedData or the next update clears them.
     */
    public MDSyleNiaAddressDesignTemplate getReturningAddressTemplateCache(String templateID) {
        MDSyleNiaAddressDesignTemplate designTemplate;
        if (!AddressDesignTemplateMapCache.containsKey(templateID)) {
            designTemplate = getReturningAddressTemplate(templateID);
            if (designTemplate == null) {
                return null;
            }
            AddressDesignTemplateMapCache.put(templateID,designTemplate.copy());
        }

        return AddressDesignTemplateMapCache.get(templateID);
    }

    /**
     * Calls clearHolidayTemplateData(false) before each parse, then parses with updateArrays
     * false, so order comes from preferences. The directory and name are joined with no separator,
     * so strDir must end with "/", as the path from getLayoutTemplateCachePath does. update's
     * result and any exception are ignored.
     */
    public static void updateFromFile(String strDir,String strName) {
        MDCardCacheManager.clearHolidayTemplateData(false);
        JSONObject jb = null;
        try {

            jb = JsonFileReader.getJSONFormFile(strDir + strName);
            update(jb, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Parses every .json file in the current cache directory while holding _lock. When files share
     * template IDs, the later file's templates replace the earlier ones.
     */
    public boolean restoreLocal() {
        boolean ret = false;
        _lock.lock();
        try {
            String strCachePath = getLayoutTemplateCachePath();
            File   file         = new File(strCachePath);
            if (file.exists()) {
                // File.list returns null when the path is not a directory. The length check would
                // then throw, and the catch below handles it.
                String[] strList = file.list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return name.endsWith(".json");
                    }
                });
                if (strList.length > 0) {
                    for (String name : strList) {
                        updateFromFile(strCachePath, name);
                    }
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            _lock.unlock();
        }
        return ret;
    }



     /**
      * The print resolution parsed from the latest response, or 120 when it was absent.
      */
     public static int getHolidayPPi() {
        return holidayPPi;
    }

    public static String getHolidayId() {
        return HolidayId;
    }

    /**
     * Filled once by the constructor and only read afterwards.
     */
    private HashMap<String, LocalDiecutObject> m_map_localDiecuts = new HashMap<>();
    /**
     * Built lazily by getCachedShippingAddress and reset by clearRAAddressCache.
     */
    public MDTemplateAddressInfo defaultShippingAddress = null;

    private ArrayList<ISyleNiaTemplateObserver> m_observers = new ArrayList<>();

    /**
     * The contains check uses equals, so an observer registered twice is notified only once.
     */
    public void addObserver(ISyleNiaTemplateObserver cb) {
        if (m_observers == null) {
            m_observers = new ArrayList<>();
        }
        if (!m_observers.contains(cb)) {
            m_observers.add(cb);
        }
    }

    public void removeObserver(ISyleNiaTemplateObserver cb) {
        if (m_observers != null) {
            m_observers.remove(cb);
        }
    }

    /**
     * Creates the instance on the first call; its constructor fills the local diecut table.
     */
    public static MDSyleNiaTemplateManager getInstance() {
        if (_sWDLayoutTemplateManger == null) {
            _sWDLayoutTemplateManger = new MDSyleNiaTemplateManager();
        }
        return _sWDLayoutTemplateManger;
    }

    private MDSyleNiaTemplateManager() {
        initLocalDiecuts();
    }

    /**
     * Returns at once when a request is already running. Otherwise it starts fireGetTemplateTask
     * on the io scheduler and delivers the result on the main thread. This method does not wait
     * for the result.
     */
    public void updateFromServer() {
        if (sUpdatingFromServer) {
            return;
        }
        _lock.lock();
        sUpdatingFromServer = true;
        try {
            io.reactivex.rxjava3.core.Observable.just(true)
                    .map(trigger -> fireGetTemplateTask())
                      .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                      .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                      .subscribe(new Observer<ArrayList<String>>() {
                                     @Override
                                     public void onSubscribe(@NonNull io.reactivex.rxjava3.disposables.Disposable d) {
                                     }

                                     @Override
                                     public void onNext(@NonNull ArrayList<String> retErr) {
                                         // The flag is cleared before the observers run, so an
                                         // observer can start another update from its callback.
                                         sUpdatingFromServer = false;
                                         //if holidayId has changed, clear the cached card items.
                                         if (HolidayId != null) {
                                             // HolidayId holds the value from the most recent
                                             // parse, which may come from a cached file as well as
                                             // from this response.
                                             String lastHolidayId = MDCardCacheManager.getInstance().getLastHolidayId();
                                             if (!(HolidayId.equals(lastHolidayId))) {
                                                 MDCardCacheManager.clearCardItems();
                                             }
                                         }

                                         if (m_observers == null) {
                                             return;
                                         }
                                         // Uses an index loop and skips null entries. Observers
                                         // added during this loop are visited too, because the
                                         // size is checked on every pass.
                                         for (int i = 0; i < m_observers.size(); i++) {
                                             if (m_observers.get(i) == null) {
                                                 continue;
                                             }
                                             if (retErr.size() > 0 && retErr.get(0).compareToIgnoreCase(SSUCCEEDED) == 0) {
                                                 (m_observers.get(i)).LayoutTemplateSucceeded();
                                             }
                                             else {
                                                 if (retErr.size() <= 0) {
                                                     (m_observers.get(i)).LayoutTemplateFailed(null);
                                                 }
                                                 else {
                                                     (m_observers.get(i)).LayoutTemplateFailed(retErr.get(0));
                                                 }
                                             }
                                         }
                                     }

                                     @Override
                                     public void onError(@NonNull Throwable e) {
                                         // Only resets the flag; observers get no callback on this
                                         // path.
                                         sUpdatingFromServer = false;
                                     }

                                     @Override
                                     public void onComplete() {
                                     }
                                 });
        } finally {
            _lock.unlock();
        }
    }

    /**
     * Clears only the per-ID copies; the template maps and lists stay loaded.
     */
    public void resetCachedData() {
        AddressDesignTemplateMapCache.clear();
    }

    /**
     * Queues downloads for each display template's photo and front photo, and for each diecut's
     * web icon and diecut URL. It does nothing when no display template is loaded.
     */
    public void cacheAllTemplateImage() {
        ArrayList<MDSyleNiaTemplate> ary =getAllSyleNiaTemplates();
        if (ary == null) {
            Logger.e("SyleNiaTemplateManager", "cacheAllTemplateImage--->ary==null!");
            return;
        }
        for (MDSyleNiaTemplate template : ary) {
            String holidaCardTemplatePhotoURL=template.getSyleNiaTemplatePhotoURL();
            if (!TextUtils.isEmpty(holidaCardTemplatePhotoURL)) {
                MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(holidaCardTemplatePhotoURL, 1);
            }

            String holidaCardTemplateFrontPhotoURL=template.getHolidaCardTemplateFrontPhotoURL();
            if (!TextUtils.isEmpty(holidaCardTemplateFrontPhotoURL)) {
                MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(holidaCardTemplateFrontPhotoURL, 1);
            }


            ArrayList<MDSyleNiaDieCut> diecuts=template.getDiecuts();
            if(diecuts==null){
                continue;
            }
            String webicon;
            String diecutURL;
            for (MDSyleNiaDieCut item : diecuts) {
                webicon = item.webicon;
                if(webicon.startsWith("//")){
                    webicon= SpecialEffectsUtils.concatStrings("https:", webicon);
                }
                if (!TextUtils.isEmpty(webicon)) {
                    MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(webicon, 1);
                }

                diecutURL = item.diecutURL;
                if(!TextUtils.isEmpty(diecutURL)){
                    MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(diecutURL, 1);
                }
            }
        }
    }


    // get the local diecut object by layout diecutID
    public LocalDiecutObject
    getLocalDiecutByDiecutID(String diecutID, String photoOrientation) {
        if (m_map_localDiecuts == null || m_map_localDiecuts.size() <= 0) {
            return null;
        }
        if (TextUtils.isEmpty(diecutID) || TextUtils.isEmpty(photoOrientation)) {
            return null;
        }
        // For example, diecutID "2" with orientation "V" gives the key "2_V", which maps to
        // v_scallops_web and v_scallops_swatch. An unknown pair returns null.
        String key = Strings.concat(diecutID, "_", photoOrientation);
        return m_map_localDiecuts.get(key);
    }

    /**
     * Clears the in-memory maps, lists, cached copies and shipping address. With delCache, it also
     * hands the cache root to clearFileDir. That root is the file-stream path plus "/", one level
     * above the per-workflow subdirectories built by getLayoutTemplateCachePath.
     */
    public void clearAllData(boolean delCache) {
        resetCachedData();
        clearRAAddressCache();
        if (LayoutTemplateMap != null) {
            LayoutTemplateMap.clear();
        }
        if (DisplayLayoutTemplateList != null) {
            DisplayLayoutTemplateList.clear();
        }
        if (AddressDesignTemplateMap != null) {
            AddressDesignTemplateMap.clear();
        }
        if (AddressDesignTemplateMapCache != null) {
            AddressDesignTemplateMapCache.clear();
        }

        if(delCache){
            final Context applicationContext = AppState.getApplication().getApplicationContext();
            String cacheDir = applicationContext.getFileStreamPath(sHOLIDAYCARDTEMPLATES).getPath();

            if (cacheDir.isEmpty()) {   //cache dir is not exist
                String externalStorageState = Environment.getExternalStorageState();
                if (Environment.MEDIA_MOUNTED.equals(externalStorageState) || !FileUtils2.isExternalStorageRemovable()) {
                    cacheDir = SpecialEffectsUtils.concatStrings(FileUtils2.getExternalCacheDir(applicationContext).getPath(), "/");
                }
                else {
                    cacheDir = SpecialEffectsUtils.concatStrings(applicationContext.getCacheDir().getPath(), "/");
                }
            }
            else {
                cacheDir = SpecialEffectsUtils.concatStrings(cacheDir, "/");
            }
            try {
                FileUtils2.clearFileDir(new File(cacheDir));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes both the saved JSON and the in-memory address, so the next getCachedShippingAddress
     * builds the address again.
     */
    public void clearRAAddressCache() {
        AppPreferences.instance().remove("HCReturnAddressing");
        defaultShippingAddress = null;
    }

    /**
     * Returns null whenever there is no current order address, even if an address was saved.
     * Otherwise it builds the address once: from saved JSON when that parses, or else from the
     * order address's fields. The result is kept until clearRAAddressCache, so later changes to
     * the order do not alter it.
     */
    public MDTemplateAddressInfo getCachedShippingAddress() {
        JSONObject jsonObject = null;
        Address2 defaultAddress = UpsellManager.getInstance().currentOrderRef;

        if (defaultAddress == null) {
            return null;
        }
        if (defaultShippingAddress == null) {

            String cachedString = AppPreferences.instance().getString("HCReturnAddressing", null);

            try {
                if (!TextUtils.isEmpty(cachedString)) {
                    jsonObject = new JSONObject(cachedString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            defaultShippingAddress = new MDTemplateAddressInfo();

            if(!TextUtils.isEmpty(cachedString) && jsonObject != null) {

                defaultShippingAddress.loadByJson(jsonObject);

            }
            else {

                //set default address info.
                defaultShippingAddress.setFirstName(defaultAddress.getFirstName());
                defaultShippingAddress.setLastName(defaultAddress.getLastName());

                // Full name, monogram and caption are copied only when the order address is itself
                // an MDTemplateAddressInfo; a plain Address2 has no such fields.
                if(defaultAddress instanceof MDTemplateAddressInfo ) {
                    defaultShippingAddress.setFullName(((MDTemplateAddressInfo) defaultAddress).getFullName());
                    defaultShippingAddress.setMONOGRAM(((MDTemplateAddressInfo) defaultAddress).getMONOGRAM());
                    defaultShippingAddress.setTheCaption(((MDTemplateAddressInfo) defaultAddress).getTheCaption());
                }


                defaultShippingAddress.setAddress1(defaultAddress.getAddress1());
                defaultShippingAddress.setAddress2(defaultAddress.getAddress2());
                defaultShippingAddress.setCity(defaultAddress.getCity());
                defaultShippingAddress.setCounty(defaultAddress.getCounty());
                defaultShippingAddress.setState(defaultAddress.getState());
                defaultShippingAddress.setPhone(defaultAddress.getPhone());
                defaultShippingAddress.setZipCode(defaultAddress.getZipCode());
            }
        }

        return defaultShippingAddress;
    }
}
