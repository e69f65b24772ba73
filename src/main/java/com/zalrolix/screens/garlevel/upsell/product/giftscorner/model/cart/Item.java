package com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A gift already in the cart, handed to the customize page to edit: its id, quantity and the
 * option chosen on each configuration level, in level order.
 */
public class Item implements Parcelable {
    public String cartItemIdDistinguishClass = "";
    public int quantity = 1;
    public List<SelectedConfiguration> selectedConfigurations = new ArrayList<>();

    public Item() {
    }

    protected Item(Parcel in) {
        cartItemIdDistinguishClass = in.readString();
        quantity = in.readInt();
        selectedConfigurations = in.createTypedArrayList(SelectedConfiguration.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cartItemIdDistinguishClass);
        dest.writeInt(quantity);
        dest.writeTypedList(selectedConfigurations);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Item> CREATOR = new Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel in) {
            return new Item(in);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
