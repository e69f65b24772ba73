/*
 * Keeps a caption's settings in one JSONObject: text under "str", alignment, font face, colour and
 * slot name. One constructor seeds the JSON from the first slot of an item's template, another
 * cleans server JSON, and the Parcel constructor restores it from its string form. Hyphenated font
 * file names are mapped to family names before FontFamily.fromString resolves them.
 */
package com.zalrolix.screens.garlevel.upsell.product.journal.model;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.MDBaseCaption;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;


import app.colors.ColorUtils;
import app.display.FileUtils2;
import app.upsell4.FontFamily;

import journal.JournalSlot;

import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;

import org.json.JSONException;
import org.json.JSONObject;

public class JournalCaption implements Parcelable {
    /**
     * Stays null after the no-arg constructor or when a parcel held a null string or bad JSON; the
     * getters then throw NullPointerException.
     */
    public JSONObject json;

    public JournalCaption() {
    }

    /**
     * Only the first template slot is read; without a template or slots the JSON stays empty and
     * getText returns "".
     */
    public JournalCaption(JournalItem item) {
        json = new JSONObject();
        try {
            JournalSlot template = item.getTemplate();
            if (template != null && template.slots != null && template.slots.size() > 0) {
                BaseTemplateSlot slot = template.slots.get(0);
                MDBaseCaption.BaseCaptionAlign align = MDBaseCaption.BaseCaptionAlign.fromString(slot.alignment);
                json.put("align", align.value);
                // Storing the family's display name means getFont later sees a name with no hyphen
                // and passes it through as it is.
                FontFamily font = StringToFont(slot.face);
                json.put("face", font.displayName);
                String rgb = ColorUtils.hexStringForColor(slot.textColor);
                json.put("color", rgb);
                String name = slot.name;
                json.put("slot", name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike getFont, the result never echoes the input: any value not in the table, including a
     * hyphen-free name like "Lora", yields "Hind". "Lora-Italic" gives "Lora Italic", and the
     * names are compared ignoring case.
     */
    public static FontFamily StringToFont(String value) {
        String state = "Hind";
        if (TextUtils.isEmpty(value) || value.contains("-")) {
            if ("Slabo13px-Regular".equalsIgnoreCase(value)) {
                state = "Slabo";
            } else if ("AlegreyaSansSC-Medium".equalsIgnoreCase(value)) {
                state = "Alegreya Sans";
            } else if ("Lora-Regular".equalsIgnoreCase(value)) {
                state = "Lora";
            } else if ("Lora-Italic".equalsIgnoreCase(value)) {
                state = "Lora Italic";
            } else if ("Niconne-Regular".equalsIgnoreCase(value)) {
                state = "Niconne";
            } else if ("PlayfairDisplay-Regular".equalsIgnoreCase(value)) {
                state = "Playfair";
            } else if ("PlayfairDisplay-Bold".equalsIgnoreCase(value)) {
                state = "Playfair Bold";
            } else if ("Hind-Regular".equalsIgnoreCase(value)) {
                state = "Hind";
            } else if ("Itim-Regular".equalsIgnoreCase(value)) {
                state = "Itim";
            } else if ("abrilfatface-regular".equalsIgnoreCase(value)) {
                state = "Abrilfatface";
            } else if ("amaticasc-bold".equalsIgnoreCase(value)) {
                state = "Amaticasc Bold";
            }
        }

        return FontFamily.fromString(state);
    }

    public final JournalCaption copy() {
        // The JSON is rebuilt from its string, so the copy does not share the JSONObject with this
        // caption.
        JournalCaption other = FileUtils2.copy(this, JournalCaption.CREATOR);
        try {
            other.json = new JSONObject(this.json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return other;
    }

    public final String getText() {
        return this.json.optString("str");
    }

    public final FontFamily getFont() {
        // optString gives "" when "face" is missing. An unmatched value, including "", is passed
        // on as it is, and "hind-medium" also maps to "Hind" here.
        String state = this.json.optString("face");
        if (TextUtils.isEmpty(state) || state.contains("-")) {
            if ("Slabo13px-Regular".equalsIgnoreCase(state)) {
                state = "Slabo";
            } else if ("AlegreyaSansSC-Medium".equalsIgnoreCase(state)) {
                state = "Alegreya Sans";
            } else if ("Lora-Regular".equalsIgnoreCase(state)) {
                state = "Lora";
            } else if ("Lora-Italic".equalsIgnoreCase(state)) {
                state = "Lora Italic";
            } else if ("Niconne-Regular".equalsIgnoreCase(state)) {
                state = "Niconne";
            } else if ("PlayfairDisplay-Regular".equalsIgnoreCase(state)) {
                state = "Playfair";
            } else if ("PlayfairDisplay-Bold".equalsIgnoreCase(state)) {
                state = "Playfair Bold";
            } else if ("Hind-Regular".equalsIgnoreCase(state) || "hind-medium".equalsIgnoreCase(state)) {
                state = "Hind";
            } else if ("Itim-Regular".equalsIgnoreCase(state)) {
                state = "Itim";
            } else if ("abrilfatface-regular".equalsIgnoreCase(state)) {
                state = "Abrilfatface";
            } else if ("amaticasc-bold".equalsIgnoreCase(state)) {
                state = "Amaticasc Bold";
            }
        }

        return FontFamily.fromString(state);
    }

    /**
     * Gives false when "is_local_edited" is absent.
     */
    public final boolean isLocalEdited() {
        return this.json.optBoolean("is_local_edited");
    }

    public final int describeContents() {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags) {
        // A null json is written as a null string, and the Parcel constructor then leaves json
        // null.
        dest.writeString(this.json == null ? (String) null : this.json.toString());
    }

    public JournalCaption(JSONObject jsonObject) {
        String jsonString;
        // Removes every U+00A4 currency-sign character from the serialized JSON before it is
        // parsed again.
        jsonString = jsonObject.toString().replaceAll("\\u00A4", "");
        try {
            this.json = new JSONObject(jsonString);
            String str = this.getText();
            // Drops leading newlines one at a time, e.g. "\n\nHi" becomes "Hi".
            while (!TextUtils.isEmpty(str) && str.startsWith("\n")) {
                str = str.replaceFirst("\n", "");
            }

            // Writes "str" back even when the source had none, which stores "".
            this.json.put("str", str);
        } catch (JSONException e) {
            e.printStackTrace();
		}
    }

    public JournalCaption(Parcel source) {
        String jsonStr = source.readString();
        if (jsonStr != null) {
            try {
                this.json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

	public static final Creator<JournalCaption> CREATOR = new Creator<JournalCaption>() {
		public JournalCaption createFromParcel(Parcel source) {
			return new JournalCaption(source);
		}

		public JournalCaption[] newArray(int size) {
			return new JournalCaption[size];
		}
	};

}
