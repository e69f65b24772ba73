/*
 * Holds the key strings for preview parameters, covering UUID, album, gallery ID, theme ID and
 * source, each returned as a fixed literal by its getter.
 */
package app.preview3

object PreviewParams {
val PARAM_PREVIEW_UUID: String
    get() {
        return "param_preview_uuid"
    }

val PARAM_PREVIEW_ALBUM: String
    get() {
        return "param_preview_album"
    }

val PARAM_PREVIEW_GALLERY_ID: String
    get() {
        return "param_preview_gallery_id"
    }

val PARAM_PREVIEW_THEME_ID: String
    get() {
        return "param_preview_theme_id"
    }

val PARAM_PREVIEW_SOURCE: String
    get() {
        return "param_preview_source"
    }
}
