/*
 * Answers a photo picker's callbacks for one calendar page of CALArrangePageActivity. The picker
 * reads the page's current photos through the two preview methods and checks each tapped photo
 * through photoWillSelect. It then hands the chosen photo to photoSelected, which adds it to the
 * page, caches its faces, queues its upload and opens CALSelectCoverActivity for a result. The
 * remaining callbacks do nothing or return fixed values.
 */
package app.calendar.drag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zalrolix.calendar.mode.BookManager;
import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.mode.CALPhoto;
import com.zalrolix.calendar.workflow.pages.changelayout.CALSelectCoverActivity;
import com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage.CALArrangePageActivity;
import com.zalrolix.fplib.facedetection.WDFaceResult;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.common.Album;
import com.zalrolix.fplib.workflow.selectphoto.common.CustomParams;
import com.zalrolix.fplib.workflow.selectphoto.common.Photo;
import com.zalrolix.fplib.workflow.selectphoto.common.Source;
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId;
import com.zalrolix.fpuk.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.calendar2.CartPhotoItem;
import app.facedata.FaceDataSaver;
import app.resources.CurrencyFormatter;
import app.upload.ImageUploadManager;

public final class ArrangePagePhotoPicker implements SelectPhotoPicker.SelectPhotoPickerListener {
    /**
     * Host activity: the context for the upload task and the activity that launches the cover
     * screen and receives its result.
     */
    public final CALArrangePageActivity activity;
    /**
     * Page that seeds the preview lists and receives each selected photo.
     */
    public final CALPage page;

    public ArrangePagePhotoPicker(CALArrangePageActivity arrangePageActivity, CALPage calPage) {
        this.activity = arrangePageActivity;
        this.page = calPage;
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType pickerWillDismissed() {
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public HashMap<String, String> getDialogMessages() {
        return null;
    }

    @Override
    public String getSelectPhotoTitle(SelectPhotoPicker.PickerMode pickerMode, int photoCount) {
        return null;
    }

    @Override
    public boolean enterMultiTilesWorkflow() {
        return false;
    }

    @Override
    public void ProcessingNextOperation(Fragment fragment) {
    }

    @Override
    public void showSaveOrderDialog(Activity context) {
    }

    @Override
    public void LaunchLoginViewWithinFlowEvent(Activity context, Source accountSource) {
    }

    @Override
    public void photoUnselected(Photo photo) {
    }

    @Override
    public void pickerCancelled() {
    }

    @Override
    public void pickerDismissed(Context context) {
    }

    @Override
    public ArrayList<String> getPreviewList() {
        // Keeps the first occurrence of each non-empty photoId, in page order; ids [a, "", a, b]
        // give [a, b].
        ArrayList<CartPhotoItem> photoInfos = page.copyPage().getPhotoInfos();
        ArrayList<String> previewIds = new ArrayList<String>();
        for (int i = 0; i < photoInfos.size(); i++) {
            CartPhotoItem photoItem = photoInfos.get(i);
            photoItem.getSource();
            String photoId = photoItem.photoId;
            if (!TextUtils.isEmpty(photoId) && !previewIds.contains(photoId)) {
                previewIds.add(photoId);
            }
        }
        return previewIds;
    }

    @Override
    public ArrayList<UniquePhotoId> getPreviewPhotoIdList() {
        // Empty ids are dropped via isEmpty, and contains finds duplicates through
        // UniquePhotoId.equals.
        ArrayList<CartPhotoItem> photoInfos = page.copyPage().getPhotoInfos();
        ArrayList<UniquePhotoId> uniquePhotoIds = new ArrayList<UniquePhotoId>();
        for (int i = 0; i < photoInfos.size(); i++) {
            UniquePhotoId uniquePhotoId = photoInfos.get(i).getUniquePhotoId();
            if (!uniquePhotoId.isEmpty() && !uniquePhotoIds.contains(uniquePhotoId)) {
                uniquePhotoIds.add(uniquePhotoId);
            }
        }
        return uniquePhotoIds;
    }

    @Override
    public SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelect(Photo photo, CustomParams customParams) {
        // Covers return before the size test, so a cover photo of any size is allowed.
        if (page.pageType == CALPage.PageType.CoverFront || page.pageType == CALPage.PageType.CoverRear) {
            return SelectPhotoPicker.PhotoWillSelectReturnType.COVER_CAN_SELECT;
        }
        // Photos larger than 50 MB are rejected with a dialog
        if (!TextUtils.isEmpty(photo.size) && Long.valueOf(photo.size) > 52428800L) {
            SelectPhotoPicker.PhotoWillSelectReturnType dialog = SelectPhotoPicker.PhotoWillSelectReturnType.CANNOT_SELECT_DIALOG;
            String info = CurrencyFormatter.getString(R.string.cal_TXT_FILE_TOO_LARGE_INFO);
            dialog.setDialog(CurrencyFormatter.getString(R.string.cal_TXT_FILE_TOO_LARGE_TITLE), info);
            return dialog;
        }
        return SelectPhotoPicker.PhotoWillSelectReturnType.CAN_SELECT;
    }

    @Override
    public void photoSelected(String source, Photo selected, Album album, WDFaceResult faceResult, boolean isMultiTiles) {
        CALPhoto calPhoto = new CALPhoto();
        calPhoto.page = this.page;
        calPhoto.useFaceInfo = true;
        CartPhotoItem cartPhotoItem = this.page.ixriTra.addPhotoWithSource(calPhoto, source, selected);
        // The CALPhoto sent to the cover screen carries the id of the cart item just added to the
        // page.
        calPhoto.setPhotoId(cartPhotoItem.itemId);
        FaceDataSaver.getInstance().saveFacesToCache(faceResult, selected);
        ImageUploadManager.addTask(this.activity, cartPhotoItem.toCalendarItem());
        Intent intent = new Intent(this.activity, CALSelectCoverActivity.class);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("page_index", BookManager.getInstance().currentBook.getPageNumber(this.page));
        intent.putExtra("layoutmode", this.page.layoutMode.layoutKey);
        intent.putExtra("photo", calPhoto);
        intent.putExtra("jumptoeditpage", true);
        // The activity's result handling must match request code 1006.
        this.activity.startActivityForResult(intent, 1006);
        // Must follow the start call for the slide-down transition to apply to that launch.
        this.activity.overridePendingTransition(R.anim.slide_in_down, R.anim.no_animation);
    }
}
