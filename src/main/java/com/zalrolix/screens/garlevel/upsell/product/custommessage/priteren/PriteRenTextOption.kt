package com.zalrolix.screens.garlevel.upsell.product.custommessage.priteren

import android.os.Parcel
import android.os.Parcelable

class PriteRenTextOption(
    val optionId: Int,
    val messageText: String?,
    var sentimentCategory: String?,
    var priteRenCategoryId: Int
) : Parcelable {
    /**
     * Hashes the same four fields that equals compares. sentimentCategory and priteRenCategoryId
     * are mutable, so changing them while the option is in a hash set or is a map key makes it
     * unfindable.
     */
    override fun hashCode(): Int {
        var result: Int
        result = optionId.hashCode()
        result = 31 * result + (messageText?.hashCode() ?: 0)
        result = 31 * result + priteRenCategoryId
        result = 31 * result + (sentimentCategory?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PriteRenTextOption(id=$optionId" +
                ", message_text=$messageText" +
                ", priteRenCategoryId=$priteRenCategoryId" +
                ", sentimentCategory=$sentimentCategory" +
                ")"
    }

    /**
     * Parcel order is optionId, messageText, priteRenCategoryId, sentimentCategory. This differs
     * from the constructor's order, and createFromParcel must follow it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(optionId)
        dest.writeString(messageText)
        dest.writeInt(priteRenCategoryId)
        dest.writeString(sentimentCategory)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is PriteRenTextOption) {
            return false
        }

        if (optionId != other.optionId) {
            return false
        }

        if (messageText != other.messageText) {
            return false
        }

        if (priteRenCategoryId != other.priteRenCategoryId) {
            return false
        }

        if (sentimentCategory != other.sentimentCategory) {
            return false
        }

        return true
    }

    companion object CREATOR : Parcelable.Creator<PriteRenTextOption> {
        override fun createFromParcel(parcel: Parcel): PriteRenTextOption {
            // Named arguments are evaluated in call-site order, so this listing, not the
            // constructor, decides the read order and must mirror writeToParcel.
            return PriteRenTextOption(
                optionId = parcel.readInt(),
                messageText = parcel.readString(),
                priteRenCategoryId = parcel.readInt(),
                sentimentCategory = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<PriteRenTextOption?> {
            return arrayOfNulls(size)
        }
    }

}
