package com.zalrolix.fplib.workflow.selectphoto.common;

import android.app.Activity;

import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.ViewState;

import java.util.ArrayList;

/**
 * One source page of the picker, as the main fragment drives it.
 */
public interface ISelectPhotoInterface {

    void setPreviousSourceLocation(Source source, Album previousAlbum);

    Source getSource();

    Album getCurrentAlbum();

    ViewState getState();

    /**
     * Steps back one album; true when the page had nothing to step back from.
     */
    boolean goBackIfNeeded();

    boolean goBackToRoot();

    void setIsCreateNewBook(boolean isCreateNewBook);

    /**
     * The page became the visible one; it loads its album or shows its login.
     */
    boolean onPageScrolled();

    boolean onFinished();

    SelectPhotoPicker.PhotoWillSelectReturnType selectItem(String key, Activity activity);

    boolean isItemSelected(String key);

    boolean deSelectItem(String key);

    boolean isCurrentPageSelected(String folderId);

    void setupGridSource(boolean reload);

    void hideProgress();

    ArrayList<String> getImageUrls();
}
