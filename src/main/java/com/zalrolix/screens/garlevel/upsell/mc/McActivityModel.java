/*
 * Gson-mapped model of one promotional activity, extending BaseABModel, whose fields come from the
 * snake_case JSON keys named by @SerializedName or from the setters. Most getters return the raw
 * field, but several interpret it: string flags become booleans under differing rules and
 * defaults, holiday_name and status map to enums case-insensitively, and the home banner URL gets
 * a screen-specific suffix. The isMcActivityApi flag, set through setMcActivityApi, switches the
 * deluxe-canvas and deluxe-burst getters to read the plain hasFree and burstEndTime fields.
 */
package com.zalrolix.screens.garlevel.upsell.mc;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zalrolix.repository.model.BaseABModel;

import app.core3.AppState;

import app.display.ScreenUtils;
import app.display.ScreenUtils.ScreenType;

public class McActivityModel extends BaseABModel {

    /**
     * Not referenced within this class; getLinkType returns the raw link_type string for
     * comparison against these values.
     */
    public static final String LINK_TYPE_PO_AND_HOME_BANNER = "po_and_home_banner";
    public static final String LINK_TYPE_PO = "po";
    public static final String LINK_TYPE_PO_WITHOUT_HOME_BANNER = "po_without_home_banner";

    @SerializedName("activity_name")
    private String activityName = null;
    @SerializedName("left_drawer_title")
    private String leftDrawerTitle = null;
    @SerializedName("has_free")
    private boolean hasFree = false;

    @SerializedName("deeplink_url")
    private String deepLinkUrl = null;

    @SerializedName("link_type")
    private String linkType = null;

    @SerializedName("mc_po")
    private String mcPo = null;

    /**
     * Initialised to an empty string, not null, unlike the other string fields.
     */
    @SerializedName("experiment_id")
    private String experimentId = "";

    @SerializedName("external_url")
    private String externalUrl = null;

    @SerializedName("shipping_method")
    private String shippingMethod = null;

    @SerializedName("holiday_name")
    private String holidayName = null;

    @SerializedName("status")
    private String status = null;

    @SerializedName("home_graphic")
    private String homeBannerUrl = null;
    
    /**
     * Kept as a string so both "1" and "true" forms can be read; getShowMyDealBC treats null as
     * false, while the loop flag below treats null as true.
     */
    @SerializedName("is_show_bc")
    private String showMyDealBC;

    @SerializedName("is_show_bc_loop")
    private String showMyDealBCLoop;
    @SerializedName("no_diff_price")
    private boolean noDiffPrice;
    @SerializedName("mc_product_id")
    private String mcProductID;

    @SerializedName("has_free_deluxe_canvas")
    private boolean hasFreeDeluxeCanvas =false;

    @SerializedName("banner_type")
    private String bannerType;

    @SerializedName("no_free_icon")
    private boolean noFreeIcon;

    @SerializedName("order_confirm_ads")
    private String orderConfirmAds;

    @SerializedName("is_drawer_deals")
    private String isDrawerDeals;

    @SerializedName("is_new_user")
    private String isNewUser;

    @SerializedName("is_birthday")
    private boolean isBirthday;

    @SerializedName("show_dialog_button")
    private boolean showDialogButton;

    @SerializedName("dialog_button_text")
    private String dialogButtonText;

    @SerializedName("deluxe_burst_end_time")
    private long deluxeBurstEndTime;

    @SerializedName("burst_end_time")
    private long burstEndTime;

    @SerializedName("source")
    private String source;

    @SerializedName("open_by_push")
    private boolean openByPush;

    @SerializedName("blocked_by_deeplink")
    private boolean blockedByDeeplink;

    @SerializedName("animation_burst")
    private String animationBurst = null;

    @SerializedName("show_animation")
    private String showAnimation;

    @SerializedName("animation_second_banner")
    private String animationSecondBanner = null;

    @SerializedName("burst_type")
    private String burstType;

    @Expose(serialize = false, deserialize = false)
    private boolean isMcActivityApi = false;

    /**
     * Holds whatever raw JSON a caller stores with setJsonString; nothing in this class fills it.
     */
    @Expose(serialize = false, deserialize = false)
    private String jsonString = null;

    /**
     * getStatus maps the status string onto these ignoring case; null, empty or any other text
     * gives unknown.
     */
    public enum StatusEnum {
        unknown,
        claim,
        redeem,
    }

    /**
     * getHolidayName matches against these names ignoring case, e.g. "Black_Friday" gives
     * black_friday and "easter" gives unknown.
     */
    public enum HolidayNameEnum {
        unknown,
        holiday,
        new_year,
        black_friday,
        cyber_monday,
        cyber_week,
    }

    /**
     * Falls back to BaseABModel's getExperimentName when activity_name is null or empty.
     */
    public String getActivityName() {
        if (TextUtils.isEmpty(activityName)) {
            return getExperimentName();
        } else {
            return activityName;
        }
    }

    public String getLeftDrawerTitle() {
        return leftDrawerTitle;
    }

    public boolean isHasFree() {
        return hasFree;
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getMcPo() {
        return mcPo;
    }

    public String getExperimentId() {
        return experimentId;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getShippingMethod() {
        return shippingMethod;
    }

    public HolidayNameEnum getHolidayName() {
        if (!TextUtils.isEmpty(holidayName)) {
            if (holidayName.equalsIgnoreCase("holiday")) {
                return HolidayNameEnum.holiday;
            } else if (holidayName.equalsIgnoreCase("new_year")) {
                return HolidayNameEnum.new_year;
            } else if (holidayName.equalsIgnoreCase("black_friday")) {
                return HolidayNameEnum.black_friday;
            } else if (holidayName.equalsIgnoreCase("cyber_monday")) {
                return HolidayNameEnum.cyber_monday;
            } else if (holidayName.equalsIgnoreCase("cyber_week")) {
                return HolidayNameEnum.cyber_week;
            }
        }
        return HolidayNameEnum.unknown;
    }

    public StatusEnum getStatus() {
        if (!TextUtils.isEmpty(status)) {
            if (status.equalsIgnoreCase("claim")) {
                return StatusEnum.claim;
            } else if (status.equalsIgnoreCase("redeem")) {
                return StatusEnum.redeem;
            }
        }
        return StatusEnum.unknown;
    }


    /**
     * Replaces every "%@" with a suffix chosen by screen type and writes the result back into
     * homeBannerUrl. Example: "banner%@.png" becomes "banner_android_pad.png" on a PAD_3x4 screen,
     * "banner_android_aspect_ratio_2.png" on PHONE_1x2 and "banner_android_normal.png" on any
     * other. Later calls find no "%@" and return the stored result unchanged, even if the screen
     * type has changed.
     */
    public String getHomeBannerUrl() {
        if (!TextUtils.isEmpty(homeBannerUrl) && homeBannerUrl.contains("%@")) {
            String string;
            ScreenType screenType = ScreenUtils.checkDeviceType(AppState.getApplication());
            if (screenType == ScreenType.PAD_3x4) {
                string = "_android_pad";
            } else if (screenType == ScreenType.PHONE_1x2) {
                string = "_android_aspect_ratio_2";
            } else {
                string = "_android_normal";
            }
            homeBannerUrl = homeBannerUrl.replace("%@", string);
        }
        return homeBannerUrl;
    }

    /**
     * Returns the template only until getHomeBannerUrl first expands it; after that both getters
     * return the same expanded URL.
     */
    public String getOriginalHomeBannerUrl() {
        return homeBannerUrl;
    }

    /**
     * True only for "1" or "true" in any case; null, "yes" or "0" give false.
     */
    public boolean getShowMyDealBC() {
        return "1".equals(showMyDealBC) || "true".equalsIgnoreCase(showMyDealBC);
    }

  /**
   * Inverted default: true unless the value is "0" or "false" in any case, so a missing key or
   * null counts as true.
   */
  public boolean getShowMyDealBCLoop() {
      return !("0".equals(showMyDealBCLoop) || "false".equalsIgnoreCase(showMyDealBCLoop));
  }

    /**
     * Same rule as getShowMyDealBC: only "1" or "true" in any case.
     */
    public boolean isNewUser() {
        return "1".equals(isNewUser) || "true".equalsIgnoreCase(isNewUser);
    }

    public boolean isNoDiffPrice() {
        return noDiffPrice;
    }

    public String getMcProductID() {
        return mcProductID;
    }

    /**
     * With isMcActivityApi set, the answer comes from has_free instead of has_free_deluxe_canvas.
     */
    public boolean isHasFreeDeluxeCanvas() {
        if (isMcActivityApi) {
            return hasFree;
        }
        return hasFreeDeluxeCanvas;
    }

    public String getBannerType() {
        return bannerType;
    }
    public boolean getNoFreeIcon(){
        return noFreeIcon;
    }
    public String getOrderConfirmAds() { return orderConfirmAds; }
    /**
     * Stricter than the other string flags: only exactly "1" is true, so "true" gives false;
     * TextUtils.equals accepts null.
     */
    public boolean isDrawerDeals() {
        return TextUtils.equals(isDrawerDeals, "1");
    }

    public String getJsonString() {
        return jsonString;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    public boolean isBirthday() {
        return isBirthday;
    }

    public boolean isShowDialogButton() {
        return showDialogButton;
    }

    public String getDialogButtonText() {
        return dialogButtonText;
    }

    public long getBurstEndTime() {
        return burstEndTime;
    }

    public String getSource() {
        return source;
    }

    public boolean isOpenByPush() {
        return openByPush;
    }

    public boolean isBlockedByDeeplink() {
        return blockedByDeeplink;
    }

    public boolean isMcActivityApi() {
        return isMcActivityApi;
    }

    /**
     * Both isHasFreeDeluxeCanvas and getDeluxeBurstEndTime check this flag on every read, so
     * setting it later changes their results.
     */
    public void setMcActivityApi(boolean mcActivityApi) {
        isMcActivityApi = mcActivityApi;
    }

    /**
     * Like isHasFreeDeluxeCanvas, switches to burst_end_time when isMcActivityApi is set.
     */
    public long getDeluxeBurstEndTime() {
        if (isMcActivityApi) {
            return burstEndTime;
        }
        return deluxeBurstEndTime;
    }

    public String getAnimationBurst() {
        return animationBurst;
    }

    public String getAnimationSecondBanner() {
        return animationSecondBanner;
    }

    public String getShowAnimation() {
        return showAnimation;
    }

    /**
     * Boolean reading of showAnimation under the "1" or "true" rule; getShowAnimation above
     * returns the raw string.
     */
    public boolean isShowAnimation() {
        return "1".equals(showAnimation) || "true".equalsIgnoreCase(showAnimation);
    }

    public String getBurstType() {
        return burstType;
    }

    //==========setter==============


    public void setShowAnimation(String showAnimation) {
        this.showAnimation = showAnimation;
    }

    public void setAnimationBurst(String animationBurst) {
        this.animationBurst = animationBurst;
    }

    public void setAnimationSecondBanner(String animationSecondBanner) {
        this.animationSecondBanner = animationSecondBanner;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setLeftDrawerTitle(String leftDrawerTitle) {
        this.leftDrawerTitle = leftDrawerTitle;
    }

    public void setHasFree(boolean hasFree) {
        this.hasFree = hasFree;
    }

    public void setDeepLinkUrl(String deepLinkUrl) {
        this.deepLinkUrl = deepLinkUrl;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public void setMcPo(String mcPo) {
        this.mcPo = mcPo;
    }

    public void setExperimentId(String experimentId) {
        this.experimentId = experimentId;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public void setShippingMethod(String shippingMethod) {
        this.shippingMethod = shippingMethod;
    }

    /**
     * Stored raw; getHolidayName maps it to the enum on each read.
     */
    public void setHolidayName(String holidayName) {
        this.holidayName = holidayName;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Storing a new template containing "%@" lets getHomeBannerUrl expand it again on its next
     * call.
     */
    public void setHomeBannerUrl(String homeBannerUrl) {
        this.homeBannerUrl = homeBannerUrl;
    }

    public void setShowMyDealBC(String showMyDealBC) {
        this.showMyDealBC = showMyDealBC;
    }
    public void setShowMyDealBCLoop(String showMyDealBCLoop) {
        this.showMyDealBCLoop = showMyDealBCLoop;
    }

    public void setNoDiffPrice(boolean noDiffPrice) {
        this.noDiffPrice = noDiffPrice;
    }

    public void setMcProductID(String mcProductID) {
        this.mcProductID = mcProductID;
    }

    public void setHasFreeDeluxeCanvas(boolean hasFreeDeluxeCanvas) {
        this.hasFreeDeluxeCanvas = hasFreeDeluxeCanvas;
    }

    public void setBannerType(String bannerType) {
        this.bannerType = bannerType;
    }

    public void setNoFreeIcon(boolean noFreeIcon) {
        this.noFreeIcon = noFreeIcon;
    }

    public void setOrderConfirmAds(String orderConfirmAds) { this.orderConfirmAds = orderConfirmAds; }
    public void setIsDrawerDeals(String isDrawerDeals) { this.isDrawerDeals = isDrawerDeals; }

    public void setIsNewUser(String isNewUser) {
        this.isNewUser = isNewUser;
    }

    public void setBirthday(boolean birthday) {
        isBirthday = birthday;
    }

    public void setShowDialogButton(boolean showDialogButton) {
        this.showDialogButton = showDialogButton;
    }

    public void setDialogButtonText(String dialogButtonText) {
        this.dialogButtonText = dialogButtonText;
    }

    public void setDeluxeBurstEndTime(long deluxeBurstEndTime) {
        this.deluxeBurstEndTime = deluxeBurstEndTime;
    }

    public void setBurstEndTime(long burstEndTime) {
        this.burstEndTime = burstEndTime;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setOpenByPush(boolean openByPush) {
        this.openByPush = openByPush;
    }

    public void setBlockedByDeeplink(boolean blockedByDeeplink) {
        this.blockedByDeeplink = blockedByDeeplink;
    }

    public void setBurstType(String burstType) {
        this.burstType = burstType;
    }
}
