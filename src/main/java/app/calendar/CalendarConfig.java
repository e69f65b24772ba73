/*
 * Static front for calendar settings: nearly every method forwards to the CalendarConfigSource
 * held in provider, so callers never hold a source themselves. provider starts as a fresh
 * IxriTraSettings that is not in the cache. setPreferencesType replaces it with the one cached
 * instance for a workflow type, which getInstance builds on first request. The forwarding methods
 * read provider at call time, so the same call can answer differently before and after a type
 * switch, and values set through the setters stay with the instance they were set on.
 */
package app.calendar;

import androidx.lifecycle.LiveData;

import com.zalrolix.calendar.info.CALBackCoverConfig;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.calendar.workflow.pages.designphotobook.PagePreviewDialog;

import app.config.MailerCoverOverlayInfo;
import app.menu.model.BackgroundStyle;
import app.menu.model.HexColor;
import app.menu.model.PatternBackground;
import app.menu.model.PatternColor;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CalendarConfig {

    /**
     * Holds one source per workflow type, filled lazily by getInstance and guarded by the class
     * monitor that getInstance and setPreferencesType share.
     */
    public static final HashMap<IxriTra.IxriTraType, CalendarConfigSource> cache = new HashMap<>();
    /**
     * Used until setPreferencesType runs. It is not in the cache, so anything set on it is not
     * seen after a switch, even back to a type that maps to IxriTraSettings.
     */
    public static CalendarConfigSource provider = new IxriTraSettings();
    public static boolean loaded = false;
    public static boolean isFromBookingCalendar = false;

    //<editor-fold desc="Getters and Setters">
    public static List<CalendarSku> getSkus() {
        return provider.getSkus();
    }

    public static CalendarSku getDefaultSkus() {
        return provider.getDefaultSkus();
    }

    public static CalendarSku getSecondSkus() {
        return provider.getSecondSkus();
    }

    /**
     * Affects only the active source; sources cached for other types keep their own lists.
     */
    public static void setSkusWithCountList(List<CalendarSku> skusWithCountList) {
        provider.setSkusWithCountList(skusWithCountList);
    }

    public static int pageMinNum() {
        return provider.pageMinNum();
    }
    public static int pageMaxNum(boolean isNarrow) {
        return provider.pageMaxNum(isNarrow);
    }

    public static float onlinePhotoPPI() {
        return provider.onlinePhotoPPI();
    }

    public static float narmailPhotoPPI() {
       return provider.narmailPhotoPPI();
    }

    public static BackgroundStyle[] getMenuList(IxriTra.IxriTraType type) {
        return provider.getMenuList(type);
    }
    //</editor-fold>

    //<editor-fold desc="Other">
    public static synchronized void setPreferencesType(IxriTra.IxriTraType type) {
        // After the first switch to a type, getInstance returns the cached instance, so settings
        // made on it earlier come back.
        provider = getInstance(type);
    }

    public static synchronized CalendarConfigSource getInstance(IxriTra.IxriTraType type) {
        // This local shadows the static provider field; getInstance only fills the cache and never
        // changes the active source.
        CalendarConfigSource provider = cache.get(type);
        if (provider == null) {
            // The type at ordinal 2 uses the instant book settings, every other type the default ones
            switch (type.ordinal()) {
                case 2:
                    provider = new ValreBexConfigSource();
                    break;
                default:
                    provider = new IxriTraSettings();
                    break;
            }
            // Example: the first call for a type at ordinal 2 builds a ValreBexConfigSource and
            // stores it here; a second call with the same type finds it in the cache and returns
            // that same object.
            cache.put(type, provider);
        }
        return provider;
    }

    public static boolean isHidePDP() {
        return provider.isHidePDP();
    }

    public static void setIsHidePDP(boolean isHidePDP) {
        provider.setIsHidePDP(isHidePDP);
    }

    public static String getCalendarProductName() {
        return provider.getCalendarProductName();
    }

    public static void setCalendarProductName(String productName) {
        provider.setCalendarProductName(productName);
    }

    public static JSONObject getDimensionJson() {
        return provider.getDimensionJson();
    }

    public static String getUpsellSource() {
        return provider.getUpsellSource();
    }

    public static String getUpsellWorkflow() {
        return provider.getUpsellWorkflow();
    }

    public static String getDefaultCalendarThemeId() {
        return provider.getDefaultCalendarThemeId();
    }

    public static void saveHolidayInfo(JSONObject json) {
        provider.saveHolidayInfo(json);
    }

    public static void saveBackgroundInfo(JSONObject json) {
        provider.saveBackgroundInfo(json);
    }

    public static boolean calendarShowPrice() {
        return provider.isCalendarShowPrice();
    }

    public static HexColor getColorByName(String name) {
        return provider.getColorByName(name);
    }
    public static PatternBackground getPatternByName(String name) {
        return provider.getPatternByName(name);
    }
    public static PatternColor getThemeByName(String name) {
        return provider.getThemeByName(name);
    }

    public static final String getRasterColorForBgColor(String bgColor) {
        return provider.getRasterColorForBgColor(bgColor);
    }

    public static final String getRasterColorForBgPattern(String bgPattern) {
        return provider.getRasterColorForBgColor(bgPattern);
    }

    public static boolean isMcWorkFlow() {
        return provider.isMcWorkFlow();
    }

    public static void setIsMcWorkFlow(boolean enabled) {
        provider.setIsMcWorkFlow(enabled);
    }

    public static String getCalendarProductInfo() {
        return provider.getCalendarProductInfo();
    }

    public static int[] getDefaultCaptionColors() {
        return provider.getDefaultCaptionColors();
    }

    public static int[] getCaptionColorsForNoPngCover() {
        return provider.getCaptionColorsForNoPngCover();
    }

    public static PagePreviewDialog.PageData getCalendarGiftMailerInfo(String key) {
        return provider.getCalendarGiftMailerInfo(key);
    }

    public static PagePreviewDialog.PageData getCalendarAddCopyPoInfo(String key) {
        return provider.getCalendarAddCopyPoInfo(key);
    }

    public static String getKBookBackCoverPref() {
        // Called for its effect on the active source before the fixed preference key is returned;
        // the key itself does not depend on the source.
        provider.ensurePreferencesLoaded();
        return "backcover_preference";
    }

    public static CALBackCoverConfig getBackCoverPreference() {
        return provider.getBackCoverPreference();
    }

    public static String getAddMoreCopyABPOUrl() {
        return provider.getAddMoreCopyABPOUrl();
    }

    public static void setAddMoreCopyABPOUrl(String addMoreCopyABPOUrl) {
        provider.setAddMoreCopyABPOUrl(addMoreCopyABPOUrl);
    }

    public static  MailerCoverOverlayInfo getMailerItemOverlayInfo() {
        return provider.getMailerItemOverlayInfo();
    }

    /**
     * The source exposes a raw MutableLiveData; here it is returned as read-only LiveData of
     * PreferenceStatus, so callers of this method can observe it but not post to it.
     */
    public static LiveData<PreferenceStatus> getPreferenceStatus() {
        return provider.getPreferenceStatus();
    }

    public static int[] getPatternCatptionColors(String pattern) {
        return provider.getPatternCatptionColors(pattern);
    }

    public static int[] getCatptionColors(String solidColor) {
        return provider.getCatptionColors(solidColor);
    }

    public static void initUpsellSource(HashMap<String, String> products){
        provider.initUpsellSource(products);
    }
    //</editor-fold>

    //<editor-fold desc="Inner types">
    public enum PreferenceStatus {
        /**
         * Values carried by the LiveData that getPreferenceStatus returns.
         */
        NotReady,
        LocalReady,
        ServerReady
    }
    //</editor-fold>

}
