package com.viewpagerindicator

/**
 * Selection flags of the photo gallery, set by the select-photo view and read by its pages.
 */
object GalleryFlags {
    /** Several photos can be picked, so sections offer select-all. */
    @JvmField
    var multiSelect = false

    /** The selected-photos bar shows under the pages. */
    @JvmField
    var showSelectedBar = false
}
