/*
 * Carries the option chosen on one level between screens as a Parcelable. The public constructor
 * builds it from the selector's choice, and writeToParcel and the Parcel constructor move its
 * three strings in one fixed order: optionId, title, then titleSeparator. Item writes a list of
 * these with writeTypedList and reads it back through CREATOR.
 */
package com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.cart;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The option chosen on one configuration level, as the selector title shows it: the level's title,
 * titleSeparator, then title.
 */
public class SelectedConfiguration implements Parcelable {
    public String optionId;
    public String title;
    public String titleSeparator;

    public SelectedConfiguration(String optionId, String title, String titleSeparator) {
        this.optionId = optionId;
        this.title = title;
        this.titleSeparator = titleSeparator;
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; changing the order on only one side
     * would swap the fields on the way back.
     */
    protected SelectedConfiguration(Parcel in) {
        optionId = in.readString();
        title = in.readString();
        titleSeparator = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(optionId);
        dest.writeString(title);
        dest.writeString(titleSeparator);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SelectedConfiguration> CREATOR = new Creator<SelectedConfiguration>() {
        @Override
        public SelectedConfiguration createFromParcel(Parcel in) {
            return new SelectedConfiguration(in);
        }

        @Override
        public SelectedConfiguration[] newArray(int size) {
            return new SelectedConfiguration[size];
        }
    };
}
