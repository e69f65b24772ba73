/*
 * Holds mutable state for the gallery session (title, current source, page id, session id,
 * selected index) and listener sets for page, item, reset and dismiss events. It has no notify
 * methods: callers read and write these fields and iterate the sets themselves, and nothing here
 * locks them.
 */
package app.events

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import java.util.UUID

object GallerySessionHub {

    interface PageIdListener {
        fun onPageIdChanged(pageId: String)
    }

    interface GalleryPageListener {
        /**
         * 进入图库页
         */
        fun onPageEntered(source: GallerySourceType, pageId: String)

        /**
         * 用户在某页选中了一张图片
         */
        fun onPageItemPicked(source: GallerySourceType, item: GalleryItem, pageId: String)
    }

    interface GalleryItemsListener {
        /**
         * 某页的 items 首次加载完成
         */
        fun onItemsLoaded(pageId: String, items: MutableList<GalleryItem>)

        /**
         * 某页的 items 发生变化
         */
        fun onItemsChanged(pageId: String, items: MutableList<GalleryItem>)

        /**
         * 某页的 items 被清理
         */
        fun onItemsCleared(pageId: String)
    }

    interface SessionResetListener {
        fun onSessionReset()
    }

    interface TitleListener {
        fun onTitleChanged(title: String)
    }

    interface DismissListener {
        fun onDismissed()
    }

    /**
     * The select-photo view's current title; titleListener hears each change.
     */
    var title: String? = null
    /**
     * A single listener slot; assigning it replaces any earlier listener.
     */
    var titleListener: TitleListener? = null

    /**
     * Told when the select-photo view closes.
     */
    val dismissListeners = LinkedHashSet<DismissListener>()

    var currentSource: GallerySourceType = GallerySourceType.GALLERY_SOURCE_UNKNOWN
    var pageIdListener: PageIdListener? = null
    var currentPageId = ""
    /**
     * A random UUID is made once, when the object is first loaded; it is a var, so callers may
     * replace it.
     */
    var sessionId = UUID.randomUUID().toString()
    var selectedIndex = -1

    val pageListeners = LinkedHashSet<GalleryPageListener>()
    val albumListeners = LinkedHashSet<GalleryItemsListener>()
    val sessionListeners = LinkedHashSet<SessionResetListener>()

}
