/*
 * Parcelable data class that carries a screen name, a screen action and a flag for showing live
 * chat between Android components. writeToParcel and createFromParcel use the same field order:
 * two strings, then an int.
 */
package com.alnoro.wrenda.commonlibrary.model

import android.os.Parcel
import android.os.Parcelable

data class LiveChatParams(
    var screenName: String?,
    var screenAction: String?,
    var showLiveChat: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(screenName)
        parcel.writeString(screenAction)
        // The Boolean is stored as an int, and createFromParcel treats any nonzero value as true.
        parcel.writeInt(if (showLiveChat) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<LiveChatParams> {
        override fun createFromParcel(parcel: Parcel): LiveChatParams {
            return LiveChatParams(
                screenName = parcel.readString(),
                screenAction = parcel.readString(),
                showLiveChat = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<LiveChatParams?> {
            return arrayOfNulls(size)
        }
    }
}
