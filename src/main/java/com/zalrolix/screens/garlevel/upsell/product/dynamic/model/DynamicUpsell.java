package com.zalrolix.screens.garlevel.upsell.product.dynamic.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An add-on ordered together with a dynamic item, such as a gift box: the sku it is sold under,
 * how many and what kind of add-on it is.
 */
public class DynamicUpsell implements Parcelable {

    public String skuKey;
    public int quantity;
    public int type;

    public DynamicUpsell() {
    }

    public DynamicUpsell(Parcel in) {
        this.skuKey = in.readString();
        this.quantity = in.readInt();
        this.type = in.readInt();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.skuKey);
        parcel.writeInt(this.quantity);
        parcel.writeInt(this.type);
    }

    public static final Creator<DynamicUpsell> CREATOR = new Creator<DynamicUpsell>() {
        @Override
        public DynamicUpsell createFromParcel(Parcel source) {
            return new DynamicUpsell(source);
        }

        @Override
        public DynamicUpsell[] newArray(int size) {
            return new DynamicUpsell[size];
        }
    };
}
