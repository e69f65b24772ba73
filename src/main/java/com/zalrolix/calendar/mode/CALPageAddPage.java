/*
 * A book page of type AddPage. It starts with the book type's default cover template and never
 * picks a template from a photo. A pattern-colour background is resolved to one style from the
 * pattern's page loop, chosen by the page's position.
 */
package com.zalrolix.calendar.mode;

import android.os.Parcel;
import android.os.Parcelable;

import app.menu.model.BackgroundStyle;
import app.menu.model.PatternColor;
import app.calendar2.CartPhotoItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class CALPageAddPage extends CALPage {
	public CALPageAddPage(IxriTra.IxriTraType bookType) {
		super(PageType.AddPage);
		this.bookType = bookType;
		// If the book type has no default cover template, templateName is left as the base class
		// set it.
		TemplateLayout defaultTemplate = LayoutTemplateManager.getInstance().getDefaultCoverTemplate(bookType);
		if (defaultTemplate != null) {
			templateName = defaultTemplate.getIdentifier();
		}
	}

	public CALPageAddPage(JSONObject pageJson, IxriTra book) {
		super(pageJson, book);
	}

	@Override
	public TemplateLayout getNormalTemplateByPhoto(CartPhotoItem photo) {
		// Returning null means no template is derived from a photo for this page.
		return null;
	}

	@Override
	public void setBackgroundColor(BackgroundStyle colorSetting) {
		// pattern color: each page takes its style from the loop by page index
		if (colorSetting.styleType == 3) {
			ArrayList<BackgroundStyle> pageLoop = ((PatternColor) colorSetting).pageLoop;
			// The page's index among pages of its type wraps around the loop. For example, index 5
			// in a 3-style loop selects style 2. This needs ixriTra attached and a non-empty loop.
			int index = ixriTra.getPageIndexForType(this) % pageLoop.size();
			this.backgroundColorSetting = pageLoop.get(index);
		} else {
			this.backgroundColorSetting = colorSetting;
		}
		// The book is notified after either branch so that views pick up the new background.
		notifyIxriTraChanged();
	}
	
	public static final Parcelable.Creator<CALPageAddPage> CREATOR = new Parcelable.Creator<CALPageAddPage>() {
		@Override
		public CALPageAddPage createFromParcel(Parcel in) {
			return new CALPageAddPage(in);
		}

		@Override
		public CALPageAddPage[] newArray(int size) {
			return new CALPageAddPage[size];
		}
	};

	public CALPageAddPage(Parcel in) {
		super(in);
	}
}
