/*
 * Selectable raster option with an id, name, type and a default flag. It is parsed from JSON,
 * copied with clone and sent through a Parcel, whose write and read orders must match.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import org.json.JSONObject;

public class MDFieldsRasterItem implements Parcelable, Cloneable {
    public int rasterId;
    public String name;
    public boolean isDefault;
    public String type;

    public static final Creator<MDFieldsRasterItem> CREATOR = new Creator<MDFieldsRasterItem>() {
        public MDFieldsRasterItem createFromParcel(Parcel source) {
            return new MDFieldsRasterItem(source);
        }

        public MDFieldsRasterItem[] newArray(int size) {
            return new MDFieldsRasterItem[size];
        }
    };

    public MDFieldsRasterItem() {
    }

    public MDFieldsRasterItem(Parcel parcel) {
        this.rasterId = parcel.readInt();
        this.name = parcel.readString();
        this.isDefault = parcel.readByte() != 0;
        this.type = parcel.readString();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * A missing "id" gives 0 and missing strings give ""; is_default is read with false passed as
     * its default.
     */
    public static MDFieldsRasterItem fromJson(JSONObject jsonObject) {
        MDFieldsRasterItem obj = new MDFieldsRasterItem();
        obj.rasterId = jsonObject.optInt("id");
        obj.name = jsonObject.optString("name");
        obj.isDefault = JsonUtil.optBoolean(jsonObject, "is_default", false);
        obj.type = jsonObject.optString("type");
        return obj;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        MDFieldsRasterItem item = new MDFieldsRasterItem();
        item.rasterId = rasterId;
        item.name = name;
        item.isDefault = isDefault;
        item.type = type;
        return item;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(rasterId);
        dest.writeString(name);
        dest.writeByte((byte) (isDefault ? 1 : 0));
        dest.writeString(type);
    }
}
