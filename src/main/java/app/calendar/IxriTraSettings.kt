/*
 * Keeps the calendar workflow's configuration. Server JSON given to saveCalendarInfo,
 * saveBackgroundInfo and saveHolidayInfo is parsed into fields and also written to the
 * CAL_DeveloperPreferences store, so later lookups still work while a field is null. The color,
 * pattern, theme and menu getters reparse those cached strings on first use and build HexColor,
 * PatternBackground or PatternColor objects, and getMenuList merges all three into one ordered
 * list. Page limits and photo PPI come from PreferencesManager with fixed defaults. Flags such as
 * customerMode and show18Months affect only calls made after they are set, so saveCalendarInfo and
 * setIsMcWorkFlow decide what the price, PDP and SKU calls answer.
 */
package app.calendar

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import app.analytics.tracking.CartItemAdder
import app.colors.ColorUtils
import app.config.MailerCoverOverlayInfo
import app.config.PreferencesManager
import app.core3.AppState
import app.media.DimensionsRepository
import app.media.ImagePreloader
import app.menu.model.BackgroundStyle
import app.menu.model.HexColor
import app.menu.model.PatternBackground
import app.menu.model.PatternColor
import app.resources.CurrencyFormatter
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil
import com.zalrolix.calendar.info.CALBackCoverConfig
import com.zalrolix.calendar.mode.IxriTra.IxriTraType
import com.zalrolix.calendar.workflow.pages.designphotobook.PagePreviewDialog
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

open class IxriTraSettings : CalendarConfigSource() {
    /**
     * The SKU list as given to setSkusWithCountList; index 0 is the default SKU and index 1 the
     * second.
     */
    private var skus: List<CalendarSku?>? = null
    /**
     * Set by saveCalendarInfo, which makes it true when the key is absent, and read by
     * setSkusWithCountList at call time.
     */
    private var show18Months = true
    /**
     * True in the customer (MC) workflow; it chooses which price flag applies and turns off PDP
     * hiding.
     */
    private var customerMode = false
    private var productType = "calendar"

    private var mcShowPrice = false
    private var garlevelShowPrice = false

    /**
     * Parsed background maps keyed by name; each may be null until saveBackgroundInfo runs or a
     * getter reloads it from its cached preference string.
     */
    private var bgPatterns: JSONObject? = null
    private var bgColors: JSONObject? = null
    private var bgThemes: JSONObject? = null
    private var menuList: JSONObject? = null
    private var backCoverPreference: JSONObject? = null

    /**
     * Per-type layout blocks read by getCalendarGiftMailerInfo and getCalendarAddCopyPoInfo;
     * saveCalendarInfo sets both to null when their keys are absent.
     */
    private var mailerPo : JSONObject? = null
    @JvmField var copyPo : JSONObject? = null

    private var calendarDimensions: JSONObject? = null
    private var cartOverlay : MailerCoverOverlayInfo? = null

    private var defaultTheme: String? = null
    private var workflowSource: String? = null
    /**
     * Replaced as a whole by initUpsellSource; only the upsell_source and upsell_workflow keys are
     * read here.
     */
    private var upsellParams = HashMap<String?, String>()
    private var productInfo:String? = null
    /**
     * The SA app always shows prices. Otherwise the customer (MC) workflow uses mcShowPrice and
     * every other workflow uses garlevelShowPrice; both are false until saveCalendarInfo sets them.
     */
    final override fun isCalendarShowPrice(): Boolean {
        return if (AppState.isSAApp()) {
            true
        } else if (customerMode) mcShowPrice else garlevelShowPrice
    }

    final override fun onlinePhotoPPI(): Float {
        // A stored value wins; 200 is used when no ppiOnline value has been written.
        return PreferencesManager.instance().getInt("ppiOnline",200).toFloat()
    }

    final override fun narmailPhotoPPI(): Float {
        return PreferencesManager.instance().getInt("ppiLocal",200).toFloat()
    }

    final override fun initUpsellSource(params: HashMap<String?, String>) {
        // Clearing first makes the map an exact copy of params, so entries from an earlier call do
        // not linger, and later changes to params do not reach it.
        upsellParams.clear()
        upsellParams.putAll(params)
    }

    final override fun isMcWorkFlow(): Boolean {
        return customerMode
    }

    final override fun pageMinNum(): Int {
       // 20 pages unless a minPages value is stored.
       return PreferencesManager.instance().getInt("minPages", 20)
    }

    final override fun pageMaxNum(isSquare: Boolean): Int {
        if (isSquare)
            // Square calendars default to 180 pages when CurrencyFormatter.isUS() is true and to
            // 150 otherwise; other shapes default to 160, and a stored value overrides either.
            return PreferencesManager.instance().getInt("maxPagesSquare",if (CurrencyFormatter.isUS())180 else 150)
        return PreferencesManager.instance().getInt("maxPages",160)
    }

    final override fun getMailerItemOverlayInfo(): MailerCoverOverlayInfo? {
       return cartOverlay
    }

    final override fun getUpsellSource(): String? {
        return upsellParams["upsell_source"]
    }

    final override fun getUpsellWorkflow(): String? {
        return upsellParams["upsell_workflow"]
    }

    final override fun setIsHidePDP(hidePDP: Boolean) {
        // sDevMode lives in the companion object, so this setting is shared by every instance.
        sDevMode = hidePDP
    }

    final override fun isHidePDP(): Boolean {
        // Example: sDevMode true with customerMode false hides the PDP, but the same flags in the
        // SA app or in the MC workflow do not.
        return if (AppState.isSAApp()) false else sDevMode && !customerMode
    }

    final override fun setCalendarProductName(name: String) {
        productType = name
    }

    final override fun getCalendarProductName(): String {
        return productType
    }

    /**
     * Subclasses override this to read a different block from the JSON passed to saveCalendarInfo.
     */
    open fun calendarSpecificKey(): String {
        return "calendarSpecific"
    }

    final override fun setAddMoreCopyABPOUrl(url: String) {
        workflowSource = url
    }

    final override fun getAddMoreCopyABPOUrl(): String? {
        return workflowSource
    }

    final override fun saveHolidayInfo(info: JSONObject?) {
        if (info != null) {
            // Only the holidays array is kept, stored as a JSON string; when info or the array is
            // missing, the stored value from an earlier call stays.
            val holidaysJson = info.optJSONArray("holidays")
            if (holidaysJson != null) {
                savePref("CALHolidays", holidaysJson.toString())
            }
        }
    }

    final override fun saveBackgroundInfo(info: JSONObject?) {
        if (info != null) {
            val `object` = info.optJSONObject("background_info")
            if (`object` != null) {
                // All four maps are replaced, with null where a key is missing, but only non-null
                // maps overwrite their cached strings, so a later lazy reload can bring back a
                // value saved earlier.
                bgColors = `object`.optJSONObject("colors")
                bgPatterns = `object`.optJSONObject("patterns")
                bgThemes = `object`.optJSONObject("themes")
                menuList = `object`.optJSONObject("menu_list")
                if (bgColors != null) savePref("CALIxriTraBgColors", bgColors.toString())
                if (bgPatterns != null) savePref("CALIxriTraBgPatterns", bgPatterns.toString())
                if (bgThemes != null) savePref("CALIxriTraBgThemes", bgThemes.toString())
                if (menuList != null) savePref("CALIxriTraBgMenuList", menuList.toString())

                //preload patterns
                ImagePreloader.preloadImages()

                // The key classic.1 is used when the server sends none; the default theme id
                // changes only when themes are present in this block.
                val defaultKey = `object`.optString("default_theme_key", "classic.1")
                if (bgThemes != null) {
                    val defaultTheme = bgThemes!!.optJSONObject(defaultKey)
                    this.defaultTheme = PatternColor(defaultTheme).id
                }
            }
        }
    }

    final override fun getDefaultCalendarThemeId(): String? {
        return defaultTheme

    }

    override fun getCalendarAddCopyPoInfo(type: String?): PagePreviewDialog.PageData? {
        if (copyPo == null) return null
        try {
            // This list goes into PageData before it is filled, and the bounds are then added in a
            // fixed order: picker, add-more button, no-thanks button.
            val pageExes = ArrayList<PagePreviewDialog.PageBounds>()
            val json = copyPo!!.optJSONObject(type)
            // A type with no block gives null; numeric fields missing from the block read as NaN
            // through optDouble.
            if (json != null) {
                val pageData = PagePreviewDialog.PageData(
                    json.optString("url"),
                    json.optDouble("cover_width"),
                    json.optDouble("cover_height"),
                    json.optDouble("cover_top"),
                    pageExes
                )
                pageData.json = json
                pageExes.add(
                    PagePreviewDialog.PageBounds(
                        json.optDouble("picker_width"),
                        json.optDouble("picker_height"),
                        json.optDouble("picker_left"),
                        json.optDouble("picker_top")
                    )
                )
                // Both buttons pass -1.0 as their left value instead of reading one from json.
                pageExes.add(
                    PagePreviewDialog.PageBounds(
                        json.optDouble("add_more_btn_width"),
                        json.optDouble("add_more_btn_height"),
                        -1.0,
                        json.optDouble("add_more_btn_top")
                    )
                )
                pageExes.add(
                    PagePreviewDialog.PageBounds(
                        json.optDouble("no_thanks_btn_width"),
                        json.optDouble("no_thanks_btn_height"),
                        -1.0,
                        json.optDouble("no_thanks_btn_top")
                    )
                )
                return pageData
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    final override fun getCalendarGiftMailerInfo(type: String?): PagePreviewDialog.PageData? {
        // Same layout as getCalendarAddCopyPoInfo but without picker bounds, so only the add-more
        // and no-thanks bounds are added.
        if (mailerPo == null) return null
        try {
            val pageExes = ArrayList<PagePreviewDialog.PageBounds>()
            val json = mailerPo!!.optJSONObject(type)
            if (json != null) {
                val pageData = PagePreviewDialog.PageData(
                    json.optString("url"),
                    json.optDouble("cover_width"),
                    json.optDouble("cover_height"),
                    json.optDouble("cover_top"),
                    pageExes
                )
                pageData.json = json
                pageExes.add(
                    PagePreviewDialog.PageBounds(
                        json.optDouble("add_more_btn_width"),
                        json.optDouble("add_more_btn_height"),
                        -1.0,
                        json.optDouble("add_more_btn_top")
                    )
                )
                pageExes.add(
                    PagePreviewDialog.PageBounds(
                        json.optDouble("no_thanks_btn_width"),
                        json.optDouble("no_thanks_btn_height"),
                        -1.0,
                        json.optDouble("no_thanks_btn_top")
                    )
                )
                return pageData
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    final override fun getCalendarProductInfo(): String? {
        return productInfo
    }

    final override fun getCaptionColorsForNoPngCover(): IntArray? {
        val prefs = getPrefs()
        val caption = prefs.getString("pref_coverTextColors", null)
        // Reads the coverTextColors array that saveCalendarInfo stored; if it is missing or
        // parsing throws, the whole result falls back to the default palette.
        if (!TextUtils.isEmpty(caption)) {
            try {
                val jsonArray = JSONArray(caption)
                val colorInt = IntArray(jsonArray.length())
                for (i in 0 until jsonArray.length()) {
                    colorInt[i] = ColorUtils.colorWithHexString(jsonArray.getString(i))
                }
                return colorInt
            } catch (exceptionOnMissing: Exception) {
            }
        }
        return getDefaultCaptionColors()
    }

    final override fun getBackCoverPreference(): CALBackCoverConfig? {
        try {
            // The in-memory preference set by saveCalendarInfo wins; otherwise the persisted
            // string is parsed, and Gson returns null when nothing was stored.
            return if (backCoverPreference == null) {
                GSONUtil.getGsonInstance().fromJson(
                    getPrefString("backcover_preference"),
                    CALBackCoverConfig::class.java
                )
            } else {
                GSONUtil.getGsonInstance().fromJson(
                    backCoverPreference.toString(),
                    CALBackCoverConfig::class.java
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    final override fun setIsMcWorkFlow(isMcWorkFlow: Boolean) {
        customerMode = isMcWorkFlow
    }

    final override fun getSkus(): List<CalendarSku?>? {
        return skus
    }

    final override fun getSecondSkus(): CalendarSku? {
        if (skus != null) {
            // With exactly one SKU this returns that same SKU through getDefaultSkus; with an
            // empty list it returns null.
            if (skus!!.size < 2) {
                return getDefaultSkus()
            }
            return skus!![1]
        }
        return null
    }

    final override fun setSkusWithCountList(skuWithPriceList: List<CalendarSku?>) {
        // Only when the 18-month option is off and there are at least two SKUs, one SKU matching
        // SkuTypePredicate, if any, is passed to a CartItemAdder built from the list and index 1;
        // the list is stored as passed either way.
        if (!show18Months && skuWithPriceList.size >= 2) {
            skuWithPriceList.stream()
                .filter(SkuTypePredicate())
                .findAny()
                .ifPresent(CartItemAdder(skuWithPriceList,1))
        }
        skus = skuWithPriceList
    }

    final override fun getDefaultSkus(): CalendarSku? {
        // Null for a null or empty list.
        return if (skus != null && skus!!.size > 0) skus!![0] else null
    }

    final override fun getDimensionJson(): JSONObject? {
        return calendarDimensions
    }

    final override fun getDefaultCaptionColors(): IntArray? {
        // Uses the first palette; its six hex strings become six color ints in the same order.
        val catptionArray = colorPalettes[0]
        val colorInt = IntArray(catptionArray.size)
        for (i in catptionArray.indices) {
            colorInt[i] = ColorUtils.colorWithHexString(catptionArray[i])
        }
        return colorInt
    }

    final override fun ensurePreferencesLoaded() {

    }

    final override fun getCatptionColors(bgName: String?): IntArray? {
        // Returns null when the color name is unknown; getColorByName holds the lookup rules.
        val bgColor = getColorByName(bgName)
        return bgColor?.captionColors
    }

    final override fun getRasterColorForBgColor(bgName: String?): String? {
        val bgColor = getColorByName(bgName)
        return bgColor?.rasterColor
    }

    final override fun getColorByName(bgName: String?): HexColor? {


        // Names are lowercased with the default locale, so BgName and bgname find the same entry.
        var bgName = bgName
        if (!TextUtils.isEmpty(bgName)) {
            bgName = bgName!!.lowercase(Locale.getDefault())
        }

        // The map is reloaded from the cached string only when nothing is in memory; a parse error
        // is printed and leaves bgColors null, so the next call tries again.
        if (bgColors == null) {
            try {
                val bgColorsInfo = getPrefString("CALIxriTraBgColors")
                if (!TextUtils.isEmpty(bgColorsInfo)) {
                    bgColors = JSONObject(bgColorsInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (bgColors != null && bgColors!!.optJSONObject(bgName) != null) {
            return HexColor(bgColors!!.optJSONObject(bgName))
        }

        return null
    }

    final override fun getThemeByName(themeName: String?): PatternColor? {
        // Same lazy reload as getColorByName, but theme names are not lowercased, so these lookups
        // are case-sensitive.
        if (bgThemes == null) {
            try {
                val bgColorsInfo = getPrefString("CALIxriTraBgThemes")
                if (!TextUtils.isEmpty(bgColorsInfo)) {
                    bgThemes = JSONObject(bgColorsInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (bgThemes != null && bgThemes!!.optJSONObject(themeName) != null) {
            return PatternColor(bgThemes!!.optJSONObject(themeName))
        }
        return null
    }

    final override fun getPatternByName(bgName: String?): PatternBackground? {
        // Unlike the color and theme lookups, an empty or null name returns null before any
        // reload.
        if (TextUtils.isEmpty(bgName)) return null
        if (bgPatterns == null) {
            try {
                val bgPatternsInfo = getPrefString("CALIxriTraBgPatterns")
                if (!TextUtils.isEmpty(bgPatternsInfo)) {
                    bgPatterns = JSONObject(bgPatternsInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (bgPatterns != null && bgPatterns!!.optJSONObject(bgName) != null) {
            return PatternBackground(bgPatterns!!.optJSONObject(bgName))
        }
        return null
    }

    final override fun getPatternCatptionColors(bgName: String?): IntArray? {
        val bgPattern = getPatternByName(bgName)
        return if (bgPattern != null) bgPattern.captionColors else null
    }

    /**
     * Open so subclasses can switch the store; every preference helper here and all cached
     * background strings go through it.
     */
    open fun getPrefs(): SharedPreferences {
        return AppState.getApplication()
            .getSharedPreferences("CAL_DeveloperPreferences", Context.MODE_PRIVATE)
    }

    final override fun saveCalendarInfo(calendarSpecific: JSONObject?) {


        // A null argument or a missing block leaves all state untouched.
        if (calendarSpecific != null) {
            val `object` = calendarSpecific.optJSONObject(calendarSpecificKey())
            if (`object` != null) {
                // Only the colors map is taken here; patterns, themes and the menu come from
                // saveBackgroundInfo.
                if (`object`.optJSONObject("background_info") != null) {
                    bgColors = `object`.optJSONObject("background_info").optJSONObject("colors")
                    if (bgColors != null) savePref("CALIxriTraBgColors", bgColors.toString())
                }
                if (`object`.has("backcover_preference")) {
                    val objectBackCoverConfig = `object`.optJSONObject("backcover_preference")
                    if (objectBackCoverConfig != null) {
                        backCoverPreference = objectBackCoverConfig
                        savePref("backcover_preference", backCoverPreference.toString())
                    }
                }
                if (`object`.has("coverTextColors")) {
                    val coverTextColors = `object`.optJSONArray("coverTextColors")
                    if (coverTextColors != null) {
                        // Written with commit, so the write is finished before the call goes on,
                        // unlike savePref, which uses apply.
                        val edit = getPrefs().edit()
                        edit.putString("pref_coverTextColors", coverTextColors.toString())
                        edit.commit()
                    }
                }
                if (`object`.has("ppiLocal")) {
                    // PreferencesManager.putInt takes the value first and the key second.
                    PreferencesManager.instance().putInt(`object`.optInt("ppiLocal",200),"ppiLocal")
                }
                if (`object`.has("ppiOnline")) {
                    PreferencesManager.instance().putInt(`object`.optInt("ppiOnline",200),"ppiOnline")
                }


                // applyDimensions is open, so subclasses decide which dimension type is updated.
                applyDimensions(`object`)
                // These flags are reset on every call: an absent key restores true for
                // show18Months and false for both price flags, so values from an earlier call do
                // not carry over.
                show18Months = if (`object`.has("show18Month")) `object`.optBoolean(
                    "show18Month",
                    true
                ) else true
                mcShowPrice = if (`object`.has("mcShowPrice")) `object`.optBoolean(
                    "mcShowPrice",
                    false
                ) else false
                garlevelShowPrice = if (`object`.has("garlevelShowPrice")) `object`.optBoolean(
                    "garlevelShowPrice",
                    false
                ) else false

                // Also reset on every call; absent keys clear the PO blocks and the product info.
                copyPo = if (`object`.has("addCopyPO")) `object`.optJSONObject("addCopyPO") else null
                mailerPo = if (`object`.has("addMailerPO")) `object`.optJSONObject("addMailerPO") else null
                productInfo = if (`object`.has("calendarProductInfo")) `object`.optString("calendarProductInfo") else null

                // The overlay is rebuilt from url and six ints, with missing ints read as 0 by
                // optInt; without an overlay block cartOverlay is cleared.
                if (`object`.optJSONObject("mailer_cart_item_overlay") != null)
                {
                    val mailerCoverPressetJ = `object`.optJSONObject("mailer_cart_item_overlay")
                    val imageUrl  = mailerCoverPressetJ.optString("url")
                    val width = mailerCoverPressetJ.optInt("width")
                    val height =  mailerCoverPressetJ.optInt("height")
                    val left = mailerCoverPressetJ.optInt("left")
                    val top = mailerCoverPressetJ.optInt("top")
                    val right = mailerCoverPressetJ.optInt("right")
                    val bottom = mailerCoverPressetJ.optInt("bottom")
                    cartOverlay = MailerCoverOverlayInfo(imageUrl,width,height,left, top, right, bottom)
                }
                else cartOverlay = null
            }
        }
    }

    open fun applyDimensions(`object`: JSONObject) {
        // Server dimensions, when present, are stored and pushed to DimensionsRepository for the
        // rectangle calendar; otherwise defaults load only if the repository holds none yet, so
        // values set earlier are not overwritten.
        if (`object`.has("calendarDimensions")) {
            calendarDimensions = `object`.optJSONObject("calendarDimensions")
            DimensionsRepository.updateDimension(
                IxriTraType.RectangleCalendar,
                calendarDimensions
            )
        } else {
            if (DimensionsRepository.getInstance().cALDimensions == null) {
                DimensionsRepository.loadDefaultDimensions()
            }
        }
    }

    fun getPrefString(key: String): String? {
        return getPrefs().getString(key, null)
    }

    fun savePref(key: String, value: String) {
        val edit = getPrefs().edit()
        edit.putString(key, value)
        // apply saves in the background and returns at once.
        edit.apply()
    }

    final override fun getPreferenceStatus(): MutableLiveData<CalendarConfig.PreferenceStatus>? {
        // Every observer shares this one LiveData instance.
        return readyState
    }

    final override fun getMenuList(type: IxriTraType): Array<BackgroundStyle>? {
        if (menuList == null) {
            try {
                val menuListInfo = getPrefString("CALIxriTraBgMenuList")
                if (!TextUtils.isEmpty(menuListInfo)) {
                    menuList = JSONObject(menuListInfo)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // With no menu even after the reload attempt, null is returned instead of an empty array.
        if (menuList == null) return null

        // Square calendars use the _square list only when the menu defines it; any other type, or
        // a menu without that key, uses the plain list.
        var colors: JSONArray? =
            if (type === IxriTraType.SquareCalendar && menuList!!.has("colors_square")) {
                menuList!!.optJSONArray("colors_square")
            } else {
                menuList!!.optJSONArray("colors")
            }
        // Entries are added as colors, then patterns, then themes, and keys that do not resolve
        // are skipped. Example: colors [red], patterns_square [dots] and patterns [stripes] give
        // red then dots for a square calendar, and red then stripes otherwise.
        val backgroundStyles = ArrayList<BackgroundStyle>()
        if (colors != null && colors.length() > 0) {
            for (i in 0 until colors.length()) {
                val colorKey = colors.optString(i)
                if (!TextUtils.isEmpty(colorKey)) {
                    val colorInfo = getColorByName(colorKey)
                    if (colorInfo != null) backgroundStyles.add(colorInfo)
                }
            }
        }

        var patterns: JSONArray? =
            if (type === IxriTraType.SquareCalendar && menuList!!.has("patterns_square")) {
                menuList!!.optJSONArray("patterns_square")
            } else {
                menuList!!.optJSONArray("patterns")
            }
        if (patterns != null && patterns.length() > 0) {
            for (i in 0 until patterns.length()) {
                val patternKey = patterns.optString(i)
                if (!TextUtils.isEmpty(patternKey)) {
                    val patternInfo = getPatternByName(patternKey)
                    if (patternInfo != null) backgroundStyles.add(patternInfo)
                }
            }
        }

        var themes: JSONArray? =
            if (type === IxriTraType.SquareCalendar && menuList!!.has("themes_square")) {
                menuList!!.optJSONArray("themes_square")
            } else {
                menuList!!.optJSONArray("themes")
            }
        if (themes != null && themes.length() > 0) {
            for (i in 0 until themes.length()) {
                val themeKey = themes.optString(i)
                if (!TextUtils.isEmpty(themeKey)) {
                    // Themes are resolved here directly rather than through getThemeByName, with
                    // the same lazy reload from the cached string.
                    if (bgThemes == null) {
                        try {
                            val themeInfo = getPrefString("CALIxriTraBgThemes")
                            if (!TextUtils.isEmpty(themeInfo)) {
                                bgThemes = JSONObject(themeInfo)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    var themeColor: PatternColor? = null
                    if (bgThemes != null && bgThemes!!.optJSONObject(themeKey) != null) {
                        themeColor = PatternColor(bgThemes!!.optJSONObject(themeKey))
                    }
                    if (themeColor != null) backgroundStyles.add(themeColor)
                }
            }
        }
        // May be empty when the menu exists but none of its keys resolve.
        return backgroundStyles.toTypedArray<BackgroundStyle>()
    }

    companion object {
        /**
         * Shared across all instances and set through setIsHidePDP.
         */
        @JvmField
        var sDevMode = false

        /**
         * Within this class only the first palette is read, by getDefaultCaptionColors.
         */
        @JvmField
        var colorPalettes: Array<Array<String>> = arrayOf(
            arrayOf("#000000", "#7a7a7a", "#c4b69d", "#a8c1c1", "#0c2f59", "#a30234"),
            arrayOf("#ffffff", "#faf6db", "#7a7a7a", "#c4b69d", "#a8c1c1", "#a30234"),
            arrayOf("#ffffff", "#faf6db", "#7a7a7a", "#c4b69d", "#a8c1c1"),
            arrayOf("#ffffff", "#faf6db", "#c4b69d", "#a8c1c1", "#000000"),
            arrayOf("#000000", "#7a7a7a", "#a8c1c1", "#0c2f59", "#a30234"),
            arrayOf("#ffffff", "#faf6db", "#000000", "#7a7a7a", "#0c2f59", "#a30234"),
            arrayOf("#ffffff", "#faf6db", "#000000", "#0c2f59", "#a30234"),
            arrayOf("#ffffff", "#faf6db", "#000000", "#c4b69d", "#0c2f59", "#a30234")
        )
    }

    /**
     * Starts as NotReady; getPreferenceStatus returns this same instance.
     */
    private val readyState =
        MutableLiveData(CalendarConfig.PreferenceStatus.NotReady)
}
