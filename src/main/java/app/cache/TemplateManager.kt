/*
 * Makes sure the server templates a product needs are loaded before the caller goes on, fetching
 * and parsing them only when they are not already held. ensureTemplateReady first settles
 * dynamic-template catalog entries and already-loaded types at once. Otherwise it requests
 * templates with a pcu_type parameter and hands the JSON to one observer. That observer parses the
 * payload into the store for the product's type (page configs, journal slots, mask templates or
 * NordeVio templates and overlays), marks the type label in loadedFlags, and only then reports
 * readiness. The companion holds the shared instance, whose loadedFlags outlives any single
 * caller, plus preference and error-dialog helpers.
 */
package app.cache

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.text.TextUtils
import android.util.Log
import app.analytics.tracking.CountFunction
import apiclient.ApiClient
import apiclient.ApiObserver
import app.core3.AppPreferences
import app.designer.AppSettings
import app.font2.FontConfig
import app.layout3.TemplateConfigManager
import app.log.Logger
import nordevio.OverlayInfo
import nordevio.NordeVioRepository
import nordevio.NordeVioTemplate
import app.template.TemplateRegistry
import app.upsell3.FontLoader
import app.upsell4.MDProductFactory
import app.upsell4.ProductType
import com.alnoro.wrenda.commonlibrary.retrofit.FPApiStores
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot
import journal.CaptionSlotExtractor
import journal.JournalSlot
import journal.TemplateRegistry as JournalTemplateStore
import journal.NonEmptyKeyFilter
import journal.SlotNameFilter
import journal.TemplateLoader
import org.json.JSONObject
import java.util.Comparator

class TemplateManager {
    // Template types whose templates have already been loaded, keyed by type label.
    val loadedFlags = HashMap<String, Boolean>()
    @JvmField var lastTemplateId: String = ""

    /**
     * Receives the outcome of ensureTemplateReady; either method may run synchronously inside that
     * call when nothing has to be fetched, or later on the main thread after a request.
     */
    interface TemplateCallback {
        fun onTemplateReady(product: MDProductFactory.Product, group: MDProductFactory.ProductGroup?)
        fun onTemplateError(product: MDProductFactory.Product, group: MDProductFactory.ProductGroup?, message: String?)
    }

    /**
     * For dynamic-template catalog entries, group must be non-null, since its pcuName is read
     * through !! below.
     */
    fun ensureTemplateReady(product: MDProductFactory.Product, group: MDProductFactory.ProductGroup?, callback: TemplateCallback) {
        // The catalog is keyed by the product's configuration; a product with no entry skips the
        // dynamic-template branch and falls through to the type-based check.
        val catalogEntry = AppSettings.getInstance().getCatalogEntries()[product.configuration] as AppSettings.CatalogEntry?

        if (catalogEntry != null && catalogEntry.isDynamicTemplate) {
            // A selected SKU for the group's pcuName counts as ready without any fetch; otherwise
            // the fetch outcome is forwarded, with the failure message passed through unchanged.
            if (MDProductFactory.isSkuSelected(group!!.pcuName)) {
                callback.onTemplateReady(product, group)
            } else {
                TemplateConfigManager.fetchDynamicTemplateIfNeed(catalogEntry,
                    product,
                    object : ApiObserver<JSONObject>() {
                        public override fun onFailure(str: String?) {
                            callback.onTemplateError(product, group, str)
                        }

                        public override fun onSuccess(jSONObject: JSONObject) {
                            callback.onTemplateReady(product, group)
                        }

                        public override fun onFinish() {
                        }
                    }
                )
            }
            // Returning here keeps dynamic-template entries out of loadedFlags and out of the
            // generic request below.
            return
        }

        var isLoaded = false
        val type = product.type

        // DYNAMIC products count as loaded when TemplateConfigManager already holds a non-empty
        // template list for their configuration; other types rely on loadedFlags, and a null type
        // is never treated as loaded.
        if (type == ProductType.DYNAMIC) {
            val templates = TemplateConfigManager.getInstance().pageTemplates[product.configuration]
            isLoaded = templates != null && templates.isNotEmpty()
        } else if (type != null) {
            val flag = loadedFlags[type.label]
            isLoaded = flag != null && flag
        }

        // Already loaded: report ready at once, inside this call, with no request.
        if (isLoaded) {
            callback.onTemplateReady(product, group)
            return
        }

        // Shared handler for the template request; the RxJava chain below delivers it on the main
        // thread, so the parsing and the callback both run there.
        val onResponse = object : ApiObserver<JSONObject>() {
            public override fun onFailure(str: String?) {
                callback.onTemplateError(product, group, str)
            }

            public override fun onSuccess(jSONObject: JSONObject) {
                Log.d(
                    "TemplateManager",
                    "onSuccess: pcu template json " + jSONObject)
                val btype = product.type
                if (btype == ProductType.DYNAMIC) {
                    val entry = AppSettings.getInstance().getCatalogEntries()[product.configuration] as AppSettings.CatalogEntry?
                    if (entry != null) {
                        // Catalog type "4" hands the whole response to loadPageConfig; every other
                        // catalog type is split into templates, overlays, fonts and text colours
                        // below.
                        if (entry.type == "4") {
                            TemplateConfigManager.getInstance().loadPageConfig(
                                jSONObject, product.configuration, product
                            )
                        } else {
                            val instance = TemplateConfigManager.getInstance()
                            val pcuName = product.configuration
                            // A catalog type that is not a number, such as "x", falls back to 0
                            // rather than throwing.
                            val catalogType = entry.type.toIntOrNull() ?: 0

                            // Each section is optional; when one is missing its loader is not
                            // called, so what TemplateConfigManager held for that section stays as
                            // it was.
                            val templatesJson = jSONObject.optJSONObject("templates")
                            if (templatesJson != null) {
                                instance.loadTemplates(templatesJson, pcuName, catalogType)
                            }

                            val overlaysJson = jSONObject.optJSONObject("overlays")
                            if (overlaysJson != null) {
                                instance.loadOverlays(pcuName, overlaysJson)
                            }

                            val fontsJson = jSONObject.optJSONObject("fonts")
                            if (fontsJson != null) {
                                val styleJson = fontsJson.optJSONObject("style")
                                if (styleJson != null) {
                                    // Font lists are rebuilt only when fonts.style has at least
                                    // one key; with none, fontsByPage and pageTagLists keep their
                                    // earlier entries for this page.
                                    val names = styleJson.names()
                                    if (names != null && names.length() > 0) {
                                        val fontConfigs = ArrayList<FontConfig>()
                                        val fallbackFontNames = ArrayList<String>()
                                        for (index in 0..<names.length()) {
                                            // Each font is parsed inside its own try, so a
                                            // malformed entry is logged and skipped without losing
                                            // the others.
                                            try {
                                                val fontId = names.get(index).toString()
                                                val fontJson = styleJson.optJSONObject(fontId)
                                                if (fontJson != null) {
                                                    // Every builder field reads its own JSON key with a
                                                    // default, so absent keys give empty strings, zeros
                                                    // or, for scaleY, 1.0 instead of errors.
                                                    val fontConfigBuilder = FontConfig.FontConfigBuilder()
                                                    fontConfigBuilder.fontId = fontId
                                                    fontConfigBuilder.fontName = fontJson.optString("name")
                                                    fontConfigBuilder.fontCategory =
                                                        fontJson.optString(
                                                            "name"
                                                        )
                                                    fontConfigBuilder.fontFamily =
                                                        fontJson.optString(
                                                            "face"
                                                        )
                                                    fontConfigBuilder.fontPath =
                                                        fontJson.optString(
                                                            "face_url_s"
                                                        )
                                                    fontConfigBuilder.fontWeight =
                                                        fontJson.optInt(
                                                            "text_tracking",
                                                            0
                                                        )
                                                    fontConfigBuilder.fallbackFontName =
                                                        fontJson.optString(
                                                            "face_url"
                                                        )
                                                    fontConfigBuilder.maxLines =
                                                        fontJson.optInt(
                                                            "sort"
                                                        )
                                                    fontConfigBuilder.scaleY =
                                                        fontJson.optDouble(
                                                            "text_scale_android",
                                                            1.0
                                                        ).toFloat()
                                                    fontConfigBuilder.skewX =
                                                        fontJson.optDouble(
                                                            "text_top_offset_android",
                                                            0.0
                                                        ).toFloat()
                                                    fontConfigBuilder.kerning =
                                                        fontJson.optInt(
                                                            "edit_font_size_android"
                                                        )
                                                    fontConfigBuilder.defaultSpacing =
                                                        fontJson.optDouble(
                                                            "text_spacing_android",
                                                            0.0
                                                        ).toFloat()
                                                    fontConfigBuilder.shadowRadius =
                                                        fontJson.optDouble(
                                                            "text_x_offset_android",
                                                            0.0
                                                        ).toFloat()
                                                    fontConfigBuilder.lineSpacing =
                                                        fontJson.optDouble(
                                                            "line_spacing_android",
                                                            0.0
                                                        ).toFloat()
                                                    fontConfigBuilder.spacingX =
                                                        fontJson.optDouble(
                                                            "text_padding_scale_android", 0.0
                                                        ).toFloat()
                                                    fontConfigBuilder.parseSpanRanges(
                                                        fontJson.optString("char_ranges")
                                                    )
                                                    val fontConfig = FontConfig(
                                                        fontConfigBuilder
                                                    )
                                                    fontConfigs.add(fontConfig)
                                                    // Fonts that do not use the system default start an
                                                    // async load of their fallbackFontName and record
                                                    // that name, so the name list holds one entry per
                                                    // such font, in key order.
                                                    if (!fontConfig.useSystemDefault) {
                                                        FontLoader.getInstance()
                                                            .loadFontAsync(fontConfig.fallbackFontName)
                                                        fallbackFontNames.add(fontConfig.fallbackFontName)
                                                    }
                                                }
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                        // The list is sorted with the comparator built from
                                        // CountFunction(1) before it is stored; an empty list is
                                        // stored as is.
                                        if (!fontConfigs.isEmpty()) {
                                            fontConfigs.sortWith(Comparator.comparingInt<FontConfig?>(
                                                CountFunction(1)
                                            ))
                                        }
                                        // Both lists replace any earlier ones stored under the
                                        // same configuration name.
                                        instance.fontsByPage.put(pcuName, fontConfigs)
                                        instance.pageTagLists.put(pcuName, fallbackFontNames)
                                    }
                                }
                            }

                            // Text colours are read from the full response, not from a subsection,
                            // and load whether or not fonts were present.
                            instance.loadTextColors(pcuName, jSONObject)
                        }
                    }
                } else if (btype == ProductType.JOURNAL) {
                    // The store is cleared and refilled only after forEach has consumed the
                    // sequence; since sequences are lazy, the steps below, including
                    // TemplateLoader which receives hashMap, run only during forEach.
                    val journalTemplates = JournalTemplateStore.templates
                    val templatesJson = jSONObject.optJSONObject("templates")
                    if (templatesJson != null) {
                        val hashMap = HashMap<String, JournalSlot>()

                        // Keys pass NonEmptyKeyFilter, are mapped by TemplateLoader, expanded into
                        // slots by CaptionSlotExtractor, and kept only if SlotNameFilter accepts
                        // them.
                        templatesJson.keys().asSequence()
                            .filter(NonEmptyKeyFilter(templatesJson))
                            .map(TemplateLoader(templatesJson, hashMap))
                            .flatMap(CaptionSlotExtractor)
                            .filter(SlotNameFilter)
                            .forEach { slot: BaseTemplateSlot ->
                                Logger.d(
                                    "JournalTemplate",
                                    String.format("forEach slot name = %s ", slot.name)
                                )
                                // Each surviving slot's faceUrl is added to pendingIds and its
                                // font load starts.
                                JournalTemplateStore.pendingIds.add(slot.faceUrl)
                                FontLoader.getInstance().loadFontAsync(slot.faceUrl)
                            }
                        Logger.d("JournalTemplate", String.format("template set = %s", hashMap.toString()))
                        // Clear and putAll run only when the response has a templates object;
                        // without one, the previous journal templates stay.
                        journalTemplates.clear()
                        journalTemplates.putAll(hashMap)
                    }
                } else if (btype == ProductType.MASK) {
                    TemplateRegistry.parseApiJSON(jSONObject)
                } else if (btype == ProductType.NORDEVIO) {
                    // NordeVio templates are replaced wholesale when templates is present: the map
                    // is cleared, and each key with a non-null value becomes a template whose id
                    // is set to that key.
                    val templatesJson = jSONObject.optJSONObject("templates")
                    if (templatesJson != null) {
                        val repository = NordeVioRepository.getInstance()
                        repository.templates.clear()
                        val keys = templatesJson.keys()
                        while (keys.hasNext()) {
                            val next = keys.next()
                            if (!templatesJson.isNull(next)) {
                                Logger.d(
                                    "NordeVioTemplate",
                                    String.format("template id--->%s", next)
                                )
                                val nordeVioTemplate = NordeVioTemplate(
                                    templatesJson.optJSONObject(next)
                                )
                                nordeVioTemplate.id = next
                                repository.templates[next] = nordeVioTemplate
                            }
                        }
                    }
                    // Overlays are replaced on their own, separately from templates, so a response
                    // with only overlays keeps the old templates.
                    val overlaysJson = jSONObject.optJSONObject("overlays")
                    if (overlaysJson != null) {
                        val repository = NordeVioRepository.getInstance()
                        repository.overlays.clear()
                        val names = overlaysJson.names()
                        var index = 0
                        while (names != null && index < names.length()) {
                            val overlayId = names.opt(index).toString()
                            val overlayJson = overlaysJson.optJSONObject(overlayId)
                            if (overlayJson != null) {
                                val overlayInfo = OverlayInfo()
                                overlayInfo.url = overlayJson.optString("url")
                                // optDouble yields NaN for a missing key, so an overlay without a
                                // width stores Float.NaN for it.
                                overlayInfo.width = overlayJson.optDouble("width").toFloat()
                                overlayInfo.height = overlayJson.optDouble("height").toFloat()
                                overlayInfo.left = overlayJson.optDouble("left").toFloat()
                                overlayInfo.top = overlayJson.optDouble("top").toFloat()
                                overlayInfo.right = overlayJson.optDouble("right").toFloat()
                                overlayInfo.bottom = overlayJson.optDouble("bottom").toFloat()
                                repository.overlays[overlayId] = overlayInfo
                            }
                            index++
                        }
                    }
                }
                // The label is flagged after parsing for every non-null type, even when nothing
                // was found to parse; DYNAMIC is flagged too, but the readiness check above reads
                // pageTemplates for it instead.
                val loadedType = product.type
                if (loadedType != null) {
                    loadedFlags[loadedType.label] = true
                }
                // Readiness is reported only after all stores for this type have been updated.
                callback.onTemplateReady(product, group)
            }

            public override fun onFinish() {
            }
        }

        // The request needs pcu_type: DYNAMIC products send their catalog entry's pcuType, keeping
        // the initial value when the configuration has no entry, and other types send their label.
        var pcuType: String? = ""
        if (type != null) {
            val params = HashMap<String?, String?>()
            if (type == ProductType.DYNAMIC) {
                val entry = AppSettings.getInstance().getCatalogEntries()[product.configuration] as AppSettings.CatalogEntry?
                if (entry != null) {
                    pcuType = entry.pcuType
                }
                params.put("pcu_type", pcuType)
            } else {
                params.put("pcu_type", type.label)
            }
            // The request runs on the RxJava IO scheduler and is observed on the Android main
            // thread.
            ApiClient.getService(FPApiStores::class.java).getPCUTemplates(params).subscribeOn(
                io.reactivex.rxjava3.schedulers.Schedulers.io()
            ).observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(onResponse)
        } else {
            // With no product type there is nothing to request, so the failure path runs directly
            // through the same observer and reaches onTemplateError.
            onResponse.onFailure(pcuType)
            onResponse.onComplete()
        }
    }

    /**
     * Hooks for the two buttons of showServerErrorDialog.
     */
    interface RetryListener {
        fun onCancel()
        fun onRetry()
    }

    companion object {
        /**
         * One shared manager, so loadedFlags is kept across all callers.
         */
        @JvmStatic
        val instance: TemplateManager = TemplateManager()

        @JvmStatic
        fun clearLastEditTemplateId(key: String?) {
            AppPreferences.instance().remove("${key}_last_edit_template_id")
        }

        @JvmStatic
        fun showServerErrorDialog(activity: Activity, message: String?, retryListener: RetryListener?) {
            if (!activity.isFinishing) {
                AlertDialog.Builder(activity)
                    .setMessage(
                        if (TextUtils.isEmpty(message)) activity.getResources().getString(
                            R.string.DLG_TEXT_JALLATOR_SERVER_ERROR
                        ) else message ?: ""
                    )
                    .setNegativeButton(
                        R.string.strGetPriceErrorLater
                    ) { dialogInterface: DialogInterface?, i: Int ->
                        retryListener?.onCancel()
                    }
                    .setPositiveButton(
                        R.string.strGetPriceErrorAgain
                    ) { dialogInterface: DialogInterface?, i: Int ->
                        retryListener?.onRetry()
                    }
                    .create()
                    .show()
            }
        }
    }
}
