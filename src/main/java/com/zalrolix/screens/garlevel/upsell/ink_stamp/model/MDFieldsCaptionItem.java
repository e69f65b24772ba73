/*
 * Editable caption field of a design, with maximum length, ordering, group and entered content. It
 * is built from JSON, written back to JSON, copied with clone and moved between components as a
 * Parcelable. The parcel constructor and writeToParcel must keep the same field order.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class MDFieldsCaptionItem implements Parcelable, Cloneable{
    public boolean isEdit;

    public int captionId;
    public int designId;
    public int maxCharCount;
    public int sortOrder;
    public int groupId;
    public int sort;

    public String caption;
    public String hintText;
    public String content;

    public boolean mustEdit;

    public static final Creator<MDFieldsCaptionItem> CREATOR = new Creator<MDFieldsCaptionItem>() {
        public MDFieldsCaptionItem createFromParcel(Parcel source) {
            return new MDFieldsCaptionItem(source);
        }

        public MDFieldsCaptionItem[] newArray(int size) {
            return new MDFieldsCaptionItem[size];
        }
    };

    public MDFieldsCaptionItem(){}
    /**
     * Reads fields in exactly the order writeToParcel writes them; the booleans travel as single
     * bytes, where any non-zero byte counts as true.
     */
    public MDFieldsCaptionItem(Parcel parcel){
        this.captionId = parcel.readInt();
        this.designId = parcel.readInt();
        this.caption = parcel.readString();
        this.hintText = parcel.readString();
        this.maxCharCount = parcel.readInt();
        this.sortOrder = parcel.readInt();
        this.groupId = parcel.readInt();
        this.sort = parcel.readInt();
        this.content = parcel.readString();
        this.isEdit = parcel.readByte() != 0;
        this.mustEdit = parcel.readByte() != 0;
    }
    @Override
    public final int describeContents() {
        return 0;
    }
    /**
     * Missing numeric keys become 0 and missing strings become "" through the opt getters;
     * mustEdit reads "must_edit" and falls back to "must" when that key is absent.
     */
    public static MDFieldsCaptionItem fromJson(JSONObject jsonObject){
        MDFieldsCaptionItem obj = new MDFieldsCaptionItem();
        obj.captionId = jsonObject.optInt("id");
        obj.designId = jsonObject.optInt("design_id");
        obj.caption = jsonObject.optString("caption");

        obj.hintText = jsonObject.optString("hint_text");
        obj.maxCharCount = jsonObject.optInt("max_char_count");
        obj.sortOrder = jsonObject.optInt("sort_order");
        obj.groupId = jsonObject.optInt("group_id");

        obj.sort = jsonObject.optInt("sort");
        obj.content = jsonObject.optString("content");
        obj.isEdit = jsonObject.optBoolean("isEdit");
        obj.mustEdit = jsonObject.optBoolean("must_edit", jsonObject.optBoolean("must"));

        return obj;
    }

    @Override
    public final MDFieldsCaptionItem clone() {
        MDFieldsCaptionItem item = new MDFieldsCaptionItem();
        item.captionId = captionId;
        item.designId = designId;
        item.caption = caption;

        item.hintText = hintText;
        item.maxCharCount = maxCharCount;
        item.sortOrder = sortOrder;
        item.groupId = groupId;

        item.sort = sort;
        item.content = content;
        item.isEdit = isEdit;
        item.mustEdit = mustEdit;

        return item;
    }

    /**
     * Writes the flag under "must", which fromJson reads through its fallback, so the value
     * survives a round trip; a null string field leaves its key out, and reading it back then
     * gives "".
     */
    public final JSONObject toJson(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", this.captionId);
            jsonObject.put("design_id", this.designId);
            jsonObject.put("caption", this.caption);
            jsonObject.put("hint_text", this.hintText);
            jsonObject.put("max_char_count", this.maxCharCount);
            jsonObject.put("sort_order", this.sortOrder);
            jsonObject.put("group_id", this.groupId);
            jsonObject.put("sort", this.sort);
            jsonObject.put("content", this.content);
            jsonObject.put("isEdit", this.isEdit);
            jsonObject.put("must", this.mustEdit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(captionId);
        dest.writeInt(designId);
        dest.writeString(caption);

        dest.writeString(hintText);
        dest.writeInt(maxCharCount);
        dest.writeInt(sortOrder);
        dest.writeInt(groupId);

        dest.writeInt(sort);
        dest.writeString(content);
        dest.writeByte((byte) (isEdit ? 1 : 0));
        dest.writeByte((byte) (mustEdit ? 1 : 0));
    }
}
