/*
 * Builds the ordered list of photo sources for the gallery from the name list in AppController's
 * jsonData and falls back to a fixed order when no name is recognised. It then publishes the list
 * to SourceUpdateBus as a queue of converted sources plus a combined flag value. The bus is reset
 * on every call, so the latest call decides what is pending.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import com.zalrolix.fplib.workflow.selectphoto.common.Source
import app.context.AppController
import app.gallery.convert.toSOURCE
import app.events.SourceUpdateBus

object SelectPhotoSourceManager {

    /**
     * @param showRecentPhotos 是否显示近期照片
     */
    fun updateGallerySource(showRecentPhotos: Boolean = false) {
        val arraySource = arrayListOf<Source>()

        val galleryJsonArray = AppController.getInstance().jsonData
        // An empty list is ignored and the default order below is used.
        if (galleryJsonArray != null && galleryJsonArray.length() > 0) {
            for (index in 0 until galleryJsonArray.length()) {
                try {
                    // Names match case-insensitively, so "local" and "LOCAL" both give
                    // Source.Local. Unknown names are dropped, and an entry that fails to read is
                    // swallowed by the catch, so one bad entry doesn't stop the loop.
                    when(galleryJsonArray.getString(index).uppercase()) {
                        "Local".uppercase() ->
                            arraySource.add(Source.Local)
                        "Facebook".uppercase() ->
                            arraySource.add(Source.Facebook)
                        "Instagram".uppercase() ->
                            arraySource.add(Source.Instagram)
                        "Dropbox".uppercase() ->
                            arraySource.add(Source.Dropbox)
                        "Picasa".uppercase() ->
                            arraySource.add(Source.Picasa)
                        "OneDrive".uppercase() ->
                            arraySource.add(Source.OneDrive)
                        "GoogleDrive".uppercase() ->
                            arraySource.add(Source.GoogleDrive)
                        "JallaTor".uppercase() ->
                            arraySource.add(Source.JallaTor)
                        "SnapFish".uppercase() ->
                            arraySource.add(Source.SnapFish)
                    }
                } catch (exception: Exception) {
                }
            }
        }

        // If no name was recognised, for example an array holding only "Foo", the defaults apply.
        // Picasa and SnapFish appear only when the config lists them.
        val sources = if (arraySource.size < 1) {
            if (showRecentPhotos) arrayOf(
                Source.RecentPhotos,
                Source.Local,
                Source.Facebook,
                Source.Instagram,
                Source.Dropbox,
                Source.JallaTor,
                Source.GoogleDrive,
                Source.OneDrive
            ) else arrayOf(
                Source.Local,
                Source.Facebook,
                Source.Instagram,
                Source.Dropbox,
                Source.JallaTor,
                Source.GoogleDrive,
                Source.OneDrive
            )
        } else {
            if (showRecentPhotos) {
                // RecentPhotos is inserted at index 0, ahead of the configured order.
                arraySource.add(0, Source.RecentPhotos)
            }
            arraySource.toTypedArray()
        }

        // Both are cleared before refilling so sources from an earlier call don't linger.
        SourceUpdateBus.pendingCount = 0
        SourceUpdateBus.queue.clear()

        // Register each converted source once and collect its flag bits
        for (source in sources.map { it.toSOURCE() }) {
            // Flag bits are ORed together, so values 1 and 4 give 5, and a repeated source adds
            // nothing.
            SourceUpdateBus.pendingCount = SourceUpdateBus.pendingCount or source.value
            // A name listed twice in the config is queued only once, at its first position.
            if (!SourceUpdateBus.queue.contains(source)) {
                SourceUpdateBus.queue.add(source)
            }
        }
    }

    /**
     * Goes back to the album shown last time: the "In Your Order" album once the previous-order
     * photos are known, otherwise the saved page state.
     */
    suspend fun restorePreviousSourceLocation() {
        setPreviousSourceLocation()
    }
}
