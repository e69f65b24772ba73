/*
 * A select-photo view for this app, built through a static factory that passes each launch option
 * to the base view's setters. It adds two things of its own. The camera album is the "recent"
 * album. The title text changes with how many photos are selected and with the device locale, and
 * the count in it is shown in locale-aware number format.
 */
package com.alnoro.jallator.workflow.pages.selectphoto;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoParams;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView;
import com.zalrolix.fpuk.R;

import java.text.NumberFormat;

import app.core3.LocaleHelper;

import data.photos.group.AlbumGroup;

public class FPSelectPhotoView extends com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView {
    /**
     * One shared factory. It applies every argument to a new view before returning it, and
     * contentId goes to setThemeId.
     */
    public static final Factory FACTORY = new Factory() {
        @NonNull
        @Override
        public final BaseSelectPhotoView createSelectPhotoView(@NonNull Context context, @NonNull FragmentManager fm, int contentId, boolean isNoPNG, boolean isSupportSquare, @NonNull SelectPhotoPicker.PickerMode mode, boolean singleSelect, boolean isSingleEnableMode, boolean isRecentMode, boolean hasNewBook, String productKey, SelectPhotoParams param) {
            FPSelectPhotoView view = new FPSelectPhotoView(context, fm);
            view.setThemeId(contentId);
            view.setNoPNG(isNoPNG);
            view.setSupportSquarePhoto(isSupportSquare);
            view.setPickerMode(mode);
            view.setSingleSelectMode(singleSelect);
            view.setForceEnableSelectMode(isSingleEnableMode);
            view.setRecentMode(isRecentMode);
            view.setCreateNewBook(hasNewBook);
            view.setProductKey(productKey);
            view.setSelectPhotoParams(param);
            return view;
        }
    };

    public FPSelectPhotoView(@NonNull Context context, @NonNull FragmentManager fragmentManager) {
        super(context, fragmentManager);
    }

    @NonNull
    @Override
    public String getRecentAlbum() {
        // The recent album is always the camera album group, found by its id.
        return AlbumGroup.Companion.getCamera().getId();
    }

    @Override
    public String getTitleText() {
        // Order of checks: a count of zero or single-select mode gets the plain title, then one
        // photo, then the plural forms.
        int count = getSelectPhotosCount();
        String title;
        if (count == 0 || isSingleSelectMode()) {
            title = getContext().getString(R.string.TXT_SELECT_PHOTOS_TITLE);
        } else if (count == 1) {
            title = String.format(getContext().getString(R.string.TXT_SELECT_ONEPHOTO_TITLE), count);
        } else {
            // US and UK locales get a different plural string from other locales. Both are
            // formatted with the count.
            if (LocaleHelper.isUS() || LocaleHelper.isUK()) {
                title = String.format(getContext().getString(R.string.TXT_MULTI_PHOTO_SELECTED), count);
            } else {
                title = String.format(getContext().getString(R.string.TXT_SELECT_COUNT_TITLE), count);
            }
            // The raw count, such as "1200", is swapped for the locale-formatted number, such as
            // "1,200" in US English. A decimal number holds no regex metacharacters, so
            // replaceFirst matches it literally. Only the first occurrence in the title is
            // replaced.
            NumberFormat nf = NumberFormat.getInstance();
            String regex = String.valueOf(count);
            title = title.replaceFirst(regex, nf.format(count));
        }
        return title;
    }

}
