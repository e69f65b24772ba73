package com.zalrolix.fplib.workflow.selectphoto;

import com.zalrolix.fplib.workflow.selectphoto.common.Photo;

/**
 * What a source page does when the selection changes: redraw the marks, the select-all bar and
 * the album's state.
 */
public interface ISelectStatusUpdate {

    void onPhotoSelectChanged(Photo photo, boolean isSelect, int pos, boolean isEventPhoto);

    /**
     * Shows or hides the select-all bar for the current album.
     */
    boolean setBottomBar2();

    boolean IsCurAlbumAllSelected();

    void setenableSelectAll(boolean isEnable);

    /**
     * Stops a running select-all; isReEnable lets the user start it again.
     */
    void stopSelectAll(boolean isReEnable);

    /**
     * In radio mode, clears the photo that was picked before.
     */
    void OnClearLastSelectPhoto();

    void OnSelectAllFromCurrentAlbum();

    void OnClearAllFromCurrentAlbum();

    boolean isSameTitleAllSelected(String title);

    void unselectPhotoFromCurrentAlbum(Photo photo);

    void unselectPhotoFromRootAlbum(Photo photo);
}
