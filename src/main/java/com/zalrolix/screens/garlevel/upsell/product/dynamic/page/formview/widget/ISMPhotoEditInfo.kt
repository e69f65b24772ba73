/*
 * A Parcelable record of one photo's edit info. writeToParcel writes the four strings in
 * declaration order, and CREATOR reads them back in the same order, so both must change together.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.os.Parcel
import android.os.Parcelable

data class ISMPhotoEditInfo(
    var formKey: String?,
    var photoUrl: String?,
    var photoId: String,
    var editInfo: String
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(formKey)
        parcel.writeString(photoUrl)
        parcel.writeString(photoId)
        parcel.writeString(editInfo)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ISMPhotoEditInfo> = object : Parcelable.Creator<ISMPhotoEditInfo> {
            // formKey and photoUrl may come back null. photoId and editInfo are asserted non-null,
            // so a null there throws.
            override fun createFromParcel(parcel: Parcel): ISMPhotoEditInfo = ISMPhotoEditInfo(
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!
            )

            override fun newArray(size: Int): Array<ISMPhotoEditInfo?> = arrayOfNulls(size)
        }
    }
}
