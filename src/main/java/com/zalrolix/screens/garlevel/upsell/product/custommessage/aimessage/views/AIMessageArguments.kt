/*
 * Holds a product id and four optional strings, and lets them travel in a Parcel and be compared
 * by value. writeToParcel writes the fields in a fixed order, and the nested creator reads them
 * back in that same order to rebuild the object. equals and hashCode compare all five fields, so
 * an instance rebuilt from a parcel equals the one that was written.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage.aimessage.views

import android.os.Parcel
import android.os.Parcelable

class AIMessageArguments(
    val productId: Int,
    val cardType: String?,
    val fontName: String?,
    val cardTemplateName: String?,
    val subProductOptionId: String?,
): Parcelable {

    override fun toString(): String {
        return "AIMessageArguments(product=$productId, cardType=$cardType, fontName=$fontName, cardTemplateName=$cardTemplateName, subProductOptionId=$subProductOptionId)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AIMessageArguments) return false

        if (productId != other.productId) return false
        if (cardType != other.cardType) return false
        if (fontName != other.fontName) return false
        if (cardTemplateName != other.cardTemplateName) return false
        if (subProductOptionId != other.subProductOptionId) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields with the usual multiplier of 31, and a null string adds 0. Two
        // instances that are equal under equals therefore always share a hash.
        var result = productId.hashCode()
        result = 31 * result + (cardType?.hashCode() ?: 0)
        result = 31 * result + (fontName?.hashCode() ?: 0)
        result = 31 * result + (cardTemplateName?.hashCode() ?: 0)
        result = 31 * result + (subProductOptionId?.hashCode() ?: 0)
        return result
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // This order must match createFromParcel exactly. writeString accepts null and readString
        // returns it, so null fields round-trip as null.
        out.writeInt(productId)
        out.writeString(cardType)
        out.writeString(fontName)
        out.writeString(cardTemplateName)
        out.writeString(subProductOptionId)
    }

    class AIMessageArgumentsCreator: Parcelable.Creator<AIMessageArguments> {
        override fun createFromParcel(parcel: Parcel): AIMessageArguments {
            return AIMessageArguments(
                productId = parcel.readInt(),
                cardType = parcel.readString(),
                fontName = parcel.readString(),
                cardTemplateName = parcel.readString(),
                subProductOptionId = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<AIMessageArguments?> {
            // Returns an empty array of the requested size for the parcel framework to fill.
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AIMessageArguments> = AIMessageArgumentsCreator()
    }
}
