/*
 * Holds a cover spine's title, subtitle, color hex string and font, defaulting to Playfair, empty
 * texts and white. The title and subtitle setters flatten newlines to spaces, copyFrom copies all
 * four fields by reference, and parceling writes the font as a Serializable followed by the three
 * strings in a fixed order that the Parcel constructor reads back.
 */
package com.zalrolix.calendar.mode;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.calendar2.FontManager2;
import app.font2.FontConfig;

public class CALCoverSpine implements Parcelable {
	/****************
	  	Properties
	****************/
	public FontConfig font;
	public String title;
	public String color;
	public String subtitle;
	
	/****************
		Functions
	****************/
	public CALCoverSpine() {
		this.font = FontManager2.getInstance().findFontByName("Playfair");
		this.title = "";
		this.color = "#FFFFFF";
		this.subtitle = "";
	}
	
	public void copyFrom(CALCoverSpine coverSpine) {
		this.font = coverSpine.font;
		this.title = coverSpine.title;
		this.color = coverSpine.color;
		this.subtitle = coverSpine.subtitle;
	}
	
	public void setSubtitle(String newSubtitle) {
		// Each "\n" becomes one space, e.g. "A\nB" is stored as "A B"; null and empty values are
		// stored as given.
		if (!TextUtils.isEmpty(newSubtitle) && newSubtitle.contains("\n")) {
			newSubtitle = newSubtitle.replaceAll("\n", " ");
		}
		subtitle = newSubtitle;
	}
	
	public void setTitle(String newTitle) {
		if (!TextUtils.isEmpty(newTitle) && newTitle.contains("\n")) {
			newTitle = newTitle.replaceAll("\n", " ");
		}
		title = newTitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Parcel constructor reads font, title, color and subtitle in exactly this order, so
		// the two must change together.
		dest.writeSerializable(this.font);
		dest.writeString(this.title);
		dest.writeString(this.color);
		dest.writeString(this.subtitle);
	}
	
	/****************
		Members
	****************/
	public static final Creator<CALCoverSpine> CREATOR = new Creator<CALCoverSpine>() {
	    public CALCoverSpine createFromParcel(Parcel source) {
	        return new CALCoverSpine(source);
	    }

	    @Override
	    public CALCoverSpine[] newArray(int size) {
	        return new CALCoverSpine[size];
	    }
	};
	
	public CALCoverSpine(Parcel source) {
	    font = (FontConfig)source.readSerializable();
	    title = source.readString();
	    color = source.readString();
	    subtitle = source.readString();
	}
}
