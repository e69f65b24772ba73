/*
 * Holds one category of text options (an id, a sentiment label and an optional list of
 * PriteRenTextOption) and moves it through an Android Parcel. writeToParcel writes the fields in
 * one fixed order, and CREATOR.createFromParcel must read them back in that same order. equals and
 * hashCode cover the same three fields, so categories built from the same data compare equal and
 * hash alike.
 */
package com.zalrolix.screens.garlevel.upsell.product.custommessage.priteren

import android.os.Parcel
import android.os.Parcelable

class PriteRenCategory (
    val sentimentCategory: String?,
    val categoryId: Int,
    val messages: List<PriteRenTextOption>?,
) : Parcelable {

    override fun toString(): String {
        return "PriteRenCategory(id=$categoryId" +
                ", messages=$messages" +
                ", sentiment_category=$sentimentCategory" +
                ")"
    }

    /**
     * The write order is categoryId, messages, sentimentCategory, which differs from the
     * constructor's order; createFromParcel reads in this order, so a change here must be made
     * there too. A null messages list is written by writeTypedList as null and read back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(categoryId)
        dest.writeTypedList(messages)
        dest.writeString(sentimentCategory)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is PriteRenCategory) {
            return false
        }

        if (categoryId != other.categoryId) {
            return false
        }

        // List equality compares the messages element by element, using
        // PriteRenTextOption.equals.
        if (messages != other.messages) {
            return false
        }

        if (sentimentCategory != other.sentimentCategory) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        var result: Int
        result = categoryId.hashCode()
        // A null list or null label counts as 0, which agrees with equals treating two nulls as
        // equal.
        result = 31 * result + (messages?.hashCode() ?: 0)
        result = 31 * result + (sentimentCategory?.hashCode() ?: 0)
        return result
    }

    companion object CREATOR : Parcelable.Creator<PriteRenCategory> {
        override fun createFromParcel(parcel: Parcel): PriteRenCategory {
            // Named arguments free the call from the constructor's parameter order, but the parcel
            // reads themselves still run top to bottom and must stay in write order.
            return PriteRenCategory(
                categoryId = parcel.readInt(),
                messages = parcel.createTypedArrayList(PriteRenTextOption.CREATOR),
                sentimentCategory = parcel.readString(),
            )
        }

        override fun newArray(size: Int): Array<PriteRenCategory?> {
            return arrayOfNulls(size)
        }
    }
}
