/*
 * Restores the gallery to the previous location once the provider is ready. If HighQualityCache
 * has an initialized provider, every restore listener is sent to the "In Your Order" album.
 * Otherwise the saved page state is restored.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import app.events.GalleryPageStateManager
import app.events.HighQualityCache
import app.gallery6.GallerySourceType

internal suspend fun setPreviousSourceLocation() {

    // 尝试回到上次的分类（in your order）
    val provider = HighQualityCache.provider
    // A null provider counts as not initialized and takes the else branch.
    if (provider?.isInitialized() == true) {

        GalleryPageStateManager.restoreListeners.forEach {
            it.enterPreviousOrderAlbum(
                galleryType = GallerySourceType.GALLERY_SOURCE_JALLATOR,
                secondaryPageId = "In Your Order",
                bundle = null,
                position = 0
            )
        }
    }

    // 尝试回到上次的分类
    else {
        // This branch runs when there is no provider or it is not yet initialized.
        GalleryPageStateManager.restorePageState()
    }
}
