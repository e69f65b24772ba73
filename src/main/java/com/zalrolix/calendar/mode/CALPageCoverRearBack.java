/*
 * Page model for the back side of the rear cover (PageType.CoverRearBack). It is built new for a
 * book type, from JSON or from a Parcel, and it never offers a photo-based template.
 */
package com.zalrolix.calendar.mode;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import app.calendar2.CartPhotoItem;

public class CALPageCoverRearBack extends CALPage {
    /**
     * Lets Android rebuild this page type from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<CALPageCoverRearBack> CREATOR = new Parcelable.Creator<CALPageCoverRearBack>() {
        @Override
        public CALPageCoverRearBack createFromParcel(Parcel source) {
            return new CALPageCoverRearBack(source);
        }

        @Override
        public CALPageCoverRearBack[] newArray(int size) {
            return new CALPageCoverRearBack[size];
        }
    };

    public CALPageCoverRearBack(IxriTra.IxriTraType ixriTraType) {
        super(PageType.CoverRearBack);

        bookType = ixriTraType;
        // Looks up the default cover template for the book type. When there is none, templateName
        // keeps whatever the parent constructor set.
        TemplateLayout layout = LayoutTemplateManager.getInstance().getDefaultCoverTemplate(bookType);
        if (layout != null) {
            templateName = layout.getIdentifier();
        }
    }

    public CALPageCoverRearBack(JSONObject obj, IxriTra ixriTra) {
        super(obj, ixriTra);
    }

    public CALPageCoverRearBack(Parcel in) {
        super(in);
    }

    @Override
    public final TemplateLayout getNormalTemplateByPhoto(CartPhotoItem cartPhotoItem) {
        // Always null, so any lookup of a template by photo finds nothing for this page.
        return null;
    }
}
