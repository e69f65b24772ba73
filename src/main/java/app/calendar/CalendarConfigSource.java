/*
 * Declares every setting a calendar workflow type must supply, with no state or default behaviour
 * of its own. CalendarConfig holds one active instance and forwards its static calls to it;
 * ValreBexConfigSource, built on IxriTraSettings, is one such source. Some members are reached
 * indirectly: CalendarConfig.getKBookBackCoverPref runs ensurePreferencesLoaded, and
 * CalendarConfig has no forwarding method for saveCalendarInfo.
 */
package app.calendar;

import androidx.lifecycle.MutableLiveData;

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

public abstract class CalendarConfigSource {

    public abstract List<CalendarSku> getSkus();

    public abstract CalendarSku getDefaultSkus();

    public abstract CalendarSku getSecondSkus();

    public abstract void setSkusWithCountList(List<CalendarSku> skusWithCountList);

    public abstract int pageMinNum();

    /**
     * A source may give a different maximum depending on isNarrow.
     */
    public abstract int pageMaxNum(boolean isNarrow);

    public abstract float onlinePhotoPPI();

    public abstract float narmailPhotoPPI();

    /**
     * Takes the workflow type as an argument, separate from the type that selected this source in
     * CalendarConfig.getInstance.
     */
    public abstract BackgroundStyle[] getMenuList(IxriTra.IxriTraType type);

    //<editor-fold desc="Other">

    public abstract void ensurePreferencesLoaded();

    public abstract boolean isHidePDP();

    public abstract void setIsHidePDP(boolean isHidePDP);

    public abstract String getCalendarProductName();

    public abstract void setCalendarProductName(String productName);

    public abstract JSONObject getDimensionJson();

    public abstract String getUpsellSource();

    public abstract String getUpsellWorkflow();

    public abstract String getDefaultCalendarThemeId();

    /**
     * Not forwarded by CalendarConfig, so callers need a source instance to use it.
     */
    public abstract void saveCalendarInfo(JSONObject json);

    public abstract void saveHolidayInfo(JSONObject json);

    public abstract void saveBackgroundInfo(JSONObject json);

    public abstract boolean isCalendarShowPrice();

    public abstract HexColor getColorByName(String name);

    public abstract PatternBackground getPatternByName(String name);

    public abstract PatternColor getThemeByName(String name);

    /**
     * CalendarConfig calls this for both its color and its pattern raster lookups, so a change
     * here affects both.
     */
    public abstract String getRasterColorForBgColor(String bgColor);

    public abstract boolean isMcWorkFlow();

    public abstract void setIsMcWorkFlow(boolean enabled);

    public abstract String getCalendarProductInfo();

    public abstract int[] getDefaultCaptionColors();

    public abstract int[] getCaptionColorsForNoPngCover();

    public abstract PagePreviewDialog.PageData getCalendarGiftMailerInfo(String key);

    /**
     * May return null. ValreBexConfigSource does so when it holds no copy data.
     */
    public abstract PagePreviewDialog.PageData getCalendarAddCopyPoInfo(String key);

    public abstract CALBackCoverConfig getBackCoverPreference();

    public abstract String getAddMoreCopyABPOUrl();

    public abstract void setAddMoreCopyABPOUrl(String addMoreCopyABPOUrl);

    public abstract MailerCoverOverlayInfo getMailerItemOverlayInfo();

    /**
     * Raw type here. CalendarConfig returns it as LiveData of PreferenceStatus, so callers read
     * every posted value as a PreferenceStatus.
     */
    public abstract MutableLiveData getPreferenceStatus();

    public abstract int[] getPatternCatptionColors(String pattern);

    public abstract int[] getCatptionColors(String solidColor);

    public abstract void initUpsellSource(HashMap<String, String> products);
    //</editor-fold>
}
