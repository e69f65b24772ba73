/*
 * Holds the sweepstakes promotion state that the drawer shows. updateJson takes a server payload.
 * When has_sweepstakes is 1 and the payload differs from the previous one, it copies the banner
 * and icon fields into the shared sweepStake and parses the sweepstakes array with Gson.
 * prepareSweepStake then fills each item's labels and icons and queues image downloads, and the
 * result is published through sweepStakeLiveData; any other payload hides the promotion.
 * DrawerItemHelper calls addSweepstakesItem, which reads isShowSweepstakes to decide whether to
 * insert a sweepstakes entry and drop the individual app entries.
 */
package app.click

import account.AccountManager
import androidx.lifecycle.MutableLiveData
import app.analytics.tracking.LocaleHelper
import app.log.Logger
import com.alnoro.jallator.info.SweepStake
import com.alnoro.jallator.info.SweepStakeItem
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.fpuk.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import org.json.JSONObject

internal object SweepstakesDrawer : CoroutineScope by MainScope() {
    private const val TAG = "SweepstakesDrawer"

    @JvmField
    var lastSweepstakesJson: JSONObject? = null
    /**
     * Image URLs map to an Int drawable and animation URLs to a String file name;
     * prepareSweepStake casts by that split, so an entry of the wrong type throws, and updateJson
     * catches it.
     */
    val defaultBannerMap: MutableMap<String, Any> = mutableMapOf(
        "https://cdn.freeprintsapp.com/images/backend/mc_menu/mcink_sweepstake_2304/ink_sweepstakes_drawer_banner.jpg"
                to R.drawable.sweepstakes_drawer_opt,
        "https://cdn.freeprintsapp.com/images/backend/mc_menu/mcink_sweepstake_2304/ink_sweepstakes_drawer_banner.gif"
                to "sweepstakes_drawer_gif_opt.gif",
        "https://cdn.freeprintsapp.com/images/backend/mc_menu/mcpb_sweepstake_2301/pb_sweepstakes_drawer_banner_uk.jpg"
                to R.drawable.sweepstakes_drawer_opt,
        "https://cdn.freeprintsapp.com/images/backend/mc_menu/mcpb_sweepstake_2301/pb_sweepstakes_drawer_banner_uk.gif"
                to "sweepstakes_drawer_gif_opt.gif"
    )


    /**
     * Ids removed from the drawer list while the sweepstakes entry shows.
     */
    @JvmField
    val itemNames = arrayOf("pb", "pt", "gift", "fc", "ink")
    val sweepStake = SweepStake()
    /**
     * Each publish sets the same sweepStake instance, so observers get one shared, mutated object.
     */
    var sweepStakeLiveData = MutableLiveData<SweepStake>()
    var isLoaded = false

    @JvmField
    var needsUpdate = true
    fun isSameAsCurrent(sweepstakesJsonNew: JSONObject): Boolean {
        // With no previous payload, any new payload counts as a change.
        val lastSweepstakesJson = lastSweepstakesJson ?: return false
        // optString yields an empty string for a missing key, so a field absent from both payloads
        // compares equal; the sweepstakes array is compared as its JSON text.
        return (sweepstakesJsonNew.optString("sweepstakes_banner")
                == lastSweepstakesJson.optString("sweepstakes_banner")) && (sweepstakesJsonNew.optString(
            "sweepstakes_banner_animation"
        )
                == lastSweepstakesJson.optString("sweepstakes_banner_animation")) && (sweepstakesJsonNew.optString(
            "sweepstakes_download_icon"
        )
                == lastSweepstakesJson.optString("sweepstakes_download_icon")) && (sweepstakesJsonNew.optString(
            "sweepstakes_info_po"
        )
                == lastSweepstakesJson.optString("sweepstakes_info_po")) && (sweepstakesJsonNew.optString(
            "sweepstakes_installed_icon"
        )
                == lastSweepstakesJson.optString("sweepstakes_installed_icon")) && (sweepstakesJsonNew.optString(
            "sweepstakes"
        )
                == lastSweepstakesJson.optString("sweepstakes"))
    }

    /**
     * 添加SweepstakesDrawer
     * 插入到fp/pb/pt/gift/fc/inc中最靠前的位置（索引需大于0）
     */
    @JvmStatic
    fun addSweepstakesItem(drawerItems: ArrayList<PromoBanner>): ArrayList<PromoBanner> {
        if (sweepStake.isShowSweepstakes) {
            Logger.i(TAG, "add DrawerItem SweepstakesDrawer")
            val sweepstakesPromoBanner = PromoBanner()
            sweepstakesPromoBanner.id = "SweepstakesDrawer"
            sweepstakesPromoBanner.type = "2"

            val filteredList = drawerItems.filterNotNull()

            val fpIndex = filteredList.indexOfFirst { it.id == "fp" }
            val indexOfPb = filteredList.indexOfFirst { it.id == "pb" }
            val indexOfPt = filteredList.indexOfFirst { it.id == "pt" }
            val indexOfGift = filteredList.indexOfFirst { it.id == "gift" }
            val indexOfFc = filteredList.indexOfFirst { it.id == "fc" }
            val incIndex = filteredList.indexOfFirst { it.id == "inc" }

            // Only positive indices count, so a match at index 0 never sets the position. Example:
            // ids [a, pb, fc] give pb at 1 and fc at 2, so the new entry goes to index 1, making
            // [a, SweepstakesDrawer, pb, fc].
            val validIndices = mutableListOf(fpIndex, indexOfPb, indexOfPt, indexOfGift, indexOfFc, incIndex)
                .filter { it > 0 }

            val indexToInsert = validIndices.minOrNull()
            // When no listed id sits at a positive index, nothing is inserted, yet the itemNames
            // filter below still applies.
            if (indexToInsert != null) {
                // This changes the caller's list in place; the filter after it returns a new list
                // without the itemNames ids, so the example ends as [a, SweepstakesDrawer].
                drawerItems.add(indexToInsert, sweepstakesPromoBanner)
            }
            //丌显示PB,PT产品的item
            return drawerItems.filter { it.id !in itemNames } as ArrayList<PromoBanner>
        }
        // With the promotion hidden, the caller's list passes through unchanged.
        return drawerItems
    }

    private fun prepareSweepStake() {
        // Fallbacks are set only for URLs in the map; an unknown URL leaves any earlier default in
        // place.
        if (defaultBannerMap.containsKey(sweepStake.sweepstakesBannerAnimation)) {
            sweepStake.defaultSweepstakesBannerAnimation =
                defaultBannerMap[sweepStake.sweepstakesBannerAnimation] as String
        }
        if (defaultBannerMap.containsKey(sweepStake.sweepstakesBanner)) {
            sweepStake.defaultSweepstakesBannerRes =
                defaultBannerMap[sweepStake.sweepstakesBanner] as Int
        }
        sweepStake.sweepstakesDownloadIconDefault = R.drawable.image_sweepstakes_download
        sweepStake.sweepstakesInstalledIconDefault = R.drawable.image_sweepstakes_installed
        for (item in sweepStake.sweepStakeItemList) {
            val name = item.name
            var appName = ""
            var localRes = 0
            var subtitle = ""
            // The subtitle shows only when AccountManager reports a positive free count for the
            // name; any name not matched below takes the ink strings and icon.
            val showSubTitle: Boolean = when (name) {
                "pb" -> {
                    appName = LocaleHelper.getString(R.string.navigate_ixritra)
                    localRes = R.drawable.icon_pb
                    subtitle = LocaleHelper.getString(R.string.TXT_SPRINGBOARD_PB)
                    AccountManager.getAppFreeCount(name) > 0
                }

                "pt" -> {
                    appName = LocaleHelper.getString(R.string.navigate_phototile)
                    localRes = R.drawable.icon_pt
                    subtitle = LocaleHelper.getString(R.string.TXT_SPRINGBOARD_PT)
                    AccountManager.getAppFreeCount(name) > 0
                }

                "fg" -> {
                    appName = LocaleHelper.getString(R.string.TXT_SPRINGBOARD_GIFT)
                    subtitle = LocaleHelper.getString(R.string.TXT_SPRINGBOARD_GIFT_SUBTEXT)
                    localRes = R.drawable.icon_gift
                    AccountManager.getAppFreeCount(name) > 0
                }

                "fc" -> {
                    appName = LocaleHelper.getString(R.string.navigate_freeprint_cards)
                    localRes = R.drawable.icon_fcuk
                    val appFreeCount = AccountManager.getAppFreeCount(name)
                    subtitle = LocaleHelper.getString(R.string.TXT_SPRINGBOARD_FC)
                    appFreeCount > 0
                }

                else -> {
                    appName = LocaleHelper.getString(R.string.TXT_SPRINGBOARD_INK)
                    localRes = R.drawable.icon_ink
                    subtitle = LocaleHelper.getString(R.string.TXT_SPRINGBOARD_INK_SUBTEXT)
                    AccountManager.getAppFreeCount(name) > 0
                }
            }
            item.appName = appName
            item.localRes = localRes
            item.subTitle = subtitle
            item.isShowSubTitle = showSubTitle
        }
        Logger.i(
            TAG,
            "processItem sweepStakeItemList = " + sweepStake.sweepStakeItemList
        )
        // The banner, the animation, both status icons and every item image are queued for
        // download and caching.
        val imgUrls: MutableList<String> = ArrayList()
        imgUrls.add(sweepStake.sweepstakesBanner)
        imgUrls.add(sweepStake.sweepstakesBannerAnimation)
        imgUrls.add(sweepStake.sweepstakesInstalledIcon)
        imgUrls.add(sweepStake.sweepstakesDownloadIcon)
        for (item in sweepStake.sweepStakeItemList) {
            imgUrls.add(item.img)
        }
        MDResourceHelper.getInstance()
        if (imgUrls.isNotEmpty()) {
            for (string in imgUrls) {
                MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(string, 1)
            }
        }
    }

    fun updateJson(jsonObject: JSONObject?) {
        try {
            // A null payload, a missing key or a value other than 1 all take the hide branch
            // below.
            if (jsonObject != null && jsonObject.has("has_sweepstakes") && jsonObject.optInt("has_sweepstakes") == 1) {
                if (isSameAsCurrent(jsonObject)) {
                    Logger.i(
                        TAG,
                        " updateJson DataSame return"
                    )
                    return
                }
                Logger.i(TAG, " updateJson success")
                // The payload is recorded before parsing, so a later identical payload returns
                // early at the sameness check.
                lastSweepstakesJson = jsonObject
                sweepStake.sweepstakesInfoPo = jsonObject.optString("sweepstakes_info_po")
                sweepStake.sweepstakesBanner = jsonObject.optString("sweepstakes_banner")
                sweepStake.sweepstakesBannerAnimation =
                    jsonObject.optString("sweepstakes_banner_animation")
                sweepStake.sweepstakesDownloadIcon =
                    jsonObject.optString("sweepstakes_download_icon")
                sweepStake.sweepstakesInstalledIcon =
                    jsonObject.optString("sweepstakes_installed_icon")
                val type = SweepStakeItemTypeToken().type
                // With no sweepstakes array the string passed is null, Gson returns null and
                // nothing is published.
                val sweepStakeItems = GSONUtil.getGsonInstance().fromJson<List<SweepStakeItem>>(
                    jsonObject.optJSONArray("sweepstakes")?.toString(), type
                )
                if (sweepStakeItems != null) {
                    sweepStake.sweepStakeItemList = sweepStakeItems
                    // Runs before the flag flips and the value is set, so observers receive items
                    // with labels and icons already filled.
                    prepareSweepStake()
                    sweepStake.isShowSweepstakes = true
                    // setValue must run on the main thread, so updateJson has to be called there.
                    sweepStakeLiveData.setValue(sweepStake)
                }
            } else {
                sweepStake.isShowSweepstakes = false
                // Clearing the last payload makes the next enabled payload count as new, even one
                // identical to before.
                lastSweepstakesJson = null
                sweepStakeLiveData.setValue(sweepStake)
                Logger.i(TAG, " updateJson isShowSweepstakes = false")
            }
        } catch (e: Exception) {
            // A failure is printed and swallowed, leaving whatever fields were already assigned.
            e.printStackTrace()
        }
    }
}
