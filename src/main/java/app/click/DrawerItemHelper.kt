/*
 * Builds the navigation drawer's item list from server experiment data. onDrawerListReady stores
 * the experiment object and the default array, then calls refreshDrawerItems. That method picks
 * the array for the current highlight_garlevel A/B result and parses it into the in-memory cache.
 * It then publishes the assembled list through drawerItemsLiveData and saves the raw array under
 * drawer_list. The drawerItems getter copies that cache, or reparses the saved array while the
 * cache is empty, and then lets SweepstakesDrawer and AccountManager adjust it, so each read
 * yields a new list.
 */
package app.click

import android.text.TextUtils
import account.AccountManager
import androidx.lifecycle.MutableLiveData
import app.common.PreferenceStore
import app.log.Logger
import com.zalrolix.common.MDResourceHelper
import com.zalrolix.repository.FPABTestRepository
import org.json.JSONArray
import org.json.JSONObject

internal object DrawerItemHelper {
    private const val TAG = "DrawerItemHelper"
    @Volatile
    private var cachedDrawerItems: ArrayList<PromoBanner>? = null
    private var experimentJson: JSONObject? = null
    private var defaultDrawerArray: JSONArray? = null
    val drawerItemsLiveData = MutableLiveData<List<PromoBanner>>(emptyList())

    /**
     * 将数据json转成PromoBanner插入数组
     */
    private fun parseDrawerItems(
        drawerArray: JSONArray,
        abTestModel: FPABTestRepository.ABTestModel?
    ): ArrayList<PromoBanner> {
        val result = ArrayList<PromoBanner>()
        val bannerUrls = JSONArray()
        val n = drawerArray.length()
        for (i in 0 until n) {
            val obj = drawerArray.optJSONObject(i)
            if (obj != null) {
                // An entry that is not a JSON object is skipped, and one whose parsing throws is
                // dropped without stopping the loop.
                try {
                    val banner = PromoBanner.loadFromJson(obj)
                    if (abTestModel != null && "deals" == banner.id) {
                        banner.extra = abTestModel.color
                    }
                    result.add(banner)
                    if (!TextUtils.isEmpty(banner.iconUrlNew)) {
                        bannerUrls.put(banner.iconUrlNew)
                    }
                    if (!TextUtils.isEmpty(banner.iconUrlTapped)) {
                        bannerUrls.put(banner.iconUrlTapped)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Runs once after the loop, even when no entry has an icon and the array is empty.
        MDResourceHelper.cacheBannerUrls(bannerUrls)
        return result
    }

    val drawerItems: ArrayList<PromoBanner>
        get() {
            // A new list is built on each read, so the insertion done by addSweepstakesItem never
            // reaches cachedDrawerItems.
            val drawerItems = ArrayList<PromoBanner>()
            if (cachedDrawerItems != null) {
                drawerItems.addAll(cachedDrawerItems!!)
            } else {
                try {
                    val model = FPABTestRepository.getABTestModel("highlight_garlevel")
                    val abJSONArrayStr = PreferenceStore.instance().getString("drawer_list", "")
                    //解析PromoBanner数组
                    if (!TextUtils.isEmpty(abJSONArrayStr)) {
                        val abJSONArray = JSONArray(abJSONArrayStr)
                        // This result is not stored in cachedDrawerItems, so every read reparses
                        // preferences until a refresh fills the cache.
                        drawerItems.addAll(parseDrawerItems(abJSONArray, model))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            //检查是否有抽奖的item显示
            val abtruedrawerItems = SweepstakesDrawer.addSweepstakesItem(drawerItems)
            //检查是否有免费印列表数据，并生成该PromoBanner示数组
            AccountManager.addFreePCUItemIfHave(abtruedrawerItems)
            return abtruedrawerItems
        }

    /**
     * 刷新抽屉item数据
     * 如果没有找到的情况，则使用默认的值
     */
    fun refreshDrawerItems() {
        //1	获取ab方案
        val model = FPABTestRepository.getABTestModel("highlight_garlevel")
        //2	获取服务返回的实验列表数据
        val drawerExperimentObj = experimentJson
        //3	判断服务是否有返回数据记录
        var drawerArray: JSONArray? = null
        if (model != null && drawerExperimentObj != null) {
            // optJSONArray gives null when the A/B result has no array, which sends control to the
            // default array below.
            drawerArray = drawerExperimentObj.optJSONArray(model.abResult)
            Logger.i(
                TAG,
                "abResult = " + model.abResult + " drawerExperimentArray: = " + drawerArray.toString()
            )
        }
        if (drawerArray == null) {
            drawerArray = defaultDrawerArray
        }
        //4	解析、发布并保存到本地
        if (drawerArray != null) {
            cachedDrawerItems = parseDrawerItems(drawerArray, model)
            // Read only after the cache is set, so the posted list holds the new items plus the
            // sweepstakes and AccountManager entries.
            val postData = drawerItems
            drawerItemsLiveData.postValue(postData)
            // The array actually used is saved, so the getter can rebuild items while
            // cachedDrawerItems is still null.
            PreferenceStore.instance().putString("drawer_list", drawerArray.toString())
        }
    }

    /**
     * 判断当前数据中是否包含id的item存在
     * @param id     要判断的id，如 mailbox
     */
    fun hasDrawerItem(id: String): Boolean {
        // Matches against the fully assembled list, so ids that addSweepstakesItem removes are
        // reported as absent.
        val items = drawerItems
        if (!items.isNullOrEmpty()) {
            return items.stream().anyMatch { banner: PromoBanner? -> id == banner!!.id }
        }
        return false
    }

    /**
     * 监听PromoList的数据回调
     */
    @JvmStatic
    fun onDrawerListReady(drawerExperimentObj: JSONObject?, defaultArray: JSONArray?) {
        Logger.i(TAG, "drawer List Ready")
        experimentJson = drawerExperimentObj
        defaultDrawerArray = defaultArray
        refreshDrawerItems()
    }
}
