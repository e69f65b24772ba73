/*
 * Keeps, in one process-wide instance, the template data a server returns for each pcu, with every
 * map keyed first by pcu name (called pageId in the methods). fetchDynamicTemplateIfNeed is the
 * entry point. It answers at once when pageTemplates already holds layouts for the product's
 * configuration. Otherwise it requests the templates on an IO thread, runs the response through
 * UpsellListener and delivers the result to the observer on the main thread. Each load method
 * parses one section of a response and replaces that pcu's entry as a whole rather than merging
 * into it. loadPageConfig handles the templates, overlays, fonts and text color sections in that
 * order, while addPcuConfig fills the screen configs that getPageType later reads, so readers find
 * nothing for a pcu until the matching load has run.
 */
package app.layout3

import app.designer.AppSettings
import app.designer.DesignerFragments
import app.colors.ColorUtils
import app.font2.FontConfig
import app.garlevel.clicks.UpsellListener
import app.upsell3.FontLoader
import app.upsell4.MDProductFactory
import app.util2.DebugConfig
import apiclient.ApiClient
import apiclient.ApiObserver
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import org.json.JSONException
import org.json.JSONObject

/**
 * Singleton that fetches, parses, and caches server-provided template config per pcu.
 */
class TemplateConfigManager {

    /** pcu_name → pageId → PageLayout */
    @JvmField val pageTemplates = java.util.HashMap<String, java.util.HashMap<String, PageLayout>>()
    /** pcu_name → pageId → PageLayout */
    @JvmField val secondaryTemplates = java.util.HashMap<String, java.util.HashMap<String, PageLayout>>()

    /** pcu_name → overlay name → overlay element config */
    @JvmField val overlayConfigs = java.util.HashMap<String, java.util.HashMap<String, TemplateElement>>()

    /** pcu_name → screenId → ScreenConfig */
    @JvmField val uiCellsByPage = java.util.HashMap<String, java.util.HashMap<String, ScreenConfig>>()

    /** pcu_name → list of fonts available for this product */
    @JvmField val fontsByPage = java.util.HashMap<String, ArrayList<FontConfig>>()

    @JvmField val pageTagLists = java.util.HashMap<String, ArrayList<String>>()

    /** category id → category of the templates last loaded from a package ("category_sort") */
    @JvmField val categorySort = java.util.LinkedHashMap<String, DynamicCategory>()

    /** pcu_name → text colors from "text_color" */
    @JvmField val textColors = java.util.HashMap<String, IntArray>()

    @JvmField val pageJsonMaps = java.util.HashMap<String, java.util.HashMap<String, JSONObject>>()

    /** pcu_name → ordered list of carousel page ids */
    @JvmField val carouselIds = java.util.HashMap<String, ArrayList<String>>()

    /** pcu_name → config of the preferences' "dynamic_pcu" entry */
    @JvmField val pcuConfigs = java.util.HashMap<String, AppSettings.CatalogEntry>()

    /** pcu_name → state kept across preference reloads */
    @JvmField val pcuStates = java.util.HashMap<String, java.util.HashMap<String, Any?>>()

    companion object {
        /**
         * Fetch and parse dynamic template from server. Resolves immediately on cache hit.
         * @param catalogItem config item
         * @param product sku product
         * @param observer Async listener to be called after config loaded
         */
        @kotlin.jvm.JvmStatic
        fun fetchDynamicTemplateIfNeed(catalogItem: AppSettings.CatalogEntry, product: MDProductFactory.Product, observer: ApiObserver<JSONObject>?) {
            // The cache is checked under product.configuration, so it only hits when templates
            // were stored under that same string as the pcu name.
            val storedPcuTemplates = getInstance().pageTemplates[product.configuration]
            // An entry holding an empty map counts as a miss, so a pcu whose templates all parsed
            // to nothing is requested again on every call.
            if (storedPcuTemplates != null && storedPcuTemplates.size > 0) {
                // data alredy loaded
                val jsonObject = JSONObject()
                val debugConfig = DebugConfig
                try {
                    // With a literal key and a boolean value this put does not fail; the catch is
                    // there because JSONObject.put declares the checked JSONException, and the
                    // observer is called either way.
                    jsonObject.put("result", true)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // On a cache hit a null observer is tolerated, as on the fetch path below.
                observer?.onSuccess(jsonObject)
                // Returning here skips the network request entirely; the cache-hit result carries
                // only result=true, not the template JSON.
                return
            }

            // The request and the UpsellListener mapping run on an IO thread, while every observer
            // callback arrives on the main thread, so observers may touch views directly.
            getAndParseTemplate(catalogItem, product)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(object : io.reactivex.rxjava3.core.Observer<JSONObject> {
                        override fun onSubscribe(d: io.reactivex.rxjava3.disposables.Disposable) {}
                        // The mapped JSON is passed on to the observer.
                        override fun onNext(objectJSONObject: JSONObject) {
                            val json = objectJSONObject as JSONObject
                            observer?.onNext(json)
                        }

                        override fun onError(e: Throwable) {
                            observer?.onError(e)
                        }

                        override fun onComplete() {
                            observer?.onComplete()
                        }
                    })
        }

        // Builds the template request without subscribing to it; nothing is sent until a caller
        // subscribes, as fetchDynamicTemplateIfNeed does.
        @kotlin.jvm.JvmStatic
        fun getAndParseTemplate(catalogItem: AppSettings.CatalogEntry, product: MDProductFactory.Product): io.reactivex.rxjava3.core.Observable<JSONObject> {
            val params = java.util.HashMap<String, String>()
            params["pcu_type"] = catalogItem.pcuType
            // Without includeSku the request carries only pcu_type; the sku and source are added
            // only when the catalog entry asks for them.
            if (catalogItem.includeSku) {
                params["sku_key"] = product.sku
                params["source"] = app.core.ApiClient.getSource()
            }
            // Each emitted response is replaced by the observable that UpsellListener builds for
            // this product, so subscribers see its JSON output rather than the raw response.
            return ApiClient.getService(FPApiStores::class.java).getPCUTemplates(params)
                    .flatMap { UpsellListener(product, 11).apply(it) as io.reactivex.rxjava3.core.ObservableSource<JSONObject> }
        }

        // Public and mutable, so code can set it back to null to get a fresh, empty manager on the
        // next getInstance call.
        @kotlin.jvm.JvmField
        var instance: TemplateConfigManager? = null

        @kotlin.jvm.JvmStatic
        fun getInstance(): TemplateConfigManager {
            // Created lazily on first use; later calls return the same object and its cached maps.
            if (instance == null) instance = TemplateConfigManager()
            return instance!!
        }
    }

    @JvmField var pendingJson: JSONObject? = null

    /** A pcu's catalog entry and its designer screens, as UpsellListener keeps a dynamicOption. */
    fun addPcuConfig(pcuName: String, pcuJson: JSONObject) {
        // The catalog entry is stored before its screens are parsed, so it stays recorded under
        // pcuName even if building the screen JSON throws.
        val entry = AppSettings.CatalogEntry(pcuJson)
        pcuConfigs[pcuName] = entry
        // entry.uiCells is turned back into a JSONObject, and loadUiCells then replaces any screen
        // configs already stored for pcuName.
        loadUiCells(pcuName, JSONObject(entry.uiCells))
    }

    /**
     * Reads the top-level "text_color" array of a result JSON and converts each entry to a color
     * int through ColorUtils.
     */
    fun loadTextColors(pageId: String, result: JSONObject) {
        val textColorsArray = result.optJSONArray("text_color")
        // A missing or empty array leaves any earlier colors for pageId in place rather than
        // clearing them.
        if (textColorsArray != null && textColorsArray.length() > 0) {
            val colors = IntArray(textColorsArray.length())
            for (i in 0 until textColorsArray.length()) {
                val color_str = textColorsArray.optString(i)
                // Colors keep the array order: ["#FFFFFF", "#000000"] yields an IntArray of two
                // values, with index 0 taken from the first string.
                val color = ColorUtils.colorWithHexString(color_str)
                colors[i] = color
            }
            textColors[pageId] = colors
        }
    }

    /**
     * Parse "overlays" section of the result JSON into [overlayConfigs].
     */
    fun loadOverlays(pageId: String, overlaysJson: JSONObject) {
        // names() returns null for an object with no keys, which the loop condition checks before
        // each read.
        val keys = overlaysJson.names()
        val map = java.util.HashMap<String, TemplateElement>()
        var i = 0
        while (keys != null && i < keys.length()) {
            val key = keys.optString(i)
            val elementJson = overlaysJson.optJSONObject(key)
            // Values that are not JSON objects are skipped, so the map can hold fewer entries than
            // the object has keys.
            if (elementJson != null) {
                map[key] = TemplateElement.fromJson(elementJson)
            }
            i++
        }
        // The whole overlay map for pageId is replaced, so an empty overlays object clears earlier
        // overlays.
        overlayConfigs[pageId] = map
    }

    /**
     * Parse templates JSON into [pageTemplates], one [PageLayout] per key, and record the keys in [carouselIds].
     * Fonts used by the text slots are loaded as well.
     */
    fun loadTemplates(templates: JSONObject, pageId: String, pageIndex: Int) {
        val map = java.util.HashMap<String, PageLayout>()
        val ids: ArrayList<String> = ArrayList<String>()
        // The order in which keys() yields the keys decides the order of the carousel ids recorded
        // below.
        val it = templates.keys()
        while (it.hasNext()) {
            val key = it.next()
            // Keys whose values are JSON null get neither a layout nor a carousel id.
            if (templates.isNull(key)) continue
            val pageJson = templates.optJSONObject(key)
            val pt = PageLayout(pageJson, pageIndex)
            pt.productId = key
            map[key] = pt
            ids.add(key)
            // Fonts are requested for every text slot of every layout while the template is
            // parsed, so they can load before a page is drawn. A face used by several slots is
            // requested once per slot.
            for (layout in pt.layouts) {
                for (slot in layout.textSlots) {
                    FontLoader.getInstance().loadFontAsync(slot.face)
                }
            }
        }
        // Both maps are replaced together, so here pageTemplates and carouselIds for a pcu come
        // from the same templates object. An empty templates object leaves an empty map, which
        // fetchDynamicTemplateIfNeed treats as not loaded.
        pageTemplates[pageId] = map
        carouselIds[pageId] = ids
    }

    /**
     * Parse per-screen UI config into [uiCellsByPage].
     */
    fun loadUiCells(pageId: String, uiCellsJson: JSONObject) {
        // Only known screen ids are read: the fixed names below plus the keys of
        // DesignerFragments.designerFactories. Any other key in uiCellsJson is ignored.
        val screenConfigs = java.util.HashMap<String, ScreenConfig>()

        // Each screen is stored only when its value is a JSON object; a key that is present but
        // holds another value type is skipped.
        if (uiCellsJson.has("welcome")) {
            val obj = uiCellsJson.optJSONObject("welcome")
            if (obj != null) {
                screenConfigs["welcome"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("select_template")) {
            val obj = uiCellsJson.optJSONObject("select_template")
            if (obj != null) {
                screenConfigs["select_template"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("designer")) {
            val obj = uiCellsJson.optJSONObject("designer")
            if (obj != null) {
                screenConfigs["designer"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("select_photo")) {
            val obj = uiCellsJson.optJSONObject("select_photo")
            if (obj != null) {
                screenConfigs["select_photo"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("designer_reveals")) {
            val obj = uiCellsJson.optJSONObject("designer_reveals")
            if (obj != null) {
                screenConfigs["designer_reveals"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("designer_guide")) {
            val obj = uiCellsJson.optJSONObject("designer_guide")
            if (obj != null) {
                screenConfigs["designer_guide"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("select_designer_welcome")) {
            val obj = uiCellsJson.optJSONObject("select_designer_welcome")
            if (obj != null) {
                screenConfigs["select_designer_welcome"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("designer_welcome")) {
            val obj = uiCellsJson.optJSONObject("designer_welcome")
            if (obj != null) {
                screenConfigs["designer_welcome"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("edit_text")) {
            val obj = uiCellsJson.optJSONObject("edit_text")
            if (obj != null) {
                screenConfigs["edit_text"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("custom_message_text")) {
            val obj = uiCellsJson.optJSONObject("custom_message_text")
            if (obj != null) {
                screenConfigs["custom_message_text"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("select_size")) {
            val obj = uiCellsJson.optJSONObject("select_size")
            if (obj != null) {
                screenConfigs["select_size"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("shopping_cart")) {
            val obj = uiCellsJson.optJSONObject("shopping_cart")
            if (obj != null) {
                screenConfigs["shopping_cart"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("order_summary")) {
            val obj = uiCellsJson.optJSONObject("order_summary")
            if (obj != null) {
                screenConfigs["order_summary"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("list")) {
            val obj = uiCellsJson.optJSONObject("list")
            if (obj != null) {
                screenConfigs["list"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("detail")) {
            val obj = uiCellsJson.optJSONObject("detail")
            if (obj != null) {
                screenConfigs["detail"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("edit_photo")) {
            val obj = uiCellsJson.optJSONObject("edit_photo")
            if (obj != null) {
                screenConfigs["edit_photo"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("exit_page")) {
            val obj = uiCellsJson.optJSONObject("exit_page")
            if (obj != null) {
                screenConfigs["exit_page"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("edit_photo_with_pcu")) {
            val obj = uiCellsJson.optJSONObject("edit_photo_with_pcu")
            if (obj != null) {
                screenConfigs["edit_photo_with_pcu"] = ScreenConfig(obj)
            }
        }

        if (uiCellsJson.has("select_design")) {
            val obj = uiCellsJson.optJSONObject("select_design")
            if (obj != null) {
                screenConfigs["select_design"] = ScreenConfig(obj)
            }
        }

        // A designer factory key that also appears in the fixed list above is parsed again here,
        // and the new config replaces the earlier one.
        val iter = DesignerFragments.designerFactories.keys
        for (screenId in iter) {
            if (uiCellsJson.has(screenId)) {
                val obj = uiCellsJson.optJSONObject(screenId)
                if (obj != null) {
                    val screenConfig = ScreenConfig(obj)
                    // Only screens from this loop get defaultTitle set, and it is set to their
                    // screen id.
                    screenConfig.defaultTitle = screenId
                    screenConfigs[screenId] = screenConfig
                }
            }
        }

        // Replaces all screens for pageId. getPageType reads the "welcome" entry of this map for
        // its page_style.
        uiCellsByPage[pageId] = screenConfigs
    }

    /**
     * Parse the full `result` JSON of the template request into typed structures.
     * @param json layout json
     * @param pageId product pcu
     * @param product current product
     */
    fun loadPageConfig(json: JSONObject?, pageId: String, product: MDProductFactory.Product) {
        // A null result leaves every map untouched, including fonts and text colors.
        if (json == null) return

        // Template parsing is handed to TemplateJsonParser, and the carousel list is read from the
        // same templates object afterwards.
        json.optJSONObject("templates")?.let { templates ->
            TemplateJsonParser.parseFromFGTemplate(templates, pageId, product)
            // Parse carousel IDs if present
            val carouselArray = templates.optJSONArray("subproduct_ids_carousel")
            // This runs after the parser, so a non-empty subproduct_ids_carousel array replaces
            // whatever carousel ids pageId had; a missing or empty one leaves them as they were.
            if (carouselArray != null && carouselArray.length() > 0) {
                val ids = ArrayList<String>()
                for (i in 0 until carouselArray.length()) {
                    ids.add(carouselArray.optString(i))
                }
                carouselIds[pageId] = ids
            }
        }

        // Overlays are only replaced when the result has an "overlays" object; otherwise earlier
        // overlays for pageId remain.
        json.optJSONObject("overlays")?.let { overlays ->
            loadOverlays(pageId, overlays)
        }

        // The font list is fixed and does not depend on the result JSON; each pcu gets its own
        // list of the same nine bundled font files.
        val fonts = ArrayList<FontConfig>()
        try {
            fonts.add(FontConfig.createWDFontObject("Alata", "Alata", "Alata-Regular", "fonts/Alata-Regular.ttf", "Alata-Regular.ttf"))
            fonts.add(FontConfig.createWDFontObject("CantataOne", "CantataOne", "CantataOne-Regular", "fonts/CantataOne-Regular.ttf", "CantataOne-Regular.ttf"))
            fonts.add(FontConfig.createWDFontObject("GreatVibes", "GreatVibes", "GreatVibes-Regular", "fonts/GreatVibes-Regular.ttf", "GreatVibes-Regular.ttf"))
            fonts.add(FontConfig.createWDFontObject("IbarraRealNova", "IbarraRealNova", "IbarraRealNova-SemiBold", "fonts/IbarraRealNova-SemiBold.ttf", "IbarraRealNova-SemiBold.ttf"))
            fonts.add(FontConfig.createWDFontObject("PlayfairDisplay", "PlayfairDisplay", "PlayfairDisplay-Bold", "fonts/PlayfairDisplay-Bold.ttf", "PlayfairDisplay-Bold.ttf"))
            fonts.add(FontConfig.createWDFontObject("Kalam", "Kalam", "Kalam-Bold", "fonts/Kalam-Bold.ttf", "Kalam-Bold.ttf"))
            fonts.add(FontConfig.createWDFontObject("Rufina", "Rufina", "Rufina-Regular", "fonts/Rufina-Regular.ttf", "Rufina-Regular.ttf"))
            fonts.add(FontConfig.createWDFontObject("Sen", "Sen", "Sen-Bold", "fonts/Sen-Bold.ttf", "Sen-Bold.ttf"))
            // Sen is added twice with the same first two arguments, once per weight file, so the
            // list has two entries for that family.
            fonts.add(FontConfig.createWDFontObject("Sen", "Sen", "Sen-Regular", "fonts/Sen-Regular.ttf", "Sen-Regular.ttf"))
        } catch (e: Exception) {
            // If building a font throws, the fonts added before it are still stored below, so the
            // list can end up shorter than nine.
            e.printStackTrace()
        }
        fontsByPage[pageId] = fonts

        // Text colors come from the top level of the result, not from the templates object.
        loadTextColors(pageId, json)
    }
}
