/*
 * Extends a layout template with per-position overlay variants read from JSON. The selected
 * variant answers every overlay, color and alternative-overlay query. updateFromJson first lets
 * the base template parse. It then builds a fallback variant from the template's own values, keyed
 * by the photo position. A matching entry from the "overlays" array replaces that fallback when
 * one exists. selectedSubOverlay is lateinit, so the getters and setOverlay need updateFromJson to
 * have run first.
 */
package app.layout3

import app.seriesdetail.optStringList
import org.json.JSONObject

class DynamicLayoutWithOverlays : LayoutTemplate() {

    val overlays = ArrayList<Overlay>()
    lateinit var selectedSubOverlay: Overlay
    lateinit var defaultSubLayout: Overlay

    override fun updateFromJson(
        json: JSONObject,
        parentJson: JSONObject,
        pagesDir: String,
        photoPosition: String?,
        page: PageLayout
    ) {
        super.updateFromJson(json, parentJson, pagesDir, photoPosition, page)
        // The fallback copies values that super.updateFromJson has just set, so it must be built
        // after that call.
        defaultSubLayout = Overlay().apply {
            overlay = this@DynamicLayoutWithOverlays.overlay
            // A null photoPosition throws NullPointerException here, even though the parameter
            // type allows null.
            id = photoPosition!!
            defaultOverlay = this@DynamicLayoutWithOverlays.overlay
            color = this@DynamicLayoutWithOverlays.color
            alternativeOverlays = this@DynamicLayoutWithOverlays.alternativeOverlays
        }
        // Find overlays
        val overlaysJson = json.optJSONArray("overlays")
        // The block runs only when "overlays" is present and has at least one entry. Otherwise the
        // previous overlays list and the fallback stay as they are.
        overlaysJson?.let { it.length().nullAs0() }?.let { if(it >= 1) {
            // Clearing first means a repeated parse replaces the variants instead of adding to
            // them.
            overlays.clear()
            // Parse and add overlays
            for (i in 0 until overlaysJson!!.length()) {
                val overlayJson = overlaysJson.optJSONObject(i)
                val subOverlay = Overlay().apply {
                    id = overlayJson.optString("id")
                    color = overlayJson.optString("color")
                    defaultOverlay = overlayJson.optString("overlay")
                    // Each variant starts with its current overlay equal to its default, so
                    // getOverlay and getOverlayFallback agree until setOverlay changes it. A
                    // missing "overlay" key gives optString's empty string.
                    overlay = defaultOverlay
                    alternativeOverlays.addAll(overlayJson.optStringList("alternative_overlays"))
                }
                overlays.add(subOverlay)
            }
            // Selects the sub-overlay whose id equals the photo position; with no match the
            // fallback stays.
            defaultSubLayout = overlays.firstOrNull { sub -> sub.id == photoPosition }?: defaultSubLayout
        } }


        // The selection is reset on every parse, which discards any earlier setOverlay change.
        selectedSubOverlay = defaultSubLayout
    }

    override fun setOverlay(overlay: String?) {
        super.setOverlay(overlay)
        // Only the selected variant's current overlay changes, and its defaultOverlay keeps the
        // parsed value. A null argument throws only after the base call has already run.
        selectedSubOverlay.overlay = overlay!!
    }

    /**
     * Throws NoSuchElementException when no variant has this id. The fallback built from the
     * template is never in overlays.
     */
    fun findSubOverlay(subOverlayId: String) = overlays.first { it.id == subOverlayId }

    /**
     * The inner class holds a reference to its layout. Reading any lateinit field before it is
     * assigned throws UninitializedPropertyAccessException.
     */
    inner class Overlay {
        lateinit var id: String
        lateinit var color: String
        lateinit var overlay: String
        lateinit var defaultOverlay: String
        var alternativeOverlays = mutableListOf<String>()
    }

    override fun getSelectTemplateOverlay(): String = selectedSubOverlay.defaultOverlay

    override fun getOverlay(): String = selectedSubOverlay.overlay
    override fun getOverlayFallback(): String = selectedSubOverlay.defaultOverlay
    override fun getColor(): String? = selectedSubOverlay.color
    override fun getAlternativeOverlays() = selectedSubOverlay.alternativeOverlays

}
