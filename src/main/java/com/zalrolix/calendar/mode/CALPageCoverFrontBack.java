/*
 * A book page of type CoverFrontBack. It starts with the book type's default cover template, never
 * derives a template from a photo, and is rebuilt from a Parcel through CREATOR.
 */
package com.zalrolix.calendar.mode;

import android.os.Parcel;
import android.os.Parcelable;

import app.calendar2.CartPhotoItem;

import org.json.JSONObject;

public class CALPageCoverFrontBack extends CALPage {
	public CALPageCoverFrontBack(IxriTra.IxriTraType bookType) {
		super(PageType.CoverFrontBack);
		this.bookType = bookType;
		TemplateLayout defaultTemplate = LayoutTemplateManager.getInstance().getDefaultCoverTemplate(bookType);
		if (defaultTemplate != null) {
			// If no default cover template exists, templateName is left as the base class set it.
			templateName = defaultTemplate.getIdentifier();
		}
	}

	public CALPageCoverFrontBack(JSONObject pageJson, IxriTra book) {
		super(pageJson, book);
	}

	@Override
	public TemplateLayout getNormalTemplateByPhoto(CartPhotoItem photo) {
		// Returning null means no template is chosen from a photo.
		return null;
	}

	public static final Parcelable.Creator<CALPageCoverFrontBack> CREATOR = new Parcelable.Creator<CALPageCoverFrontBack>() {
		@Override
		public CALPageCoverFrontBack createFromParcel(Parcel in) {
			return new CALPageCoverFrontBack(in);
		}

		@Override
		public CALPageCoverFrontBack[] newArray(int size) {
			return new CALPageCoverFrontBack[size];
		}
	};

	public CALPageCoverFrontBack(Parcel in) {
		super(in);
	}

}
