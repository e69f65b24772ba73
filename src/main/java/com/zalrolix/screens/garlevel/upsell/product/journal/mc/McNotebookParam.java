/*
 * Carries a notebook template id and three on/off flags between Android components as a
 * Parcelable. writeToParcel writes the three flags as single bytes and then the id. The Parcel
 * constructor reads them back in the same order, so the two must change together.
 */
package com.zalrolix.screens.garlevel.upsell.product.journal.mc;

import android.os.Parcel;
import android.os.Parcelable;

public class McNotebookParam implements Parcelable {
    public boolean textEnabled = false;
    public boolean photoEnabled = false;
    public boolean captionEnabled = false;
    public String templateId = null;

    public McNotebookParam(String templateId, boolean textEnabled, boolean photoEnabled, boolean captionEnabled) {
        this.textEnabled = textEnabled;
        this.photoEnabled = photoEnabled;
        this.captionEnabled = captionEnabled;
        this.templateId = templateId;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Each flag is stored as the byte 1 or 0, and reading treats only 1 as true.
        dest.writeByte((byte) (textEnabled ? 1 : 0));
        dest.writeByte((byte) (photoEnabled ? 1 : 0));
        dest.writeByte((byte) (captionEnabled ? 1 : 0));
        dest.writeString(templateId);
    }

    public McNotebookParam(Parcel in) {
        textEnabled = in.readByte() == 1;
        photoEnabled = in.readByte() == 1;
        captionEnabled = in.readByte() == 1;
        // A null templateId is written as a null string and comes back as null.
        templateId = in.readString();
    }

    /**
     * Used by Parcel and Intent extras to rebuild instances from the written fields.
     */
    public static final Creator<McNotebookParam> CREATOR = new Creator<McNotebookParam>() {
        @Override
        public McNotebookParam createFromParcel(Parcel in) {
            return new McNotebookParam(in);
        }

        @Override
        public McNotebookParam[] newArray(int size) {
            return new McNotebookParam[size];
        }
    };
}
