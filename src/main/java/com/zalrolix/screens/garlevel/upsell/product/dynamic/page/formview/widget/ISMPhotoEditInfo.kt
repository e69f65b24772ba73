package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelable so it can travel in a Bundle. All four fields stay mutable.
 */
@Parcelize
data class ISMPhotoEditInfo(
    var formKey: String?,
    var photoUrl: String?,
    var photoId: String,
    var editInfo: String
) : Parcelable
