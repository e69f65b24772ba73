/*
 * Inner content page (PageType.Page) of a book. For pattern styles it picks the background colour
 * by the page's position, and it checks whether captions still need text or run past their line
 * limit. It reports photos whenever the layout is extended, even when no photo is placed. Pages
 * are created for a book type, from JSON or from a Parcel.
 */
package com.zalrolix.calendar.mode;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.zalrolix.calendar.workflow.pages.designphotobook.editpage.CaptionTextFitter;

import java.util.ArrayList;

import org.json.JSONObject;

import app.config.CaptionLayoutHelper;
import app.log.Logger;
import app.menu.model.BackgroundStyle;
import app.menu.model.PatternColor;

public class CALPageInner extends CALPage {
    public static final Parcelable.Creator<CALPageInner> CREATOR = new Parcelable.Creator<CALPageInner>() {
        @Override
        public CALPageInner createFromParcel(Parcel source) {
            return new CALPageInner(source);
        }

        @Override
        public CALPageInner[] newArray(int size) {
            return new CALPageInner[size];
        }
    };

    public CALPageInner(IxriTra.IxriTraType ixriTraType) {
        super(PageType.Page);

        bookType = ixriTraType;
        // A new inner page starts from the default cover template of its book type, and its mode
        // is taken from that template.
        TemplateLayout layout = LayoutTemplateManager.getInstance().getDefaultCoverTemplate(bookType);
        if (layout != null) {
            templateName = layout.getIdentifier();
            updateModeFromTemplate(layout);
        }
    }

    public CALPageInner(JSONObject obj, IxriTra ixriTra) {
        super(obj, ixriTra);
    }

    // Pattern colors cycle through the page loop by the page's index
    @Override
    public final void setBackgroundColor(BackgroundStyle colorStyle) {
        // Style type 3 is treated as a PatternColor. The page takes one entry of its loop by its
        // index among pages of its type; for example, with a loop of 3 colours the page at index 4
        // gets entry 1. The loop must not be empty, since a size of 0 would divide by zero.
        if (colorStyle.styleType == 3) {
            ArrayList colors = ((PatternColor) colorStyle).pageLoop;
            int size = colors.size();
            int pageIndex = ixriTra.getPageIndexForType(this);
            this.backgroundColorSetting = (BackgroundStyle) colors.get(pageIndex % size);
        } else {
            this.backgroundColorSetting = colorStyle;
        }
        // Called on both branches, so the book is told of every background change.
        notifyIxriTraChanged();
    }

    @Override
    public final boolean isEditingEnabled() {
        // True as soon as any caption is empty or equals, ignoring case, its slot's default
        // caption text. A page with no captions gives false.
        boolean result = false;
        if (hasCaptions()) {
            for (int i = 0; i < this.captions.size(); i++) {
                CALCaption caption = this.captions.get(i);
                if (caption != null) {
                    String str = caption.getText();
                    if (TextUtils.isEmpty(str) || (str != null
                            && str.equalsIgnoreCase(this.getDefaultCaptionText(findTemplateItem(caption.getSlot()))))) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final boolean handleEditClick(FragmentActivity activity) {
        boolean result = false;
        // Captions are checked in sorted order, and the first one with text that exceeds its
        // maximum line count returns true. Null captions are logged and skipped, and empty
        // captions never count.
        for (CALCaption calCaption : getSortedCaptions()) {
            if (calCaption == null) {
                Logger.e("CALPageInner", "isCaptionTooLong--->caption == null!");
                continue;
            }
            String text = calCaption.getText();
            CaptionTextFitter.MultiLineFontParam param = CaptionLayoutHelper.getInstance().calcMultiLineCaptionParam(ixriTra, this, calCaption, 0.0F, 0.0F, false);
            if (!TextUtils.isEmpty(text) && param.exceedsMaxLineCount) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public final boolean isFixedCaptionLayout() {
        // Inner pages never use a fixed caption layout.
        return false;
    }

    @Override
    public final boolean hasPhotos() {
        // An extended layout counts as having photos even when the photos list is empty.
        return this.photos.size() > 0 || isLayoutExtended();
    }

    @Override
    public final boolean isExtendedTemplate() {
        return isLayoutExtended();
    }

    public CALPageInner(Parcel in) {
        super(in);
    }
}
