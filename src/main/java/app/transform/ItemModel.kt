package app.transform

import org.json.JSONObject

/**
 * One scrollable-designer preview answer: the cover, the spread background and the inside page
 * images, the page numbers to show, and whether a hint page and a back page follow. key holds the
 * form values the preview was requested for.
 */
class ItemModel(
    var cover: PageModel?,
    var spread: PageModel?,
    var inside: PageModel?,
    val pages: List<Int>,
    val showBackPage: Boolean,
    val hintImageUrl: String?,
    val showHintPage: Boolean
) {
    var key: Any? = null

    /**
     * One preview image: its url, and for the inside image the index of the page it starts at.
     */
    class PageModel(val url: String, val index: Int) {
        companion object {
            /**
             * Null when the answer has no such image.
             */
            @JvmStatic
            fun parse(json: JSONObject?): PageModel? {
                if (json == null) return null
                return PageModel(json.optString("url"), json.optInt("index"))
            }
        }
    }
}
